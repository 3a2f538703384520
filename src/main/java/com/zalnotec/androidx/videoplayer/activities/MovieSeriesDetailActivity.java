/*
 * Hosts the details fragment for one movie or series. onCreate reads the connection and media type
 * from the intent, then builds the fragment from the object held in the application singleton, so
 * the caller must store the item there before starting this screen. The fragment is committed with
 * commitNow, so it is attached by the time onCreate returns and the fields below are already set.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;
import android.view.View;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.MovieSeriesDetailFragment;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

/**
 * A movie's or series' details (MovieSeriesDetailFragment): the connection in the extra
 * "connectionInfoModel", the item handed over through MyApplication.setDataobject.
 */
public class MovieSeriesDetailActivity extends BaseActivity {
    public ConnectionInfoModel connectionInfo;
    public String mediaType;
    /** The screen's content, the view favourite events name. */
    public View seasonsView;
    public MovieSeriesDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_series_detail);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        seasonsView = findViewById(R.id.fragment_container);
        // The stored object is cast to BaseModel, so a non-null object of any other type throws a
        // ClassCastException here; the media type from the intent is passed along with it.
        detailFragment = MovieSeriesDetailFragment.newInstance((BaseModel) MyApplication.getInstance().getDataobject(), mediaType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detailFragment).commitNow();
    }
}
