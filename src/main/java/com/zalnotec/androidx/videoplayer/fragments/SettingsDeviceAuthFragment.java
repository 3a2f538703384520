/*
 * Lists the devices logged in to the saved account, with QR-code adding and confirmed removal.
 * onCreateView binds the views and subscribes to four ViewModel results, then loadCurrentUser
 * reads the saved user and asks the ViewModel for that user's devices. The reply reaches
 * onDevicesLoaded, and updateDeviceList dedupes and orders it into the shared devices list. Adding
 * runs from the button through the camera permission and the scanner to onQrScanResult, which
 * calls register or login; the reply reaches onDeviceAdded, which reruns loadCurrentUser. Deleting
 * stores pendingDeleteDevice before calling deleteDevice, and onDeviceDeleted reads and clears it
 * to learn which row the reply belongs to.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.libsdk.networking.retrofit.PSCloudError;
import com.libsdk.networking.retrofit.UserLoginRequestModel;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.LoginDeviceModel;
import com.zalnotec.androidx.videoplayer.models.PUserModel;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.AuthViewModel;
import unnamed.BackgroundTask;
import unnamed.DeviceAdapter;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.ErrorUtils;
import unnamed.PrefManager;

/**
 * Settings tab listing the devices logged in to the current account.
 * <p>
 * On creation the fragment reads the saved user and asks {@link AuthViewModel}
 * to load the devices of that user.  New devices are added by scanning a QR
 * code; devices in the list can be removed after a confirmation dialog.
 */
public class SettingsDeviceAuthFragment extends BaseSettingFragment {

    /**
     * Key under which newInstance stores the request tag in the fragment arguments.
     */
    public static final String ARG_REQ_TAG    = "req_tag";
    /**
     * Used only as the second number in the logged-devices label, as in "3 of 5".
     */
    public static final int    MAX_DEVICES = 5;



    /**
     * Filled by a cast in onCreate, so hosting this fragment in any other activity type throws
     * ClassCastException there.
     */
    public SettingsFragmentActivity     activity;
    public AuthViewModel       viewModel;

    // ── Views ──────────────────────────────────────────────────────────────────
    public RecyclerView      deviceRecycler;
    public TextView          noDevicesText;
    public ProgressBar       progressBar;
    public TextView          addDeviceButton;
    public TextView          devicesCountText;

    // ── Adapter / live data ────────────────────────────────────────────────────
    public DeviceAdapter           deviceAdapter;
    /**
     * This same final instance is handed to DeviceAdapter in bindViews. It is only cleared and
     * refilled in place, never reassigned.
     */
    public final List<LoginDeviceModel> devices = new ArrayList<>();
    /**
     * Count of distinct non-empty device keys from the last load, taken before the current device
     * is removed. It is lowered by one after each successful delete of another device.
     */
    public int                     loggedDeviceCount;

    // ── Logged-in user ─────────────────────────────────────────────────────────
    public PUserModel          currentUser;

    // ── Device pending deletion (captured before the ViewModel call) ──────────
    public LoginDeviceModel    pendingDeleteDevice;

    // ── QR scan launcher ───────────────────────────────────────────────────────
    public final ActivityResultLauncher<ScanOptions> qrScanLauncher =
            registerForActivityResult(new ScanContract(), this::onQrScanResult);

