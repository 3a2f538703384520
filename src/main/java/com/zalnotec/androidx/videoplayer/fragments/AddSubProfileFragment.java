/*
 * Builds a new sub-profile from a name typed by the user, an avatar picked in a paging carousel
 * and an optional default flag, then stores it as a new connection record copied from the host
 * activity's current connection. Binding the views wires the click handlers and posts the carousel
 * setup until the pager has a size. Pressing add validates the name, then loads the connections
 * sharing the current connection's uid, rejects a case-insensitive duplicate name, and saves.
 * Saving clears older default flags when needed, inserts the record, shows a toast and switches
 * the activity to its list page. The themes list and the pager position must stay in step, because
 * the saved icon name is read from the list at the pager's current index.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.SubProfileActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.fragments.logins.LoginPortalFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.ThemeModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.PurpleViewPager;
import com.zalnotec.androidx.videoplayer.views.viewpagerdotsindicator.DotsIndicator;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.BackgroundTask;
import unnamed.ThemePagerAdapter;

public class AddSubProfileFragment extends Fragment implements PurpleViewPager.PagerListener {
    public SubProfileActivity subProfileActivity;
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String TAG = "AddSubProfileFragment";
    public Object connectionInfo;
    public String argParam2;
    public Context context;
    /**
     * Replaced by setupThemePager with the same list handed to the adapter, so an index into the
     * pager is also an index into this list.
     */
    public ArrayList<ThemeModel> themes = new ArrayList<>();
    public LinearLayout defaultProfileSelectionLayout;
    /**
     * Its selected state serves as the on/off value of the default-profile option; buildSubProfile
     * reads it when saving.
     */
    public LinearLayout defaultProfileToggle;
    public TextView addProfileButton;
    /**
     * Rebuilt from the database on each duplicate check, so it holds the names from the most
     * recent check only.
     */
    public ArrayList<String> profileNames;
    public DotsIndicator dotsIndicator;
    public EditText profileNameInput;
    public ImageView editIcon;
    public TextView txtRemember;
    public ImageView userLogo;
    public PurpleViewPager themePager;

    public AddSubProfileFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the connection as a Parcelable under ARG_PARAM1; onCreate reads it back from the same
     * key.
     */
    public static AddSubProfileFragment newInstance(ConnectionInfoModel param1) {
        AddSubProfileFragment fragment = new AddSubProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as the single-argument factory, plus a string under ARG_PARAM2 that onCreate reads into
     * argParam2.
     */
    public static AddSubProfileFragment newInstance(ConnectionInfoModel param1, String param2) {
        AddSubProfileFragment fragment = new AddSubProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with a ClassCastException if another activity hosts this fragment; the
        // save path relies on this reference for the parent connection and for navigation.
        subProfileActivity = (SubProfileActivity) getActivity();
        context = getContext();
        if (getArguments() != null) {
            connectionInfo = getArguments().getParcelable(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_sub_profile, container, false);
        bindViews(view);
        return view;
    }

    public final void bindViews(View view) {
        addProfileButton = view.findViewById(R.id.btn_add_profile);
        txtRemember = view.findViewById(R.id.txt_remember);
        userLogo = view.findViewById(R.id.user_logo);
        profileNameInput = view.findViewById(R.id.et_user_profile_name);
        defaultProfileSelectionLayout = view.findViewById(R.id.ll_default_profile_selection);
        defaultProfileToggle = view.findViewById(R.id.sf_linear);
        editIcon = view.findViewById(R.id.tv_edit);
        themePager = view.findViewById(R.id.purpleViewPager);
        dotsIndicator = view.findViewById(R.id.dots_indicator);
        // Method references send each click to the handler methods below.
        addProfileButton.setOnClickListener(this::onAddProfileClick);
        txtRemember.setOnClickListener(this::onRememberTextClick);
        defaultProfileToggle.setOnClickListener(this::onDefaultProfileLayoutClick);
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        userLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Posting defers setup until after layout, because the adapter is given the pager's height
        // and width, which are still 0 before the view is measured.
        themePager.post(new Runnable() {
            @Override
            public void run() {
                setupThemePager();
            }
        });

        // Shows the default-profile option only when the remote config enables the login portal.
        if(LoginPortalFragment.isLoginPortalEnabled(MyApplication.getRemoteConfig())) {
            defaultProfileSelectionLayout.setVisibility(View.VISIBLE);
        }else {
            defaultProfileSelectionLayout.setVisibility(View.GONE);
        }
    }

    public final void onAddProfileClick(View view){
        submitProfile();
    }

    public final void onRememberTextClick(View view){
        // The remember text and the toggle layout both flip the same selected state, so a tap on
        // either one switches the option.
        defaultProfileToggle.setSelected(!defaultProfileToggle.isSelected());
    }

    public final void onDefaultProfileLayoutClick(View view){
        defaultProfileToggle.setSelected(!defaultProfileToggle.isSelected());
    }

    public final void setupThemePager() {
        themes = buildThemeList();
        // The adapter takes the measured pager size and the child fragment manager, so its pages
        // belong to this fragment.
        ThemePagerAdapter adapter = new ThemePagerAdapter(getChildFragmentManager(), context, themes, themePager.getHeight(), themePager.getWidth());
        themePager.setAdapter(adapter);
        themePager.setAnimationEnabled(true);
        themePager.setFadeEnabled(true);
        themePager.setFadeFactor(0.6f);
        themePager.setlistner(this);
        // Opens on the middle theme: with 5 themes, 5/2 = 2 selects the third; with 4 themes, 4/2
        // = 2 also selects the third.
        themePager.setCurrentItem(themes.size()/2);
        final ViewPager.OnPageChangeListener listener =
                new ViewPager.OnPageChangeListener(){
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                };
        themePager.addOnPageChangeListener(listener);
        // The dots indicator is attached only after the adapter has been set, so it can read the
        // page count.
        dotsIndicator.setViewPager(themePager);
        themePager.requestFocus();
    }

    public final void submitProfile() {
        // Validation runs first; the click is tracked and the database is read only for a name
        // that passes.
        if (validateProfileName()){
            AnalyticsTracker.getInstance().trackClick(this, "add profile");
            loadAndCheckProfileNames();
        }
    }

    /**
     * Returns false and puts an error on the field for an empty name or one that starts or ends
     * with a space, so " Kids" is rejected; the trim() calls later then only remove other
     * whitespace, such as tabs or newlines.
     */
    public final boolean validateProfileName(){
        if (profileNameInput.getText().toString().length() <= 0){
            profileNameInput.setError(context.getString(R.string.login_enter_profile_name));
            profileNameInput.requestFocus();
            return false;
        }else if (profileNameInput.getText().toString().startsWith(" ") || profileNameInput.getText().toString().endsWith(" ")){
            profileNameInput.setError("Profile name can't be start/end with space");
            profileNameInput.requestFocus();
            return false;
        }
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadAndCheckProfileNames(){
        // doInBackground fills profileList and onPostExecute reads it, so the comparison runs only
        // after the load has finished.
        new BackgroundTask<Void, Void>() {
            public List<ConnectionInfoModel> profileList;

            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // A null or empty result means there is nothing to compare, so the profile is
                // saved at once.
                if (profileList != null && !profileList.isEmpty()) {
                    profileNames = new ArrayList<>();
                    for (ConnectionInfoModel connectionInfoModel : profileList) {
                        profileNames.add(connectionInfoModel.getSub_profile_name());
                    }

                    if (profileNames != null && !profileNames.isEmpty()) {
                        // Reject a name already used by another sub-profile (case-insensitive)
                        for (String profileName : profileNames) {
                            // The input is trimmed before the comparison, so an existing "kids"
                            // blocks "Kids"; the first match sets the error and returns without
                            // saving.
                            if (profileName.equalsIgnoreCase(profileNameInput.getText().toString().trim())) {
                                profileNameInput.setError(context.getString(R.string.already_profile_exist_error));
                                profileNameInput.requestFocus();
                                return;
                            }
                        }
                        saveNewProfile();
                    }else {
                        saveNewProfile();
                    }



                }else {
                    saveNewProfile();
                }

            }

            @Override
            public Void doInBackground(Void... voids) {
                // Looks up connections by the uid of the activity's current connection, which is
                // also the parent id given to new sub-profiles, so the check covers the names
                // stored under that uid.
                profileList = AppDatabase.getInstance(context).getConnectionsByUid(subProfileActivity.connectionInfo.getUid());
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void saveNewProfile(){
        // The record is built and inserted in doInBackground; the toast and the move to the list
        // page come in onPostExecute, after the insert.
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                Toast.makeText(subProfileActivity, "User profile added successfully.", Toast.LENGTH_SHORT).show();
                // Passes null as the page's extra argument.
                subProfileActivity.navigateToPage(SubProfileActivity.PAGE_LIST, null);
            }

            @Override
            public Void doInBackground(Void... voids) {
                ConnectionInfoModel appConnectionsBackup = subProfileActivity.connectionInfo;
                // buildSubProfile runs inside doInBackground, so its database updates and reads of
                // the name field, toggle and pager happen in the same background step as the
                // insert.
                ConnectionInfoModel newProfile = buildSubProfile(appConnectionsBackup);
                AppDatabase.getInstance(context).insertConnection(newProfile);
                return null;
            }
        }.execute();
    }

    public final ConnectionInfoModel buildSubProfile(ConnectionInfoModel appConnectionsBackup) {
        // When the new profile is to be the default, every connection returned for the parent uid
        // has its default flag cleared and is written back first, so within that list only the new
        // record keeps the flag.
        if (defaultProfileToggle.isSelected()){
            List<ConnectionInfoModel> profileList = AppDatabase.getInstance(context).getConnectionsByUid(appConnectionsBackup.getUid());
            if (profileList != null && !profileList.isEmpty()){
                for (ConnectionInfoModel connectionInfoModel: profileList) {
                    connectionInfoModel.setIs_default_sub_login_profile(false);
                    AppDatabase.getInstance(context).updateConnection(connectionInfoModel);
                }
            }
        }
       ConnectionInfoModel connectionsBackup = new ConnectionInfoModel();
        // Combines the parent's friendly name with the trimmed sub-profile name, for example
        // "Home" and "Kids" give "Home ( Kids ) ".
        connectionsBackup.setFriendly_name(formatFriendlyName(appConnectionsBackup.getFriendly_name(), profileNameInput.getText().toString().trim()));
        // The server, credential, EPG, code-mode, category, time-zone and DNS fields below are
        // copied one by one from the parent, so the sub-profile connects exactly as the parent
        // does.
        connectionsBackup.setDomain_url(appConnectionsBackup.getDomain_url());
        connectionsBackup.setUsername(appConnectionsBackup.getUsername());
        connectionsBackup.setPassword(appConnectionsBackup.getPassword());
        connectionsBackup.setType(appConnectionsBackup.getType());
        connectionsBackup.setEpg_mode(appConnectionsBackup.getEpg_mode());
        connectionsBackup.setEpg_offset(appConnectionsBackup.getEpg_offset());
        connectionsBackup.setGroup_channel_numbering(appConnectionsBackup.getGroup_channel_numbering());
        connectionsBackup.setExpire_date(appConnectionsBackup.getExpire_date());
        // These three flags mark the record as a sub-profile and link it to its parent through the
        // parent's uid.
        connectionsBackup.setIs_main_profile(false);
        connectionsBackup.setIs_sub_profile(true);
        connectionsBackup.setParent_profile_id(appConnectionsBackup.getUid());
        connectionsBackup.setSub_profile_name(profileNameInput.getText().toString().trim());
        connectionsBackup.setIs_default_sub_login_profile(defaultProfileToggle.isSelected());
        // Takes the theme name at the pager's current index; themes is filled only by the posted
        // setupThemePager, so this needs that setup to have run first, or get() fails on an empty
        // list.
        connectionsBackup.setSub_profile_ic_name(String.valueOf(themes.get(themePager.getCurrentItem()).getTheme_name()));
        connectionsBackup.setEpg_url(appConnectionsBackup.getEpg_url());
        connectionsBackup.setVod_url(appConnectionsBackup.getVod_url());
        connectionsBackup.setUser_agent(appConnectionsBackup.getUser_agent());
        connectionsBackup.setResolvebeforedomain(appConnectionsBackup.getResolvebeforedomain());
        connectionsBackup.setCodelogindata(appConnectionsBackup.getCodelogindata());
        connectionsBackup.setCodemodetoken(appConnectionsBackup.getCodemodetoken());
        connectionsBackup.setIscodemode(appConnectionsBackup.getIscodemode());

        connectionsBackup.setDeviceActiveCode(appConnectionsBackup.getDeviceActiveCode());
        connectionsBackup.setMacKey(appConnectionsBackup.isMacKey());

        connectionsBackup.setDefaultLiveCategoryL19(appConnectionsBackup.getDefaultLiveCategoryL19());
        connectionsBackup.setDefaultVodCategoryL19(appConnectionsBackup.getDefaultVodCategoryL19());
        connectionsBackup.setDefaultSeriesCategoryL19(appConnectionsBackup.getDefaultSeriesCategoryL19());

        connectionsBackup.setXstreamTimeZone(appConnectionsBackup.getXstreamTimeZone());
        connectionsBackup.setOneStream(appConnectionsBackup.isOneStream());
        connectionsBackup.setOneStreamToken(appConnectionsBackup.getOneStreamToken());
        connectionsBackup.setXstreamDNSID(appConnectionsBackup.getXstreamDNSID());
        connectionsBackup.setSubDomainUrl(appConnectionsBackup.getSubDomainUrl());
        connectionsBackup.setXstreamDNSTitle(appConnectionsBackup.getXstreamDNSTitle());

        connectionsBackup.setLive_dns(appConnectionsBackup.getLive_dns());
        connectionsBackup.setMovie_dns(appConnectionsBackup.getMovie_dns());
        connectionsBackup.setSeries_dns(appConnectionsBackup.getSeries_dns());
        connectionsBackup.setCatchup_dns(appConnectionsBackup.getCatchup_dns());
        connectionsBackup.setEpg_dns(appConnectionsBackup.getEpg_dns());
        connectionsBackup.setSport_guide_dns(appConnectionsBackup.getSport_guide_dns());

        return connectionsBackup;
    }

    /**
     * Pairs each entry of THEME_NAMES with the thumbnail at the same index in THEME_THUMBS,
     * keeping the order; THEME_THUMBS must have at least as many entries as THEME_NAMES, or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    public final ArrayList<ThemeModel> buildThemeList() {
        ArrayList<ThemeModel> themes = new ArrayList<>();
        int counter = 0;
        for (String themeName :
                AppConstants.THEME_NAMES) {
            ThemeModel themeModel = new ThemeModel();
            themeModel.setTheme_name(themeName);
            themeModel.setTheme_thumb(AppConstants.THEME_THUMBS[counter]);
            themes.add(themeModel);
            counter++;
        }
        return themes;
    }

    @Override
    public void onPageChanged() {
    }

    @Override
    public void onPageReset() {

    }

    /**
     * Returns the empty string unless both names are non-null and non-empty; equalsIgnoreCase("")
     * only tests for emptiness, so names of spaces alone still pass, and "Home" with "Kids" gives
     * "Home ( Kids ) ", trailing space included.
     */
    public static String formatFriendlyName(String main_profile_name, String sub_profile_name){
        if (main_profile_name != null && !main_profile_name.equalsIgnoreCase("") &&
                sub_profile_name != null && !sub_profile_name.equalsIgnoreCase("")){
          return main_profile_name+ " ( "+sub_profile_name+ " ) ";
        }else {
            return "";
        }
    }
}
