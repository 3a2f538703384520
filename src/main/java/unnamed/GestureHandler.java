package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Reports single taps on a view: a touch released within the tap time without moving off the
 * view. Touches that start on one of the ignored views are left alone.
 */
public class GestureHandler {

    @SuppressLint("ClickableViewAccessibility")
    public GestureHandler(SingleTapListener listener, View touchView, View targetView, View overlay,
                          List<View> ignoredViews, int tapTimeout) {
        touchView.setOnTouchListener((v, event) -> {
            int[] location = new int[2];
            for (View ignored : ignoredViews) {
                ignored.getLocationOnScreen(location);
                if (event.getRawX() >= location[0] && event.getRawX() < location[0] + ignored.getWidth()
                        && event.getRawY() >= location[1] && event.getRawY() < location[1] + ignored.getHeight()) {
                    return false;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP
                    && event.getEventTime() - event.getDownTime() <= tapTimeout
                    && event.getX() >= 0 && event.getY() >= 0
                    && event.getX() <= targetView.getWidth() && event.getY() <= targetView.getHeight()) {
                listener.onSingleTap();
            }
            return true;
        });
    }
}
