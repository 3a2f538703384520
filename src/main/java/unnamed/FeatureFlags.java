package unnamed;

import com.zalnotec.androidx.videoplayer.MyApplication;

/** Features that the remote config turns on. */
public class FeatureFlags {

    /** The provider's own login and login with code, beside adding a playlist. */
    public static boolean isNewLoginEnabled() {
        return MyApplication.getRemoteConfig().isNew_login();
    }

    /** The code login's DNS refresh and its VPN and user-list buttons. */
    public static boolean isDnsRefreshEnabled() {
        return MyApplication.getRemoteConfig().isDns_refresh();
    }

    public static boolean isLoginLegalMessageEnabled() {
        return MyApplication.getRemoteConfig().isLogin_legal_msg();
    }

    /** The provider's online account page: offered to a signed-in online user. */
    public static boolean isMyAccountDisabled() {
        return MyApplication.getInstance().getPrefManager().getOnlineUser() == null;
    }

    /** Viewing profiles: the config's multi-profile flag. */
    public static boolean isEnabled() {
        return "true".equalsIgnoreCase(MyApplication.getRemoteConfig().getMulti_profile());
    }
}
