/*
 * Runs a ViewPager of one view per image URL and turns it on a main-thread Handler. The setters
 * only store their values; start builds a fresh ImageAdapter from them and schedules turnPage,
 * which moves one page forward and reposts itself every four seconds until stop or detachment. The
 * adapter asks the factory for each page's view and binds the URL into it, and a click on a view
 * passes its page index to the callback.
 */
package com.talsaro.sporti.fitness.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sporti.fitness.widget.banner.bannerlistener.IndexCallback;
import com.talsaro.sporti.fitness.widget.banner.bannerloader.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged banner of images that turns to the next page every few seconds and wraps around. The
 * image factory makes and fills each page's view; a tap on a page tells the index callback which
 * image was tapped.
 */
public class Banner extends FrameLayout {

    private static final long TURN_DELAY_MS = 4000;

    private final ViewPager pager;
    /**
     * Bound to the main looper, so turnPage always runs on the UI thread, where the pager may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> images = new ArrayList<>();
    private ViewFactory imageFactory;
    private IndexCallback indexCallback;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // The modulo wraps to the first page; with 3 images the pages go 0, 1, 2, 0. One
                // image or none leaves the page as is.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size(), true);
            }
            // Reposts even when nothing turned, so the loop keeps ticking until removeCallbacks in
            // stop.
            handler.postDelayed(this, TURN_DELAY_MS);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The new list is shown only after the next start, which builds a new adapter over it.
     */
    public void setImages(List<String> urls) {
        images.clear();
        if (urls != null) {
            images.addAll(urls);
        }
    }

    public void setIndexCallback(IndexCallback callback) {
        this.indexCallback = callback;
    }

    public void setImageFactory(ViewFactory factory) {
        this.imageFactory = factory;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Removes the previous listener so only one is attached at a time; passing null just
        // detaches it.
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            pager.addOnPageChangeListener(listener);
        }
    }

    /**
     * Shows the images from the first one and starts turning the pages.
     */
    public void start() {
        pager.setAdapter(new ImageAdapter());
        if (pageChangeListener != null && !images.isEmpty()) {
            // Setting an adapter doesn't report the first page as selected, so the listener is
            // told about page 0 by hand.
            pageChangeListener.onPageSelected(0);
        }
        // Clears any earlier schedule so repeated start calls don't stack several turning loops.
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, TURN_DELAY_MS);
    }

    public void stop() {
        handler.removeCallbacks(turnPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so the handler no longer posts for a view that has left the window.
        stop();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is the view itself, as instantiateItem returns it.
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Without a factory the page is an empty View and nothing is bound.
            View view = imageFactory != null ? imageFactory.createView(container.getContext())
                    : new View(container.getContext());
            if (imageFactory != null) {
                imageFactory.bindView(container.getContext(), images.get(position), view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indexCallback != null) {
                        // position equals the image's index in images, since getCount is the
                        // list's size.
                        indexCallback.onIndexChanged(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
