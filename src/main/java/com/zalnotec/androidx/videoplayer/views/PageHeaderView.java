/*
 * Inflates the header layout into this vertical LinearLayout and looks up each of its parts by id,
 * so pages can show, hide or wire them through public fields. All the fields are assigned once, in
 * the constructor. showRequestDialog is the only behaviour: it asks for a title and, when Send is
 * pressed, hands the text with the connection to ChannelReporter.
 */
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
        // attachToRoot true adds the inflated views as children of this view, so every
        // findViewById below searches them; the lookups must come after this call.
        LayoutInflater.from(context).inflate(R.layout.view_page_header, this, true);
        backButton = findViewById(R.id.header_back);
        layoutTitle = findViewById(R.id.header_title_layout);
        tvTitle = findViewById(R.id.header_title);
        subtitleView = findViewById(R.id.header_subtitle);
        layoutSearch = findViewById(R.id.header_search);
        menuButton = findViewById(R.id.header_menu);
        viewDivider = findViewById(R.id.header_divider);
        // The view with id et_search must be a SearchEditTextView, or this assignment throws
        // ClassCastException; the same holds for every typed field here.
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
        mediaRouteButton = findViewById(R.id.header_cast);
        castIcon = findViewById(R.id.header_cast_icon);
        favouriteIcon = findViewById(R.id.header_favourite);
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

    /** The cast route button and its icon (shown where casting is offered). */
    public androidx.mediarouter.app.MediaRouteButton mediaRouteButton;

    public ImageView castIcon;

    /** The favourites shortcut. */
    public ImageView favouriteIcon;

    /** Asks for the title of a movie or series to request from the provider, and mails it. */
    public void showRequestDialog(boolean isMovie, com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel connection) {
        // A fresh EditText is made on each call and serves as the dialog's only content.
        android.widget.EditText title = new android.widget.EditText(getContext());
        // The title is read when Send is pressed, not when the dialog is built, so the lambda gets
        // what was typed, e.g. "Movie request: " followed by the text; Cancel has a null listener,
        // so it only closes the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(isMovie ? R.string.request_movie : R.string.request_series)
                .setView(title)
                .setPositiveButton(R.string.send, (dialog, which) -> new unnamed.ChannelReporter().report(getContext(),
                        connection, (isMovie ? "Movie request: " : "Series request: ") + title.getText()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
