package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.DashboardEightFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFiveFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFourFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardSevenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardSixFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardMastermindFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardPurpleFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardSevenTeenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardEightTeenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardElevenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardTenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardThirteenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardTwelveFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardnineFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFifteenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardFourteenFragment;
import com.zalnotec.androidx.videoplayer.fragments.DashboardSixTeenFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Home: the screen of the connection in the extra "connectionInfoModel", shown by one of the
 * Dashboard themes: the saved theme setting's, else the config's theme_default_layout.
 */
public class DashBoardActivity extends BaseActivity {
    /** The themes by their code ("L4" is Dashboard4). */
    private static final Map<String, Supplier<Fragment>> THEMES = new LinkedHashMap<>();
    private static final String DEFAULT_THEME = "L4";

    static {
        THEMES.put("L4", () -> DashboardFourFragment.newInstance("", ""));
        THEMES.put("L5", () -> DashboardFiveFragment.newInstance("", ""));
        THEMES.put("L6", () -> DashboardSixFragment.newInstance(DashBoardActivity.connectionInfo, ""));
        THEMES.put("L7", () -> DashboardSevenFragment.newInstance("", ""));
        THEMES.put("L8", () -> DashboardEightFragment.newInstance("", ""));
        THEMES.put("L17", () -> DashboardSevenTeenFragment.newInstance("", ""));
        THEMES.put("LPurple", () -> DashboardPurpleFragment.newInstance("", ""));
        THEMES.put("LMastermind", () -> DashboardMastermindFragment.newInstance("", ""));
        THEMES.put("L9", () -> DashboardnineFragment.newInstance("", ""));
        THEMES.put("L10", () -> DashboardTenFragment.newInstance("", ""));
        THEMES.put("L11", () -> DashboardElevenFragment.newInstance("", ""));
        THEMES.put("L12", () -> DashboardTwelveFragment.newInstance("", ""));
        THEMES.put("L13", () -> DashboardThirteenFragment.newInstance("", ""));
        THEMES.put("L14", () -> DashboardFourteenFragment.newInstance("", ""));
        THEMES.put("L15", () -> DashboardFifteenFragment.newInstance("", ""));
        THEMES.put("L16", () -> DashboardSixTeenFragment.newInstance("", ""));
        THEMES.put("L18", () -> DashboardEightTeenFragment.newInstance("", ""));
    }

    /** The connection home shows. */
    public static ConnectionInfoModel connectionInfo;
    /** The theme shown. */
    public Fragment currentFragment;
    /** The rewarded-ad unlock offered on gated tiles; null while no rewarded ad is loaded. */
    public View rewardedAd;
    /** A theme may start FetchDataActivity when its stored movies or series are out of date. */
    public boolean needsDataFetch;

    /** The recordings path is on a USB (OTG) drive. */
    public static boolean isPathOtgSelected() {
        return MyApplication.getInstance().getPrefManager().isPathOtgSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        String theme = MyApplication.getInstance().getPrefManager().getDashboardTheme();
        if (theme == null && remoteConfigModel != null) {
            theme = remoteConfigModel.getTheme_default_layout();
        }
        Supplier<Fragment> themeFragment = THEMES.get(theme);
        currentFragment = (themeFragment != null ? themeFragment : THEMES.get(DEFAULT_THEME)).get();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, currentFragment)
                .commit();
    }

    /** A theme that handles D-pad keys itself (true when it used the key). */
    public interface KeyHandler {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof KeyHandler && ((KeyHandler) currentFragment).handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The theme codes home can show, in the order they were added. */
    public static List<String> getThemeCodes() {
        return new ArrayList<>(THEMES.keySet());
    }
}
