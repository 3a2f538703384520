/*
 * Carries one favourite change to subscribers: whether it changed, the list position it happened
 * at and the 24/7 channel concerned.
 */
package unnamed;

import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;

/** Posted on EventBus when a 24/7 channel's favourite mark changes. */
public class FavouriteStateEvent {
    public final boolean changed;
    public final int position;
    public final LiveChannelModel247 channel;

    public FavouriteStateEvent(boolean changed, int position, LiveChannelModel247 channel) {
        this.changed = changed;
        this.position = position;
        this.channel = channel;
    }
}
