/*
 * Fills MovieSeriesActivity's grid with what its mediaType names: "movie", "series", or any other
 * value for a series' episodes. onCreateView sets up the header (title, search field, sort button
 * for movies and series) and starts loadItems, which reads the list on a background task and
 * builds a VodSeriesListAdapter that this fragment listens to. Both the search text and the sort
 * dialog work by re-running the adapter's filter. A click on a card either plays an episode or,
 * past the parental check, opens a details screen, handing the model over through MyApplication.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesActivity;
import com.zalnotec.androidx.videoplayer.activities.MovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.activities.NetflixMovieSeriesDetailActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.views.PageHeaderView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.ParentalControlHelper;
import unnamed.PrefManager;
import unnamed.VodSeriesListAdapter;

/**
 * The grid of MovieSeriesActivity: a category's movies or series, or a series' episodes, in
 * VodSeriesListAdapter cards; the header's search field filters them, its sort button orders them.
 */
public class MovieSeriesListFragment extends Fragment implements VodSeriesListAdapter.OnItemActionListener {
    /**
     * Columns of the grid; static and not final, so it is shared by every instance and can be
     * changed from outside.
     */
    public static int SPAN_COUNT = 5;
    public MovieSeriesActivity activity;
    public PageHeaderView headerView;
    public RecyclerView recyclerView;
    public TextView noDataText;
    public VodSeriesListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_series_list, container, false);
        activity = (MovieSeriesActivity) getActivity();
        headerView = view.findViewById(R.id.header_view);
        recyclerView = view.findViewById(R.id.recycler_vod);
        noDataText = view.findViewById(R.id.txt_no_data);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, SPAN_COUNT));
        headerView.backButton.setOnClickListener(v -> activity.finish());
        headerView.menuButton.setVisibility(View.GONE);
        // Episodes get a fixed title; movies and series show their category name.
        headerView.tvTitle.setText("episodes".equals(activity.mediaType) ? getString(R.string.str_episodes) : activity.categoryName);
        headerView.layoutSearch.setVisibility(View.VISIBLE);
        headerView.connectionInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });
        // Episodes have no sort button; only movies and series can be reordered.
        if (!"episodes".equals(activity.mediaType)) {
            headerView.sortView.setVisibility(View.VISIBLE);
            headerView.sortView.setOnClickListener(v -> showSortDialog());
        }
        loadItems();
        return view;
    }

    private void loadItems() {
        ConnectionInfoModel connection = activity.connectionInfo;
        String mediaType = activity.mediaType;
        // A null season extra puts every episode of the series in the list.
        String season = activity.getIntent().getStringExtra("season");
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... voids) {
                List<BaseModel> list = new ArrayList<>();
                AppDatabase db = AppDatabase.getInstance(activity);
                if ("movie".equals(mediaType)) {
                    list.addAll(db.getMovies(connection.getUid(), activity.categoryName));
                } else if ("series".equals(mediaType)) {
                    list.addAll(db.getSeries(connection.getUid(), activity.categoryName));
                } else {
                    // Episodes come from the series info MyApplication holds; when it holds none,
                    // the list is empty and the no-data text shows.
                    SeriesInfoModel series = MyApplication.getInstance().getSeriesInfoModel();
                    if (series != null) {
                        for (SeriesInfoModel.Episodes episode : series.getEpisodesList()) {
                            if (season == null || season.equals(episode.getSeason())) {
                                list.add(episode);
                            }
                        }
                    }
                }
                return list;
            }

            @Override
            public void onPostExecute(List<BaseModel> list) {
                // The fragment may have left its activity by the time the read ends; then no view
                // is touched.
                if (!isAdded()) {
                    return;
                }
                noDataText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                adapter = new VodSeriesListAdapter(activity, list, MovieSeriesListFragment.this, connection, null,
                        "episodes".equals(mediaType), activity.episodePosterImage);
                // Starts the adapter with an empty query, before any search text is applied.
                adapter.filter("");
                recyclerView.setAdapter(adapter);
            }
        }.execute();
    }

    /** Sort by number, newest, A-Z or Z-A (stored per media type). */
    private void showSortDialog() {
        PrefManager prefs = MyApplication.getInstance().getPrefManager();
        boolean movies = "movie".equals(activity.mediaType);
        // Stored modes start at 1 and dialog rows at 0: stored mode 1 checks row 0, and picking
        // row 2 stores mode 3.
        int current = (movies ? prefs.getVodSortMode() : prefs.getSeriesSortMode()) - 1;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.str_sort)
                .setSingleChoiceItems(R.array.sort_options, current, (dialog, which) -> {
                    if (movies) {
                        prefs.setVodSortMode(which + 1);
                    } else {
                        prefs.setSeriesSortMode(which + 1);
                    }
                    if (adapter != null) {
                        // Re-runs the current search text so the new order applies without
                        // clearing the query.
                        adapter.filter(headerView.connectionInfo.getText().toString());
                    }
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position) {
        // Episodes play straight away, with the player package saved in preferences for episodes.
        if (model instanceof SeriesInfoModel.Episodes) {
            AppUtils.play(activity, activity.connectionInfo, model,
                    MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage(), null, false);
        } else {
            // A model that is not a VodModel is treated as a SeriesModel.
            boolean locked = model instanceof VodModel ? ((VodModel) model).isParental_control() : ((SeriesModel) model).isParental_control();
            ParentalControlHelper.checkParentalControl(activity, ParentalControlHelper.isLocked(locked, activity.episodePosterImage), null,
                    () -> openDetails(activity, activity.connectionInfo, model));
        }
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onRecentRemoved(int position) {
    }

    /** The card menu's info entry: the details of the list's item at the position. */
    public void openSeriesList(Context context, ConnectionInfoModel connection, List<BaseModel> list, int position, String playerPackage) {
        openDetails(context, connection, list.get(position));
    }

    /** The details of the item: on a TV the Netflix-style details, worked with the remote's up and down keys. */
    private static void openDetails(Context context, ConnectionInfoModel connection, BaseModel model) {
        // The model travels through MyApplication's setDataobject, not the intent; only the
        // connection and media type go as extras.
        MyApplication.getInstance().setDataobject(model);
        Intent intent = new Intent(context, AppUtils.isTvDevice(context) ? NetflixMovieSeriesDetailActivity.class : MovieSeriesDetailActivity.class);
        intent.putExtra("connectionInfoModel", connection);
        // A VodModel opens as "movie"; anything else as "series".
        intent.putExtra("media_type", model instanceof com.zalnotec.androidx.videoplayer.models.VodModel ? "movie" : "series");
        context.startActivity(intent);
    }

    /** Opens the details of the list's item at the position. */
    public void show(Context context, ConnectionInfoModel connection, List<BaseModel> items, int position, String playerPackage) {
        // Unlike openDetails, this always opens MovieSeriesDetailActivity and puts the model
        // itself in the intent, with its list position under "adapterpos".
        Intent intent = new Intent(context, MovieSeriesDetailActivity.class);
        intent.putExtra("connectionInfoModel", connection);
        intent.putExtra("media_model", items.get(position));
        intent.putExtra("adapterpos", position);
        context.startActivity(intent);
    }
}
