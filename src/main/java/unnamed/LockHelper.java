package unnamed;

import android.content.Context;

import com.zalnotec.androidx.videoplayer.MyApplication;

public class LockHelper {

    /** The app is locked while parental control is on. */
    public static boolean isLocked(Context context) {
        return MyApplication.getInstance().getPrefManager().isParentalEnabled();
    }
}
