package unnamed;

/** Whether the user is signed in to home in this run of the app. */
public class SessionState {
    public static boolean isLoggedIn;

    /** The last guide download failed (the guide then tells of a loading error rather than no data). */
    public static boolean hasLoadError;
}
