/*
 * Lists, adds and edits the sub-profiles of one connection inside one screen, switching between a
 * list view and a fragment container. navigateToPage is the only switch: the list page hides the
 * container and reloads names from AppDatabase, while the add and edit pages hide the list and
 * swap a fragment in. The parent connection read in onCreate feeds both the add fragment and the
 * list query, so it must be set before the first navigateToPage call.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.AddSubProfileFragment;
import com.zalnotec.androidx.videoplayer.fragments.EditSubProfileFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;

/**
 * The sub-profiles of the connection in the extra "connectionInfoModel". Pages: 0 add a
 * sub-profile, 1 edit one, 2 the list (a click edits).
 */
public class SubProfileActivity extends BaseActivity {
    public static final int PAGE_ADD = 0;
    public static final int PAGE_EDIT = 1;
    public static final int PAGE_LIST = 2;
    /** The main connection whose sub-profiles these are. */
    public ConnectionInfoModel connectionInfo;
    private ListView subProfileList;
    private View listPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_profile);
        // Read before the navigateToPage call below, because loading the list reads its uid; when
        // the extra is absent this is null.
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        subProfileList = findViewById(R.id.list_sub_profiles);
        listPage = findViewById(R.id.ll_sub_profile_list);
        findViewById(R.id.btn_add_sub_profile).setOnClickListener(v -> navigateToPage(PAGE_ADD, null));
        navigateToPage(PAGE_LIST, null);
    }

    /** Shows a page; the edit page edits the sub-profile given. */
    public void navigateToPage(int page, ConnectionInfoModel subProfile) {
        // Any page number other than PAGE_LIST and PAGE_ADD, including PAGE_EDIT, falls through to
        // the edit fragment.
        boolean list = page == PAGE_LIST;
        listPage.setVisibility(list ? View.VISIBLE : View.GONE);
        findViewById(R.id.fragment_container).setVisibility(list ? View.GONE : View.VISIBLE);
        if (list) {
            // Each return to the list queries the database again, so sub-profiles saved on the
            // other pages show up.
            loadSubProfiles();
            return;
        }
        Fragment fragment = page == PAGE_ADD ? AddSubProfileFragment.newInstance(connectionInfo)
                : EditSubProfileFragment.newInstance(subProfile);
        // Replaces whatever fragment is showing and adds nothing to the back stack, so back is
        // left to BaseActivity's callback.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void loadSubProfiles() {
        new BackgroundTask<Void, List<ConnectionInfoModel>>() {
            @Override
            public List<ConnectionInfoModel> doInBackground(Void... voids) {
                // Keeps only the stored connections whose parent id is this connection's uid.
                return AppDatabase.getInstance(SubProfileActivity.this).getConnectionsByUid(connectionInfo.getUid());
            }

            @Override
            public void onPostExecute(List<ConnectionInfoModel> subProfiles) {
                List<String> names = new ArrayList<>();
                for (ConnectionInfoModel subProfile : subProfiles) {
                    names.add(subProfile.getSub_profile_name());
                }
                subProfileList.setAdapter(new ArrayAdapter<>(SubProfileActivity.this, R.layout.item_playlist, names));
                // position indexes subProfiles directly, which works because names was built from
                // it in the same order.
                subProfileList.setOnItemClickListener((parent, view, position, id) ->
                        navigateToPage(PAGE_EDIT, subProfiles.get(position)));
            }
        }.execute();
    }
}
