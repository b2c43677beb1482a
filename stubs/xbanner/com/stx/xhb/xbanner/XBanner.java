// Stand-in for XBanner (com.stx.xhb.xbanner): an image banner over a ViewPager that loops its
// pages, plays them automatically and lets the app load each page's image through XBannerAdapter.
package com.stx.xhb.xbanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * setData and setmAdapter both rebuild the pager through refresh(). For two or more models,
 * refresh() makes models.size() × 1000 virtual pages and starts in the middle; for example, 3
 * models give 3000 pages starting at 1500, which is real index 0. Autoplay posts autoPlayTask
 * every 5000 ms, and each tick fake-drags the pager over pageChangeDuration ms. A touch or
 * detaching from the window pauses it, and lifting the finger or reattaching re-posts it while
 * autoPlay is set.
 */
public class XBanner extends FrameLayout {

    /** Loads the image of one page; position is the index into the list given to setData. */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    /** Time a page stays before autoplay moves on, in ms. */
    private static final int AUTO_PLAY_INTERVAL = 5000;
    /** Virtual pages per real page, so the pager can keep moving forward. */
    private static final int LOOP_FACTOR = 1000;

    private final ViewPager viewPager;
    private final List<Object> models = new ArrayList<>();
    private XBannerAdapter bannerAdapter;
    private int pageChangeDuration = 800;
    private boolean autoPlay;
    private ValueAnimator pageAnimator;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay) {
                nextPage();
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs go only to FrameLayout and no banner attributes are read, so the interval stays at
     * 5000 ms whatever the layout sets, unlike XBanner, which reads its own attributes such as the
     * autoplay time.
     */
    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the pages (one per model); tips are accepted for the caller's form and not shown. */
    public void setData(List<?> models, List<String> tips) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        refresh();
    }

    public void setmAdapter(XBannerAdapter adapter) {
        this.bannerAdapter = adapter;
        refresh();
    }

    /**
     * The transformer argument is ignored, so every page change is a plain slide, unlike XBanner,
     * which applies the chosen Transformer effect.
     */
    public void setPageTransformer(Transformer transformer) {
        // Default is the pager's own slide.
        viewPager.setPageTransformer(false, null);
    }

    /** Duration of the animated move from one page to the next, in ms. */
    public void setPageChangeDuration(int duration) {
        this.pageChangeDuration = duration;
    }

    public void startAutoPlay() {
        autoPlay = true;
        removeCallbacks(autoPlayTask);
        postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(autoPlayTask);
        cancelPageAnimation();
    }

    private void refresh() {
        cancelPageAnimation();
        viewPager.setAdapter(new BannerPagerAdapter());
        if (models.size() > 1) {
            int middle = LOOP_FACTOR / 2 * models.size();
            viewPager.setCurrentItem(middle, false);
        }
    }

    private void nextPage() {
        if (models.size() < 2 || viewPager.getAdapter() == null) {
            return;
        }
        int next = viewPager.getCurrentItem() + 1;
        if (next >= viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(LOOP_FACTOR / 2 * models.size(), false);
            return;
        }
        final int pageWidth = viewPager.getWidth();
        if (pageChangeDuration <= 0 || pageWidth <= 0 || !viewPager.beginFakeDrag()) {
            viewPager.setCurrentItem(next, pageWidth > 0);
            return;
        }
        // The pager is dragged (almost) one page width over pageChangeDuration ms, then released
        // onto the next page.
        pageAnimator = ValueAnimator.ofInt(0, pageWidth - 1);
        pageAnimator.setDuration(pageChangeDuration);
        pageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int dragged = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (viewPager.isFakeDragging()) {
                    viewPager.fakeDragBy(-(value - dragged));
                }
                dragged = value;
            }
        });
        pageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
            }
        });
        pageAnimator.start();
    }

    private void cancelPageAnimation() {
        if (pageAnimator != null) {
            pageAnimator.cancel();
            pageAnimator = null;
        }
        if (viewPager.isFakeDragging()) {
            viewPager.endFakeDrag();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner pauses autoplay until it is lifted.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(autoPlayTask);
                cancelPageAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoPlay) {
                    removeCallbacks(autoPlayTask);
                    postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            removeCallbacks(autoPlayTask);
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        cancelPageAnimation();
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size() > 1 ? models.size() * LOOP_FACTOR : models.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int realPosition = position % models.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (bannerAdapter != null) {
                bannerAdapter.loadBanner(XBanner.this, models.get(realPosition), imageView, realPosition);
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
