/*
 * Edits an existing sub-profile. The fragment takes a ConnectionInfoModel from its arguments,
 * pre-fills the name field and the default toggle from it, and builds the theme pager once the
 * view has been laid out. When Update is pressed, the name is first checked on the UI thread. A
 * background task then loads the sibling profiles and rejects a name that another profile already
 * uses. If the name passes, saveProfile runs a second background task that loads the parent
 * profile, copies the form state into the model and writes it to AppDatabase, then shows a toast
 * and returns the activity to its list page.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EditSubProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditSubProfileFragment extends Fragment implements PurpleViewPager.PagerListener {

    /**
     * Argument keys: param1 holds the parcelable connection, and param2 holds an optional string
     * that onCreate copies into param2Value.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String TAG = EditSubProfileFragment.class.getSimpleName();
    public ConnectionInfoModel connectionInfo;
    public SubProfileActivity activity;

    public Context context;
    public TextView addProfileButton, txtRemember;
    public ImageView userLogo, editIcon;
    public EditText profileNameInput;
    public LinearLayout defaultProfileSelection, defaultToggleLayout;
    /**
     * Raw parcelable from the arguments; bindViews adopts it as connectionInfo only when it is a
     * ConnectionInfoModel.
     */
    public Object argument;
    public String param2Value;
    public PurpleViewPager viewPager;
    /**
     * Starts empty and is replaced in setupViewPager; fillProfileModel reads it at the pager's
     * current item, so the pager setup must have run before a save.
     */
    public ArrayList<ThemeModel> themeModels = new ArrayList<>();
    public DotsIndicator dotsIndicator;
    /**
     * Rebuilt from scratch on each duplicate check and holds the names of the other profiles only.
     */
    public ArrayList<String> existingProfileNames;

    public EditSubProfileFragment() {
        // Required empty public constructor
    }

    /**
     * This overload stores no param2, so param2Value stays null after onCreate.
     */
    public static EditSubProfileFragment newInstance(ConnectionInfoModel param1) {
        EditSubProfileFragment fragment = new EditSubProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static EditSubProfileFragment newInstance(ConnectionInfoModel param1, String param2) {
        EditSubProfileFragment fragment = new EditSubProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SubProfileActivity, because the save and duplicate-check tasks use
        // its connectionInfo and its navigateToPage.
        activity = (SubProfileActivity) getActivity();
        context = getContext();
        if (getArguments() != null) {
            argument = getArguments().getParcelable(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_sub_profile, container, false);
        bindViews(rootView);
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "Edit SubProfile");
        return rootView;
    }

    /**
     * Populate UI elements from arguments.
     */
    private void bindViews(View rootView) {
        // The instanceof test already fails for null, so connectionInfo is set only for a real
        // ConnectionInfoModel.
        if (argument != null && argument instanceof ConnectionInfoModel) {
            new StringBuilder().append("bindviews: mParam1:").append(((ConnectionInfoModel) argument).toString());
            this.connectionInfo = ((ConnectionInfoModel) argument);

        }
        addProfileButton = rootView.findViewById(R.id.btn_add_profile);
        txtRemember = rootView.findViewById(R.id.txt_remember);
        userLogo = rootView.findViewById(R.id.user_logo);
        profileNameInput = rootView.findViewById(R.id.et_user_profile_name);
        defaultProfileSelection = rootView.findViewById(R.id.ll_default_profile_selection);
        defaultToggleLayout = rootView.findViewById(R.id.sf_linear);
        editIcon = rootView.findViewById(R.id.tv_edit);
        viewPager = rootView.findViewById(R.id.purpleViewPager);
        dotsIndicator = rootView.findViewById(R.id.dots_indicator);

        // The layout is the one used for adding a profile, so the button label is switched to the
        // update text.
        addProfileButton.setText(context.getResources().getString(R.string.update_update));
        addProfileButton.setOnClickListener(this::onAddButtonClicked);

        txtRemember.setOnClickListener(this::onRememberClicked);

        defaultToggleLayout.setOnClickListener(this::onDefaultLayoutClicked);

        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        userLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Posting defers the pager setup until after onCreateView returns and the view is
        // attached, so the height and width passed to the adapter are measured values rather than
        // zero.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                setupViewPager();
            }
        });

        // The default-profile row is shown only when the remote config enables the login portal;
        // otherwise it takes no space.
        if(LoginPortalFragment.isLoginPortalEnabled(MyApplication.getRemoteConfig()))
        {
            defaultProfileSelection.setVisibility(View.VISIBLE);
        }
        else
        {
            defaultProfileSelection.setVisibility(View.GONE);
        }
        // Pre-fill happens only when a ConnectionInfoModel came in the arguments, so without one
        // the form starts blank and unselected.
        if(connectionInfo!=null)
        {
            profileNameInput.setText(connectionInfo.getSub_profile_name());
            defaultToggleLayout.setSelected(connectionInfo.isIs_default_sub_login_profile());
        }
    }

    /**
     * Both this text and the toggle layout flip the same selected state, which fillProfileModel
     * later saves as the default flag.
     */
    private void onRememberClicked(View view) {
        defaultToggleLayout.setSelected(!defaultToggleLayout.isSelected());
    }

    private void onDefaultLayoutClicked(View view) {
        defaultToggleLayout.setSelected(!defaultToggleLayout.isSelected());
    }


    private void onAddButtonClicked(View view) {
        submitForm();
    }

    private void setupViewPager() {
        themeModels = buildThemeList();
        viewPager.setAdapter(new ThemePagerAdapter(getChildFragmentManager(), getActivity(), themeModels, viewPager.getHeight(), viewPager.getWidth()));
        new StringBuilder().append("onCreate: dailyDealModels").append(themeModels.size());
        viewPager.setAnimationEnabled(true);
        viewPager.setFadeEnabled(true);
        viewPager.setFadeFactor(0.6f);
        viewPager.setlistner(this);
        // Opens the pager on the profile's saved theme, or on position 0 when the profile has no
        // icon name.
        int positionToSet = findThemeIndex(themeModels);
        viewPager.setCurrentItem(positionToSet);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });

        dotsIndicator.setViewPager(viewPager);
        viewPager.requestFocus();
    }

    /**
     * Pairs THEME_NAMES with THEME_THUMBS by position, so THEME_THUMBS must have at least as many
     * entries as THEME_NAMES.
     */
    private ArrayList<ThemeModel> buildThemeList() {
        ArrayList<ThemeModel> temp = new ArrayList<>();

        int index = 0;
        for (String name : AppConstants.THEME_NAMES) {
            ThemeModel model = new ThemeModel();
            model.setTheme_name(name);
            model.setTheme_thumb(AppConstants.THEME_THUMBS[index]);
            temp.add(model);
            index++;
        }

        return temp;
    }

    /**
     * Only the name check runs synchronously; the duplicate check and the save that follows it
     * complete later on background tasks.
     */
    private void submitForm() {
        if (!validateProfileName()) {
            return;
        }
        checkDuplicateProfile();
    }

    /**
     * Returns the position of the first theme whose name matches the profile's icon name, ignoring
     * case. For example, themes [A, B, C] with icon "b" give 1. An empty or null icon name gives
     * 0, and no match gives temp.size(), which is 3 here.
     */
    public final int findThemeIndex(ArrayList<ThemeModel> temp) {
        int index = 0;
        if(connectionInfo!=null&&connectionInfo.getSub_profile_ic_name() != null && !connectionInfo.getSub_profile_ic_name().equalsIgnoreCase(""))
            for (ThemeModel model : temp) {
                if(model.getTheme_name().equalsIgnoreCase(connectionInfo.getSub_profile_ic_name())) {
                    return index;
                }
                index++;
            }
        return index;
    }

    @Override
    public void onPageChanged() {

    }

    @Override
    public void onPageReset() {

    }


    /**
     * The database reads and writes run in doInBackground; the toast and the navigation to
     * PAGE_LIST run afterwards in onPostExecute. The parent record is looked up by the edited
     * profile's parent_profile_id.
     */
    @SuppressLint("StaticFieldLeak")
    public final void saveProfile() {

        new BackgroundTask<Void, Void>() {
            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                Toast.makeText(activity, "Profile updated successfully.", Toast.LENGTH_SHORT).show();
                activity.navigateToPage(SubProfileActivity.PAGE_LIST, null);

            }

            @Override
            public Void doInBackground(Void... voids) {
                ConnectionInfoModel parentProfile = AppDatabase.getInstance(context).getConnectionById(connectionInfo.getParent_profile_id());
                ConnectionInfoModel model = fillProfileModel(connectionInfo, parentProfile);
                AppDatabase.getInstance(context).updateConnection(model);
                return null;
            }
        }.execute();
    }

    /**
     * Joins both names only when both are non-empty. For example, "Home" and "Kids" give "Home (
     * Kids ) " with the trailing space, while a null or empty argument gives "".
     */
    public static String buildFriendlyName(String parentProfileName, String profile_name) {
        if (parentProfileName != null && !parentProfileName.equalsIgnoreCase("") && profile_name != null && !profile_name.equalsIgnoreCase(""))
            return parentProfileName + " ( " + profile_name + " ) ";
        else
            return "";

    }

    /**
     * Rejects an empty name and any name with a leading or trailing space. For example, " Kids"
     * fails here even though later steps trim the input.
     */
    private boolean validateProfileName() {
        if (profileNameInput.getText().toString().length() <= 0) {
            profileNameInput.setError(context.getString(R.string.login_enter_profile_name));
            profileNameInput.requestFocus();
            return false;
        } else if (profileNameInput.getText().toString().startsWith(" ") || profileNameInput.getText().toString().endsWith(" ")) {
            profileNameInput.setError("Profile name can't be start/end with space");
            profileNameInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Loads every profile under the activity's connection uid in the background. On the UI thread
     * it drops names equal, ignoring case, to the edited profile's current name, so keeping the
     * same name is not flagged. The typed name is then matched case-sensitively. With Kids and
     * Work stored and Kids being edited, "Work" is rejected, while "work" passes.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkDuplicateProfile()
    {
        new BackgroundTask<Void, Void>() {

            public List<ConnectionInfoModel> profiles;
            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

                // A null or empty result means there are no siblings to clash with, so the save
                // proceeds directly.
                if(profiles!=null && !profiles.isEmpty()) {
                    existingProfileNames = new ArrayList<>();
                    for (ConnectionInfoModel model : profiles) {
                        if(!model.getSub_profile_name().equalsIgnoreCase(connectionInfo.getSub_profile_name()))
                        {
                            existingProfileNames.add(model.getSub_profile_name());
                        }
                    }
                    if (existingProfileNames!=null && !existingProfileNames.isEmpty() && existingProfileNames.contains(profileNameInput.getText().toString().trim())) {
                        //Already exist dont change anything
                        profileNameInput.setError(context.getString(R.string.already_profile_exist_error));
                        profileNameInput.requestFocus();
                    } else {
                        //No duplicate, save the changes
                        saveProfile();
                    }
                }
                else {
                    //No other profiles, save the changes

                    saveProfile();
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                // The uid comes from the activity's connectionInfo, not from this fragment's
                // connectionInfo.
                profiles = AppDatabase.getInstance(context).getConnectionsByUid(activity.connectionInfo.getUid());
                return null;
            }
        }.execute();
    }
    /**
     * Runs on saveProfile's background thread. When the toggle is selected, it first clears the
     * default flag on each connection that shares the parent's uid and writes each one back. Only
     * after that does it set this model's flag, so the edited profile is marked default after the
     * others have been cleared.
     */
    public final ConnectionInfoModel fillProfileModel(ConnectionInfoModel connectionInfoModel, ConnectionInfoModel parentmodel) {
        if (defaultToggleLayout.isSelected()) {
            List<ConnectionInfoModel> connectionInfos = AppDatabase.getInstance(context).getConnectionsByUid(parentmodel.getUid());
            if (connectionInfos != null && !connectionInfos.isEmpty()) {
                for (ConnectionInfoModel connectionInfoModelupdate : connectionInfos) {
                    connectionInfoModelupdate.setIs_default_sub_login_profile(false);
                    AppDatabase.getInstance(context).updateConnection(connectionInfoModelupdate);
                }
            }
        }
        // The friendly name is built from the parent's friendly name and the trimmed input, so an
        // empty parent name stores "".
        connectionInfoModel.setFriendly_name(buildFriendlyName(parentmodel.getFriendly_name(), profileNameInput.getText().toString().trim()));
        connectionInfoModel.setSub_profile_name(profileNameInput.getText().toString().trim());
        connectionInfoModel.setIs_default_sub_login_profile(defaultToggleLayout.isSelected());
        // The icon name is the theme shown at the pager's current position, which indexes the list
        // built in setupViewPager.
        connectionInfoModel.setSub_profile_ic_name(String.valueOf(themeModels.get(viewPager.getCurrentItem()).getTheme_name()));
        return connectionInfoModel;
    }

}
