/*
 * Opens one settings page. The static PAGES map turns the int tag from the intent into a fragment
 * factory, and onCreate applies that factory and puts the fragment in the container under a header
 * holding the title and a back button. Back presses first go to the external-player fragment when
 * it is the page shown. The connection and the player-selection flag are kept in public fields.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.databinding.ActivitySettingsFragmentBinding;
import com.zalnotec.androidx.videoplayer.fragments.PurchaseFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingAddExternalPlayerFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsAccountInfo;
import com.zalnotec.androidx.videoplayer.fragments.SettingsDeviceTypeFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsParentalControlFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsPlayerSelectionFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsRefreshDataFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsShareScreenFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsStreamFormatFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsThemesFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsTimeFormatFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsAppListFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsCheckUpdateFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsClearCacheFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsLanguageFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsMyAccountFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsSpeedTestFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsSubProfilesFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsSupportFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsWebPageFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsVpnFragment;
import com.zalnotec.androidx.videoplayer.fragments.SettingsDeviceAuthFragment;
import com.zalnotec.androidx.videoplayer.introScreen.PluginsIntroFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * A settings page, chosen by the int extra "req_tag", for the connection in "connectionInfoModel";
 * "req_name" is its title.
 */
public class SettingsFragmentActivity extends BaseActivity {
    /** The pages by their tag. */
    private static final Map<Integer, IntFunction<Fragment>> PAGES = new HashMap<>();

    static {
        // Most factories receive the tag as text; tags 1 and 29 both open SettingsAccountInfo and
        // differ only by that text.
        PAGES.put(1, tag -> SettingsAccountInfo.newInstance(String.valueOf(tag)));
        PAGES.put(2, tag -> SettingsStreamFormatFragment.newInstance(String.valueOf(tag)));
        PAGES.put(4, tag -> SettingsPlayerSelectionFragment.newInstance(String.valueOf(tag), ""));
        PAGES.put(5, tag -> SettingAddExternalPlayerFragment.newInstance(String.valueOf(tag), ""));
        PAGES.put(16, tag -> SettingsDeviceTypeFragment.newInstance(String.valueOf(tag)));
        PAGES.put(17, tag -> SettingsRefreshDataFragment.newInstance(String.valueOf(tag)));
        PAGES.put(6, tag -> SettingsShareScreenFragment.newInstance(String.valueOf(tag), ""));
        PAGES.put(24, tag -> SettingsThemesFragment.newInstance(String.valueOf(tag)));
        PAGES.put(3, tag -> SettingsParentalControlFragment.newInstance(String.valueOf(tag)));
        PAGES.put(7, tag -> SettingsTimeFormatFragment.newInstance(String.valueOf(tag)));
        PAGES.put(8, tag -> new SettingsClearCacheFragment());
        PAGES.put(9, tag -> new SettingsLanguageFragment());
        // Tags 10 and 18 share SettingsWebPageFragment; the URL is read from the remote config
        // when the page is built, not when the map is filled.
        PAGES.put(10, tag -> SettingsWebPageFragment.newInstance(MyApplication.getRemoteConfig().getWeb_privacy_policy()));
        PAGES.put(11, tag -> new SettingsSupportFragment());
        PAGES.put(13, tag -> new SettingsCheckUpdateFragment());
        PAGES.put(14, tag -> new SettingsSpeedTestFragment());
        PAGES.put(18, tag -> SettingsWebPageFragment.newInstance(MyApplication.getRemoteConfig().getChat_url()));
        PAGES.put(20, tag -> new PurchaseFragment());
        // Tags 22 and 23 open the same app list and differ only by the boolean flag.
        PAGES.put(22, tag -> SettingsAppListFragment.newInstance(false));
        PAGES.put(23, tag -> SettingsAppListFragment.newInstance(true));
        PAGES.put(25, tag -> new SettingsSubProfilesFragment());
        PAGES.put(30, tag -> new SettingsMyAccountFragment());
        PAGES.put(19, tag -> SettingsVpnFragment.newInstance(String.valueOf(tag), ""));
        PAGES.put(28, tag -> SettingsDeviceAuthFragment.newInstance(String.valueOf(tag)));
        PAGES.put(12, tag -> new PluginsIntroFragment());
        // Tags with no entry here, such as 15, 21, 26, 27 and the default 0, have no factory.
        PAGES.put(29, tag -> SettingsAccountInfo.newInstance(String.valueOf(tag)));
    }

    public ActivitySettingsFragmentBinding binding;
    public ConnectionInfoModel connectionInfoModel;
    /** Opened from player selection to add an external player. */
    public boolean addPlayer;
    /**
     * The page built in onCreate; it stays null when the tag has no entry.
     */
    public Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsFragmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        addPlayer = getIntent().getBooleanExtra("isFromPlayerSelection", false);
        // A missing extra gives 0, which has no page, so the container stays empty.
        int tag = getIntent().getIntExtra("req_tag", 0);
        binding.titleText.setText(getIntent().getStringExtra("req_name"));
        binding.backButton.setOnClickListener(v -> onBackPressedCompat());
        // Player selection offers adding an external player from its header.
        binding.addPlayerButton.setVisibility(tag == 4 ? View.VISIBLE : View.GONE);
        IntFunction<Fragment> page = PAGES.get(tag);
        if (page != null) {
            // The tag is passed back into the factory so that factories can forward it to their
            // page.
            currentFragment = page.apply(tag);
            // The commit is asynchronous, so the page is attached after onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, currentFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressedCompat() {
        // handleBack returns true when the page consumed the press; the activity then stays open.
        if (currentFragment instanceof SettingAddExternalPlayerFragment
                && ((SettingAddExternalPlayerFragment) currentFragment).handleBack()) {
            return;
        }
        // Any other page, including none, gets the default back handling.
        super.onBackPressedCompat();
    }
}
