package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.zalnotec.androidx.videoplayer.MyApplication;

import java.util.Locale;

public class LocaleHelper {

    /** The context with its configuration set to the language chosen in settings, else the default locale. */
    public static Context wrapContext(Context context) {
        String language = MyApplication.getInstance().getPrefManager().getLanguage();
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(language.isEmpty() ? Locale.getDefault() : new Locale(language));
        return context.createConfigurationContext(config);
    }
}
