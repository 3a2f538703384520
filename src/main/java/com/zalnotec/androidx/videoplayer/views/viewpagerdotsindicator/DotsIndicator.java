/*
 * Keeps a row of dot views in step with a ViewPager. setViewPager hooks three listeners: the
 * page-change listener moves the selection, the adapter-change listener moves the data-set
 * observer to a new adapter, and the observer rebuilds on data changes. refreshDots rebuilds only
 * when the adapter's count differs from the number of dots, then reselects. Tapping a dot sets the
 * pager's current item.
 */
package com.zalnotec.androidx.videoplayer.views.viewpagerdotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prime.tv.player.R;

/**
 * A row of dots, one per page of a ViewPager's adapter; the current page's dot is selected. It
 * follows page changes and changes of the adapter's page count.
 */
public class DotsIndicator extends LinearLayout {
    /**
     * Turned into pixels with the screen density at each rebuild: at density 2 a dot is 16px
     * square with 8px margins on every side.
     */
    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_MARGIN_DP = 4;

    private ViewPager viewPager;
    private PagerAdapter adapter;

    /**
     * Only the selection changes here; the dot count is handled by the adapter listeners.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    /**
     * A pager can swap adapters after setViewPager; this moves the observer to the new one and
     * rebuilds for its count.
     */
    private final ViewPager.OnAdapterChangeListener adapterChangeListener = (pager, oldAdapter, newAdapter) -> {
        watchAdapter(newAdapter);
        refreshDots();
    };

    /**
     * Both callbacks rebuild, so notifyDataSetChanged on the adapter updates the dots.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshDots();
        }

        @Override
        public void onInvalidated() {
            refreshDots();
        }
    };

    public DotsIndicator(Context context) {
        super(context);
        init();
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows one dot per page of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager first keeps its events from reaching this indicator
        // after the switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        this.viewPager = viewPager;
        // A null pager unregisters from the old adapter and clears it, so refreshDots then shows
        // no dots.
        watchAdapter(viewPager != null ? viewPager.getAdapter() : null);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            viewPager.addOnAdapterChangeListener(adapterChangeListener);
        }
        refreshDots();
    }

    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * A change with the same count keeps the existing dots and only reselects; e.g. going from 3
     * pages to 5 removes all three dots and adds five.
     */
    private void refreshDots() {
        int count = adapter != null ? adapter.getCount() : 0;
        if (getChildCount() != count) {
            removeAllViews();
            int size = dpToPx(DOT_SIZE_DP);
            int margin = dpToPx(DOT_MARGIN_DP);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                dot.setBackgroundResource(R.drawable.dot_indicator);
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                addView(dot, params);
                // Copied to an effectively final local so each click handler captures its own
                // index.
                int page = i;
                dot.setOnClickListener(v -> {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(page);
                    }
                });
            }
        }
        // -1 matches no index, so with no pager no dot is selected.
        selectDot(viewPager != null ? viewPager.getCurrentItem() : -1);
    }

    /**
     * Every dot but the one at position is cleared; a position outside the range selects none.
     */
    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    private int dpToPx(int dp) {
        // Rounded to the nearest pixel.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
