/*
 * Lets the user manage external video players from a settings screen in two modes: a list of
 * players saved in the app database, and an add view listing installed apps that can open video.
 * The fragment reads the connection info and the addPlayer flag from its SettingsFragmentActivity
 * host, and it wires the host's add and back buttons, so it depends on that host type.
 * showPlayerList and showAddView switch modes by setting addMode, the title and the add button's
 * visibility. Each then starts a loader task whose post-execute step fills the shared grid.
 * Picking an installed player inserts it, and long-pressing a saved one opens a popup whose remove
 * action deletes it and resets any player preference that names its package.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import androidx.annotation.RequiresApi;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.ExternalPlayerAdapter;
import unnamed.OptionsAdapter;
import unnamed.RequestNames;

/**
 * Acts as a click listener only for the empty-list layout; the host's add and back buttons get
 * their own anonymous listeners in bindViews.
 */
public class SettingAddExternalPlayerFragment extends Fragment implements View.OnClickListener {


    /**
     * Bundle keys written by newInstance and read back in onCreate into param1 and param2.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public String param1;
    public String param2;


    /**
     * Set in onCreate; its binding supplies the shared title text, add button and back button, so
     * onCreate must run before onCreateView touches it.
     */
    public SettingsFragmentActivity activity;

    public VerticalGridView playersGrid;
    /**
     * addMode is true while the installed-player list is shown. editing mirrors the host's
     * addPlayer flag: the fragment opened straight into add mode, so it finishes the activity
     * instead of returning to the saved list.
     */
    public boolean addMode = false;
    public boolean editing = false;
    public ConnectionInfoModel connectionInfo;
    /**
     * Holds the adapter for the saved list only; the installed list uses a local adapter.
     */
    public ExternalPlayerAdapter playersAdapter;
    /**
     * Only one popup is kept at a time; showPlayerPopup dismisses the previous one before building
     * the next.
     */
    public PopupWindow popupWindow;
    public ProgressBar progressBar;
    public TextView noPlayerText;
    public LinearLayout noPlayerLayout;

    public SettingAddExternalPlayerFragment() {
    }


