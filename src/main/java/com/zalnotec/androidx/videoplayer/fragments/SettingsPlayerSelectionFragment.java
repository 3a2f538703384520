/*
 * Shows a settings screen where the user picks which player handles live TV, movies, series, EPG,
 * prime video, cloud time shift, catch-up and 24/7 content. onCreate stores the host activity and
 * arguments, and onCreateView builds the rows from stored preferences and hides some rows based on
 * remote config and the connection. Tapping a row loads external players from the database on a
 * background task, then showPopup lists the fixed options, those player packages and a close
 * entry. Picking an entry writes it through the app's preference manager and updates the row, and
 * reset writes the default to every preference. The host must be a SettingsFragmentActivity, and
 * its fields are read throughout, so onCreate must run before view creation.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.RequestNames;
import unnamed.OptionsAdapter;
import unnamed.BackgroundTask;

/**
 * One onClick handles every row and button, telling them apart by view id rather than using a
 * listener per view.
 */
public class SettingsPlayerSelectionFragment extends Fragment implements View.OnClickListener {
    /**
     * These bundle keys are shared by newInstance and onCreate, so renaming one without the other
     * leaves both params null.
     */
    public static final String PARAM1_KEY = "param1";
    public static final String PARAM2_KEY = "param2";
    public static final String TAG = "SettingsPlayerSelection";

    public TextView backButton;
    public String mParam1;
    public String mParam2;
    /**
     * Copied from the host in bindPreferenceValues; it is later passed to the add-player screen
     * and used to decide whether the 24/7 row is shown.
     */
    public ConnectionInfoModel connectionInfoModel;
    public TextView liveTvText, movieText, seriesText, epgText,  primeVideoText, resetButton;
    public TextView cloudTimeShiftText;
    public LinearLayout cloudTimeShiftLayout;
    /**
     * Set by casting getActivity() in onCreate; bindViews, bindPreferenceValues and showPopup all
     * dereference it, so it must be set before onCreateView.
     */
    public SettingsFragmentActivity activity;
    /**
     * Holds the most recent popup; showPopup dismisses any earlier one before replacing it, and
     * item clicks dismiss whichever popup the field holds at click time.
     */
    public PopupWindow popupWindow;
    public LinearLayout primeVideoLayout;
    public LinearLayout layout247,catchupLayout;
    public TextView catchupText,text247;

