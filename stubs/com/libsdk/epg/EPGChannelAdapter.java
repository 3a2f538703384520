// Stand-in for the guide library's channel column (com.libsdk.epg, not served): the row head of a
// channel in EPGView (live or 24/7), with its name and the favourite mark.
package com.libsdk.epg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

public class EPGChannelAdapter {

    /** A channel's head: its name and the favourite mark (shown while the channel is a favourite). */
    public static class ChannelViewHolder {
        public final LinearLayout itemView;
        public final TextView name;
        public final ImageView favouriteIcon;

        ChannelViewHolder(Context context, String channelName, boolean favourite, int width) {
            itemView = new LinearLayout(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setText(channelName);
            favouriteIcon = new ImageView(context);
            favouriteIcon.setImageResource(android.R.drawable.star_on);
            favouriteIcon.setVisibility(favourite ? View.VISIBLE : View.GONE);
            itemView.addView(favouriteIcon);
            itemView.addView(name);
        }
    }

    public static ChannelViewHolder create(Context context, BaseModel channel, int width) {
        if (channel instanceof LiveChannel247WithEpgModel) {
            LiveChannel247WithEpgModel channel247 = (LiveChannel247WithEpgModel) channel;
            return new ChannelViewHolder(context, channel247.getLiveTVModel().getName(), channel247.getLiveTVModel().isFavourite(), width);
        }
        LiveChannelWithEpgModel live = (LiveChannelWithEpgModel) channel;
        return new ChannelViewHolder(context, live.getLiveTVModel().getName(), live.getLiveTVModel().isFavourite(), width);
    }
}
