/*
 * Shows the account details of the current connection on the settings screen, and offers a button
 * to switch profile or switch playlist. onCreate takes the hosting SettingsFragmentActivity and
 * the request tag. onCreateView inflates the layout and calls bindViews, which reads the
 * connection and remote config to work out code login, profile mode, logout visibility and the DNS
 * row; bindData then fills the text fields. Code-mode connections are parsed on the spot from
 * their stored JSON, while others are read from AppDatabase in a BackgroundTask whose result
 * bindUserInfo writes to the views. onClick reuses the flags set in bindViews, so bindViews must
 * run before any click.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.ChooseProfileActivity;
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.XstreamUserInfoModel;
import com.zalnotec.androidx.videoplayer.models.mode_code.ModelServerinfo;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.util.Objects;

import unnamed.AccessChecker;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.DataCallback;
import unnamed.DialogUtils;
import unnamed.FeatureFlags;
import unnamed.SessionManager;

public class SettingsAccountInfo extends Fragment implements View.OnClickListener {

    public static final String TAG = "SettingsAccountInfo";
    /**
     * Bundle key under which newInstance stores the request tag that onCreate reads back into
     * reqTag.
     */
    public static final String ARG_REQ_TAG = "req_tag";

    public TextView tvUserName, tvAccountStatus, tvExpDate, tvTrial, tvActiveConn, tvMaxxConn, tvBtnLogout, tvCreatedAt, tvBtnBack;
    public String reqTag;
    public static DataCallback taskRunner;
    public ConnectionInfoModel fromConnection;
    /**
     * Set in bindViews for code-mode, login-with-code, device-activation and MAC-key connections;
     * it hides the DNS row and changes the logout rules.
     */
    public boolean isCodeLogin;
    /**
     * Computed once in bindViews and checked again in onClick, so a logout click only acts when
     * this stays true.
     */
    public boolean showLogout;
    /**
     * Chooses both the button label and the click action: a profile picker when true, a
     * playlist-switch dialog when false.
     */
    public boolean is_modeProfile;
    public RemoteConfigModel clientConfig;


    /**
     * The DNS row and its switch are null-checked before every use in bindViews.
     */
    public View isViewDns;
    public SwitchMaterial sw_viewDNS;
    public boolean multiProfileEnabled;
    /**
     * Set in onCreate; bindViews reads connectionInfoModel from it, so onCreate must run before
     * onCreateView.
     */
    public SettingsFragmentActivity activity;


    public SettingsAccountInfo() {
        // Required empty public constructor
    }


    /**
     * Passes the tag through the arguments Bundle so it is restored with the fragment, rather than
     * through a constructor.
     */
    public static SettingsAccountInfo newInstance(String reqTag) {
        SettingsAccountInfo fragment = new SettingsAccountInfo();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, reqTag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        activity = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            reqTag = getArguments().getString(ARG_REQ_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_settings_account_info, container, false);

        bindViews(root);
        // bindData must follow bindViews because it writes into the views found there and reads
        // fromConnection set there.
        bindData();
        return root;
    }

    private void bindViews(View root) {
        fromConnection = activity.connectionInfoModel;
        clientConfig = MyApplication.getRemoteConfig();
        tvUserName = (TextView) root.findViewById(R.id.xi_tv_username);
        tvAccountStatus = (TextView) root.findViewById(R.id.xi_tv_account_status);
        tvExpDate = (TextView) root.findViewById(R.id.xi_tv_expiry_date);
        tvTrial = (TextView) root.findViewById(R.id.xi_tv_is_trial);
        tvCreatedAt = (TextView) root.findViewById(R.id.xi_tv_created_at);
        tvActiveConn = (TextView) root.findViewById(R.id.xi_tv_active_connection);
        tvMaxxConn = (TextView) root.findViewById(R.id.xi_tv_max_connection);
        tvBtnLogout = (TextView) root.findViewById(R.id.tv_btn_logout);
        tvBtnBack = (TextView) root.findViewById(R.id.tv_btn_back);
        tvMaxConnLayout = root.findViewById(R.id.ll_maxx_conn);
        tvCreatedAtLayout = root.findViewById(R.id.ll_created_at);
        tvActiveConnLayout = root.findViewById(R.id.ll_active_conn);
        tvTrialLayout = root.findViewById(R.id.ll_trial);
        isViewDns = root.findViewById(R.id.ll_view_dns);
        sw_viewDNS = root.findViewById(R.id.sw_view_dns);
        tvBtnBack.setOnClickListener(this);
        tvBtnLogout.setOnClickListener(this);

        // loginType is null when there is no connection; the constant-first equals calls below
        // then simply return false.
        final String loginType = (fromConnection != null) ? fromConnection.getLoginType() : null;
        isCodeLogin = FetchDataActivity.isCodeMode(fromConnection) ||
                "LOGIN_WITH_CODE".equals(loginType) ||
                "ACTIVATE_DEVICE".equals(loginType) ||
                "MAC_KEY".equals(loginType);
        // clientConfig is dereferenced here without a null check, so the remote config must be
        // loaded before this screen opens.
        multiProfileEnabled = CustomLoginActivity.isMultiProfileEnabled(clientConfig.getMulti_profile());
        boolean is_deviceMode = fromConnection != null && AccessChecker.isDeviceMode(fromConnection);
        // For a code login that is not device mode, profile mode needs the feature flag or
        // multi-profile, plus AppUtils confirming profiles are enabled; every other case defers to
        // AccessChecker.
        is_modeProfile = isCodeLogin && !is_deviceMode
                ? ((FeatureFlags.isEnabled() || multiProfileEnabled) && AppUtils.isProfileEnabled(clientConfig))
                : AccessChecker.isProfileMode(fromConnection);
        showLogout = true;
        boolean isProfileAvailable = FeatureFlags.isEnabled() && is_modeProfile;

        // Example: code login, flag on, multi-profile off, profile mode false, so
        // isProfileAvailable is false and the button is hidden.
        if (isCodeLogin && !is_deviceMode) {
            // Code/MAC profile users must see logout if profiles exist or feature flag is on.
            showLogout = multiProfileEnabled || isProfileAvailable;
        }

        // Applies to every login type: with the flag on and neither multi-profile, device mode nor
        // profile mode, logout is hidden even if set true above.
        if (FeatureFlags.isEnabled() && !multiProfileEnabled && !is_deviceMode && !is_modeProfile) {
            showLogout = false;
        }

        if(showLogout) {
            // If in profile mode, the button should say "Switch Profile", otherwise "Switch Playlist"
            tvBtnLogout.setText(is_modeProfile ?
                    activity.getResources().getString(R.string.switch_profile) : activity.getResources().getString(R.string.switch_playlist));
            tvBtnLogout.setVisibility(View.VISIBLE);
        } else {
            tvBtnLogout.setVisibility(View.GONE);
        }

        // Code logins get no DNS toggle; other logins show it with the saved preference as its
        // starting state.
        if(isCodeLogin) {
            if(isViewDns != null) isViewDns.setVisibility(View.GONE);
        } else {
            if(isViewDns != null) isViewDns.setVisibility(View.VISIBLE);
            if(sw_viewDNS != null){
                sw_viewDNS.setChecked(MyApplication.getInstance().getPrefManager().isViewDnsEnabled());
                // The lambda forwards to the static handler, so each toggle is saved at once with
                // no confirm step.
                sw_viewDNS.setOnCheckedChangeListener((buttonView, isChecked1) -> onViewDnsToggled(buttonView, isChecked1));
            }
        }
    }

    private void bindData() {
        if (fromConnection != null) {
            // Code-mode connections keep their server reply as JSON on the connection, so no
            // database read is needed here.
            if (FetchDataActivity.isCodeMode(fromConnection)) {
               String str_unknown = "N/A";

                String isValidExpDate = str_unknown;
                String isValidAccountStatus = str_unknown;

                String defaultExpDate = activity.getString(R.string.str_unlimited);
                ModelServerinfo model_ServerInfo = null;
                try {
                    model_ServerInfo = new Gson().fromJson(fromConnection.getCodelogindata(), ModelServerinfo.class);
                    if (model_ServerInfo != null) {
                        if (model_ServerInfo.getUserInfo() != null && model_ServerInfo.getUserInfo().getExpDate() != null) {
                            // The expiry is in seconds and is scaled to milliseconds; for example
                            // "86400" becomes 86400000, one day after the epoch.
                            defaultExpDate = UtilMethods.formatDate(Long.parseLong(model_ServerInfo.getUserInfo().getExpDate()) * 1000L, "dd MMM yyyy");
                            tvExpDate.setText(defaultExpDate);
                            Log.d(TAG, "bindData: exp date: " + defaultExpDate);
                            // The value kept here ends up in tvUserName and the status in
                            // tvAccountStatus through the checks below.
                            isValidExpDate = model_ServerInfo.getUserInfo().getUsername();
                            isValidAccountStatus = model_ServerInfo.getUserInfo().getStatus();

                        } else {
                            tvExpDate.setText(defaultExpDate);
                            tvUserName.setText(str_unknown);
                            tvUserName.setSelected(true);
                            isValidExpDate="N/A";
                            isValidAccountStatus="N/A";
                        }
                    } else {
                        tvExpDate.setText(defaultExpDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tvExpDate.setText(defaultExpDate);
                }
                // A null or empty username or status falls back to "N/A".
                if (isValidExpDate != null && !isValidExpDate.equalsIgnoreCase("")) {
                    tvUserName.setText(isValidExpDate);
                } else {
                    tvUserName.setText(str_unknown);
                }
                if (isValidAccountStatus != null && !isValidAccountStatus.equalsIgnoreCase("")) {
                    tvAccountStatus.setText(isValidAccountStatus);
                } else {
                    tvAccountStatus.setText(str_unknown);
                }
                tvUserName.setSelected(true);
                tvTrial.setText(str_unknown);
                tvActiveConn.setText(str_unknown);
                tvMaxxConn.setText(str_unknown);
                tvCreatedAt.setText(str_unknown);

                // The code-login data fills none of these fields, so their rows are hidden instead
                // of showing "N/A".
                tvActiveConnLayout.setVisibility(View.GONE);
                tvCreatedAtLayout.setVisibility(View.GONE);
                tvMaxConnLayout.setVisibility(View.GONE);
                tvTrialLayout.setVisibility(View.GONE);

            } else {
                // Non-code connections load their account data from the local database.
                loadUserInfoAsync();
            }
        }
    }



    public View tvMaxConnLayout,tvCreatedAtLayout, tvActiveConnLayout, tvTrialLayout;

    @SuppressLint("StaticFieldLeak")
    private void loadUserInfoAsync() {
        // The query runs in doInBackground and stores the result in the task field, which
        // onPostExecute then hands to bindUserInfo.
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel userInfoModel;
            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                bindUserInfo(userInfoModel);
            }
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase manager = AppDatabase.getInstance(activity);
                // fromConnection is non-null here because bindData only starts this task inside
                // its null check.
                userInfoModel = manager.getXstreamUserInfo(fromConnection.getUid());
                return null;
            }
        }.execute();
    }
    /**
     * Builds each display string with a fallback, then sets all views at once. A null model gives
     * "N/A" everywhere and an unlimited expiry, because the NullPointerException from the expiry
     * parse is caught.
     */
    private void bindUserInfo(XstreamUserInfoModel userInfoModel) {
        String str_unknown = "N/A";
        String str_created_at = str_unknown;
        // A missing, empty, non-numeric or non-positive expiry (OneStream's "-1") means no limit,
        // so it shows "unlimited" rather than "N/A".
        String str_expiry_date = activity.getString(R.string.str_unlimited);
        try {
            // Example: "-1" or "0" fails the positive check and "abc" throws
            // NumberFormatException; both leave the unlimited text.
            long expiry = Long.parseLong(userInfoModel.getExpiry_date());
            if (expiry > 0) str_expiry_date = UtilMethods.formatDate(expiry * 1000L, "dd MMM yyyy");
        } catch (Exception e) {}

        try {
            // A non-numeric created-at value throws inside the parse, and the catch leaves "N/A"
            // in place.
            str_created_at = (userInfoModel != null && userInfoModel.getCreated_at() != null && !userInfoModel.getCreated_at().equalsIgnoreCase(""))
                    ? UtilMethods.formatDate(Long.parseLong(userInfoModel.getCreated_at()) * 1000L, "dd MMM yyyy")
                    : str_unknown;
        } catch (Exception e) {}

        String str_username = (userInfoModel != null && userInfoModel.getUser_name() != null)
                ? userInfoModel.getUser_name()
                : str_unknown;

        String str_account_status = (userInfoModel != null && userInfoModel.getAccount_status() != null)
                ? userInfoModel.getAccount_status()
                : str_unknown;

        String str_is_trial = (userInfoModel != null && userInfoModel.getIs_trial() != null)
                ? userInfoModel.getIs_trial()
                : str_unknown;

        // Unlike the other fields, the literal text "null" and the empty string also count as
        // unknown here.
        String str_active_connection = (userInfoModel != null && userInfoModel.getActive_connection() != null && !userInfoModel.getActive_connection().equalsIgnoreCase("null") && !userInfoModel.getActive_connection().equalsIgnoreCase(""))
                ? userInfoModel.getActive_connection()
                : str_unknown;

        String str_max_connection = (userInfoModel != null && userInfoModel.getMax_connection() != null)
                ? userInfoModel.getMax_connection()
                : str_unknown;

        tvUserName.setText(str_username);
        tvUserName.setSelected(true);
        tvAccountStatus.setText(str_account_status);
        tvExpDate.setText(str_expiry_date);
        tvTrial.setText(str_is_trial);
        tvActiveConn.setText(str_active_connection);
        tvMaxxConn.setText(str_max_connection);
        tvCreatedAt.setText(str_created_at);
        // Moves focus to the back button once the data arrives, which suits remote or keypad
        // navigation.
        tvBtnBack.requestFocus();
    }

    /**
     * Static because it only writes the preference and touches no fragment state.
     */
    public static void onViewDnsToggled(CompoundButton compoundButton, boolean b) {
        MyApplication.getInstance().getPrefManager().setViewDnsEnabled(b);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_btn_back) {
            // requireNonNull throws if the fragment is no longer attached when back is pressed.
            Objects.requireNonNull(getActivity()).finish();
        } else if (id == R.id.tv_btn_logout) {
            // Only perform the click action if the logout button should be remains visibly.
            if (showLogout) {
                // In profile mode the current connection is passed to ChooseProfileActivity as
                // "extra_connection"; otherwise the user must confirm a playlist switch.
                if (is_modeProfile) {
                    startActivity(
                            new Intent(
                                    getActivity(),
                                    ChooseProfileActivity.class
                            ).putExtra("extra_connection",
                                    fromConnection
                            )
                    );
                } else {
                    DialogUtils.showConfirmDialog(getActivity(),
                            R.drawable.ic_switch_account_svg,
                            getResources().getString(R.string.switch_playlist),
                            getResources().getString(R.string.switch_playlist_message),
                            getResources().getString(R.string.yes),
                            getResources().getString(R.string.no),
                            v1 -> {
                                // On "yes", AppUtils logs out using this connection and config,
                                // then finishAffinity closes this activity and those below it in
                                // the task; "no" does nothing.
                                AppUtils.logout(activity, fromConnection, clientConfig);
                                activity.finishAffinity();
                            },
                            v1 -> {
                            });
                }
            }
        }
    }
}
