/*
 * Lets the user pick a VPN server from a list fetched from the remote config URL, then downloads
 * that server's OpenVPN config file and starts the tunnel through OpenVpnApi. onCreateView binds
 * the views and registers the status receiver, which also sends the server-list request;
 * configCallback fills vpnModels and serverMap from the JSON reply. A connect click stores the
 * shown label in currentServerKey, and startVpn gets VPN consent. onActivityResult looks up that
 * label's file URL in serverMap and runs ConfigDownloadTask, whose onPostExecute calls connectVpn.
 * The static AppConstants.connectedServerKey, set by connectVpn and cleared by prepareStopVpn,
 * decides whether status broadcasts may change the UI. onResume binds OpenVPNService so that
 * stopVpn can reach it, and onPause unbinds it.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.models.VpnModel;
import com.zalnotec.androidx.videoplayer.services.DNSServices;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.OpenVpnApi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.collect.Maps;
import de.blinkt.openvpn.core.ConnectionStatus;
import unnamed.OptionsAdapter;
import com.google.common.collect.Lists;
import unnamed.CloudSyncTask;
import unnamed.AppConstants;
import okhttp3.RequestBody;
import unnamed.BackgroundTask;
import unnamed.ApiCallback;
import unnamed.StringUtils;
import androidx.annotation.Nullable;

/**
 * Also acts as the click listener for the server row, the server label and the connect and
 * disconnect buttons wired in bindViews.
 */
