package com.zalnotec.androidx.videoplayer.introScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.SettingsRecordingFragment;
import com.zalnotec.androidx.videoplayer.fragments.introslider.CustomSlideForPlugins;
import com.zalnotec.androidx.videoplayer.models.plugins.PluginsModel;

import java.util.List;

import unnamed.ApiCallback;
import unnamed.CloudSyncTask;

/**
 * The app plugins' intro (settings page 12, also opened for the recording plugin): the folder
 * recordings go to, above it; stores the config's plugin list (app_plugins_url), then shows the
 * plugins slide. Install opens the address it gives (APK or store), uninstall asks
 * the system to remove the package, next closes the page.
 */
public class PluginsIntroFragment extends Fragment implements CustomSlideForPlugins.NextClickListener,
        CustomSlideForPlugins.InstallRequestListener, CustomSlideForPlugins.UninstallRequestListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugins_intro, container, false);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.recording_path_container, new SettingsRecordingFragment())
                .commit();
        new CloudSyncTask(requireContext(), CloudSyncTask.GET, MyApplication.getRemoteConfig().getApp_plugins_url(), null, new ApiCallback() {
            @Override
            public void onResponse(String response) {
                JsonObject answer = new Gson().fromJson(response, JsonObject.class);
                List<PluginsModel> plugins = new Gson().fromJson(answer.get("plugins"),
                        new TypeToken<List<PluginsModel>>() { }.getType());
                AppDatabase.getInstance(MyApplication.getInstance()).savePlugins(plugins);
            }

            @Override
            public void onSuccess() {
                showSlide();
            }

            @Override
            public void onError(String message, int code) {
                showSlide();
            }
        }).execute();
        return view;
    }

    /** The slide lists the stored plugins (the last list loaded, when this load failed). */
    private void showSlide() {
        if (isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.plugins_slide_container, new CustomSlideForPlugins(this, this, this))
                    .commit();
        }
    }

    @Override
    public void onNextClick() {
        requireActivity().finish();
    }

    @Override
    public void onInstallRequest(int code, String packageName, String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onUninstallRequest(String packageName) {
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
