package unnamed;

import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;

/** Posted on the event bus when a channel row gains focus: its position and channel. */
public class ChannelFocusEvent {
    public final int position;
    public final LiveChannelModel channel;

    public ChannelFocusEvent(int position, LiveChannelModel channel) {
        this.position = position;
        this.channel = channel;
    }
}
