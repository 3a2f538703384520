package unnamed;

import com.zalnotec.androidx.videoplayer.MyApplication;

/** Features that the remote config turns on. */
public class FeatureFlags {

    /** The provider's own login and login with code, beside adding a playlist. */
    public static boolean isNewLoginEnabled() {
        return MyApplication.getRemoteConfig().isNew_login();
    }
}
