package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can switch pages smoothly, draws the pages other than the current one faded,
 * and tells a listener when the user starts dragging it and when it comes to rest again.
 */
public class PurpleViewPager extends ViewPager {
    private boolean animationEnabled = true;
    private boolean fadeEnabled;
    private float fadeFactor = 0.5f;
    private PagerListener listener;
    /** The adapter position of the page at the start of the view, from the last scroll (-1: none yet). */
    private int anchorPosition = -1;
    /** Where that page's left edge is, in the pager's (scrolled) coordinates. */
    private float anchorLeft;

    public interface PagerListener {
        /** The user started dragging the pager. */
        void onPageChanged();

        /** The pager came to rest again. */
        void onPageReset();
    }

    public PurpleViewPager(Context context) {
        super(context);
        init();
    }

    public PurpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(false, this::transformPage);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page can become the current one without any scroll (near the end, where the
                // scroll stops at the last page), so the fade is applied again here.
                applyFade();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener == null) {
                    return;
                }
                if (state == SCROLL_STATE_DRAGGING) {
                    listener.onPageChanged();
                } else if (state == SCROLL_STATE_IDLE) {
                    listener.onPageReset();
                }
            }
        });
    }

    /** When enabled (the default), setCurrentItem(int) scrolls smoothly to the page. */
    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /** When enabled, the pages other than the current one are drawn with alpha fadeFactor. */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        applyFade();
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    /** The alpha of the pages other than the current one, from 0 to 1 (default 0.5). */
    public void setFadeFactor(float fadeFactor) {
        this.fadeFactor = Math.max(0f, Math.min(1f, fadeFactor));
        applyFade();
    }

    public float getFadeFactor() {
        return fadeFactor;
    }

    public void setlistner(PagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A new adapter lays its pages out afresh; the next scroll notes where they are.
        anchorPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, animationEnabled);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // super runs the page transformer, so the page at the start of the view is noted first:
        // position is that page and offset how far (in its widths) it has scrolled out.
        anchorPosition = position;
        anchorLeft = getScrollX() + getPaddingLeft() - offset * pageStep(position);
        super.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pages added since the last scroll have not been through the transformer yet.
        applyFade();
    }

    private void applyFade() {
        int clientWidth = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float position = clientWidth > 0 ? (child.getLeft() - getScrollX() - getPaddingLeft()) / (float) clientWidth : 0f;
            transformPage(child, position);
        }
    }

    private void transformPage(View page, float position) {
        if (!fadeEnabled) {
            page.setAlpha(1f);
            return;
        }
        page.setAlpha(pagePosition(page, position) == getCurrentItem() ? 1f : fadeFactor);
    }

    /**
     * The adapter position of a page, from where it sits: pages follow one another, each its own
     * width plus the page margin apart, counted from the page at the start of the view. Before any
     * scroll, the page at the start of the view (position 0) is taken as the current one.
     */
    private int pagePosition(View page, float position) {
        int step = page.getWidth() + getPageMargin();
        if (anchorPosition < 0 || step <= 0) {
            return getCurrentItem() + Math.round(position);
        }
        return anchorPosition + Math.round((page.getLeft() - anchorLeft) / step);
    }

    /** The width in pixels from a page's left edge to the next page's, for the page at position. */
    private float pageStep(int position) {
        PagerAdapter adapter = getAdapter();
        float widthFactor = adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getPageWidth(position) : 1f;
        return widthFactor * getClientWidth() + getPageMargin();
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }
}