    /**
     * Stores both strings in the arguments Bundle so they are restored with the fragment when it
     * is recreated.
     */
    public static SettingAddExternalPlayerFragment newInstance(String param1, String param2) {
        SettingAddExternalPlayerFragment fragment = new SettingAddExternalPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_add_external_player, container, false);
        // bindViews must run before initFromActivity, because the mode switch it triggers starts
        // tasks that touch progressBar, the grid and the empty-state views.
        bindViews(view);
        initFromActivity();
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "SettingAddExternalPlayer");
        return view;
    }

    private void bindViews(View view) {
        playersGrid = view.findViewById(R.id.recycler_external_player);
        noPlayerText = view.findViewById(R.id.text_no_player_found);
        progressBar = view.findViewById(R.id.progressBar);
        noPlayerLayout = view.findViewById(R.id.linear_no_external_player_added);
        noPlayerLayout.setOnClickListener(this);
        // These listeners go on views owned by the activity, so they are replaced each time this
        // fragment's view is created.
        activity.binding.addPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddView();
            }
        });

        activity.binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns from add mode to the saved list, unless the fragment was opened for
                // adding; then there is no list to go back to, so the activity closes. This is the
                // same rule as handleBack.
                if (addMode && !editing) {
                    showPlayerList();
                } else {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Switches on the view id; only the empty-list layout is registered with this listener.
        switch (view.getId()) {
            case R.id.linear_no_external_player_added:
                showAddView();
                break;
        }

    }

    private void initFromActivity() {
        connectionInfo = activity.connectionInfoModel;
        editing = activity.addPlayer;
        // With no connection info, neither mode starts and the inflated layout is left as is.
        if (connectionInfo != null) {
            if (editing) {
                showAddView();
            } else {
                showPlayerList();
            }

        }
    }

    /**
     * Returns true when the back press was consumed by switching from add mode to the saved list,
     * and false to let the caller do its default handling. For example, addMode true and editing
     * false gives true, while editing true gives false whatever addMode is.
     */
    public boolean handleBack() {
        if (addMode && !editing) {
            showPlayerList();
            return true;
        } else {
            return false;
        }


    }

    public final void showPlayerList() {
        addMode = false;
        activity.binding.addPlayerButton.setVisibility(View.VISIBLE);

        activity.binding.titleText.setText(activity.getString(R.string.settings_external_player));

        // A new task is created on each call, and the loaded list reaches the screen through
        // showSavedPlayers.
        new LoadExternalPlayersTask().execute();

    }

    public final void showAddView() {
        addMode = true;
        activity.binding.addPlayerButton.setVisibility(View.GONE);
        activity.binding.titleText.setText(activity.getString(R.string.external_player_add_new_player));

        // The scan result reaches the screen through showInstalledPlayers once the task completes.
        new LoadInstalledPlayersTask().execute();

    }

    public final void showInstalledPlayers(final List<ExternalPlayerModel> players) {
        // Both a null list and an empty one show the not-found text. Unlike the saved-list case,
        // the add-player layout stays hidden here.
        if (players != null && players.size() > 0) {
            playersGrid.setVisibility(View.VISIBLE);
            noPlayerText.setVisibility(View.GONE);
            noPlayerLayout.setVisibility(View.GONE);
            // The click handler captures the same list the adapter shows, so position indexes
            // straight into it.
            ExternalPlayerAdapter adapter = new ExternalPlayerAdapter(activity, players, new ExternalPlayerAdapter.ItemActionListener() {
                @Override
                public void onItemClick(ExternalPlayerAdapter.ViewHolder viewHolder, int position) {
                    saveExternalPlayer(players.get(position));

                }

                @Override
                public void onItemFocused(ExternalPlayerAdapter.ViewHolder viewHolder, int position, boolean hasFocus) {

                }

                @Override
                public void onItemLongClick(ExternalPlayerAdapter.ViewHolder viewHolder, int position) {

                }
            });
            // On tablets the grid keeps its own layout manager and is set to one column; elsewhere
            // a vertical LinearLayoutManager replaces it. Either way, items appear in a single
            // column.
            if (AppUtils.isTablet(activity)) {
                playersGrid.setNumColumns(1);
            } else {
                playersGrid.setLayoutManager(new LinearLayoutManager(activity));
            }
            playersGrid.setAdapter(adapter);
        } else {
            noPlayerLayout.setVisibility(View.GONE);
            playersGrid.setVisibility(View.GONE);
            noPlayerText.setVisibility(View.VISIBLE);
            noPlayerText.requestFocus();
        }

    }

    public final void showSavedPlayers(final List<ExternalPlayerModel> players) {
        if (players != null && players.size() > 0) {
            playersGrid.setVisibility(View.VISIBLE);
            noPlayerText.setVisibility(View.GONE);
            noPlayerLayout.setVisibility(View.GONE);
            playersAdapter = new ExternalPlayerAdapter(activity, players, new ExternalPlayerAdapter.ItemActionListener() {
                @Override
                public void onItemClick(ExternalPlayerAdapter.ViewHolder viewHolder, int position) {

                }

                @Override
                public void onItemFocused(ExternalPlayerAdapter.ViewHolder viewHolder, int position, boolean hasFocus) {

                }

                @Override
                public void onItemLongClick(ExternalPlayerAdapter.ViewHolder viewHolder, int position) {
                    // Long press is the only action on saved rows; it opens the remove/close popup
                    // anchored to the pressed row.
                    showPlayerPopup(viewHolder.itemView, players, position);

                }
            });
            if (AppUtils.isTablet(activity)) {
                playersGrid.setNumColumns(1);
            } else {
                playersGrid.setLayoutManager(new LinearLayoutManager(activity));
            }
            playersGrid.setAdapter(playersAdapter);
        } else {
            // With nothing saved, the clickable add-player layout is shown and focused, so a
            // remote user can open the add view straight away.
            noPlayerLayout.setVisibility(View.VISIBLE);
            playersGrid.setVisibility(View.GONE);
            noPlayerText.setVisibility(View.GONE);
            noPlayerLayout.requestFocus();

        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void removePlayer(final List<ExternalPlayerModel> players, final int position) {

        // Deletes the player, then checks seven preference slots and resets to RequestNames.NONE
        // each one whose stored package matches the removed player.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... ignore) {
                ExternalPlayerModel player = players.get(position);
                AppDatabase.getInstance(activity).deletePlayer(players.get(position));
                // Each stored preference value is the receiver of equalsIgnoreCase, so every
                // getter must return non-null. Matching ignores case, so a stored package that
                // differs only in letter case is also cleared.
                if (MyApplication.getInstance().getPrefManager().getSelectedPlayer().equalsIgnoreCase(player.getPlayer_package_name())) {
                    MyApplication.getInstance().getPrefManager().setLiveTv(RequestNames.NONE);
                }
                if (MyApplication.getInstance().getPrefManager().getVodPlayerPackage().equalsIgnoreCase(player.getPlayer_package_name())) {
                    MyApplication.getInstance().getPrefManager().setMovie(RequestNames.NONE);
                }
                if (MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage().equalsIgnoreCase(player.getPlayer_package_name())) {
                    MyApplication.getInstance().getPrefManager().setSeries(RequestNames.NONE);
                }
                if (MyApplication.getInstance().getPrefManager().getEpg().equalsIgnoreCase(player.getPlayer_package_name())) {
                    MyApplication.getInstance().getPrefManager().setEpg(RequestNames.NONE);
                }
                if (MyApplication.getInstance().getPrefManager().getPrimeVideo().equalsIgnoreCase(player.getPlayer_package_name())) {
                    MyApplication.getInstance().getPrefManager().setPrimeVideo(RequestNames.NONE);
                }
                if (MyApplication.getInstance().getPrefManager().getCloudTimeShift().equalsIgnoreCase(player.getPlayer_package_name())) {
                    MyApplication.getInstance().getPrefManager().setCloudTimeShift(RequestNames.NONE);
                }
                if (MyApplication.getInstance().getPrefManager().getCatchup().equalsIgnoreCase(player.getPlayer_package_name())) {
                    MyApplication.getInstance().getPrefManager().setCatchup(RequestNames.NONE);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Reloads the list from the database so the removed row disappears.
                showPlayerList();

            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void saveExternalPlayer(final ExternalPlayerModel player) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... ignore) {
                // Inserts the model as built by scanInstalledPlayers, which sets only its name and
                // package.
                AppDatabase.getInstance(activity).insertPlayer(player);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // When the fragment was opened for adding, the activity closes after saving;
                // otherwise the view returns to the refreshed saved list.
                if (editing) {
                    activity.finish();
                } else {
                    showPlayerList();
                }

            }
        }.execute();
    }


    /**
     * players is written in doInBackground and read in onPostExecute, so it only holds data after
     * the load step has run.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadExternalPlayersTask extends BackgroundTask<Void, Void> {
        public List<ExternalPlayerModel> players;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress bar takes focus while the grid is hidden, so focus does not remain on a
            // hidden view.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
            noPlayerLayout.setVisibility(View.GONE);
            playersGrid.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... ignore) {
            players = AppDatabase.getInstance(activity).getExternalPlayers();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            showSavedPlayers(players);

        }
    }

    /**
     * Errors during scanning are logged and swallowed, so onPostExecute still runs and shows
     * whatever was collected.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadInstalledPlayersTask extends BackgroundTask<Void, Void> {
        public List<ExternalPlayerModel> installedPlayers;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            noPlayerLayout.setVisibility(View.GONE);
            noPlayerText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
            playersGrid.setVisibility(View.GONE);
        }

        @Override
        @RequiresApi(api = 26)
        public Void doInBackground(Void... ignore) {
            // If the scan throws partway, installedPlayers keeps the players added before the
            // failure.
            try {
                scanInstalledPlayers();
            } catch (Exception e) {
                UtilMethods.log("field1234_ee", String.valueOf(e));
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            showInstalledPlayers(installedPlayers);
        }

        // Collects every installed app that can open video files
        @RequiresApi(api = 26)
        public final void scanInstalledPlayers() {
            // A fresh list is made on each run, so rescans never carry over entries from earlier
            // runs.
            installedPlayers = new ArrayList<>();

            Intent intent = new Intent(Intent.ACTION_VIEW);

            PackageManager pm = activity.getPackageManager();
            // Matches activities that accept ACTION_VIEW for a file URI with any video MIME type.
            // MATCH_DEFAULT_ONLY keeps only activities that declare the default category.
            intent.setDataAndType(Uri.parse("file://"), "video/*");
            int flags = PackageManager.GET_SIGNATURES |
                    PackageManager.MATCH_DEFAULT_ONLY;
            List<ResolveInfo> list = pm.queryIntentActivities(intent, flags);
            // An app with several matching activities appears once per activity, because each
            // ResolveInfo becomes its own model.
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo ri = list.get(i);
                UtilMethods.log("field1234_", String.valueOf(ri.activityInfo.packageName));
                ExternalPlayerModel model = new ExternalPlayerModel();
                // The label comes from the resolved activity. The package name is the value that
                // removePlayer later compares against the stored preferences.
                model.setPlayer_name(ri.loadLabel(pm).toString());
                model.setPlayer_package_name(ri.activityInfo.packageName);
                installedPlayers.add(model);
            }

        }
    }

    /**
     * Builds a two-item popup (remove, close) below the long-pressed row; players and position are
     * captured and passed unchanged to removePlayer.
     */
    public final void showPlayerPopup(View view, final List<ExternalPlayerModel> players, final int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }


        LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = layoutInflater.inflate(R.layout.layout_popup, null);
        RecyclerView popupRecycler = menuView.findViewById(R.id.recycler_popup);
        popupRecycler.setLayoutManager(new LinearLayoutManager(activity));
        int width = (int) activity.getResources().getDimension(R.dimen.popup_dialog_width);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Passing true makes the popup focusable, so it receives key events.
        popupWindow = new PopupWindow(menuView, width, height, true);
        final ArrayList<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.external_player_remove));
        items.add(activity.getString(R.string.popup_close));

        OptionsAdapter adapter = new OptionsAdapter(activity, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder viewHolder, int itemPosition) {
                // Actions are matched by their display string, so the remove label must differ
                // from the close label. Any item other than remove just closes the popup.
                String action = items.get(itemPosition);

                if (action.equals(activity.getString(R.string.external_player_remove))) {
                    removePlayer(players, position);
                }
                popupWindow.dismiss();

            }
        });
        popupRecycler.setAdapter(adapter);
        if (popupWindow != null && view != null) {
            // Anchors the popup directly below the row's left edge, with no offset.
            popupWindow.showAsDropDown(view, 0, 0);
        }

    }

}
