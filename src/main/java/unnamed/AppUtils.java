package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

public class AppUtils {

    /** Shows the app's image named by key (the bundled drawable given). */
    public static void loadImage(Context context, String key, ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    /** Login from a phone by QR code is offered on TVs. */
    public static boolean isQrLoginSupported(Context context) {
        return isTvDevice(context);
    }

    /** True on a TV: the device runs in television UI mode. */
    public static boolean isTvDevice(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
