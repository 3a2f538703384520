/*
 * Builds a tabbed general-settings screen: onCreate binds the views, then reads a
 * ConnectionInfoModel from the launching Intent, and only when it is present configures the
 * header, fills a SettingsPagerAdapter with settings fragments and labels the tabs. Tab titles and
 * fragments are appended in lockstep, so title i names page i. The restartPending flag ties the
 * two back paths together: while it is set, hardware back and the header back button both ask
 * before relaunching through SplashActivity.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSettingPlaybackSettingFragment;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSetting_AppBgFragment;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSetting_AutoUpdatesFragment;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSetting_AutostartFragment;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSetting_CatchupSettingFragment;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSetting_EPGFragment;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSetting_OtherFragment;
import com.zalnotec.androidx.videoplayer.fragments.GeneralSetting_P2PFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.PageHeaderView;
import com.prime.tv.player.R;

import java.util.ArrayList;

import unnamed.DialogUtils;
import unnamed.DialogCallbacks;
import unnamed.AnalyticsTracker;
import unnamed.SettingsPagerAdapter;

public class SettingGeneralActivity extends BaseActivity {

    public static final String TAG = "SettingGeneralActivity";
    /**
     * Set to this in onCreate before any view setup, because the inflater, dialogs and Intents
     * below use it as their Context; null until then.
     */
    public SettingGeneralActivity instance;
    public TabLayout tabLayout;
    public SettingsPagerAdapter pagerAdapter;
    public ArrayList<String> tabTitles;
    public String title;
    public PageHeaderView headerView;
    public ViewPager viewPager;
    public ProgressBar progressBar;
    public TextView noDataText;
    public LinearLayout dataLayout;
    public ConnectionInfoModel connectionInfo;
    public String lastError = "";
    public boolean restartPending = false;

    /**
     * Returns the instance field of the given activity, so the result is null if that activity has
     * not reached onCreate yet.
     */
    public static SettingGeneralActivity getActivity(SettingGeneralActivity activity) {
        return activity.instance;
    }

    /**
     * Reads the parcelable extra under key connectionInfoModel; without it the header stays
     * unconfigured and no pages or tabs are built.
     */
    private void loadConnectionInfo() {
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        if (connectionInfo != null) {
            setupHeader();
        }
    }

    private void initViews() {
        headerView = findViewById(R.id.header_view);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        noDataText = findViewById(R.id.text_no_data_found);
        dataLayout = findViewById(R.id.ll_data);
        // Every callback is empty, so page changes trigger no work here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressedCompat() {
        // The flag is cleared before the dialog opens, so cancelling and calling this method again
        // falls through to the normal back handling in the else branch instead of showing the
        // dialog a second time.
        if (restartPending) {
            restartPending=false;
            DialogUtils.showConfirmDialog(instance, getString(R.string.restart_instruction), new DialogCallbacks.ConfirmDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    startActivity(new Intent(instance, SplashActivity.class));
                    instance.finish();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    onBackPressedCompat();
                }
            });
        } else {
            super.onBackPressedCompat();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_search_history_live);
        instance = this;
        UtilMethods.setupWindow(this);
        AnalyticsTracker.getInstance().logEvent("ACTIVITY ", "SettingGeneral");
        // initViews runs before loadConnectionInfo because setupHeader and setupFragments
        // dereference headerView, tabLayout and viewPager.
        initViews();
        loadConnectionInfo();
    }

    /**
     * Hides every header control except the icon, title and back button, then builds the pages
     * before the tabs, since setupTabs needs tabTitles and the adapter already attached to
     * viewPager.
     */
    public void setupHeader() {
        headerView.headerIcon.setVisibility(View.VISIBLE);
        headerView.layoutSearch.setVisibility(View.GONE);
        headerView.menuButton.setVisibility(View.GONE);
        headerView.helpButton.setVisibility(View.GONE);
        headerView.profileButton.setVisibility(View.GONE);
        headerView.notificationButton.setVisibility(View.GONE);
        headerView.settingsView.setVisibility(View.GONE);
        headerView.subtitleView.setVisibility(View.INVISIBLE);
        headerView.tvTitle.setText("General Setting");
        headerView.backButton.setOnClickListener(this::onHeaderBackClicked);
        setupFragments();
        setupTabs();
    }

    public final void setupTabs() {
        if (tabTitles != null && tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page; the adapter received empty
            // titles, so each tab's visible text comes only from the custom view set below.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabTitles.size(); i++) {
                View view = LayoutInflater.from(instance).inflate(R.layout.layout_search_tab, null);
                TextView textView = view.findViewById(R.id.tab_text);
                textView.setText(tabTitles.get(i));
                // getTabAt(i) matches tabTitles index i because both lists were filled in the same
                // order; the tab count must equal tabTitles.size() or getTabAt returns null here.
                tabLayout.getTabAt(i).setCustomView(view);
            }
        }
    }

    /**
     * Six pages are always added; catch-up and P2P are optional, so the pager holds six to eight.
     * Example: catch-up allowed and P2P off gives seven tabs, with Catchup at index 4 and Playback
     * at 5.
     */
    public final void setupFragments() {
        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.auto_start));
        pagerAdapter.addFragment(new GeneralSetting_AutostartFragment().createFragment(), "");
        tabTitles.add(getString(R.string.auto_updates));
        pagerAdapter.addFragment(new GeneralSetting_AutoUpdatesFragment().createFragment(), "");
        tabTitles.add(getString(R.string.tv_guide));
        pagerAdapter.addFragment(new GeneralSetting_EPGFragment().createFragment(), "");
        tabTitles.add(getString(R.string.app_background));
        pagerAdapter.addFragment(new GeneralSetting_AppBgFragment().createFragment(), "");
        if (UtilMethods.isCatchUpAllowed(MyApplication.getRemoteConfig())) {
            tabTitles.add(getString(R.string.catchup_setting));
            pagerAdapter.addFragment(new GeneralSetting_CatchupSettingFragment().createFragment(), "");
        }
        // P2P needs the remote-config value to be non-null and equal to true ignoring case, for
        // example TRUE, and the device not to be low-end.
        if (MyApplication.getRemoteConfig().getIsp2penabled() != null &&
                MyApplication.getRemoteConfig().getIsp2penabled().equalsIgnoreCase("true") &&
                !UtilMethods.isLowEndDevice()) {
            tabTitles.add(getString(R.string.p2p_stream));
            pagerAdapter.addFragment(new GeneralSetting_P2PFragment().createFragment(), "");
        }
        tabTitles.add(getString(R.string.playback_setting));
        pagerAdapter.addFragment(new GeneralSettingPlaybackSettingFragment().createFragment(), "");
        tabTitles.add(getString(R.string.other_setting));
        pagerAdapter.addFragment(new GeneralSetting_OtherFragment().createFragment(), "");
        if (!tabTitles.isEmpty()) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // The adapter is attached only after all fragments are added, so the pager's page
            // count reflects the full list.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike hardware back, cancelling the restart dialog here leaves the screen open; since the
     * flag was already cleared, the next press finishes the activity directly.
     */
    public final void onHeaderBackClicked(View view) {
        // Confirming restarts the app through SplashActivity, as hardware back does.
        if (restartPending) {
            restartPending=false;

            DialogUtils.showConfirmDialog(instance, getString(R.string.restart_instruction), new DialogCallbacks.ConfirmDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    startActivity(new Intent(instance, SplashActivity.class));
                    instance.finish();
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
        } else {
            instance.finish();
        }
    }
}
