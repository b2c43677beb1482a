// Stand-in for StatusBarUtil (com.jaeger.library): only the members this app calls, written on the
// plain Window and system UI flags.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Lays the content out under a transparent status bar, darkened by a black veil of the given
     * alpha (0 = fully transparent, 255 = black). needOffsetView, when given, is pushed down by the
     * status bar height (once) so it is not covered.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(clampAlpha(statusBarAlpha), 0, 0, 0));
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below Android 5.0 this stub ignores statusBarAlpha and draws no veil, while the
            // library also adds a dark status bar view there.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (needOffsetView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!OFFSET_DONE.contains(needOffsetView)
                    && needOffsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
                lp.topMargin += getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(lp);
                OFFSET_DONE.add(needOffsetView);
            }
        }
    }

    /**
     * Light status bar: dark icons and text, for light backgrounds (Android 6.0 and later).
     */
    public static void setLightMode(Activity activity) {
        // Only the Android 6.0 flag is set here. The library also tries vendor-specific dark-icon
        // calls on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Dark status bar: light icons and text, for dark backgrounds (Android 6.0 and later).
     */
    public static void setDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Views already pushed down, so a second call does not push them again. */
    private static final Set<View> OFFSET_DONE = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private static int clampAlpha(int alpha) {
        return Math.max(0, Math.min(255, alpha));
    }

    private static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
