/*
 * Shows three tabs over one screen. selectTab highlights the chosen tab, then either swaps a login
 * form fragment into the container or hides the container and loads the saved playlists from the
 * database on a background task. The intent's login type decides both the default tab and which
 * Xstream form is shown. Picking a saved playlist starts FetchDataActivity with it and closes this
 * screen, while a long press opens SubProfileActivity and keeps this screen open.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.logins.LoginPlaylistFragment;
import com.zalnotec.androidx.videoplayer.fragments.logins.LoginPortal1StreamFragment;
import com.zalnotec.androidx.videoplayer.fragments.logins.LoginPortalFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.OnlineUserModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.SessionManager;

/**
 * Adds playlists. Tabs: 0 the M3U URL form, 1 the Xstream form (the OneStream one for that login
 * type), 2 the saved playlists, where one
 * is opened (a long press manages its sub-profiles). The extra "tab", else the login type of the intent, picks the first tab.
 */
public class PlaylistLoginActivity extends BaseActivity {
    public static final int TAB_M3U = 0;
    public static final int TAB_XSTREAM = 1;
    public static final int TAB_PLAYLISTS = 2;
    public static final String EXTRA_TAB = "tab";
    /** The cloud account that added playlists are copied to (null when none is signed in). */
    public OnlineUserModel onlineUser;
    /**
     * Set to false each time the saved playlists finish loading here.
     */
    public boolean shouldRefresh;
    /**
     * Read from the intent, defaulting to LOGIN_M3U; it decides the default tab and whether tab 1
     * shows the OneStream form.
     */
    private int loginType;
    private TextView[] tabs;
    private View fragmentContainer;
    private ListView playlists;
    private TextView emptyPlaylists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_login);
        onlineUser = MyApplication.getInstance().getPrefManager().getOnlineUser();
        tabs = new TextView[]{findViewById(R.id.tab_m3u), findViewById(R.id.tab_xstream), findViewById(R.id.tab_playlists)};
        fragmentContainer = findViewById(R.id.fragment_container);
        playlists = findViewById(R.id.list_playlists);
        emptyPlaylists = findViewById(R.id.txt_no_playlists);
        for (int i = 0; i < tabs.length; i++) {
            // The index is copied into an effectively final local so that each lambda captures its
            // own tab number.
            int tab = i;
            tabs[i].setOnClickListener(v -> selectTab(tab));
        }
        loginType = getIntent().getIntExtra(SessionManager.EXTRA_LOGIN_TYPE, SessionManager.LOGIN_M3U);
        // An explicit "tab" extra wins; without it, LOGIN_M3U opens tab 0 and any other type opens
        // tab 1, so LOGIN_ONE_STREAM lands on the OneStream form.
        selectTab(getIntent().getIntExtra(EXTRA_TAB, loginType == SessionManager.LOGIN_M3U ? TAB_M3U : TAB_XSTREAM));
    }

    public void selectTab(int tab) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
        // Every value other than 2 counts as a form; for example, 5 highlights no tab and, not
        // being 0, shows the Xstream form.
        boolean form = tab != TAB_PLAYLISTS;
        fragmentContainer.setVisibility(form ? View.VISIBLE : View.GONE);
        playlists.setVisibility(form ? View.GONE : View.VISIBLE);
        if (form) {
            // Each visit to a form tab creates a new fragment instance with empty arguments.
            Fragment fragment = tab == TAB_M3U ? LoginPlaylistFragment.newInstance("", "")
                    : loginType == SessionManager.LOGIN_ONE_STREAM ? LoginPortal1StreamFragment.newInstance("", "")
                    : new LoginPortalFragment();
            // commit is asynchronous, so the fragment is attached after this method returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            // The empty message is hidden while loading and shown again only when the loaded list
            // is empty.
            emptyPlaylists.setVisibility(View.GONE);
            loadPlaylists();
        }
    }

    private void loadPlaylists() {
        new BackgroundTask<Void, List<ConnectionInfoModel>>() {
            @Override
            public List<ConnectionInfoModel> doInBackground(Void... voids) {
                // The database read runs off the main thread; its result reaches onPostExecute.
                return AppDatabase.getInstance(PlaylistLoginActivity.this).getAllConnections();
            }

            @Override
            public void onPostExecute(List<ConnectionInfoModel> connections) {
                shouldRefresh = false;
                // The listeners are set on each load because they capture this load's list, so a
                // clicked position maps onto the same list the adapter shows.
                playlists.setOnItemClickListener((parent, view, position, id) -> {
                    startActivity(new Intent(PlaylistLoginActivity.this, FetchDataActivity.class)
                            .putExtra("connectionInfoModel", connections.get(position)));
                    // Finishing here means that pressing back from the fetch screen does not
                    // return to this screen.
                    finish();
                });
                playlists.setOnItemLongClickListener((parent, view, position, id) -> {
                    startActivity(new Intent(PlaylistLoginActivity.this, SubProfileActivity.class)
                            .putExtra("connectionInfoModel", connections.get(position)));
                    return true;
                });
                List<String> names = new ArrayList<>();
                for (ConnectionInfoModel connection : connections) {
                    // Rows show friendly names; duplicate names appear as separate rows, and each
                    // position still picks its own connection.
                    names.add(connection.getFriendly_name());
                }
                playlists.setAdapter(new ArrayAdapter<>(PlaylistLoginActivity.this, R.layout.item_playlist, names));
                emptyPlaylists.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
