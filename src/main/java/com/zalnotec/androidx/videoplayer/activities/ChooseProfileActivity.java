/*
 * Lists the connection's profiles from the database and keeps them in profiles, so taps and long
 * presses index the same entries that were named. Choosing runs through an optional PIN check and
 * then opens the profile, which marks it active and moves on to fetching. Editing and adding go to
 * AddProfileActivity, and the list reloads when that screen returns OK.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ProfileModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;

/**
 * The viewing profiles of the connection in the extra "extra_connection": a profile is chosen
 * (after its PIN, when it has one) and the catalogue is fetched with it; a long press edits it;
 * "Add profile" creates one.
 */
public class ChooseProfileActivity extends BaseActivity {
    /**
     * The sole request code used here; onActivityResult reloads on any OK result without checking
     * it.
     */
    private static final int REQUEST_PROFILE = 1;
    private ConnectionInfoModel connection;
    private ListView profileList;
    private List<ProfileModel> profiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_profile);
        connection = getIntent().getParcelableExtra(AddProfileActivity.EXTRA_CONNECTION);
        profileList = findViewById(R.id.list_profiles);
        profileList.setOnItemClickListener((parent, view, position, id) -> choose(profiles.get(position)));
        profileList.setOnItemLongClickListener((parent, view, position, id) -> {
            edit(profiles.get(position));
            return true;
        });
        findViewById(R.id.btn_add_profile).setOnClickListener(v -> edit(null));
        loadProfiles();
    }

    private void loadProfiles() {
        new BackgroundTask<Void, List<ProfileModel>>() {
            @Override
            public List<ProfileModel> doInBackground(Void... voids) {
                return AppDatabase.getInstance(ChooseProfileActivity.this).getProfiles(connection.getUid());
            }

            @Override
            public void onPostExecute(List<ProfileModel> result) {
                // profiles is swapped in together with a new adapter, so item positions and
                // profiles stay in step.
                profiles = result;
                List<String> names = new ArrayList<>();
                for (ProfileModel profile : result) {
                    // The default profile's name goes through the default_profile_name format
                    // string; the others show as stored.
                    names.add(profile.isDefault() ? getString(R.string.default_profile_name, profile.getName()) : profile.getName());
                }
                profileList.setAdapter(new ArrayAdapter<>(ChooseProfileActivity.this, R.layout.item_playlist, names));
            }
        }.execute();
    }

    /** Opens AddProfileActivity to create a profile (null) or edit one. */
    private void edit(ProfileModel profile) {
        ArrayList<String> otherNames = new ArrayList<>();
        for (ProfileModel other : profiles) {
            // Profiles are compared by id: for profiles 1 "A" and 2 "B", editing 2 sends ["A"] and
            // adding sends ["A", "B"].
            if (profile == null || other.getId() != profile.getId()) {
                otherNames.add(other.getName());
            }
        }
        Intent intent = new Intent(this, AddProfileActivity.class)
                .putExtra(AddProfileActivity.EXTRA_CONNECTION, connection)
                .putStringArrayListExtra(AddProfileActivity.EXTRA_OTHER_PROFILE_NAMES, otherNames);
        // Only an edit carries the profile's fields; an add sends just the connection and the
        // other names.
        if (profile != null) {
            intent.putExtra(AddProfileActivity.EXTRA_PROFILE_ID, profile.getId())
                    .putExtra(AddProfileActivity.EXTRA_PROFILE_NAME, profile.getName())
                    .putExtra(AddProfileActivity.EXTRA_PROFILE_IMAGE, profile.getAvatarUrl())
                    .putExtra(AddProfileActivity.EXTRA_PROFILE_PIN, profile.getPin())
                    .putExtra(AddProfileActivity.EXTRA_PROFILE_IS_DEFAULT, profile.isDefault());
        }
        startActivityForResult(intent, REQUEST_PROFILE);
    }

    private void choose(ProfileModel profile) {
        // A null or empty PIN skips the dialog.
        if (profile.getPin() == null || profile.getPin().isEmpty()) {
            open(profile);
            return;
        }
        // The dialog gets the expected PIN; only onConfirm opens the profile, and cancel leaves
        // this screen as it is.
        DialogUtils.showPinDialog(this, profile.getPin(), new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                open(profile);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }

    private void open(ProfileModel profile) {
        // The active profile is set on the connection handed to FetchDataActivity; nothing is
        // written to the database here.
        connection.setActiveProfileId(profile.getId());
        startActivity(new Intent(this, FetchDataActivity.class).putExtra("connectionInfoModel", connection));
        // Finishing removes the chooser, so back from the next screen does not return to it.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Reloads so a created or edited profile shows with its current name.
            loadProfiles();
        }
    }
}
