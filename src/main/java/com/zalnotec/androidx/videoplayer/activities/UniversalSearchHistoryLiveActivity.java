/*
 * Shows live channels, 24/7 channels, movies and series from the app database in swipeable tabs,
 * in one of three modes picked by the "media_type" extra: favourites, history or a typed search.
 * onCreate binds views and reads the intent, and setupHeader then configures the header for the
 * mode. Favourites and history start a LoadDataTask at once; search waits for typed text. The task
 * queries the database off the UI thread and sorts the rows into per-kind lists held in activity
 * fields. Back on the UI thread, buildTabs turns those lists into tab types and titles and
 * installs a new SearchPagerAdapter, and setupCustomTabs then puts a custom view on each tab.
 * currentPage, kept in sync by a pager listener, decides which fragment receives key presses.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.UniversalSearchHistoryLiveFragment;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannel247WithEpgModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;
import com.zalnotec.androidx.videoplayer.models.SeriesModel;
import com.zalnotec.androidx.videoplayer.models.VodModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.PageHeaderView;
import com.zalnotec.androidx.videoplayer.views.SearchEditTextView;
import com.microsoft.appcenter.analytics.Analytics;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.BackgroundTask;
import unnamed.SearchPagerAdapter;

public class UniversalSearchHistoryLiveActivity extends BaseActivity {

    public static final String TAG = "UniversalSearchHistoryLiveActivity";
    public PageHeaderView headerView;
    public String mediaType;
    public UniversalSearchHistoryLiveActivity activity;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ProgressBar progressBar;
    public ArrayList<String> tabTitles;
    /**
     * Holds the kind key of the last non-empty list that buildTabs checked, in the order live,
     * 24_7, movie, series. For example, it is "series" whenever series results exist.
     */
    public String lastTabType = "";
    public ConnectionInfoModel connectionInfo;
    public SearchPagerAdapter pagerAdapter;
    /**
     * Kind keys kept index-for-index with tabTitles. Both lists go to SearchPagerAdapter, so
     * position i in one describes the same tab as position i in the other.
     */
    public ArrayList<String> tabTypes = new ArrayList<>();
    public ArrayList<VodModel> vodList;
    public ArrayList<SeriesModel> seriesList;
    public ArrayList<BaseModel> liveChannels = new ArrayList<>();
    public ArrayList<BaseModel> liveChannels247 = new ArrayList<>();
    public ArrayList<BaseModel> unclassifiedList = new ArrayList<>();
    public TextView noDataText;
    /**
     * Index of the selected pager page. onKeyDown uses it to look up the fragment that should see
     * key events.
     */
    public int currentPage = 0;
    /**
     * Text of the most recent search callback, stored before the search or the restart happens.
     */
    public String searchQuery = "";
    public LinearLayout dataLayout;

    /**
     * Both extras must be present. If either is missing, setupHeader never runs, so no header mode
     * is set and no data loads.
     */
    private void readIntent() {
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        if (connectionInfo != null && mediaType != null) {
            setupHeader();
        }
    }

    /**
     * These static accessors give the inner LoadDataTask access to the activity's views and
     * fields.
     */
    public static ProgressBar getProgressBar(UniversalSearchHistoryLiveActivity activity) {
        return activity.progressBar;
    }

    public static void updateTabs(UniversalSearchHistoryLiveActivity activity) {
        activity.setupCustomTabs();
    }

    private void bindViews() {
        headerView = findViewById(R.id.header_view);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        noDataText = findViewById(R.id.text_no_data_found);
        dataLayout = findViewById(R.id.ll_data);
        // Only onPageSelected does work here, so currentPage always names the page the user last
        // landed on.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                currentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    public static ArrayList<String> getTabTitles(UniversalSearchHistoryLiveActivity activity) {
        return activity.tabTitles;
    }

    public static void setupPager(UniversalSearchHistoryLiveActivity activity, ViewPager pager,
            ArrayList<BaseModel> liveChannels, ArrayList<VodModel> vodList, ArrayList<SeriesModel> seriesList,
            ArrayList<BaseModel> unclassifiedList, ArrayList<BaseModel> liveChannels247) {
        activity.buildTabs(pager, liveChannels, vodList, seriesList, unclassifiedList, liveChannels247);
    }

    public static TextView getNoDataText(UniversalSearchHistoryLiveActivity activity) {
        return activity.noDataText;
    }

    // Replaces each tab with a custom view showing its title
    private void setupCustomTabs() {
        if (tabTitles != null) {
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);
                for (int i = 0; i < tabTitles.size(); i++) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.layout_search_tab, null);
                    ((TextView) view.findViewById(R.id.tab_text)).setText(tabTitles.get(i));
                    tabLayout.getTabAt(i).setCustomView(view);
                }
            }
        }
    }

    public static UniversalSearchHistoryLiveActivity getActivity(UniversalSearchHistoryLiveActivity activity) {
        return activity.activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_search_history_live);
        // The self reference must be set before readIntent, because setupHeader and the tab
        // inflation both go through it.
        activity = UniversalSearchHistoryLiveActivity.this;
        AnalyticsTracker.getInstance().logEvent("ACTIVITY ", "Search");
        UtilMethods.setupWindow(this);
        bindViews();
        // Runs after bindViews because setupHeader changes the header, tab and pager views.
        readIntent();

    }

    @Override
    public void onBackPressedCompat() {
        // With focus on a movie frame or a live channel row, Back moves focus to the header's
        // search field instead of leaving. With any other focus, or none, it clears the global
        // data object and performs the normal back.
        if (activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getId() == R.id.frame_vod || activity.getCurrentFocus().getId() == R.id.ll_live_channel_item) {

                headerView.connectionInfo.requestFocus();
                return;
            } else if (activity.getCurrentFocus().getId() == R.id.et_search) {
                MyApplication.getInstance().setDataobject(null);
                super.onBackPressedCompat();
                return;
            }

        }
        MyApplication.getInstance().setDataobject(null);
        super.onBackPressedCompat();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pagerAdapter != null) {
            if (pagerAdapter.getTabCount() > 0) {
                if (pagerAdapter.getFragment(currentPage) instanceof UniversalSearchHistoryLiveFragment) {

                    if (((UniversalSearchHistoryLiveFragment) pagerAdapter.getFragment(currentPage)).handleKeyDown(keyCode, event)) {

                        return true;
                    }
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Tab order is always live, 24_7, movie, series, with empty or null lists skipped. For
     * example, no live results, 3 movies and 2 series give tabTypes ["movie","series"] and the
     * matching titles.
     */
    public final void buildTabs(ViewPager viewPager, ArrayList<BaseModel> liveChannels, ArrayList<VodModel> vodList, ArrayList<SeriesModel> seriesList, ArrayList<BaseModel> unclassifiedList, ArrayList<BaseModel> liveChannels247) {
        if (tabTitles != null) {
            tabTitles.clear();
        }
        lastTabType = "";
        tabTitles = new ArrayList<>();

        if (tabTypes != null) {
            if (!tabTypes.isEmpty()) {
                tabTypes.clear();
            }
        }
        if (tabTypes == null) {
            tabTypes = new ArrayList<>();
        }

        if (liveChannels != null) {
            if (liveChannels.size() > 0) {
                lastTabType = "live";
                tabTypes.add("live");
            }

        }

        if (liveChannels247 != null) {
            if (liveChannels247.size() > 0) {
                lastTabType = "24_7";
                tabTypes.add("24_7");
            }

        }
        if (vodList != null) {
            if (vodList.size() > 0) {
                lastTabType = "movie";
                tabTypes.add("movie");
            }
        }
        if (seriesList != null) {
            if (seriesList.size() > 0) {
                lastTabType = "series";
                tabTypes.add("series");
            }
        }

        if (tabTypes.contains("live")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_live_tv));
        }
        if (tabTypes.contains("24_7")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_247_channel));
        }

        if (tabTypes.contains("movie")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_movie));
        }
        if (tabTypes.contains("series")) {
            tabTitles.add(activity.getString(R.string.str_dashboard_series));
        }

        // In favourite and history modes an extra tab is added, and its localized title also
        // serves as its type key. The example above then has 3 tabs, and because the count is
        // never zero in these modes, the no-data text never shows for them.
        if (!mediaType.equals("universal_search")) {
            tabTitles.add(getString(R.string.history_clear));
            tabTypes.add(getString(R.string.history_clear));
        }
        // Stops the pager from saving and restoring its own state, because its pages are rebuilt
        // from each new result set.
        viewPager.setSaveEnabled(false);


        if (tabTitles.size() > 0) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // Both branches build a fresh adapter, so the page count and types always match the
            // lists just computed.
            if (pagerAdapter == null) {
                pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), tabTitles.size(), tabTypes, this, tabTitles, mediaType);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), tabTitles.size(), tabTypes, this, tabTitles, mediaType);
                viewPager.setAdapter(pagerAdapter);
            }

        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Each call starts its own task with its own query; calls do not cancel one another.
     */
    public void runSearch(String query) {
        LoadDataTask searchTask = new LoadDataTask(query);
        searchTask.execute();
    }

    public void setupHeader() {
        // Resets a shared selection index before any list is shown.
        AppConstants.lastSelectedIndex = -1;
        String headerText = "";
        if (mediaType.equals("universal_search")) {

            Analytics.trackEvent("Universal Search");

            headerView.layoutTitle.setVisibility(View.GONE);
            headerView.layoutSearch.setVisibility(View.VISIBLE);
            headerView.connectionInfo.requestFocus();
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            // In search mode the tabs stay hidden until a search returns results, and the only
            // focus target is the search field.
            headerText = activity.getString(R.string.str_search);
            headerView.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance().trackClick(activity, "Back");
                    activity.finish();


                }
            });
            headerView.connectionInfo.setSearchListener(new SearchEditTextView.SearchListener() {
                @Override
                public void onSearchTextChanged(final CharSequence cs) {
                    // Search runs one second after the text changes; an empty query restarts the screen
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Every text change schedules its own callback. Typing "a" then "b"
                            // runs a search for "a" and another for "ab", each one second after
                            // its own change. An empty query reopens this screen in search mode
                            // with the same connection and then finishes this instance.
                            searchQuery = cs.toString();
                            if (cs.toString().equals("")) {
                                Intent intent = new Intent(getActivity(activity), UniversalSearchHistoryLiveActivity.class);
                                intent.putExtra("connectionInfoModel", connectionInfo);
                                intent.putExtra("media_type", "universal_search");
                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            }

                            runSearch(cs.toString());
                        }
                    }, 1000L);
                }
            });
        } else {
            // Favourites and history log the same event. Any other media type leaves the title
            // empty.
            Analytics.trackEvent("Universal Favourite");

            if (mediaType.equals("universal_favourite")) {
                headerText = activity.getString(R.string.str_favourites);
            } else if (mediaType.equals("universal_history")) {
                headerText = activity.getString(R.string.str_dashboard_recents);
            }
            headerView.layoutTitle.setVisibility(View.VISIBLE);
            headerView.layoutSearch.setVisibility(View.GONE);
            headerView.optionsView.setVisibility(View.GONE);
            headerView.sortView.setVisibility(View.GONE);
            headerView.refreshView.setVisibility(View.GONE);
            headerView.settingsView.setVisibility(View.GONE);
            headerView.menuButton.setVisibility(View.GONE);

            // Starts loading right away. The empty query is ignored because only search mode reads
            // it.
            LoadDataTask searchTask = new LoadDataTask("");
            searchTask.execute();

        }

        headerView.tvTitle.setText(headerText);

    }

    /**
     * Holds one query and the raw database rows it loads. A new instance is made for every load.
     */
    public class LoadDataTask extends BackgroundTask<Void, Void> {

        public String query;
        public List<BaseModel> results;

        public LoadDataTask(String query) {
            this.query = query;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides the no-data text while the query runs.
            getProgressBar(UniversalSearchHistoryLiveActivity.this).setVisibility(View.VISIBLE);
            getNoDataText(UniversalSearchHistoryLiveActivity.this).setVisibility(View.GONE);

        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getProgressBar(UniversalSearchHistoryLiveActivity.this).setVisibility(View.GONE);

            // results stays null in search mode with an empty query, or for an unknown media type;
            // then the tabs and pager are hidden.
            if (results == null) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            } else {

                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                // The tabs are built from the activity's per-kind lists that doInBackground
                // filled, not from results directly.
                if (getTabTitles(UniversalSearchHistoryLiveActivity.this) != null) {
                    getTabTitles(UniversalSearchHistoryLiveActivity.this).clear();
                }

                // Must come before updateTabs: setupPager installs the adapter, and updateTabs
                // then attaches the tab layout to it and sets the custom tab views.
                setupPager(UniversalSearchHistoryLiveActivity.this, viewPager, liveChannels, vodList, seriesList, unclassifiedList, liveChannels247);
                updateTabs(UniversalSearchHistoryLiveActivity.this);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            if (results != null) {
                if (!results.isEmpty()) {
                    results.clear();
                }
            }
            // All three queries are filtered by the connection's uid, so rows from other
            // connections never appear.
            switch (mediaType) {
                case "universal_favourite":
                    results = AppDatabase.getInstance(getActivity(UniversalSearchHistoryLiveActivity.this))
                            .getFavouriteList(connectionInfo.getUid());
                    break;
                case "universal_history":
                    results = AppDatabase.getInstance(getActivity(UniversalSearchHistoryLiveActivity.this)).getHistory(connectionInfo.getUid());
                    break;
                case "universal_search":
                    if (!TextUtils.isEmpty(query)) {
                        results = AppDatabase.getInstance(getActivity(UniversalSearchHistoryLiveActivity.this))
                                .searchAll(connectionInfo.getUid(), query);
                    }
                    break;
                default:
                    break;
            }
            // The four per-kind lists are replaced with new ones, so nothing from an earlier load
            // carries over. LiveChannelWithEpgModel is checked before LiveChannelModel, and a row
            // matching no listed type is dropped. For example, rows [VodModel, LiveChannelModel,
            // SeriesModel] yield one live channel, one movie, one series and no 24/7 channels.
            if (results != null) {
                liveChannels = new ArrayList<>();
                vodList = new ArrayList<>();
                seriesList = new ArrayList<>();
                liveChannels247 = new ArrayList<>();

                for (int i = 0; i < results.size(); i++) {
                    BaseModel baseModel = results.get(i);
                    if (baseModel instanceof LiveChannelWithEpgModel) {
                        liveChannels.add(((LiveChannelWithEpgModel) baseModel));
                    } else if (baseModel instanceof LiveChannelModel) {
                        liveChannels.add(((LiveChannelModel) baseModel));
                    } else if (baseModel instanceof LiveChannel247WithEpgModel) {
                        liveChannels247.add(((LiveChannel247WithEpgModel) baseModel));
                    } else if (baseModel instanceof VodModel) {
                        vodList.add(((VodModel) baseModel));
                    } else if (baseModel instanceof SeriesModel) {
                        seriesList.add(((SeriesModel) baseModel));
                    }
                }

            }
            // Outputs travel through the fields, not the return value, which is always null.
            return null;
        }

    }

}
