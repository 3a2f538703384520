package unnamed;

/** Whether the user is signed in to home in this run of the app. */
public class SessionState {
    public static boolean isLoggedIn;
}
