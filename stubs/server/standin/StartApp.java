/*
 * Start command's host part, not a test: starts the backend and OSS stand-ins, then launches the app
 * under Robolectric (its host here) through the manifest's launcher intent, follows the screens it opens,
 * runs the main looper and prints which screen shows and its visible texts.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false   (mvn test alone doesn't run it)
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Server server = Server.start(8089);
        OssServer oss = null;
        try {
            oss = OssServer.start(Integer.getInteger("standin.ossPort", 443));
        } catch (Exception e) {
            System.out.println("[start] OSS stand-in not started: " + e);
        }
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("[start] application " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            long seconds = Long.getLong("start.seconds", 6);
            for (int screen = 0; intent != null && screen < 5; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                intent = null;
                for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end && intent == null; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                System.out.println("[start] screen " + activity.getClass().getName() + ":");
                print(activity.getWindow().getDecorView(), "  ");
            }
        } finally {
            server.stop();
            if (oss != null) oss.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
