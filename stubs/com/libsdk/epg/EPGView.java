// Stand-in for the guide library's grid view (com.libsdk.epg, not served): one row per channel,
// its head (EPGChannelAdapter) then its programmes side by side, each as wide as it lasts
// (WIDTH_PER_MINUTE), from the earliest start in the list on. It takes live channels
// (LiveChannelWithEpgModel) or 24/7 ones (LiveChannel247WithEpgModel). Focusing a programme reports it as
// selected, clicking it reports a click, a long press a double click, through OnActionListener.
package com.libsdk.epg;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

import java.util.ArrayList;
import java.util.List;

public class EPGView extends ScrollView {
    public static final int WIDTH_PER_MINUTE = 6;
    public static final int CHANNEL_WIDTH = 240;
    public static final int ROW_HEIGHT = 90;

    public interface OnActionListener {
        void onDoubleClick(int currentChannelPosition, EPGModel epgModel, Object obj);

        void onSelected(int currentChannelPosition, EPGModel epgModel);

        void onClick(int currentChannelPosition, EPGModel epgModel, Object obj);
    }

    /** The row of the channel selected last. */
    public int currentRow = 0;
    private final LinearLayout rows;
    private final List<BaseModel> channels = new ArrayList<>();
    private OnActionListener listener;

    public EPGView(Context context) {
        this(context, null);
    }

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setEpgList(List<? extends BaseModel> list) {
        channels.clear();
        channels.addAll(list);
        currentRow = 0;
        layoutRows();
    }

    /** The same channels with changed state (favourites): laid out again, the selected row kept. */
    public void updateEpgList(List<? extends BaseModel> list) {
        int row = currentRow;
        setEpgList(list);
        currentRow = Math.min(row, Math.max(0, channels.size() - 1));
    }

    /** Selects the channel's row (by stream id) and its programme on air, else its first. */
    public void selectChannel(BaseModel channel) {
        if (channel == null) {
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            if (streamId(channels.get(i)).equals(streamId(channel))) {
                currentRow = i;
                LinearLayout programmes = programmeRow(i);
                int now = 0;
                List<EPGModel> list = epg(channels.get(i));
                for (int p = 0; p < list.size(); p++) {
                    if (list.get(p).getStart_time() <= System.currentTimeMillis() && list.get(p).getEnd_time() > System.currentTimeMillis()) {
                        now = p;
                    }
                }
                if (programmes.getChildCount() > now) {
                    programmes.getChildAt(now).requestFocus();
                }
                return;
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View focused = findFocus();
        if (focused == null) {
            return false;
        }
        View next = focused.focusSearch(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? FOCUS_LEFT : FOCUS_RIGHT);
        return next != null && next.requestFocus();
    }

    /** The programme views of a channel's row (after its head). */
    public LinearLayout programmeRow(int row) {
        return (LinearLayout) ((LinearLayout) rows.getChildAt(row)).getChildAt(1).getTag();
    }

    private static List<EPGModel> epg(BaseModel channel) {
        List<EPGModel> list = channel instanceof LiveChannel247WithEpgModel ? ((LiveChannel247WithEpgModel) channel).getEpg_list()
                : ((LiveChannelWithEpgModel) channel).getEpg_list();
        return list != null ? list : new ArrayList<>();
    }

    private static String streamId(BaseModel channel) {
        return channel instanceof LiveChannel247WithEpgModel ? ((LiveChannel247WithEpgModel) channel).getLiveTVModel().getStream_id()
                : ((LiveChannelWithEpgModel) channel).getLiveTVModel().getStream_id();
    }

    private void layoutRows() {
        rows.removeAllViews();
        long first = Long.MAX_VALUE;
        for (BaseModel channel : channels) {
            for (EPGModel programme : epg(channel)) {
                first = Math.min(first, programme.getStart_time());
            }
        }
        Context context = getContext();
        for (int i = 0; i < channels.size(); i++) {
            final int row = i;
            BaseModel channel = channels.get(i);
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            final EPGChannelAdapter.ChannelViewHolder head = EPGChannelAdapter.create(context, channel, CHANNEL_WIDTH);
            line.addView(head.itemView);
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            LinearLayout programmes = new LinearLayout(context);
            programmes.setOrientation(LinearLayout.HORIZONTAL);
            scroll.addView(programmes);
            scroll.setTag(programmes);
            line.addView(scroll, new LinearLayout.LayoutParams(0, ROW_HEIGHT, 1));
            long at = first;
            for (final EPGModel programme : epg(channel)) {
                if (programme.getStart_time() > at) {
                    programmes.addView(new View(context), new LinearLayout.LayoutParams(minutes(programme.getStart_time() - at), ROW_HEIGHT));
                }
                TextView cell = new TextView(context);
                cell.setText(programme.getProgramme_title());
                cell.setTextColor(Color.WHITE);
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setFocusable(true);
                cell.setClickable(true);
                cell.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        currentRow = row;
                        if (listener != null) {
                            listener.onSelected(row, programme);
                        }
                    }
                });
                cell.setOnClickListener(v -> {
                    currentRow = row;
                    if (listener != null) {
                        listener.onSelected(row, programme);
                        listener.onClick(row, programme, head);
                    }
                });
                cell.setOnLongClickListener(v -> {
                    if (listener != null) {
                        listener.onDoubleClick(row, programme, head);
                    }
                    return true;
                });
                programmes.addView(cell, new LinearLayout.LayoutParams(minutes(programme.getEnd_time() - programme.getStart_time()), ROW_HEIGHT));
                at = Math.max(at, programme.getEnd_time());
            }
            rows.addView(line);
        }
    }

    private static int minutes(long millis) {
        return (int) Math.max(1, millis / 60000L * WIDTH_PER_MINUTE);
    }
}