public class SettingsVpnFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Request code for the system VPN consent screen; startVpn also passes it straight to
     * onActivityResult when consent already exists, so both paths meet there.
     */
    public static final int REQUEST_VPN_PERMISSION = 70;

    public static final String TAG = "SettingsVpnFragment";
    public String mParam1;
    public String mParam2;
    public LinearLayout llVpnMain;
    public TextView tvVpnCountryName;
    public TextView tvVpnServerName;
    public ProgressBar progressBar;
    public ProgressBar progressBarMain;
    public TextView btnConnect;
    public TextView btnDisconnect;
    public TextView tvNoServerFound;
    public PopupWindow popupWindow;
    public SettingsFragmentActivity hostActivity;
    public ArrayList<VpnModel> vpnModels;
    public RelativeLayout rlServerName;
    public TextView tvVpnStatus;
    /**
     * Label of the chosen server, used as a serverMap key; it is compared with
     * AppConstants.connectedServerKey in isServerConnected and used in onActivityResult to find
     * the config file URL.
     */
    public String currentServerKey;
    /**
     * Maps a display label such as "Country ( City )" or just the country to that server's config
     * file URL; it stays null until the first server-list response is parsed, and onSuccess and
     * onClick check for that.
     */
    public HashMap<String, String> serverMap;
    /**
     * Set from the LocalBinder in vpnConnection and set to null on disconnect; stopVpn reaches the
     * management interface only while it is non-null.
     */
    public OpenVPNService vpnService; // Service to handle vpn connection
    /**
     * Holds the result of bindService in onResume, so onPause unbinds only after a successful bind
     * and only once per bind.
     */
    public boolean serviceBound = false;
    /**
     * Set true only on LEVEL_CONNECTED and false on other non-idle levels and in prepareStopVpn;
     * ConnectionCheckTask reads it to decide whether to stop the VPN.
     */
    public boolean connected = false;

    /**
     * prepareStopVpn cancels this task when it is non-null.
     */
    public ConnectionCheckTask errorTask;
    public BroadcastReceiver statusReceiver;

    public LinearLayout vpnModeAuto, vpnModeManual, autoConnect;
    public TextView txtRememberAuto, txtRememberManual, txtAutoConnect;
    /**
     * autoMode and manualMode mirror the mode rows; connectVpn reads manualMode to choose between
     * the user's saved credentials and server or remote-config credentials.
     */
    public boolean autoMode = false;
    public boolean manualMode = false;
    public boolean autoConnectEnabled = false;
    public boolean paused;

    /**
     * Action the status receiver listens for; handleStatusIntent reads its "status" and
     * "detailstatus" extras.
     */
    public static final String VPN_STATUS_ACTION = "de.blinkt.openvpn.VPN_STATUS";

    public SettingsVpnFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments bundle and are read back into mParam1 and mParam2 in
     * onCreate.
     */
    public static SettingsVpnFragment newInstance(String param1, String param2) {
        SettingsVpnFragment fragment = new SettingsVpnFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to SettingsFragmentActivity; any other host throws
        // ClassCastException here.
        hostActivity = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_vpn, container, false);
        bindViews(view);
        // Registering here means each new view also starts a fresh server-list request, because
        // registerStatusReceiver ends with requestVpnConfig.
        registerStatusReceiver();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered on hostActivity because registerStatusReceiver registered
        // it there.
        hostActivity.unregisterReceiver(statusReceiver);
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UtilMethods.log("vpn1234_", "onActivityResult");
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_VPN_PERMISSION) {
                // currentServerKey was set from the label in onClick before startVpn ran. If the
                // key is not in serverMap, filePath is null, the download fails, and onPostExecute
                // shows the error toast because fileContent is still empty.
                String filePath = serverMap.get(currentServerKey);
                UtilMethods.log("filepath123_", String.valueOf(filePath));

                new ConfigDownloadTask(filePath).execute();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UtilMethods.log("vpn1234_", "onPause");
        paused = true;
        // The flag is cleared before unbinding, so a second onPause without a new bind does not
        // unbind again.
        if (serviceBound) {
            serviceBound = false;
            requireActivity().unbindService(vpnConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UtilMethods.log("vpn1234_", "onResume");

        paused = false;

        // A key recorded as connected by connectVpn replaces the current choice and is saved, so
        // the label shows the server actually in use.
        if (AppConstants.connectedServerKey != null) {
            currentServerKey = AppConstants.connectedServerKey;
            MyApplication.getInstance().getPrefManager().setVpnServerKey(currentServerKey);
            tvVpnServerName.setText(currentServerKey);
        }
        Intent mIntent = new Intent(hostActivity, OpenVPNService.class);
        mIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        // Binding delivers the OpenVPNService binder to vpnConnection; BIND_AUTO_CREATE creates
        // the service if it is not running.
        serviceBound = requireActivity().bindService(mIntent, vpnConnection, Context.BIND_AUTO_CREATE);

        // The check is repeated after one second. If it is true at first but false after the wait,
        // the stale connected key is cleared and the connect button is shown; if it stays true,
        // the disconnect button and the connected text are shown.
        if (isServerConnected()) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServerConnected()) {
                AppConstants.connectedServerKey = null;
                showOnly(btnConnect);
                tvVpnStatus.setText(R.string.server_not_connected);
            } else {
                showOnly(btnDisconnect);
                tvVpnStatus.setText(R.string.state_connected);
            }
        }else {
            showOnly(btnConnect);
            tvVpnStatus.setText(R.string.server_not_connected);
        }


    }

    // Status receiver
    // Handle all possible states of the VPN connection to inform user about them
    private void registerStatusReceiver() {
        // Unregistering the old receiver first keeps a second onCreateView from leaving two
        // receivers registered on the activity.
        if (statusReceiver != null) {
            hostActivity.unregisterReceiver(statusReceiver);
        }

        // remoteConfig must be loaded before requestVpnConfig reads its URL; connectVpn later
        // reads the fallback credentials from the same object.
        remoteConfig = MyApplication.getInstance().getPrefManager().getRemoteConfig();

        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleStatusIntent(context, intent);
            }
        };

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hostActivity.registerReceiver(statusReceiver, new IntentFilter(VPN_STATUS_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            hostActivity.registerReceiver(statusReceiver, new IntentFilter(VPN_STATUS_ACTION));
        }

        requestVpnConfig();
    }

    private void handleStatusIntent(Context context, Intent intent) {
        // Status extras only change the UI while the shown server is the one recorded as connected
        // and isVPNActive() reports true. A missing or unknown "status" is ignored.
        if (isServerConnected()) {
            // The extra must be the exact enum constant name; for example "LEVEL_CONNECTED"
            // becomes ConnectionStatus.LEVEL_CONNECTED.
            ConnectionStatus level = parseConnectionStatus(intent.getStringExtra("status"));
            if (level != null) {
                UtilMethods.log("vpn12345_", String.valueOf(level));
                changeServerStatus(level);
                // The status text shows the library's last log message rather than a fixed string
                // for the level.
                tvVpnStatus.setText(VpnStatus.getLastCleanLogMessage(hostActivity));
            }
        }

        // After a one-second wait, the UI is reset only if isVPNActive() still returns false.
        if ("NOPROCESS".equals(intent.getStringExtra("detailstatus"))) {
            try {
                TimeUnit.SECONDS.sleep(1);
                if (!VpnStatus.isVPNActive())
                    prepareStopVpn();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a status name to its enum constant, or null when the name is null or matches no
     * constant; for example "level_connected" in lower case returns null because valueOf is
     * case-sensitive.
     */
    private static ConnectionStatus parseConnectionStatus(String status) {
        if (status == null) {
            return null;
        }
        try {
            return ConnectionStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Change the interface status
    public final void changeServerStatus(ConnectionStatus connectionState) {
        UtilMethods.log("vpn1234_", "changeServerStatus");

        // LEVEL_CONNECTED shows the disconnect button and sets connected; LEVEL_NOTCONNECTED shows
        // the connect button and leaves connected unchanged; every other level, for example
        // LEVEL_WAITING_FOR_USER_INPUT, shows the spinner and clears connected.
        switch (connectionState) {
            case LEVEL_CONNECTED:
                connected = true;
                showOnly(btnDisconnect);
                break;
            case LEVEL_NOTCONNECTED:
                showOnly(btnConnect);
                break;
            default:
                showOnly(progressBar);
                connected = false;
                break;
        }
    }

    /**
     * True only when the recorded connected key equals the current label and the library reports
     * an active VPN; for example, connected to "A" while the label shows "B" gives false.
     */
    private boolean isServerConnected() {
        UtilMethods.log("vpn1234_", "checkStatus");

        if (AppConstants.connectedServerKey != null) {
            if (AppConstants.connectedServerKey.equals(currentServerKey)) {
                UtilMethods.log("vpn12345_isVPNActive", String.valueOf(VpnStatus.isVPNActive()));
                return VpnStatus.isVPNActive();
            }
        }
        return false;
    }

    // Hide all buttons and show the selected one
    public final void showOnly(View visibleItem) {
        // All three controls are hidden before the chosen one is shown, so exactly one of them is
        // visible after a call with any of the three.
        progressBar.setVisibility(View.GONE);
        btnConnect.setVisibility(View.GONE);
        btnDisconnect.setVisibility(View.GONE);

        visibleItem.setVisibility(View.VISIBLE);
    }

    // Vpn connection
    public ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UtilMethods.log("vpn1234_", "onServiceConnected");
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            vpnService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            UtilMethods.log("vpn1234_", "onServiceDisconnected");
            vpnService = null;
        }
    };

    // Vpn server connection functions
    public final void prepareStopVpn() {
        UtilMethods.log("vpn1234_", "prepareStopVPN");

        // Only local state and the UI are reset here; stopping the tunnel itself is stopVpn's job.
        connected = false;
        if (errorTask != null)
            errorTask.cancel(false);

        // Display current connection status
        showOnly(btnConnect);
        tvVpnStatus.setText(R.string.server_not_connected);

        // Clearing the key makes isServerConnected return false, so later status broadcasts no
        // longer change the buttons.
        AppConstants.connectedServerKey = null;
    }

    public final void stopVpn() {
        UtilMethods.log("vpn1234_", "stopVpn");
        // The saved profile is marked disconnected first; the tunnel is then stopped through the
        // management interface only when the service is bound and has one. Button changes are left
        // to the status broadcasts.
        ProfileManager.setConntectedVpnProfileDisconnected(hostActivity);

        if (vpnService != null) {
            if (vpnService.getManagement() != null) {
                vpnService.getManagement().stopVPN(false);
            }
        }
    }

    // Retrieve a list of servers from the VPN config download URL
    public ApiCallback configCallback = new ApiCallback() {
        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onResponse(String response) {
            // Both collections are rebuilt on every response, so an earlier list is replaced
            // rather than merged.
            vpnModels = new ArrayList<>();
            serverMap = Maps.newHashMap();

            try {
                JSONObject jsonObj = new JSONObject(response);

                // Getting JSON Array node
                if (jsonObj.has("files")) {
                    JSONArray files = jsonObj.getJSONArray("files");

                    for (int i = 0; i < files.length(); i++) {
                        JSONObject object = files.getJSONObject(i);
                        VpnModel model = new VpnModel();

                        if (object.has("city")) {
                            model.setCity_name(object.getString("city"));
                        }
                        String country = null;
                        if (object.has("country")) {
                            country = object.getString("country");
                        }
                        // An entry without "country" gets a null country name here.
                        model.setCountry_name(country);

                        if (object.has("file")) {
                            model.setFile(object.getString("file"));
                        }

                        if (object.has("username")) {
                            model.setUsername(object.getString("username"));
                        }
                        if (object.has("password")) {
                            model.setPassword(object.getString("password"));
                        }
                        // isNull is true for both a missing key and a JSON null, so such entries
                        // are left out of serverMap and vpnModels.
                        if (!object.isNull("country")) {

                            // Example: country "Germany" and city "Berlin" give the label "Germany
                            // ( Berlin )"; an empty city or the text "null" gives "Germany". A
                            // later entry with the same label replaces the earlier file URL in
                            // serverMap, but both models stay in vpnModels.
                            if (!StringUtils.isEmpty(model.getCity_name()) && model.getCity_name() != null && !model.getCity_name().equalsIgnoreCase("null")) {
                                serverMap.put(model.getCountry_name() + " ( " + model.getCity_name() + " )", model.getFile());
                            } else {
                                serverMap.put(model.getCountry_name(), model.getFile());
                            }
                            vpnModels.add(model);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public void onSuccess() {
            // The reply can arrive after the fragment is detached; returning early keeps
            // requireActivity from throwing.
            if (!isAdded()) return;
            progressBarMain.setVisibility(View.GONE);
            // serverMap is created before parsing, so after any response it is non-null even when
            // empty or unparsable; the no-server text shows here only if onResponse never ran.
            if (serverMap != null) {
                tvNoServerFound.setVisibility(View.GONE);
                llVpnMain.setVisibility(View.VISIBLE);
                List<String> serverList = Lists.newArrayList(serverMap.keySet());
                // With no chosen server, the first key of the HashMap is shown; the key order of a
                // HashMap is unspecified. A running DNSServices replaces the label and shows the
                // connected state.
                if (currentServerKey == null) {
                    if (serverList.size() > 0) {
                        tvVpnServerName.setText(serverList.get(0));
                        if (isDnsServiceRunning(requireActivity())) {
                            tvVpnServerName.setText("1.1.1.1");
                            showOnly(btnDisconnect);
                            tvVpnStatus.setText(R.string.state_connected);
                        }
                    }

                }
            } else {
                tvNoServerFound.setVisibility(View.VISIBLE);
                llVpnMain.setVisibility(View.GONE);
            }

        }

        @Override
        public void onError(String message, int statusCode) {
            if (!isAdded()) return;
            progressBarMain.setVisibility(View.GONE);
            tvNoServerFound.setVisibility(View.VISIBLE);
            llVpnMain.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            llVpnMain.setVisibility(View.GONE);
            tvNoServerFound.setVisibility(View.GONE);
            progressBarMain.setVisibility(View.VISIBLE);
        }

        @Override
        public RequestBody buildRequest() {
            return null;
        }
    };

    public RemoteConfigModel remoteConfig;

    /**
     * Without a remote config no request is sent, and the views keep their layout defaults.
     */
    private void requestVpnConfig() {
        if (remoteConfig != null) {
            new CloudSyncTask(hostActivity, CloudSyncTask.GET, remoteConfig.getVpn_url(), null, configCallback).start();
        }
    }

    private void bindViews(View view) {
        tvVpnCountryName = view.findViewById(R.id.tv_vpn_country_name);
        tvVpnServerName = view.findViewById(R.id.tv_vpn_server_name);
        progressBar = view.findViewById(R.id.progressBar);
        progressBarMain = view.findViewById(R.id.progressBar_main);
        btnConnect = view.findViewById(R.id.tv_btn_connect);
        btnDisconnect = view.findViewById(R.id.tv_btn_disconnect);
        llVpnMain = view.findViewById(R.id.ll_vpn_main);
        tvNoServerFound = view.findViewById(R.id.tv_vpn_no_server_found);
        tvVpnStatus = view.findViewById(R.id.tv_vpn_status);
        rlServerName = view.findViewById(R.id.rl_server_name);


        vpnModeAuto = view.findViewById(R.id.vpnmode_auto);
        vpnModeManual = view.findViewById(R.id.vpnmode_manual);
        autoConnect = view.findViewById(R.id.autoconnect);


        txtRememberAuto = view.findViewById(R.id.txt_remember_auto);
        txtRememberManual = view.findViewById(R.id.txt_remember_manual);
        txtAutoConnect = view.findViewById(R.id.txt_auto_connect);


        // Both the server row and its label open the server popup.
        rlServerName.setOnClickListener(this);
        tvVpnServerName.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        btnDisconnect.setOnClickListener(this);


        setupModeViews();
    }


    // Action listeners

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_connect:

                // Connecting requires a selected mode, because connectVpn picks credentials by
                // mode.
                if (!vpnModeAuto.isSelected() && !vpnModeManual.isSelected()) {
                    Toast.makeText(hostActivity, "Please make sure you have selected any VPN Mode", Toast.LENGTH_LONG).show();
                    return;
                }

                // The label text becomes the key that onActivityResult looks up in serverMap.
                currentServerKey = tvVpnServerName.getText().toString();
                MyApplication.getInstance().getPrefManager().setVpnServerKey(currentServerKey);

                startVpn();
                break;
            case R.id.tv_btn_disconnect:

                // While DNSServices runs, disconnect sends the "ACTION_DEACTIVATE" broadcast,
                // resets the UI and stops that service; otherwise the OpenVPN tunnel is stopped.
                if (isDnsServiceRunning(requireActivity())) {
                    Intent mIntent1 = new Intent("ACTION_DEACTIVATE");
                    requireActivity().sendBroadcast(mIntent1);
                    prepareStopVpn();
                    requireActivity().stopService(new Intent(requireActivity(), DNSServices.class));
                } else {
                    stopVpn();

                }
                break;
            case R.id.rl_server_name:
            case R.id.tv_vpn_server_name:
                if (serverMap != null) {
                    // The popup gets a fresh list copy of the current keys on each click.
                    ArrayList<String> serverList = Lists.newArrayList(serverMap.keySet());
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.addAll(serverList);
                    showServerPopup(arrayList, rlServerName);
                }
                break;

        }
    }

    /**
     * Matches any running service whose class name contains DNSServices' canonical name. Since API
     * 26, getRunningServices returns only the caller's own services, which still covers this app's
     * service.
     */
    public static boolean isDnsServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(DNSServices.class.getCanonicalName())) {
                return true;
            }
        }
        return false;
    }

    private void startVpn() {
        UtilMethods.log("vpn1234_", "startVpn");
        // prepare returns a consent Intent when the user must still approve this app as a VPN, and
        // null when consent already exists.
        Intent intent = VpnService.prepare(hostActivity);
        if (intent != null) {
            // The library's state is set to waiting for user input before the consent screen
            // opens.
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                // If no activity can show consent, the error is only logged to VpnStatus and no
                // download starts.
                startActivityForResult(intent, REQUEST_VPN_PERMISSION);
            } catch (ActivityNotFoundException ane) {
                // Handle activity not found exception
                VpnStatus.logError(R.string.no_vpn_support_image);
            }

        } else {
            // VPN permission already granted, connect without popup
            onActivityResult(REQUEST_VPN_PERMISSION, Activity.RESULT_OK, null);
        }
    }

    public final void setupModeViews() {
        // Saved mode 1 selects auto, 2 selects manual, and any other value leaves both rows
        // unselected.
        if (MyApplication.getInstance().getPrefManager().getVpnMode() == 1) {
            vpnModeAuto.setSelected(true);
            autoMode = true;
            vpnModeManual.setSelected(false);
        } else if (MyApplication.getInstance().getPrefManager().getVpnMode() == 2) {
            vpnModeAuto.setSelected(false);
            vpnModeManual.setSelected(true);
            autoMode = false;
            manualMode = true;
        } else {
            autoMode = false;
            manualMode = false;
            vpnModeAuto.setSelected(false);
            vpnModeManual.setSelected(false);
        }

        vpnModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto mode is saved as soon as it is tapped.
                MyApplication.getInstance().getPrefManager().setVpnMode(1);
                if (vpnModeManual.isSelected())
                    vpnModeManual.setSelected(false);
                manualMode = false;
                vpnModeAuto.setSelected(true);
                autoMode = true;

            }
        });


        // Manual mode is not saved here; setManualMode saves it only after the login dialog
        // accepts the credentials.
        vpnModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoMode = false;
                if (vpnModeAuto.isSelected())
                    vpnModeAuto.setSelected(false);

                showLoginDialog();

            }
        });

        autoConnectEnabled = MyApplication.getInstance().getPrefManager().isVpnAutoConnect();
        autoConnect.setSelected(autoConnectEnabled);

        autoConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved flag is read, inverted and written back, so the row state follows the
                // preference rather than the field. The current label is saved as the server key
                // at the same time.
                autoConnectEnabled = MyApplication.getInstance().getPrefManager().isVpnAutoConnect();
                autoConnect.setSelected(!autoConnectEnabled);
                MyApplication.getInstance().getPrefManager().setVpnAutoConnect(!autoConnectEnabled);
                currentServerKey = tvVpnServerName.getText().toString();
                MyApplication.getInstance().getPrefManager().setVpnServerKey(currentServerKey);
            }
        });

    }


    public final void showLoginDialog() {
        Dialog dialog = new Dialog(hostActivity, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_vpn_userpass);


        TextView tvOk = (TextView) dialog.findViewById(R.id.btn_ok);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        EditText etUserName = (EditText) dialog.findViewById(R.id.et_user_name);
        EditText etPass = (EditText) dialog.findViewById(R.id.et_pass);

        // The dialog is pre-filled with the last saved manual credentials.
        etPass.setText(MyApplication.getInstance().getPrefManager().getVpnPassword());
        etUserName.setText(MyApplication.getInstance().getPrefManager().getVpnUserName());

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel selects auto again in the UI and fields, but does not write the mode
                // preference.
                autoMode = true;

                if (!vpnModeAuto.isSelected())
                    vpnModeAuto.setSelected(true);
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Credentials are saved and manual mode is set only when validation passes;
                // otherwise the dialog stays open with the field error shown.
                if (validateInputs(etUserName, etPass)) {
                    dialog.dismiss();
                    String user_name = etUserName.getText().toString().trim();
                    String pass = etPass.getText().toString().trim();

                    MyApplication.getInstance().getPrefManager().setVpnUserName(user_name);
                    MyApplication.getInstance().getPrefManager().setVpnPassword(pass);
                    setManualMode();

                }

            }
        });

        // The dialog window is stretched to the full screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

    }

    public final void setManualMode() {
        MyApplication.getInstance().getPrefManager().setVpnMode(2);
        if (vpnModeAuto.isSelected())
            vpnModeAuto.setSelected(false);
        autoMode = false;
        vpnModeManual.setSelected(true);
        manualMode = true;
    }

    /**
     * Checks run in order: empty username, empty password, space in username, space in password.
     * The first failure sets its error and returns false; for example "a b" as username fails on
     * the third check.
     */
    public final boolean validateInputs(EditText etUserName, EditText etPass) {
        if (etUserName.getText().toString().length() <= 0) {
            // EditText is blank
            etUserName.setError("Please Enter Username");
            return false;
        } else if (etPass.getText().toString().length() <= 0) {
            // EditText is blank
            etPass.setError("Please Enter Password");
            return false;
        } else if (etUserName.getText().toString().contains(" ")) {
            etUserName.setError(hostActivity.getString(R.string.login_enter_user_namevalid));
            return false;
        } else if (etPass.getText().toString().contains(" ")) {
            etPass.setError(hostActivity.getString(R.string.login_enter_pass_valid));
            return false;
        } else {
            return true;
        }
    }

    private void showServerPopup(ArrayList<String> items, View relScTypeMain) {

        // Any earlier popup is dismissed, so only one is open at a time.
        if (popupWindow != null)
            popupWindow.dismiss();

        LayoutInflater inflater = (LayoutInflater) hostActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout_popup = inflater.inflate(R.layout.layout_popup, null);

        RecyclerView recPopup = layout_popup.findViewById(R.id.recycler_popup);
        recPopup.setLayoutManager(new LinearLayoutManager(hostActivity));

        // The popup takes the width of the anchor view and is focusable.
        popupWindow = new PopupWindow(layout_popup, relScTypeMain.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        recPopup.setAdapter(new OptionsAdapter(hostActivity, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder holder, int pos) {
                // Picking an item only changes the label; the connection starts when the connect
                // button is pressed.
                String serverKey = items.get(pos);
                tvVpnServerName.setText(serverKey);
                popupWindow.dismiss();

            }
        }));

        if (popupWindow != null) popupWindow.showAsDropDown(relScTypeMain, 0, 0);
    }

    @SuppressLint("StaticFieldLeak")
    public class ConfigDownloadTask extends BackgroundTask<Void, Void> {

        public int retries = 0;
        public String fileContent = "";
        public String fileUrl;
        public ProgressDialog progressDialog;

        public ConfigDownloadTask(String url) {
            this.fileUrl = url;
            // The config URL is saved to preferences as soon as the task is built, before any
            // download.
            MyApplication.getInstance().getPrefManager().setVpnConfigUrl(url);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Getting data from server...");
            progressDialog.show();
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (!TextUtils.isEmpty(fileContent)) {
                connectVpn(fileContent, fileUrl);
            } else {
                Toast.makeText(hostActivity, "Something went wrong in vpn connection.....", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public Void doInBackground(Void... params) {
            UtilMethods.log("filter123_doInBackground", "doInBackground");
            try {
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.connect();
                    int status = connection.getResponseCode();
                    UtilMethods.log("app1234_status", String.valueOf(status));
                    // Only an HTTP 200 reply is read; any other status leaves fileContent empty,
                    // so onPostExecute shows the error toast.
                    if (status == HttpURLConnection.HTTP_OK) {
                        connection.getContentLength();
                        // download the file

                        InputStream is = new BufferedInputStream(url.openStream(), 8192);

                        InputStreamReader isr = new InputStreamReader(is);
                        try (BufferedReader br = new BufferedReader(isr)) {

                            String nextLine;

                            while ((nextLine = br.readLine()) != null) {
                                // readLine drops line endings and each line gets "\n" back, so
                                // "a\r\nb" is stored as "a\nb\n".
                                fileContent += nextLine + "\n";
                            }
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // After an IOException, any lines read before the failure stay in fileContent.
                e.printStackTrace();
            }
            return null;
        }
    }


    public final void connectVpn(String content, String filePath) {
        // The key is recorded before starting, so status broadcasts for this server pass the
        // isServerConnected check.
        AppConstants.connectedServerKey = currentServerKey;
        // The remote config must hold a non-empty username and password even in manual mode, or
        // nothing starts.
        if (!remoteConfig.getVpn_user_name().trim().equalsIgnoreCase("") && !remoteConfig.getVpn_password().equalsIgnoreCase("")) {
            try {
                UtilMethods.log("vpn1234_config", String.valueOf(content));

                // Manual mode uses the saved user credentials and clears the active ones.
                // Otherwise, the model whose file URL equals filePath (ignoring case) supplies its
                // own username and password when both are non-empty, and these are stored as
                // active. In every other case the trimmed remote-config credentials are used.
                if (manualMode) {
                    MyApplication.getInstance().getPrefManager().setActiveVpnUserName("");
                    MyApplication.getInstance().getPrefManager().setActiveVpnPassword("");
                    UtilMethods.log("vpn1234_getVpn_user_name manual:", String.valueOf(MyApplication.getInstance().getPrefManager().getVpnUserName()));
                    OpenVpnApi.startVpn(hostActivity, content, MyApplication.getInstance().getPrefManager().getVpnUserName(), MyApplication.getInstance().getPrefManager().getVpnPassword());
                    return;
                } else {
                    UtilMethods.log("vpn1234_getVpn_user_name", String.valueOf(remoteConfig.getVpn_user_name().trim()));
                    if (vpnModels != null && !vpnModels.isEmpty()) {
                        VpnModel model = null;
                        for (VpnModel object : vpnModels) {
                            if (object.getFile().equalsIgnoreCase(filePath)) {
                                model = object;
                                break;
                            }
                        }
                        if (model != null && !StringUtils.isEmpty(model.getPassword()) && !StringUtils.isEmpty(model.getUsername())) {
                            MyApplication.getInstance().getPrefManager().setActiveVpnUserName(model.getUsername());
                            MyApplication.getInstance().getPrefManager().setActiveVpnPassword(model.getPassword());
                            OpenVpnApi.startVpn(hostActivity, content, model.getUsername(), model.getPassword());
                        } else {
                            MyApplication.getInstance().getPrefManager().setActiveVpnUserName("");
                            MyApplication.getInstance().getPrefManager().setActiveVpnPassword("");
                            OpenVpnApi.startVpn(hostActivity, content, remoteConfig.getVpn_user_name().trim(), remoteConfig.getVpn_password().trim());
                        }
                    } else {
                        MyApplication.getInstance().getPrefManager().setActiveVpnUserName("");
                        MyApplication.getInstance().getPrefManager().setActiveVpnPassword("");
                        OpenVpnApi.startVpn(hostActivity, content, remoteConfig.getVpn_user_name().trim(), remoteConfig.getVpn_password().trim());
                    }
                }
            } catch (Exception e) {
                Toast.makeText(hostActivity, "Error occured", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(hostActivity, "Something went wrong, Couldn't Connect Vpn... ", Toast.LENGTH_LONG).show();
        }

    }

    // Stops the VPN and shows an error if no connection was established
    @SuppressLint("StaticFieldLeak")
    public class ConnectionCheckTask extends AsyncTask<Void, Void, Void> {
        /**
         * No work is done in the background, so onPostExecute runs right away and checks connected
         * at that moment.
         */
        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (!connected) {
                stopVpn();
                Toast.makeText(hostActivity, hostActivity.getString(R.string.vpn_server_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
