package unnamed;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

/** The remote config's multi-profile rules for a signed-in connection. */
public class AccessChecker {

    /** Several users share the app and none is signed in by default: they choose from the list. */
    public static boolean shouldOpenUserList(ConnectionInfoModel connection) {
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        return CustomLoginActivity.isMultiProfileEnabled(config.getMulti_profile())
                && !"true".equalsIgnoreCase(config.getMulti_profile_auto_login());
    }

    /** Viewing profiles are chosen before home when the config turns them on. */
    public static boolean needsProfileSelection(ConnectionInfoModel connection) {
        return CustomLoginActivity.isMultiProfileEnabled(MyApplication.getRemoteConfig().getMulti_profile());
    }

    /** The connection has viewing profiles stored. */
    public static boolean hasProfiles(ConnectionInfoModel connection) {
        return !AppDatabase.getInstance(MyApplication.getInstance()).getProfiles(connection.getUid()).isEmpty();
    }

    /** Home offers switching accounts: the config turns viewing profiles on and the connection has some. */
    public static boolean checkAccess(RemoteConfigModel config, ConnectionInfoModel connection) {
        return CustomLoginActivity.isMultiProfileEnabled(config.getMulti_profile()) && hasProfiles(connection);
    }

    /** The connection is a device activated with the provider (activation code or MAC key). */
    public static boolean isDeviceMode(ConnectionInfoModel connection) {
        return "ACTIVATE_DEVICE".equals(connection.getLoginType()) || "MAC_KEY".equals(connection.getLoginType());
    }

    /** The connection is used through viewing profiles: the config turns them on and it has some. */
    public static boolean isProfileMode(ConnectionInfoModel connection) {
        return connection != null && needsProfileSelection(connection) && hasProfiles(connection);
    }
}
