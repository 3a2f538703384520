package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/** The look of a screen that only hosts a dialog: its window draws no background of its own. */
public class ThemeHelper {
    public static void applyTheme(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
