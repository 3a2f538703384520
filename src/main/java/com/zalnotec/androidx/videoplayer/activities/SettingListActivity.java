/*
 * Shows the dashboard settings screen: onCreate binds the header and grid, titles the header, then
 * reads a ConnectionInfoModel from the Intent and only when it is present puts a
 * SettingListFragmentNew into fragment_container. Key presses reach that fragment first and fall
 * back to the activity only if the fragment does not consume them.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.VerticalGridView;

import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.SettingListFragmentNew;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.PageHeaderView;
import com.prime.tv.player.R;

import java.util.HashMap;

import unnamed.AnalyticsTracker;

public class SettingListActivity extends BaseActivity {
    public SettingListActivity instance;
    public PageHeaderView headerView;
    public ConnectionInfoModel connectionInfo;

    public VerticalGridView settingList;
    public HashMap<String, Integer> settingIds;
    public androidx.fragment.app.Fragment currentFragment;

    private void initViews() {
        settingList=findViewById(R.id.recycler_setting_list);
        headerView = findViewById(R.id.header_view);
    }

    private void init() {
        setupHeader();
        // Read after setupHeader, so the title is set even when the extra is missing and the list
        // never appears.
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        if (connectionInfo != null) {
            showSettingList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        UtilMethods.setupWindow(this);
        // instance is set before init because setupHeader reads strings through it.
        instance = this;
        initViews();
        init();
        AnalyticsTracker.getInstance().logEvent("ACTIVITY ","SettingList");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // currentFragment stays null when no connectionInfoModel extra was passed, so keys then go
        // straight to the default handling.
        if (currentFragment != null && currentFragment instanceof SettingListFragmentNew) {
            SettingListFragmentNew fragment = (SettingListFragmentNew) currentFragment;
            if (fragment.handleKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void setupHeader() {
        headerView.tvTitle.setText(instance.getString(R.string.str_dashboard_settings));
        headerView.helpButton.setVisibility(View.GONE);
        headerView.profileButton.setVisibility(View.GONE);
        headerView.menuButton.setVisibility(View.GONE);
        headerView.subtitleView.setVisibility(View.GONE);
    }

    /**
     * replace removes whatever fragment was in the container and tags the new one with its class
     * name, so findFragmentByTag with that name returns it.
     */
    public final void showSettingList() {
        currentFragment = SettingListFragmentNew.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, currentFragment, currentFragment.getClass().getName());
        transaction.commit();
    }

    /** The rewarded-ad unlock offered on gated tiles; null while no rewarded ad is loaded. */
    public View rewardedAd;
}
