/*
 * Subclasses define onSingleTap and can reach the activity given at construction.
 */
package unnamed;

import android.app.Activity;

/** Hears GestureHandler's single taps. */
public abstract class SingleTapListener {
    public final Activity activity;

    public SingleTapListener(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSingleTap();
}
