package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the multi-screen frames in the current layout: 2 side by side; 3A one large and two
 * stacked at its right; 3B two above and one wide below; 4A a 2 x 2 grid; 4B one large above and
 * three in a row below; 6 a 3 x 2 grid. Children beyond the layout's frames get no room.
 */
public class FlowLayout extends ViewGroup {
    public static final int LAYOUT_2 = 2;
    public static final int LAYOUT_3A = 3;
    public static final int LAYOUT_3B = 31;
    public static final int LAYOUT_4A = 4;
    public static final int LAYOUT_4B = 41;
    public static final int LAYOUT_6 = 6;

    /** Each frame as {left, top, right, bottom} in twelfths of the width and height. */
    private static final int[][] LAYOUT_2_CELLS = {{0, 3, 6, 9}, {6, 3, 12, 9}};
    private static final int[][] LAYOUT_3A_CELLS = {{0, 0, 8, 12}, {8, 0, 12, 6}, {8, 6, 12, 12}};
    private static final int[][] LAYOUT_3B_CELLS = {{0, 0, 6, 6}, {6, 0, 12, 6}, {0, 6, 12, 12}};
    private static final int[][] LAYOUT_4A_CELLS = {{0, 0, 6, 6}, {6, 0, 12, 6}, {0, 6, 6, 12}, {6, 6, 12, 12}};
    private static final int[][] LAYOUT_4B_CELLS = {{0, 0, 12, 8}, {0, 8, 4, 12}, {4, 8, 8, 12}, {8, 8, 12, 12}};
    private static final int[][] LAYOUT_6_CELLS = {{0, 0, 4, 6}, {4, 0, 8, 6}, {8, 0, 12, 6},
            {0, 6, 4, 12}, {4, 6, 8, 12}, {8, 6, 12, 12}};

    private int currentLayoutType = LAYOUT_4A;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentLayoutType(int layoutType) {
        currentLayoutType = layoutType;
        requestLayout();
    }

    private int[][] cells() {
        switch (currentLayoutType) {
            case LAYOUT_2:
                return LAYOUT_2_CELLS;
            case LAYOUT_3A:
                return LAYOUT_3A_CELLS;
            case LAYOUT_3B:
                return LAYOUT_3B_CELLS;
            case LAYOUT_4B:
                return LAYOUT_4B_CELLS;
            case LAYOUT_6:
                return LAYOUT_6_CELLS;
            default:
                return LAYOUT_4A_CELLS;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int[][] cells = cells();
        for (int i = 0; i < getChildCount(); i++) {
            int[] cell = i < cells.length ? cells[i] : new int[4];
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width * (cell[2] - cell[0]) / 12, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height * (cell[3] - cell[1]) / 12, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int[][] cells = cells();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] cell = i < cells.length ? cells[i] : new int[4];
            child.layout(width * cell[0] / 12, height * cell[1] / 12, width * cell[2] / 12, height * cell[3] / 12);
        }
    }
}
