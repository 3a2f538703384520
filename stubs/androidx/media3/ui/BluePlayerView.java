/*
 * Stand-in for the ads SDK's player view androidx.media3.ui.BluePlayerView (not part of media3;
 * it comes with the private SDK that com.gms.ads.vsdk stands in for). An empty view.
 */
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BluePlayerView extends FrameLayout {
    public BluePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
