/*
 * Adds optional wrap-around to a one-row grid. With setLoop(true) and more than one item, D-pad
 * right on the last item selects the first, and D-pad left on the first selects the last. Any
 * other key, a key-up, or loop turned off goes to the grid's own handling.
 */
package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

/** A one-row leanback grid whose D-pad selection can loop from one end to the other. */
public class LiveHorizontalGridView extends HorizontalGridView {
    private boolean loop;

    public LiveHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A missing adapter counts as zero items, so no wrapping happens.
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (loop && count > 1 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && getSelectedPosition() == count - 1) {
                setSelectedPosition(0);
                // Returning true keeps the press from super, so the grid does not also handle it.
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && getSelectedPosition() == 0) {
                setSelectedPosition(count - 1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