    // ── Camera permission launcher ─────────────────────────────────────────────
    public final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    this::onCameraPermissionResult);

    public static SettingsDeviceAuthFragment newInstance(String requestTag) {
        SettingsDeviceAuthFragment fragment = new SettingsDeviceAuthFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, requestTag);
        fragment.setArguments(args);
        return fragment;
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for the whole fragment and used as the Context by views, dialogs, toasts and the
        // database.
        activity = (SettingsFragmentActivity) getActivity();
        // Scoped to this fragment, so the ViewModel and its results belong to this fragment
        // instance rather than to the activity.
        viewModel = new ViewModelProvider(this).get(AuthViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_device_auth,
                container, false);
        bindViews(root);
        observeViewModel();
        loadCurrentUser();   // kick off the async chain
        return root;
    }

    // ── View binding ───────────────────────────────────────────────────────────

    private void bindViews(@NonNull View root) {
        deviceRecycler       = root.findViewById(R.id.recycler_device_auth);
        noDevicesText  = root.findViewById(R.id.text_no_devices);
        progressBar   = root.findViewById(R.id.progress_device_auth);
        addDeviceButton = root.findViewById(R.id.tv_btn_add_device);
        devicesCountText  = root.findViewById(R.id.text_logged_devices_count);

        deviceRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets this device's id and confirmDeleteDevice, which it calls with a
        // position and a device when a delete is requested.
        deviceAdapter = new DeviceAdapter(activity, devices,
                MyApplication.getInstance().getPrefManager().getDeviceId(),
                this::confirmDeleteDevice);
        deviceRecycler.setAdapter(deviceAdapter);

        addDeviceButton.setOnClickListener(this::onAddDeviceClick);
    }

    // ── ViewModel observation ──────────────────────────────────────────────────

    public final void observeViewModel() {
        // Observers are bound to the view lifecycle, so each new view from onCreateView registers
        // them again and old ones end with the old view.
        viewModel.getDevicesResult().observe(getViewLifecycleOwner(),
                this::onDevicesLoaded);

        viewModel.getDeleteResult().observe(getViewLifecycleOwner(),
                this::onDeviceDeleted);

        // When a QR-scan registration completes, refresh the device list.
        viewModel.getAddResult().observe(getViewLifecycleOwner(),
                this::onDeviceAdded);


        // Login results share the add handler because onQrScanResult sends a new device through
        // either registerDevice or loginDevice.
        viewModel.getLoginResult().observe(getViewLifecycleOwner(),
                this::onDeviceAdded);
    }

    // ── Async chain: current user → devices ───────────────────────────────────

    /**
     * Reads the saved user from the local database.  When found, asks the
     * ViewModel to load their registered devices.
     */
    public final void loadCurrentUser() {
        // The spinner stays visible until onPostExecute finds no user or onDevicesLoaded receives
        // the device reply.
        progressBar.setVisibility(View.VISIBLE);
        noDevicesText.setVisibility(View.GONE);

        new BackgroundTask<Void, PUserModel>() {
            @Override
            public PUserModel doInBackground(Void... voids) {
                // The database read is done in doInBackground, and the user it returns is passed
                // to onPostExecute.
                return AppDatabase.getInstance(activity).getCurrentUser();
            }

            @Override
            public void onPostExecute(PUserModel user) {
                super.onPostExecute(user);
                currentUser = user;
                // With no saved user, the list is shown empty and currentUser stays null, so the
                // add button later shows only a toast.
                if (user == null) {
                    progressBar.setVisibility(View.GONE);
                    updateDeviceList(new ArrayList<>());
                    return;
                }
                // The spinner is not hidden here. onDevicesLoaded hides it when the reply arrives.
                viewModel.loadDevices(user.getUserId());
            }
        }.execute();
    }

    // ── Device list rendering ──────────────────────────────────────────────────

    public final void updateDeviceList(@NonNull List<LoginDeviceModel> newList) {
        String currentDeviceKey = MyApplication.getInstance().getPrefManager().getDeviceId();

        // Deduplicate by deviceKey (keep first occurrence)
        LinkedHashMap<String, LoginDeviceModel> map =
                new LinkedHashMap<>();
        LoginDeviceModel tvDevice = null;
        // Example: entries A(k1), B(k2, this device, matching package), C(k1) and D(empty key)
        // give the map {k1:A, k2:B}, tvDevice B and a count of 2. Removing k2 then leaves the
        // display as [B, A].
        for (LoginDeviceModel d : newList) {
            String key = d.getDeviceKey();
            // Entries with an empty key are neither shown nor counted.
            if (TextUtils.isEmpty(key)) continue;
            if (!map.containsKey(key)) {
                map.put(key, d);
            }
            // The pinned entry is the first one with this device's key and the fixed package name,
            // even if an earlier entry with that key was the one stored in the map.
            if (tvDevice == null
                    && key.equals(currentDeviceKey)
                    && "com.prime.tv.player".equals(d.getPackageName())) {
                tvDevice = d;
            }
        }
        // Counted before this device's key is removed, so the label includes this device.
        loggedDeviceCount = map.size();

        // This device appears only through tvDevice at the top. If no entry matched the package
        // name, it is counted but not listed.
        map.remove(currentDeviceKey);

        devices.clear();
        if (tvDevice != null) devices.add(tvDevice);
        devices.addAll(map.values());
        // The whole list is refreshed because it was rebuilt from scratch.
        deviceAdapter.notifyDataSetChanged();
        updateDeviceCount();
    }

    public final void updateDeviceCount() {
        // The empty state depends only on the displayed list, while the label uses
        // loggedDeviceCount, so the label can show 1 next to the empty text.
        boolean empty = devices.isEmpty();
        noDevicesText.setVisibility(empty ? View.VISIBLE : View.GONE);
        deviceRecycler.setVisibility(empty ? View.GONE  : View.VISIBLE);
        devicesCountText.setText(
                getString(R.string.logged_devices_dynamic,
                          loggedDeviceCount, MAX_DEVICES));
    }

    // ── Delete confirmation ────────────────────────────────────────────────────

    public final void confirmDeleteDevice(int position, @NonNull LoginDeviceModel device) {
        // Deleting this device gets its own warning text.
        boolean isCurrent = isCurrentDevice(device);
        String msg = isCurrent
                ? activity.getString(R.string.delete_current_device_warning)
                : activity.getString(R.string.delete_device_msg);

        DialogUtils.showConfirmDialog(activity, msg, new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                DialogUtils.showWaitDialog(activity, getString(R.string.please_wait));
                // Set before deleteDevice so the reply handler knows which device was targeted.
                // The wait dialog opened here is closed in onDeviceDeleted only on the
                // other-device branch.
                pendingDeleteDevice = device;

                viewModel.deleteDevice(device.getDeviceKey(), null);
            }
            @Override
            public void onCancel(Dialog dialog) { /* no-op */ }
        });
    }

    public final boolean isCurrentDevice(@NonNull LoginDeviceModel device) {
        return MyApplication.getInstance().getPrefManager().getDeviceId().equals(device.getDeviceKey());
    }

    // ── Add device button ──────────────────────────────────────────────────────

    public final void onAddDeviceClick(View v) {
        // Adding needs a loaded user with an email. Otherwise a generic error toast is shown and
        // no permission is requested.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getEmail())) {
            Toast.makeText(activity, R.string.something_went_wrong_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        checkCameraPermission();
    }

    // ── QR / camera helpers ────────────────────────────────────────────────────

    public final void checkCameraPermission() {
        // If the permission is already granted the scanner opens at once. Otherwise the request
        // result arrives in onCameraPermissionResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            launchQrScanner();
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    public final void onCameraPermissionResult(Boolean granted) {
        // The Boolean from the permission contract is unboxed here. A denial shows a toast and
        // does not ask again.
        if (granted) {
            launchQrScanner();
        } else {
            Toast.makeText(activity,
                    R.string.camera_permission_required_for_qr_scan,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void launchQrScanner() {
        ScanOptions options = new ScanOptions();
        // The scanner accepts QR codes only, plays no beep and allows any screen orientation.
        options.setDesiredBarcodeFormats("QR_CODE");
        options.setPrompt(getString(R.string.scan_qr));
        options.setBeepEnabled(false);
        options.setOrientationLocked(false);
        qrScanLauncher.launch(options);
    }

    // ── QR result ──────────────────────────────────────────────────────────────

    /**
     * Called when the QR scanner returns a result.
     * <p>
     * QR format: <code>deviceKey, deviceName[, deviceType]</code>
     * <p>
     * The request goes to {@link AuthViewModel#registerDevice} when no password
     * is saved, otherwise to {@link AuthViewModel#loginDevice}.
     */
    public final void onQrScanResult(ScanIntentResult result) {
        // A cancelled scan returns null contents and is ignored without a message.
        if (result.getContents() == null) return;

        String raw = result.getContents();
        // Splits on commas followed by optional whitespace. Example: "abc, Living Room, tv" gives
        // key "abc", name "Living Room" and type "tv". Any fourth field is ignored.
        String[] parts = raw.split(",\\s*");
        String newDeviceKey  = parts.length > 0 ? parts[0].trim() : "";
        String newDeviceName = parts.length > 1 ? parts[1].trim() : "";
        String newDeviceType = parts.length > 2 ? parts[2].trim() : null;

        // Key and name are both required. A missing type is passed on as null.
        if (TextUtils.isEmpty(newDeviceKey) || TextUtils.isEmpty(newDeviceName)) {
            Toast.makeText(activity,
                    R.string.qr_code_not_recognized, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check for duplicate device
        for (LoginDeviceModel d : devices) {
            if (newDeviceKey.equals(d.getDeviceKey())) {
                Toast.makeText(activity,
                        R.string.device_already_exists, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Resolve email + password for the request
        PrefManager prefManager = MyApplication.getInstance().getPrefManager();
        // The saved email comes first. The loaded user's email is the fallback.
        String email    = prefManager.getSavedEmail();
        if (TextUtils.isEmpty(email) && currentUser != null) {
            email = currentUser.getEmail();
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(activity,
                    R.string.something_went_wrong_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        String password  = prefManager.getSavedPassword();
        // With no saved password the request carries a null password and goes to registerDevice.
        // Otherwise the password is sent through loginDevice.
        boolean isEmailLogin = TextUtils.isEmpty(password);

        UserLoginRequestModel request = new UserLoginRequestModel(
                email,
                isEmailLogin ? null : password,
                newDeviceKey,
                newDeviceName,
                "2",
                null,
                newDeviceType
        );

        // This wait dialog is closed by onDeviceAdded when a non-null result arrives.
        DialogUtils.showWaitDialog(activity, getString(R.string.please_wait));

        if (isEmailLogin) {
            viewModel.registerDevice(request);
        } else {
            viewModel.loginDevice(request);
        }
    }

    // ── ViewModel callbacks ────────────────────────────────────────────────────

    /** Receives either a {@code List<LoginDeviceModel>} or a {@link PSCloudError}. */
    public final void onDevicesLoaded(@Nullable Object data) {
        // Both the spinner and any wait dialog are cleared for every reply. A reply that is
        // neither an error nor a List leaves the displayed list unchanged.
        progressBar.setVisibility(View.GONE);
        DialogUtils.dismissDialogs();

        if (data instanceof PSCloudError) {
            showError((PSCloudError) data);
            updateDeviceList(new ArrayList<>());
        } else if (data instanceof List) {
            // The cast is unchecked, so elements are assumed to be LoginDeviceModel and only fail
            // when updateDeviceList reads them.
            updateDeviceList((List<LoginDeviceModel>) data);
        }
    }

    /** Receives the add / login result; on success the device list is reloaded. */
    public final void onDeviceAdded(Object result) {
        // A null result returns before the wait dialog is dismissed.
        if (result == null) return;
        DialogUtils.dismissDialogs();

        if (result instanceof PSCloudError) {
            showError((PSCloudError) result);
            return;
        }
        Toast.makeText(activity,
                R.string.device_added_successfully, Toast.LENGTH_SHORT).show();
        // A success reruns the whole chain, rereading the user from the database before fetching
        // devices again.
        loadCurrentUser();   // reload the device list
    }

    /** Receives either a {@code String} response or a {@link PSCloudError}. */
    public final void onDeviceDeleted(@Nullable Object data) {
        // A reply that arrives with no deletion pending is ignored. Clearing the field makes each
        // deletion handled only once.
        LoginDeviceModel device = pendingDeleteDevice;
        if (device == null) return;
        pendingDeleteDevice = null;

        // The message is non-null only for a String reply that ErrorUtils can extract from. It
        // sets the toast text and also decides whether the row is removed.
        String message = (data instanceof String)
                ? ErrorUtils.extractMessage((String) data) : null;
        if (data instanceof PSCloudError) {
            showError((PSCloudError) data);
        } else {
            Toast.makeText(activity,
                    message != null ? message : getString(R.string.something_went_wrong_toast),
                    Toast.LENGTH_SHORT).show();
        }

        // For this device, no list or count update happens here and the wait dialog is not
        // dismissed in this branch.
        if (isCurrentDevice(device)) {
            setTvLayoutWarning(activity, false);
        } else {
            DialogUtils.dismissDialogs();
            if (message != null) {
                // The row is found through LoginDeviceModel equality with the object passed to
                // confirmDeleteDevice. If it is not found, nothing is removed but the count still
                // drops.
                int idx = devices.indexOf(device);
                if (idx >= 0) {
                    deviceAdapter.removeItem(idx);
                }
                // The count never goes below zero. For example, 3 becomes 2 and 0 stays 0.
                loggedDeviceCount = Math.max(0, loggedDeviceCount - 1);
                updateDeviceCount();
            }
        }
    }

    // ── Error helper ───────────────────────────────────────────────────────────

    public final void showError(@NonNull PSCloudError error) {
        // The fixed error text is used when no message can be taken from the throwable.
        String msg = ErrorUtils.getErrorMessage(error.getThrowable(), getString(R.string.something_went_wrong_toast));
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
