package unnamed;

import com.zalnotec.androidx.videoplayer.MyApplication;

/** Parental lock: an item under parental control is locked while a parental PIN is set. */
public class ParentalControlHelper {
    public static boolean isLocked(boolean parentalControl, String category) {
        return parentalControl && MyApplication.getInstance().getPrefManager().isParentalEnabled();
    }
}
