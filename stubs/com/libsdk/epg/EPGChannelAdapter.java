// Stand-in for the guide library's channel column (com.libsdk.epg, not served): the row head of a
// channel in EPGView, with its name and the favourite mark.
package com.libsdk.epg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

public class EPGChannelAdapter {

    /** A channel's head: its name and the favourite mark (shown while the channel is a favourite). */
    public static class ChannelViewHolder {
        public final LinearLayout itemView;
        public final TextView name;
        public final ImageView favouriteIcon;

        ChannelViewHolder(Context context, LiveChannelWithEpgModel channel, int width) {
            itemView = new LinearLayout(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setText(channel.getLiveTVModel().getName());
            favouriteIcon = new ImageView(context);
            favouriteIcon.setImageResource(android.R.drawable.star_on);
            favouriteIcon.setVisibility(channel.getLiveTVModel().isFavourite() ? View.VISIBLE : View.GONE);
            itemView.addView(favouriteIcon);
            itemView.addView(name);
        }
    }

    public static ChannelViewHolder create(Context context, LiveChannelWithEpgModel channel, int width) {
        return new ChannelViewHolder(context, channel, width);
    }
}
