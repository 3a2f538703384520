package com.zalnotec.androidx.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prime.tv.player.R;

/**
 * The header bar of a page: back, title and subtitle, search and menu. Each page shows or hides
 * the parts it uses.
 */
public class PageHeaderView extends LinearLayout {
    public ImageView backButton;
    public View layoutTitle;
    public TextView tvTitle;
    public TextView subtitleView;
    public View layoutSearch;
    public ImageView menuButton;
    public View viewDivider;

    public PageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_page_header, this, true);
        backButton = findViewById(R.id.header_back);
        layoutTitle = findViewById(R.id.header_title_layout);
        tvTitle = findViewById(R.id.header_title);
        subtitleView = findViewById(R.id.header_subtitle);
        layoutSearch = findViewById(R.id.header_search);
        menuButton = findViewById(R.id.header_menu);
        viewDivider = findViewById(R.id.header_divider);
        connectionInfo = findViewById(R.id.et_search);
        optionsView = findViewById(R.id.header_options);
        sortView = findViewById(R.id.header_sort);
        refreshView = findViewById(R.id.header_refresh);
        settingsView = findViewById(R.id.header_settings);
        headerIcon = findViewById(R.id.header_icon);
        helpButton = findViewById(R.id.header_help);
        profileButton = findViewById(R.id.header_profile);
        notificationButton = findViewById(R.id.header_notification);
        appPluginLayout = findViewById(R.id.header_app_plugin);
    }

    /** The search field (in layoutSearch). */
    public SearchEditTextView connectionInfo;
    public View optionsView;
    public View sortView;
    public View refreshView;
    public View settingsView;
    public View headerIcon;
    public View helpButton;
    public View profileButton;
    public View notificationButton;
    /** The app plugins button. */
    public View appPluginLayout;
}
