/*
 * Turns the media type extra into a list of names on a background task and into a matching action
 * on tap. loadCategories fills names from the database or from the shared series, and openCategory
 * reads the same index back from names or from the season list, so both must keep one order.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;
import com.zalnotec.androidx.videoplayer.views.PageHeaderView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;

/**
 * The categories of the extra "media_type" ("movie", "series") of the connection in the extra
 * "connectionInfoModel", or, for "seasons", the seasons of the series handed over through
 * MyApplication.setSeriesInfoModel. A category opens its grid (MovieSeriesActivity); a season
 * opens its episodes. For "epg", the live categories then the 24/7 ones, each opening its guide;
 * for "catch_up", the live categories holding a channel with an archive, each opening its guide.
 */
public class CategoryListActivity extends BaseActivity {
    public ConnectionInfoModel connectionInfo;
    public String mediaType;
    public PageHeaderView headerView;
    public ListView categoryList;
    /**
     * The names shown; openCategory uses the tapped position as an index into it.
     */
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        headerView = findViewById(R.id.header_view);
        categoryList = findViewById(R.id.list_categories);
        headerView.backButton.setOnClickListener(v -> finish());
        headerView.menuButton.setVisibility(android.view.View.GONE);
        // Any other type, null included, gets the movies title.
        headerView.tvTitle.setText("seasons".equals(mediaType) ? R.string.str_seasons
                : "series".equals(mediaType) ? R.string.str_series : "epg".equals(mediaType) ? R.string.str_dashboard_epg
                : "catch_up".equals(mediaType) ? R.string.str_dashboard_catch_up : R.string.str_movies);
        categoryList.setOnItemClickListener((parent, view, position, id) -> openCategory(position));
        loadCategories();
    }

    private void loadCategories() {
        new BackgroundTask<Void, List<String>>() {
            @Override
            public List<String> doInBackground(Void... voids) {
                List<String> list = new ArrayList<>();
                if ("seasons".equals(mediaType)) {
                    SeriesInfoModel series = MyApplication.getInstance().getSeriesInfoModel();
                    // With no series handed over, the list stays empty.
                    if (series != null) {
                        // Season names follow the stored season order, which openCategory relies
                        // on when it picks a season by position.
                        for (SeriesInfoModel.Seasons season : series.getSeasonList()) {
                            list.add(season.getName());
                        }
                    }
                } else if ("catch_up".equals(mediaType)) {
                    // Only the categories that getCatchupCategories returns for this connection's
                    // uid are listed.
                    list.addAll(AppDatabase.getInstance(CategoryListActivity.this).getCatchupCategories(connectionInfo.getUid()));
                } else {
                    // The guide lists live categories, so "epg" is read as "live"; "movie" and
                    // "series" are passed as they are.
                    list.addAll(AppDatabase.getInstance(CategoryListActivity.this).getCategories(connectionInfo.getUid(), "epg".equals(mediaType) ? "live" : mediaType));
                    if ("epg".equals(mediaType)) {
                        // The 24/7 categories come after the live ones, so their positions follow
                        // the live positions.
                        list.addAll(AppDatabase.getInstance(CategoryListActivity.this).getCategories(connectionInfo.getUid(), "24_7"));
                    }
                }
                return list;
            }

            @Override
            public void onPostExecute(List<String> list) {
                // names is refilled rather than replaced, and a new adapter is built over it, so
                // positions and openCategory stay in step.
                names.clear();
                names.addAll(list);
                categoryList.setAdapter(new ArrayAdapter<>(CategoryListActivity.this, R.layout.item_category, R.id.text_category, names));
            }
        }.execute();
    }

    private void openCategory(int position) {
        // Catch-up opens the same guide screens with media_type "epg"; only its category list
        // differs.
        if ("epg".equals(mediaType) || "catch_up".equals(mediaType)) {
            // The guide of the live category picked; a 24/7 one ("24" in its name) in LiveTVActivity247.
            startActivity(new Intent(this, names.get(position).contains("24") ? LiveTVActivity247.class : LiveTVActivity.class).putExtra("connectionInfoModel", connectionInfo)
                    .putExtra("media_type", "epg").putExtra("currentlySelectedGroupName", names.get(position)));
            return;
        }
        Intent intent = new Intent(this, MovieSeriesActivity.class);
        intent.putExtra("connectionInfoModel", connectionInfo);
        if ("seasons".equals(mediaType)) {
            // This is the same position as the tapped season name, since loadCategories listed the
            // seasons in list order.
            SeriesInfoModel.Seasons season = MyApplication.getInstance().getSeriesInfoModel().getSeasonList().get(position);
            // MovieSeriesActivity gets "episodes", the season number as text and the season cover
            // as poster.
            intent.putExtra("media_type", "episodes");
            intent.putExtra("season", String.valueOf(season.getSeason_number()));
            intent.putExtra("poster_image", season.getCover());
        } else {
            intent.putExtra("media_type", mediaType);
            // The category name itself is passed, not an id.
            intent.putExtra("category_name", names.get(position));
        }
        startActivity(intent);
    }
}
