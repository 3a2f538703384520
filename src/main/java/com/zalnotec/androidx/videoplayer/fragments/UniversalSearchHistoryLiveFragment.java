/*
 * Reads its media type from the arguments, takes the matching list from the host
 * UniversalSearchHistoryLiveActivity, and shows it in a RecyclerView through the inner
 * ItemAdapter. Names and ids come from instanceof checks against four model classes. A click opens
 * LiveTVActivity or LiveTVActivity247 with the channel as an extra. Otherwise it opens
 * MovieSeriesDetailActivity, with the item passed through MyApplication.setDataobject, and each
 * intent carries the host's connection. On the history screen, a long press deletes the item's
 * recent entry in the background and then calls the host's setupHeader.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity;
import com.zalnotec.androidx.videoplayer.activities.LiveTVActivity247;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.UniversalSearchHistoryLiveActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;

/**
 * One tab of the search, favourites and history screen: the host's items of one media type
 * ("live", "24_7", "movie", "series"). Opening a channel plays it; opening a movie or series
 * shows its details. On the history screen a long press removes the item from the history.
 */
public class UniversalSearchHistoryLiveFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the media type.
     */
    private static final String KEY_TYPE = "type";
    /**
     * Host, cast in onCreateView; the adapter, open and removeFromHistory read its lists,
     * connection and mediaType through it.
     */
    private UniversalSearchHistoryLiveActivity activity;
    /**
     * This tab's media type; it picks the list and row layout and is passed on as media_type and
     * to the recent-entry delete.
     */
    private String type;

    public static UniversalSearchHistoryLiveFragment newInstance(String type) {
        UniversalSearchHistoryLiveFragment fragment = new UniversalSearchHistoryLiveFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be UniversalSearchHistoryLiveActivity, or this cast throws.
        activity = (UniversalSearchHistoryLiveActivity) getActivity();
        type = getArguments().getString(KEY_TYPE);
        View view = inflater.inflate(R.layout.fragment_universal_search, container, false);
        RecyclerView recycler = view.findViewById(R.id.recycler_items);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // The host's list is fetched once here and handed to the adapter.
        recycler.setAdapter(new ItemAdapter(items()));
        return view;
    }

    /** The host's list for this tab's type. */
    private List<? extends BaseModel> items() {
        // Any type other than the three named falls to the default, so "series", or any unknown
        // value, gets seriesList.
        switch (type) {
            case "live":
                return activity.liveChannels;
            case "24_7":
                return activity.liveChannels247;
            case "movie":
                return activity.vodList;
            default:
                return activity.seriesList;
        }
    }

    /** Keys the list leaves to the screen. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, reporting none as handled.
        return false;
    }

    /**
     * Chooses the target screen by the item's class; anything that is not one of the two channel
     * classes goes to the detail screen.
     */
    private void open(BaseModel item) {
        Intent intent;
        if (item instanceof LiveChannelWithEpgModel) {
            LiveChannelWithEpgModel channel = (LiveChannelWithEpgModel) item;
            intent = new Intent(activity, LiveTVActivity.class);
            intent.putExtra("media_type", "live_fullscreen");
            intent.putExtra("currentPlayingChannel", channel);
            intent.putExtra("currentlySelectedGroupName", channel.getLiveTVModel().getCategory_name());
        } else if (item instanceof LiveChannel247WithEpgModel) {
            LiveChannel247WithEpgModel channel = (LiveChannel247WithEpgModel) item;
            intent = new Intent(activity, LiveTVActivity247.class);
            intent.putExtra("media_type", "live_fullscreen");
            // Only the 24/7 launch carries isFromSearch.
            intent.putExtra("isFromSearch", true);
            intent.putExtra("currentPlayingChannel", channel);
            intent.putExtra("currentlySelectedGroupName", channel.getLiveTVModel().getCategory_name());
        } else {
            // The movie or series object is passed through MyApplication, not the intent;
            // media_type is this tab's type, such as "movie" or "series".
            MyApplication.getInstance().setDataobject(item);
            intent = new Intent(activity, MovieSeriesDetailActivity.class);
            intent.putExtra("media_type", type);
        }
        // Added on every branch, so each target screen gets the host's connection.
        intent.putExtra("connectionInfoModel", activity.connectionInfo);
        startActivity(intent);
    }

    /**
     * Deletes on a background thread, then calls the host's setupHeader from onPostExecute.
     */
    private void removeFromHistory(final String streamId) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // The entry is picked by connection uid, stream id and this tab's type together.
                AppDatabase.getInstance(activity).deleteRecent(activity.connectionInfo.getUid(), streamId, type);
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                activity.setupHeader();
            }
        }.execute();
    }

    /**
     * Label for a row; an unknown model class gives "", so the row shows no name.
     */
    private static String name(BaseModel item) {
        if (item instanceof LiveChannelWithEpgModel) {
            return ((LiveChannelWithEpgModel) item).getLiveTVModel().getName();
        } else if (item instanceof VodModel) {
            return ((VodModel) item).getName();
        } else if (item instanceof SeriesModel) {
            return ((SeriesModel) item).getName();
        } else if (item instanceof LiveChannel247WithEpgModel) {
            return ((LiveChannel247WithEpgModel) item).getLiveTVModel().getName();
        }
        return "";
    }

    /**
     * Series are keyed by series_id, the other classes by stream_id; an unknown class gives "".
     */
    private static String streamId(BaseModel item) {
        if (item instanceof LiveChannelWithEpgModel) {
            return ((LiveChannelWithEpgModel) item).getLiveTVModel().getStream_id();
        } else if (item instanceof VodModel) {
            return ((VodModel) item).getStream_id();
        } else if (item instanceof SeriesModel) {
            return ((SeriesModel) item).getSeries_id();
        } else if (item instanceof LiveChannel247WithEpgModel) {
            return ((LiveChannel247WithEpgModel) item).getLiveTVModel().getStream_id();
        }
        return "";
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<? extends BaseModel> items;

        ItemAdapter(List<? extends BaseModel> items) {
            // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
            this.items = items == null ? new ArrayList<BaseModel>() : items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Movie and series tabs use the VOD row layout; every other type uses the live one.
            int layout = type.equals("movie") || type.equals("series") ? R.layout.item_search_vod : R.layout.item_search_live;
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final BaseModel item = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(name(item));
            holder.itemView.setOnClickListener(v -> open(item));
            holder.itemView.setOnLongClickListener(v -> {
                // Long presses act only when the host's mediaType is "universal_history";
                // elsewhere false leaves the press unconsumed.
                if (!"universal_history".equals(activity.mediaType)) {
                    return false;
                }
                removeFromHistory(streamId(item));
                // true consumes the long press once the delete has been started.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
