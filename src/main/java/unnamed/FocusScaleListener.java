/*
 * Scales a stored view on focus changes; two static helpers set one axis each.
 */
package unnamed;

import android.view.View;

/** Grows a view by the scale while it has focus. */
public class FocusScaleListener implements View.OnFocusChangeListener {
    private final View view;
    private final float scale;

    public FocusScaleListener(View view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    /**
     * Scales the constructor's view, not v, so one view's focus can grow another; losing focus
     * resets it to 1, not to any earlier scale.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        float size = hasFocus ? scale : 1f;
        view.setScaleX(size);
        view.setScaleY(size);
    }

    public static void scaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void scaleY(View view, float scale) {
        view.setScaleY(scale);
    }
}
