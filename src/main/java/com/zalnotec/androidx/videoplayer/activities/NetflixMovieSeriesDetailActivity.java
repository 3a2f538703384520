/*
 * Shows a movie's or series' details with a row of episodes beneath them. onCreate places the
 * fragment and subscribes to an activity-scoped DetailViewModel whose season-group list and
 * selected position both feed showSeason, which rebuilds the horizontal episode list. Either
 * LiveData may emit first, so showSeason waits until both a group list and a valid position exist.
 * Key presses reach the fragment before the activity, and a clicked episode plays with the episode
 * player package kept in preferences.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.NetflixMovieSeriesDetailFragment;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.HomeContentGroup;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.DependencyProvider;
import unnamed.DetailViewModel;
import unnamed.VodSeriesListAdapter;

/**
 * A movie's or series' Netflix-style details (NetflixMovieSeriesDetailFragment): the connection in
 * the extra "connectionInfoModel", the item handed over through MyApplication.setDataobject. Below
 * them, the episodes of the season chosen, from the DetailViewModel the fragment fills; an episode
 * plays on click. Up and down keys go to the fragment first.
 */
public class NetflixMovieSeriesDetailActivity extends BaseActivity implements VodSeriesListAdapter.OnItemActionListener {
    public ConnectionInfoModel connectionInfo;
    public String mediaType;
    /** The screen's content, the view favourite events name. */
    public View removeFavouriteLayout;
    public NetflixMovieSeriesDetailFragment detailFragment;
    public TextView episodesTitle;
    public RecyclerView episodesView;
    /**
     * The season groups last delivered by the view model, indexed by the selected position; null
     * until the first emission.
     */
    private ArrayList<HomeContentGroup> seasonGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netflix_movie_series_detail);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        removeFavouriteLayout = findViewById(R.id.fragment_container);
        episodesTitle = findViewById(R.id.txt_episodes_title);
        episodesView = findViewById(R.id.recycler_episodes);
        episodesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The view model is scoped to this activity, so it survives configuration changes.
        DetailViewModel viewModel = new ViewModelProvider(this, DependencyProvider.provider.createFactory(this)).get(DetailViewModel.class);
        // LiveData delivers to these observers only once the activity is started, so
        // detailFragment is already assigned when showSeason reads its posterUrl.
        viewModel.getContentGroups().observe(this, groups -> {
            seasonGroups = groups;
            // A new group list reuses the current selection; for example, groups arriving after
            // position 1 was chosen show the second group at once.
            showSeason(viewModel.getSelectedPosition().getValue());
        });
        viewModel.getSelectedPosition().observe(this, this::showSeason);
        detailFragment = NetflixMovieSeriesDetailFragment.newInstance((BaseModel) MyApplication.getInstance().getDataobject(), mediaType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detailFragment).commitNow();
    }

    private void showSeason(Integer position) {
        // Nothing is shown before groups arrive, while no position is set, or when the position is
        // out of range; for example, position 3 with three groups returns here.
        if (seasonGroups == null || position == null || position < 0 || position >= seasonGroups.size()) {
            return;
        }
        HomeContentGroup group = seasonGroups.get(position);
        episodesTitle.setText(group.getTitle());
        // The items are copied into a new list, so the adapter does not hold the group's own list;
        // the fragment's poster URL is passed for the episode images.
        VodSeriesListAdapter adapter = new VodSeriesListAdapter(this, new ArrayList<>(group.getItems()), this, connectionInfo,
                null, true, detailFragment.posterUrl);
        adapter.filter("");
        episodesView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only keys that the fragment does not consume (it returns false for them) reach the
        // default handling, such as back.
        return detailFragment.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, BaseModel model, int position) {
        AppUtils.play(this, connectionInfo, model, MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage(), null, false);
    }

    /**
     * Removal callbacks of the adapter are ignored on this screen.
     */
    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onRecentRemoved(int position) {
    }
}
