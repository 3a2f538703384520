package com.zalnotec.androidx.videoplayer.fragments;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import java.util.List;

/** A category's movies or series as a poster grid (its screen is brought in by its own issue). */
public class MovieSeriesListFragment extends Fragment {
    /** Posters per row on a TV. */
    public static final int SPAN_COUNT = 6;

    /** Opens the details of the list's item at the position. */
    public void show(Context context, ConnectionInfoModel connection, List<BaseModel> items, int position, String playerPackage) {
        Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
        intent.putExtra("connectionInfoModel", connection);
        intent.putExtra("media_model", items.get(position));
        intent.putExtra("adapterpos", position);
        context.startActivity(intent);
    }
}
