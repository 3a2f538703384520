package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.MovieSeriesListFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

/**
 * A grid of a category's movies or series, or of a series' episodes (extra "media_type" "movie",
 * "series", "episodes"; "category_name"; for episodes "season" (all seasons when absent) and
 * "poster_image"), in MovieSeriesListFragment.
 */
public class MovieSeriesActivity extends BaseActivity {
    public ConnectionInfoModel connectionInfo;
    public String mediaType;
    public String categoryName;
    public String episodePosterImage;
    /** The connection's id, as text. */
    public String connectionId;
    public MovieSeriesListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_series);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        connectionId = String.valueOf(connectionInfo.getUid());
        categoryName = getIntent().getStringExtra("category_name");
        episodePosterImage = getIntent().getStringExtra("poster_image");
        listFragment = new MovieSeriesListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFragment).commitNow();
    }

    /** The parental code of the category shown ("" when it is not locked). */
    public String parentalCode = "";
}
