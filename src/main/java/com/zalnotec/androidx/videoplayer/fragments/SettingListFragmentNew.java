/*
 * Builds the settings screen. A list of SettingModel tiles is assembled from the remote config,
 * the connection info and feature checks, and each tile carries an integer constant. The tiles are
 * shown in a grid, and a click routes by that constant to the premium page, general settings, a
 * rewarded-ad unlock or SettingsFragmentActivity. A background task then loads authorized devices
 * and the active profile, inserts a device authorization tile, fills or drops the profile header,
 * and only then reveals the grid. The host activity is cast in onCreate before the view is
 * created, and every change to the shared settingModels list is followed by an adapter notify
 * call.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.SettingGeneralActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ProfileModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.SettingModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.LiveVerticalGridView;
import com.prime.tv.player.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.SessionManager;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import unnamed.FeatureFlags;
import unnamed.BackgroundTask;
import unnamed.SettingAdapter;
import unnamed.AnalyticsTracker;

public class SettingListFragmentNew extends Fragment implements View.OnClickListener {

    public static final String TAG = "SettingListFragmentNew";
    /**
     * Column count for the touch grid; TV devices use one more (6), and handleKeyDown uses the
     * same rule to decide which positions form the first row.
     */
    public static final int NUM_COLUMNS = 5;
    public RemoteConfigModel remoteConfig;
    public LiveVerticalGridView settingGrid;
    public LinearLayout aboutUsLayout, appPluginLayout, streamFormatLayout, parentalControlLayout, playerSelectionLayout, externalPlayerLayout, timeFormatLayout, clearCacheLayout, changeLanguageLayout, privacyPolicyLayout, supportUsLayout, checkUpdateLayout, shareScreenLayout, speedTestLayout, generalSettingsLayout, deviceTypeLayout, refreshDataLayout, liveChatLayout;
    public View supportLineView, privacyLineView, shareScreenView, clearCacheView, streamFormatView, deviceView;
    public ArrayList<SettingModel> settingModels;
    public SettingAdapter adapter;
    public ProgressBar progressBar;
    public RecyclerView settingRecyclerView;
    /**
     * Adapter position of the grid item most recently selected, written by the child-selection
     * listener; it is 0 until a selection happens.
     */
    public int selectedPosition;

    /**
     * Host activity cast in onCreate; its connectionInfo, rewardedAd, remoteConfigModel and
     * headerView are read throughout, so attaching this fragment to any other activity type throws
     * ClassCastException at that cast.
     */
    public SettingListActivity activity;

    public static SettingListFragmentNew newInstance() {
        return new SettingListFragmentNew();
    }

    /**
     * Finds the fixed layout rows and their divider views, sends their clicks to onClick, and
     * finds the grid, RecyclerView and progress bar; it must run before loadSettings, which sets
     * these views' visibility.
     */
    private void bindViews(View view) {
        aboutUsLayout = view.findViewById(R.id.ll_about_us);
        appPluginLayout = view.findViewById(R.id.ll_appplugin);
        streamFormatLayout = view.findViewById(R.id.ll_stream_format);
        parentalControlLayout = view.findViewById(R.id.ll_parental_control);
        playerSelectionLayout = view.findViewById(R.id.ll_player_selection);
        externalPlayerLayout = view.findViewById(R.id.ll_external_player);
        timeFormatLayout = view.findViewById(R.id.ll_time_format);
        clearCacheLayout = view.findViewById(R.id.ll_clear_catch);
        changeLanguageLayout = view.findViewById(R.id.ll_change_language);
        privacyPolicyLayout = view.findViewById(R.id.ll_privacy_policy);
        supportUsLayout = view.findViewById(R.id.ll_support_us);
        supportLineView = view.findViewById(R.id.view_supportline);
        privacyLineView = view.findViewById(R.id.view_privacyline);
        clearCacheView = view.findViewById(R.id.view_clearcache);
        checkUpdateLayout = view.findViewById(R.id.ll_check_update);
        shareScreenLayout = view.findViewById(R.id.ll_share_screen);
        speedTestLayout = view.findViewById(R.id.ll_speed_test);
        generalSettingsLayout = view.findViewById(R.id.ll_general_settings);
        deviceTypeLayout = view.findViewById(R.id.ll_device_type);
        refreshDataLayout = view.findViewById(R.id.ll_refresh_data);
        liveChatLayout = view.findViewById(R.id.ll_livechatsupport);

        streamFormatView = view.findViewById(R.id.view_stream_format);
        shareScreenView = view.findViewById(R.id.view_share_screen);
        deviceView = view.findViewById(R.id.device_view);

        aboutUsLayout.setOnClickListener(this);
        streamFormatLayout.setOnClickListener(this);
        parentalControlLayout.setOnClickListener(this);
        playerSelectionLayout.setOnClickListener(this);
        externalPlayerLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        supportUsLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        shareScreenLayout.setOnClickListener(this);
        changeLanguageLayout.setOnClickListener(this);
        speedTestLayout.setOnClickListener(this);
        generalSettingsLayout.setOnClickListener(this);
        deviceTypeLayout.setOnClickListener(this);
        refreshDataLayout.setOnClickListener(this);
        appPluginLayout.setOnClickListener(this);
        liveChatLayout.setOnClickListener(this);

        settingGrid = view.findViewById(R.id.setting_grid);
        settingRecyclerView = view.findViewById(R.id.setting_rv);
        progressBar = view.findViewById(R.id.progress_settings);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before onCreateView runs, because loadSettings reads activity.connectionInfo and
        // activity strings while building the list.
        activity = (SettingListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_listnew, container, false);
        bindViews(view);

        // Builds the list and starts the background profile load at once; the grid stays invisible
        // until that load's callback finishes.
        loadSettings();
        return view;
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // settingModels is assigned in onCreateView, so this guard skips the refresh only when the
        // view was never built; the refresh updates or inserts the profile header tile.
        if (settingModels != null) {
            refreshProfile();
        }
    }

    /**
     * Appends one tile; the tag is what onItemClick, findSettingIndex and getInsertIndex match on,
     * and findSettingIndex returns only the first tile with a given tag.
     */
    public final void addSettingItem(ArrayList<SettingModel> settingModels, String name, int icon, int tag) {
        SettingModel settingModel = new SettingModel();
        settingModel.setSettingname(name);
        settingModel.setSetingic(icon);
        settingModel.setSettingconst(tag);
        settingModels.add(settingModel);
    }

    /**
     * Adds to the settingModels field, which loadSettings must set to a new list first, and
     * returns that same list; tiles appear in the order of the checks below, so reordering them
     * changes both the grid order and getInsertIndex's result.
     */
    public final ArrayList<SettingModel> buildSettingList(RemoteConfigModel remoteConfig) {
        ConnectionInfoModel connectionInfoModel = activity.connectionInfo;
        if (connectionInfoModel != null && connectionInfoModel.getActiveProfileId() != null) {
            SettingModel profileHeader = new SettingModel();
            // Placeholder header with an empty name and image, so the header slot holds index 0
            // from the start; loadProfileData later fills it through applyProfileSetting or drops
            // it through removeEmptyProfileSetting.
            profileHeader.setSettingconst(29);
            profileHeader.setSettingname("");
            profileHeader.setProfileImageUrl("");
            settingModels.add(profileHeader);
        }

        // 1 – Account Information (always first real item)
        addSettingItem(settingModels, activity.getString(R.string.settings_acc_info),
                R.drawable.ic_settings_user_info, 1);

        // 30 – Account switch
        if (!FeatureFlags.isMyAccountDisabled()) {
            // getInsertIndex places the device authorization tile right after this one when no
            // Remove Ads tile is present.
            addSettingItem(settingModels, activity.getString(R.string.my_purple_account),
                    R.drawable.ic_switch_account_svg, 30);
        }

        // 26 – Remove Ads (Premium upsell)
        if (UtilMethods.isShowRemoveAds()) {
            addSettingItem(settingModels, activity.getString(R.string.str_dashboard_premium),
                    R.drawable.ic_ads_remove, 26);
        }

        // 2 – Stream Format (only for portal / onestream)
        if (activity.connectionInfo.getType().equalsIgnoreCase("portal") ||
                activity.connectionInfo.getType().equalsIgnoreCase("onestream")) {
            addSettingItem(settingModels, activity.getString(R.string.settings_stream_format),
                    R.drawable.ic_settings_strream_format, 2);
        }

        // 3 – Parental Control
        addSettingItem(settingModels, activity.getString(R.string.settings_parental_control),
                R.drawable.ic_settings_parent_control_svg, 3);

        // 4 – Player Selection
        addSettingItem(settingModels, activity.getString(R.string.settings_player_selection),
                R.drawable.ic_settings_player_selection_svg, 4);

        // 5 – External Player
        addSettingItem(settingModels, activity.getString(R.string.settings_external_player),
                R.drawable.ic_settings_external_players_svg, 5);

        // 6 – Share Screen (Remote Support)
        if (remoteConfig.isIs_remote_support()) {
            addSettingItem(settingModels, activity.getString(R.string.settings_share_screen),
                    R.drawable.ic_share_screen_svg, 6);
        }

        // 7 – Time Format
        addSettingItem(settingModels, activity.getString(R.string.settings_time_format),
                R.drawable.ic_settings_clock_svg, 7);

        // 8 – Clear Catch
        if (remoteConfig.getClear_catch() != null && remoteConfig.getClear_catch().equalsIgnoreCase("true")) {
            // Any casing of "true" passes, e.g. "TRUE"; null or any other string leaves the tile
            // out, the same test hideClearCache inverts.
            addSettingItem(settingModels, activity.getString(R.string.settings_clear_catch),
                    R.drawable.ic_settings_clear_catch_svg, 8);
        }

        // 9 – Change Language
        addSettingItem(settingModels, activity.getString(R.string.settings_change_language),
                R.drawable.ic_settings_languages_svg, 9);

        // 10 – Privacy Policy
        if (remoteConfig.getWeb_privacy_policy() != null && !remoteConfig.getWeb_privacy_policy().equals("")) {
            addSettingItem(settingModels, activity.getString(R.string.settings_privacy_policy),
                    R.drawable.ic_privacy_policy_svg, 10);
        }

        // 11 – Support Us
        if (!remoteConfig.getSupport_email().equals("") ||
                !remoteConfig.getSupport_whatsapp().equals("") ||
                !remoteConfig.getSupport_skype().equals("") ||
                !remoteConfig.getSupport_telegram().equals("")) {
            // Added when at least one of the four support channels is non-empty; hideSupportUs
            // applies the opposite test to the fixed row.
            addSettingItem(settingModels, activity.getString(R.string.settings_support_us),
                    R.drawable.ic_settings_support_svg, 11);
        }

        // 12 – App Plugin
        if (remoteConfig.isApp_external_plugin()) {
            addSettingItem(settingModels, activity.getString(R.string.settings_app_plugin),
                    R.drawable.ic_extension_black_24dp, 12);
        }

        // 13 – Check for Update
        addSettingItem(settingModels, activity.getString(R.string.settings_check_update),
                R.drawable.ic_settings_update_svg, 13);

        // 14 – Speed Test
        addSettingItem(settingModels, activity.getString(R.string.settings_speed_test),
                R.drawable.ic_settings_speed_test_svg, 14);

        // 15 – General Settings
        if (UtilMethods.shouldShowGeneralSettings(remoteConfig)) {
            addSettingItem(settingModels, activity.getString(R.string.settings_general_setting),
                    R.drawable.ic_settings_general_settings, 15);
        }

        // 25 – Sub Profile Setting
        if (UtilMethods.isSubProfileEnabled(remoteConfig) && AppUtils.isPremiumEnabled(remoteConfig)) {
            // Needs both sub-profiles and premium enabled in the remote config.
            addSettingItem(settingModels, activity.getString(R.string.settings_subprofile_setting),
                    R.drawable.ic_baseline_supervised_user_circle_24, 25);
        }

        // 24 – Themes
        if (remoteConfig.getTheme_change_allow() != null &&
                remoteConfig.getTheme_change_allow().equalsIgnoreCase("true")) {
            addSettingItem(settingModels, activity.getString(R.string.settings_themes),
                    R.drawable.ic_theme_style_24, 24);
        }

        // 16 – Device Type
        if (remoteConfig.isShow_device_type()) {
            addSettingItem(settingModels, activity.getString(R.string.settings_device_type),
                    R.drawable.ic_settings_device_svg, 16);
        }

        // 17 – Refresh Data (always shown)
        addSettingItem(settingModels, activity.getString(R.string.settings_refresh_data),
                R.drawable.ic_refresh_main_svg, 17);

        // 18 – Live Chat Support
        if (remoteConfig.getChat_url() != null &&
                !remoteConfig.getChat_url().equals("") &&
                remoteConfig.getChat_url().contains("http")) {
            // Requires a non-null, non-empty URL that contains "http", so a value starting with
            // https passes but a bare host name does not.
            addSettingItem(settingModels, activity.getString(R.string.live_chat_support),
                    R.drawable.ic_chat_black_24dp, 18);
        }

        // 27 – Privacy Consent
        if (UtilMethods.shouldShowPrivacyConsent(requireContext())) {
            addSettingItem(settingModels, activity.getString(R.string.privacy_consent),
                    R.drawable.ic_baseline_security_24, 27);
        }

        // Same list object as the field; loadSettings assigns it back to the field.
        return settingModels;
    }

    @SuppressLint("SetTextI18n")
    private void loadSettings() {
        // Must come before buildSettingList, which adds to this field rather than to a local list.
        settingModels = new ArrayList<>();
        this.remoteConfig = MyApplication.getRemoteConfig();
        settingModels = buildSettingList(remoteConfig);

        // The adapter and grid are set up only for a non-empty list; with an empty one adapter
        // stays null and the profile task's callback returns without changing the UI.
        if (settingModels != null && settingModels.size() > 0) {
            // Grid hidden and spinner shown so the list is displayed once, after the device and
            // profile tiles are settled.
            settingGrid.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            adapter = new SettingAdapter(activity, settingModels, new SettingAdapter.Listener() {
                @Override
                public void onBindItem(@NonNull SettingAdapter.ViewHolder holder, int position) {

                }

                @Override
                public void onItemFocus(SettingAdapter.ViewHolder holder, int position) {
                }

                @Override
                public void onItemClick(@NonNull SettingAdapter.ViewHolder holder, int position) {
                    // Looks up by adapter position in the shared list, so the tile read is the one
                    // at that index after any inserts the profile task made.
                    SettingModel settingModel = settingModels.get(position);
                    AnalyticsTracker.getInstance()
                            .trackSettingClick(settingModel.getSettingname());
                    // General settings (15) and Remove Ads (26) open their own screens and return;
                    // every other tag falls through to the Share Screen check or launchSetting.
                    if (settingModel.getSettingconst() == 15){
                        activity.startActivity(new Intent(activity, SettingGeneralActivity.class)
                                .putExtra("connectionInfoModel", activity.connectionInfo));
                        return;
                    }

                    if (settingModel.getSettingconst() == 26) {
                        SessionManager.showPremiumPage(activity, false);
                        return;
                    }

                    if (settingModel.getSettingconst() == 6) {
                        // Share Screen is gated behind a rewarded ad only when the config exists,
                        // the user is not subscribed, a rewarded ad exists and is ready, and the
                        // activity's config enables in-app subscriptions; if any check fails the
                        // screen opens directly.
                        if (remoteConfig != null && !remoteConfig.isIs_subscribed() && activity.rewardedAd != null
                                && activity.remoteConfigModel.getSub_in_app_status() &&
                                AppUtils.isRewardedAdReady(activity.rewardedAd)) {
                            AppUtils.showRewardedUnlockDialog(activity,
                                    activity.getString(R.string.str_rewarded_unlock_share_screen),
                                    activity.getString(R.string.str_rewarded_unlock_share_screen_text),
                                    activity.rewardedAd);
                        } else {
                            launchSetting(6, settingModel.getSettingname());
                        }
                    } else {
                        launchSetting(settingModel.getSettingconst(), settingModel.getSettingname());
                    }
                }

            });

            // TV devices use six columns on the grid with setLoop(false); other devices get a
            // five-column vertical GridLayoutManager.
            if (AppUtils.isTvDevice(activity)) {
                settingGrid.setNumColumns(NUM_COLUMNS + 1);
                settingGrid.setLoop(false);
            } else {
                RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(activity, NUM_COLUMNS, RecyclerView.VERTICAL, false);
                settingGrid.setLayoutManager(gridLayoutManager);
            }

            settingGrid.setVerticalSpacing(10);
            settingGrid.setHorizontalSpacing(10);
            settingGrid.setPreserveFocusAfterLayout(true);

            settingGrid.setAdapter(adapter);
            settingGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subpositon) {
                    super.onChildViewHolderSelected(parent, child, position, subpositon);
                    // Kept for handleKeyDown, which treats the first row's positions as the top row.
                    selectedPosition = position;
                }
            });
        }

        // Called even when the list is empty; its callback then returns early because adapter is
        // null.
        loadProfileData();

        // The fixed rows below are shown or hidden with the same conditions buildSettingList uses
        // for the matching tiles, e.g. only portal or onestream connections show the stream format
        // row.
        if (activity.connectionInfo.getType().equalsIgnoreCase("portal") || activity.connectionInfo.getType().equalsIgnoreCase("onestream")) {
            streamFormatLayout.setVisibility(View.VISIBLE);
            streamFormatView.setVisibility(View.VISIBLE);
        } else {
            streamFormatLayout.setVisibility(View.GONE);
            streamFormatView.setVisibility(View.GONE);
        }

        if (remoteConfig.isIs_remote_support()) {
            shareScreenLayout.setVisibility(View.VISIBLE);
            shareScreenView.setVisibility(View.VISIBLE);
        } else {
            shareScreenLayout.setVisibility(View.GONE);
            shareScreenView.setVisibility(View.GONE);
        }

        if (remoteConfig.isShow_device_type()) {
            deviceTypeLayout.setVisibility(View.VISIBLE);
            deviceView.setVisibility(View.VISIBLE);
        } else {
            deviceTypeLayout.setVisibility(View.GONE);
            deviceView.setVisibility(View.GONE);
        }

        if (remoteConfig.getChat_url() != null && !remoteConfig.getChat_url().equals("") && remoteConfig.getChat_url().contains("http")) {
            liveChatLayout.setVisibility(View.VISIBLE);
        } else {
            liveChatLayout.setVisibility(View.GONE);
        }

        // These helpers only hide; when their condition is false the row keeps the visibility it
        // had after inflation.
        hideSupportUs();
        hidePrivacyPolicy();
        hideClearCache();
        hideAppPlugin();
    }

    public final void loadProfileData() {

        // Read on the main thread and captured for the background task; null when there is no
        // connection info or no active profile.
        Long profileId = activity.connectionInfo != null ? activity.connectionInfo.getActiveProfileId() : null;

        new BackgroundTask<Void, Object[]>() {
            @Override
            public Object[] doInBackground(Void... nothing) {
                // Runs off the main thread and returns {devices, profile}, either of which may be
                // null.
                AppDatabase db = AppDatabase.getInstance(activity);
                Object devices = db.getAuthorizedDevices();
                ProfileModel profile = profileId != null
                        ? AppDatabase.getInstance(activity).getProfileById(profileId)
                        : null;
                return new Object[]{devices, profile};
            }

            @Override
            public void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                // Skips all UI work if the fragment was detached while the query ran, or if no
                // adapter was built.
                if (!isAdded() || settingModels == null || adapter == null) return;

                // 28 – Device Authorization Center
                if (result != null && result[0] != null && !checkIsTelevision()) {
                    SettingModel authSetting = new SettingModel();
                    authSetting.setSettingname(activity.getString(R.string.device_authorization_center));
                    authSetting.setSetingic(R.drawable.ic_settings_device_svg);
                    authSetting.setSettingconst(28);
                    settingModels.add(getInsertIndex(), authSetting);
                }

                // A loaded profile fills the header, or inserts one at index 0; otherwise only an
                // unnamed placeholder is removed, so a header already filled by refreshProfile is
                // kept.
                if (result != null && result[1] != null) {
                    applyProfileSetting((ProfileModel) result[1]);
                } else {
                    removeEmptyProfileSetting();
                }

                // One full refresh covers both the tile insert and the header change; then the
                // spinner is swapped for the grid and focus moves into it.
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                settingGrid.setVisibility(View.VISIBLE);
                settingGrid.requestFocus();
            }
        }.execute();
    }

    /**
     * True only when UiModeManager reports television mode; a missing service counts as not
     * television.
     */
    public final boolean checkIsTelevision() {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Hides the row with INVISIBLE, which keeps its space, only when all four support channels are
     * empty strings, the inverse of the Support Us tile check.
     */
    private void hideSupportUs() {
        if (remoteConfig != null) {
            if (remoteConfig.getSupport_email().equals("") &&
                    remoteConfig.getSupport_whatsapp().equals("") &&
                    remoteConfig.getSupport_skype().equals("") &&
                    remoteConfig.getSupport_telegram().equals("")) {
                supportLineView.setVisibility(View.INVISIBLE);
                supportUsLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses GONE, so the row and its divider take no space, whenever clear_catch is null or is not
     * "true" in any casing.
     */
    private void hideClearCache() {
        if (remoteConfig != null) {
            if (remoteConfig.getClear_catch() == null ||
                    !remoteConfig.getClear_catch().equalsIgnoreCase("true")) {
                clearCacheLayout.setVisibility(View.GONE);
                clearCacheView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the row is hidden; no divider view is touched for the plugin entry.
     */
    private void hideAppPlugin() {
        if (remoteConfig != null) {
            if (!remoteConfig.isApp_external_plugin())
                appPluginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the row and its divider with INVISIBLE when the privacy policy URL is null or empty.
     */
    private void hidePrivacyPolicy() {
        if (remoteConfig != null) {
            if (remoteConfig.getWeb_privacy_policy() == null ||
                    remoteConfig.getWeb_privacy_policy().equals("")) {
                privacyPolicyLayout.setVisibility(View.INVISIBLE);
                privacyLineView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // ── Reloads the active profile and updates its header item ──────────────
    public final void refreshProfile() {
        // Runs only with an active profile id; the task reloads that profile and returns early if
        // it is missing or the fragment was detached.
        if (activity.connectionInfo != null && activity.connectionInfo.getActiveProfileId() != null) {
            long profileId = activity.connectionInfo.getActiveProfileId();
            new BackgroundTask<Void, ProfileModel>() {
                @Override
                public ProfileModel doInBackground(Void... nothing) {
                    return AppDatabase.getInstance(activity).getProfileById(profileId);
                }

                @Override
                public void onPostExecute(ProfileModel profile) {
                    super.onPostExecute(profile);
                    if (!isAdded() || profile == null || settingModels == null || adapter == null)
                        return;

                    // The returned index is the header's position before the update, or -1 when
                    // one had to be inserted at 0, which selects the matching adapter
                    // notification.
                    int index = applyProfileSetting(profile);
                    if (index != -1) {
                        adapter.notifyItemChanged(index);
                    } else {
                        // First time adding profile item – insert at index 0
                        adapter.notifyItemInserted(0);
                    }
                }
            }.execute();
        }
    }

    // ── Updates the profile header item, or inserts it at the top ───────────
    public final int applyProfileSetting(ProfileModel profile) {
        // Reuses the header tile with tag 29 if one exists, else builds a new one; its fields are
        // overwritten either way, and a null avatar URL becomes an empty string.
        int index = findSettingIndex(29);
        SettingModel item = index != -1 ? settingModels.get(index) : new SettingModel();
        item.setSettingconst(29);
        item.setSettingname(profile.getName());
        item.setProfileImageUrl(profile.getAvatarUrl() != null ? profile.getAvatarUrl() : "");
        if (index == -1) {
            settingModels.add(0, item);
        }
        // Returns the index found before any insert: a header at 0 gives 0, and no header gives -1
        // after a new one is put at 0.
        return index;
    }

    /**
     * Drops the header only while it is still the unnamed placeholder from buildSettingList.
     */
    public final void removeEmptyProfileSetting() {
        int index = findSettingIndex(29);
        if (index != -1 && settingModels.get(index).getSettingname().isEmpty()) {
            settingModels.remove(index);
        }
    }

    /**
     * Linear scan that returns the first tile with the tag, or -1 when none matches.
     */
    public final int findSettingIndex(int settingConst) {
        for (int i = 0; i < settingModels.size(); i++) {
            if (settingModels.get(i).getSettingconst() == settingConst) {
                return i;
            }
        }
        return -1;
    }

    // Finds the right insert position for the device auth item:
    // before Remove Ads (26) if present, else after the account switch item (30), else at end
    public final int getInsertIndex() {
        int insertAfter = -1;
        for (int i = 0; i < settingModels.size(); i++) {
            int tag = settingModels.get(i).getSettingconst();
            if (tag == 26) {
                return i; // take the place of Remove Ads, shifting it down
            } else if (tag == 30) {
                insertAfter = i; // account switch item as fallback
            }
        }
        // Example: tags [29,1,30,26,3] return 3, so the new tile takes index 3 and Remove Ads
        // moves to 4; [1,30,3] returns 2, right after the account switch; with neither tag present
        // it appends at the end.
        return insertAfter != -1 ? insertAfter + 1 : settingModels.size();
    }

    /**
     * Acts only on DPAD_UP during key-down; the first row is positions 0–5 on TV devices and 0–4
     * elsewhere, matching the grid's column count, so TV position 4 sends focus to the header
     * while position 7 is left to the grid.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Near the top of the grid, move focus up to the header
                        if (activity.getCurrentFocus() != null) {
                            int focusedViewId = activity.getCurrentFocus().getId();
                            if (focusedViewId == R.id.frame_vod) {
                                // Focus moves up to the header only while the selected grid
                                // position is in the first row and focus is on R.id.frame_vod. Returning
                                // true consumes the key. Every other case returns false and the
                                // key passes through.
                                if (selectedPosition < (AppUtils.isTvDevice(activity) ? NUM_COLUMNS + 1 : NUM_COLUMNS)) {
                                    activity.headerView.appPluginLayout.requestFocus();
                                    return true;
                                }
                            }
                        }
                        break;
                }
                break;
            case KeyEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Starts SettingsFragmentActivity with the tile's tag and display name under req_tag and
     * req_name, plus the connection info; this uses the fragment's startActivity, while the
     * general settings path calls the activity's.
     */
    public final void launchSetting(int req_tag, String req_name) {
        Intent intent = new Intent(activity, SettingsFragmentActivity.class);
        intent.putExtra("req_tag", req_tag);
        intent.putExtra("req_name", req_name);
        intent.putExtra("connectionInfoModel", activity.connectionInfo);
        startActivity(intent);
    }
}
