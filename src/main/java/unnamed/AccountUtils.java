package unnamed;

import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity;

/** The account's sign-in state. */
public class AccountUtils {
    /** No account is signed in to home. */
    public static boolean requiresLogin() {
        return DashBoardActivity.connectionInfo == null;
    }
}
