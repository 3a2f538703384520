/*
 * Adds optional wrap-around to a vertical grid. With setLoop(true), D-pad down on the last item
 * selects the first, and D-pad up on the first selects the last. Other keys, key-ups, a missing or
 * empty adapter, or loop turned off go to the grid's own handling.
 */
package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

/** A vertical grid whose focus can wrap from the last item to the first and back (loop). */
public class LiveVerticalGridView extends VerticalGridView {
    private boolean loop;

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This check allows a single item, unlike the horizontal grid's count > 1. With one item,
        // last is 0, so both down and up reselect position 0 and consume the press instead of
        // passing it on.
        if (loop && event.getAction() == KeyEvent.ACTION_DOWN && getAdapter() != null && getAdapter().getItemCount() > 0) {
            int last = getAdapter().getItemCount() - 1;
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedPosition() == last) {
                setSelectedPosition(0);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && getSelectedPosition() == 0) {
                setSelectedPosition(last);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public LiveVerticalGridView(Context context) {
        super(context);
    }
}