    public SettingsPlayerSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsPlayerSelectionFragment.
     */
    public static SettingsPlayerSelectionFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so the framework can hand them back to onCreate when it
        // recreates the fragment with the empty constructor.
        SettingsPlayerSelectionFragment fragment = new SettingsPlayerSelectionFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1_KEY, param1);
        args.putString(PARAM2_KEY, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // SettingsFragmentActivity.
        activity = (SettingsFragmentActivity) getActivity();
        // Arguments are null when the fragment was made with the constructor directly, in which
        // case mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(PARAM1_KEY);
            mParam2 = getArguments().getString(PARAM2_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_player_selection, container, false);

        // bindViews must run first because bindPreferenceValues writes into the TextViews it looks
        // up; bindPreferenceValues also sets connectionInfoModel, which the add-player click reads
        // later.
        bindViews(view);
        bindPreferenceValues();
        updateCloudTimeShiftVisibility();

        // The catch-up row uses the application's remote config, while the cloud time shift row
        // checks the copy held by the host activity.
        if (UtilMethods.isCatchUpAllowed(MyApplication.getRemoteConfig())){
            catchupLayout.setVisibility(View.VISIBLE);
        } else {
            catchupLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only ever hides the row; when the host has no remote config (null) or cloud time shift is
     * enabled, the visibility from the layout is left as is.
     */
    public final void updateCloudTimeShiftVisibility() {
        RemoteConfigModel remoteConfig = activity.remoteConfigModel;
        if (remoteConfig != null && !remoteConfig.isCloudTimeShift()) {
            cloudTimeShiftLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        liveTvText = (TextView) view.findViewById(R.id.ps_tv_live_tv);
        movieText = (TextView) view.findViewById(R.id.ps_tv_movie);
        seriesText = (TextView) view.findViewById(R.id.ps_tv_series);
        epgText = (TextView) view.findViewById(R.id.ps_tv_epg);
        primeVideoText = (TextView) view.findViewById(R.id.ps_tv_prime_video);
        resetButton = (TextView) view.findViewById(R.id.tv_btn_reset);
        backButton = (TextView) view.findViewById(R.id.tv_btn_back);
        cloudTimeShiftText = (TextView) view.findViewById(R.id.ps_tv_cloudtimeshift);
        catchupText = (TextView) view.findViewById(R.id.ps_tv_catchup);
        text247 = (TextView) view.findViewById(R.id.ps_tv__247);
        cloudTimeShiftLayout = (LinearLayout) view.findViewById(R.id.ll_tv_cloudtimeshift);
        primeVideoLayout = (LinearLayout) view.findViewById(R.id.ll_tv_prime_video);
        layout247 = (LinearLayout) view.findViewById(R.id.ll_tv_247);
        catchupLayout = (LinearLayout) view.findViewById(R.id.ll_tv_catchup);

        liveTvText.setOnClickListener(this);
        movieText.setOnClickListener(this);
        seriesText.setOnClickListener(this);
        epgText.setOnClickListener(this);
        primeVideoText.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cloudTimeShiftText.setOnClickListener(this);
        catchupText.setOnClickListener(this);
        text247.setOnClickListener(this);

        // The add-player button lives in the host activity's binding, not in this fragment's
        // layout; it opens another SettingsFragmentActivity with request tag 5, the player
        // selection request name, a flag and the connection model read at click time.
        activity.binding.addPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(SettingsPlayerSelectionFragment.this), SettingsFragmentActivity.class);
                intent.putExtra("req_tag", 5);
                intent.putExtra("req_name", RequestNames.PLAYER_SELECTION_REQUEST);
                intent.putExtra("isFromPlayerSelection", true);
                intent.putExtra("connectionInfoModel", getConnectionInfoModel(SettingsPlayerSelectionFragment.this));
                startActivity(intent);
            }
        });

    }

    /**
     * Each row shows the localized name of its stored value, so what the user sees depends on
     * UtilMethods.getLocalizedName rather than the raw preference string.
     */
    private void bindPreferenceValues() {
        connectionInfoModel = activity.connectionInfoModel;
        liveTvText.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().getSelectedPlayer()));
        movieText.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().getVodPlayerPackage()));
        seriesText.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().getEpisodePlayerPackage()));
        epgText.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().getEpg()));
        primeVideoText.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().getPrimeVideo()));
        cloudTimeShiftText.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().getCloudTimeShift()));
        catchupText.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().getCatchup()));
        text247.setText(UtilMethods.getLocalizedName(activity, MyApplication.getInstance().getPrefManager().get247()));

        // The 24/7 row is shown only when FetchDataActivity.isLive247Enabled approves the
        // connection held by the host.
        if (FetchDataActivity.isLive247Enabled(connectionInfoModel)) {
            layout247.setVisibility(View.VISIBLE);
        } else {
            layout247.setVisibility(View.GONE);
        }
    }

    /**
     * Writes DEFAULT_VALUE to all eight preferences, then puts the same raw value into the eight
     * rows; unlike bindPreferenceValues, the row text here is not passed through getLocalizedName.
     */
    public final void resetPreferences() {
        MyApplication.getInstance().getPrefManager().setLiveTv(RequestNames.DEFAULT_VALUE);
        MyApplication.getInstance().getPrefManager().setMovie(RequestNames.DEFAULT_VALUE);
        MyApplication.getInstance().getPrefManager().setSeries(RequestNames.DEFAULT_VALUE);
        MyApplication.getInstance().getPrefManager().setEpg(RequestNames.DEFAULT_VALUE);
        MyApplication.getInstance().getPrefManager().setPrimeVideo(RequestNames.DEFAULT_VALUE);
        MyApplication.getInstance().getPrefManager().setCatchup(RequestNames.DEFAULT_VALUE);
        MyApplication.getInstance().getPrefManager().setCloudTimeShift(RequestNames.DEFAULT_VALUE);
        MyApplication.getInstance().getPrefManager().set247(RequestNames.DEFAULT_VALUE);

        liveTvText.setText(RequestNames.DEFAULT_VALUE);
        movieText.setText(RequestNames.DEFAULT_VALUE);
        seriesText.setText(RequestNames.DEFAULT_VALUE);
        epgText.setText(RequestNames.DEFAULT_VALUE);
        primeVideoText.setText(RequestNames.DEFAULT_VALUE);
        catchupText.setText(RequestNames.DEFAULT_VALUE);
        cloudTimeShiftText.setText(RequestNames.DEFAULT_VALUE);
        text247.setText(RequestNames.DEFAULT_VALUE);
    }

    @Override
    public void onClick(View view) {
        // Reset and back act at once, any of the eight selector rows opens the player popup
        // anchored at that row, and any other id is ignored.
        int viewId = view.getId();

        if (viewId == R.id.tv_btn_reset) {
            resetPreferences();
        } else if (viewId == R.id.tv_btn_back) {
            activity.finish();
        } else if (viewId == R.id.ps_tv_live_tv || viewId == R.id.ps_tv_movie || viewId == R.id.ps_tv_series
                || viewId == R.id.ps_tv_epg  || viewId == R.id.ps_tv_prime_video
                || viewId == R.id.ps_tv_cloudtimeshift || viewId == R.id.ps_tv_catchup || viewId == R.id.ps_tv__247) {
            fetchExternalPlayers(view);
        }
    }

    /**
     * The anonymous task holds references to the fragment and the tapped view; the annotation
     * silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    public final void fetchExternalPlayers(final View view) {
        new BackgroundTask<Void, Void>() {
            // Carries the query result from doInBackground to onPostExecute; it stays null if the
            // task never assigns it.
            public List<ExternalPlayerModel> externalPlayers;

            @Override
            public Void doInBackground(Void... voids) {
                // The database read runs in doInBackground so the click handler does not block on
                // the query; the host activity supplies the context.
                AppDatabase db = AppDatabase.getInstance(getHostActivity(SettingsPlayerSelectionFragment.this));
                externalPlayers = db.getExternalPlayers();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The tapped view is passed through so the popup both anchors at that row and
                // later knows which preference to write.
                showPopup(view, externalPlayers);
            }
        }.execute();

    }

    public final void showPopup(final View anchorView, final List<ExternalPlayerModel> mExternalList) {

        // Dismissing first keeps at most one popup on screen when rows are tapped again before a
        // choice is made.
        if (popupWindow != null) {
            popupWindow.dismiss();  // Dismiss if already showing
        }

        // Inflate the popup layout using application context
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout size is not applied; the PopupWindow
        // constructor below sets the width and height instead.
        View popupView = inflater.inflate(R.layout.layout_popup, null);

        // Find and configure RecyclerView
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Initialize popup window
        popupWindow = new PopupWindow(popupView,
                (int) activity.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        // Create list of options
        final ArrayList<String> items = new ArrayList<>();
        // Items are ordered as DEFAULT_VALUE, OPTION_ONE, OPTION_TWO, then each external player's
        // package name in database order, then the close label; with two stored players the list
        // has six entries and close sits at index 5.
        items.add(RequestNames.DEFAULT_VALUE);
        items.add(RequestNames.OPTION_ONE);
        items.add(RequestNames.OPTION_TWO);
        // A null player list leaves only the three fixed options plus close, four items in all.
        if (mExternalList != null) {
            for (int j = 0; j < mExternalList.size(); j++) {
                items.add(mExternalList.get(j).getPlayer_package_name());
            }
        }
        items.add(activity.getString(R.string.popup_close));

        // Set adapter
        recyclerView.setAdapter(new OptionsAdapter(activity, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder holder, int position) {
                // The adapter position indexes the same items list built above, so reordering that
                // list changes which value gets stored.
                String selectedValue = items.get(position);

                // Every anchor passed here is one of the selector TextViews; the check guards the
                // cast used when updating the row text.
                if (anchorView instanceof TextView) {
                    // If selected item is not the close button, update preferences
                    if (!selectedValue.equals(getHostActivity(SettingsPlayerSelectionFragment.this).getString(R.string.popup_close))) {
                        // Rows are matched by object identity against the fields; live TV, movie,
                        // series, EPG and catch-up also set a selected flag, while prime video,
                        // cloud time shift and 24/7 only store the value.
                        if (anchorView == getLiveTvText(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().setLiveTv(selectedValue);
                            MyApplication.getInstance().getPrefManager().setLiveTvSelected(true);
                        } else if (anchorView == getMovieText(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().setMovie(selectedValue);
                            MyApplication.getInstance().getPrefManager().setMovieSelected(true);
                        } else if (anchorView == getSeriesText(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().setSeries(selectedValue);
                            MyApplication.getInstance().getPrefManager().setSeriesSelected(true);
                        } else if (anchorView == getEpgText(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().setEpg(selectedValue);
                            MyApplication.getInstance().getPrefManager().setLiveTvSelected(true);
                        } else if (anchorView == getPrimeVideoText(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().setPrimeVideo(selectedValue);
                        } else if (anchorView == getCloudTimeShiftText(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().setCloudTimeShift(selectedValue);
                        } else if (anchorView == getCatchupText(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().setCatchup(selectedValue);
                            MyApplication.getInstance().getPrefManager().setCatchupSelected(true);
                        } else if (anchorView == get247Text(SettingsPlayerSelectionFragment.this)) {
                            MyApplication.getInstance().getPrefManager().set247(selectedValue);
                        }
                    }
                    // The row shows the localized name of the new value, the same form
                    // bindPreferenceValues uses on load, so the screen looks the same when
                    // reopened.
                    if (!selectedValue.equals(getHostActivity(SettingsPlayerSelectionFragment.this).getString(R.string.popup_close))) {
                        ((TextView) anchorView).setText(UtilMethods.getLocalizedName(getHostActivity(SettingsPlayerSelectionFragment.this), selectedValue));
                    }
                }
                // Runs for every click, including close, so any choice ends the popup.
                getPopupWindow(SettingsPlayerSelectionFragment.this).dismiss();
            }
        }));

        // Dynamically set popup height and position
        if (popupWindow != null && anchorView != null) {
            int[] location = new int[2];
            // location[1] is the anchor's top edge in screen coordinates, used as the room
            // available above it.
            anchorView.getLocationOnScreen(location);
            int anchorY = location[1];
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            // Room below is the screen height minus the anchor's bottom edge; for example, a 1080
            // px screen with an anchor at y 800 and 60 px tall gives 220 below and 800 above.
            int spaceBelow = screenHeight - (anchorY + anchorView.getHeight());
            int spaceAbove = anchorY;

            // Measuring at the popup's exact width and at most the screen height gives the list's
            // natural height before any height is set on the window.
            popupView.measure(
                    View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
            );
            int contentHeight = popupView.getMeasuredHeight();

            // Position the popup above or below the anchor view based on available space
            if (contentHeight > spaceBelow && spaceAbove > spaceBelow) {
                int newHeight = Math.min(contentHeight, spaceAbove);
                popupWindow.setHeight(newHeight);
                popupWindow.showAsDropDown(anchorView, 0, -(anchorView.getHeight() + newHeight));
            } else {
                // Otherwise it drops below the anchor, with the height capped by the room below;
                // content of 150 px with 220 px free keeps 150, while 300 px of content is cut to
                // 220.
                int newHeight = Math.min(contentHeight, spaceBelow);
                popupWindow.setHeight(newHeight);
                popupWindow.showAsDropDown(anchorView, 0, 0);
            }
        }
    }

    /**
     * These static accessors let the anonymous listener and task read the fragment's fields
     * through an explicit instance; each returns the field's value at call time, not at the time
     * the listener was created.
     */
    public static PopupWindow getPopupWindow(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.popupWindow;
    }

    public static TextView getPrimeVideoText(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.primeVideoText;
    }

    public static TextView get247Text(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.text247;
    }

    public static TextView getCloudTimeShiftText(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.cloudTimeShiftText;
    }

    public static TextView getCatchupText(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.catchupText;
    }

    public static TextView getEpgText(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.epgText;
    }

    public static TextView getMovieText(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.movieText;
    }

    /**
     * Returns the activity stored in onCreate; it is null if called before onCreate has run.
     */
    public static SettingsFragmentActivity getHostActivity(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.activity;
    }

    public static ConnectionInfoModel getConnectionInfoModel(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.connectionInfoModel;
    }

    public static TextView getLiveTvText(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.liveTvText;
    }

    public static TextView getSeriesText(SettingsPlayerSelectionFragment settingsPlayerSelectionFragment) {
        return settingsPlayerSelectionFragment.seriesText;
    }

}
