package unnamed;

import com.google.android.gms.cast.framework.CastContext;

/** Constants shared by several screens. */
public class AppConstants {
    /** The profile icon themes; THEME_THUMBS holds their thumbnails' drawables, at the same index. */
    public static final String[] THEME_NAMES = {"Classic", "Sport", "Kids", "Movies", "Music", "News"};
    public static final String[] THEME_THUMBS = {"ic_theme_classic", "ic_theme_sport", "ic_theme_kids", "ic_theme_movies", "ic_theme_music", "ic_theme_news"};

    /** The list position last chosen on a list screen; -1 when none is. */
    public static int lastSelectedIndex = -1;
    /** Part of the recording plugin's package name, which its recordings list is found by. */
    public static final String RECORDING_PACKAGE = "tv.player.recorder";
    /** The background image the recording plugin shows. */
    public static final String BACKGROUND_IMAGE = "default";
    /** The cast session's context; null, as no cast device is served. */
    public static CastContext castContext;
}
