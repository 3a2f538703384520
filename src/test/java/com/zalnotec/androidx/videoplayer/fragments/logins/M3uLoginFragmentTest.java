/*
 * Robolectric tests for the plain "Login" option, which builds an M3U and EPG address from a
 * username and password. openLogin reaches CustomLoginActivity through the second sign-in option,
 * and login fills the form, expects FetchDataActivity next and returns the connection it was
 * handed. The tests check the validation error, the stored connection and the remembered username,
 * then that a stored connection logs in on its own unless the server refuses it.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity;
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class M3uLoginFragmentTest extends StandInTest {

    /** From the start, the sign-in option "Login". */
    private CustomLoginActivity openLogin() {
        NewTVLoginOptionActivity signIn = AppRun.startToSignIn(server);
        // The non-television list id is used directly, so these tests assume the default phone
        // configuration.
        RecyclerView options = signIn.findViewById(R.id.rvChooseOption);
        AppRun.waitUntil(() -> options.findViewHolderForAdapterPosition(1) != null);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        return AppRun.open(shadowOf(signIn).getNextStartedActivity());
    }

    private static ConnectionInfoModel login(CustomLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // AppRun.nextScreen yields the intent of the screen started after login; login fails
        // unless it is FetchDataActivity.
        Intent next = AppRun.nextScreen(login);
        assertEquals(FetchDataActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("connectionInfoModel");
    }

    @Test
    public void loginStoresTheConnectionAndRemembersWhenAsked() {
        CustomLoginActivity login = openLogin();
        login.findViewById(R.id.btn_login).performClick();
        // An empty form stops at the username field's error before any request is made.
        assertEquals("Enter your username", String.valueOf(((EditText) login.findViewById(R.id.et_user_name)).getError()));

        // Clicking sf_linear before logging in is what makes the username be remembered, as the
        // saved username checked below shows.
        login.findViewById(R.id.sf_linear).performClick();
        ConnectionInfoModel connection = login(login, "demo", "demo123");
        // Both addresses embed the username and password: "demo" and "demo123" give
        // "maxx-demo-demo123.m3u" and the matching ".xml" guide.
        assertEquals(server.getBaseUrl() + "/live/maxx-demo-demo123.m3u", connection.getDomain_url());
        assertEquals(server.getBaseUrl() + "/live/xml/maxx-demo-demo123.xml", connection.getEpg_url());
        assertEquals(1, AppDatabase.getInstance(login).getAllConnections().size());
        assertEquals("demo", MyApplication.getInstance().getPrefManager().getSavedUsername());
    }

    @Test
    public void storedConnectionLogsInAgainUnlessTheServerRefuses() {
        ConnectionInfoModel stored = login(openLogin(), "demo", "demo123");
        // Without the sf_linear click, no username is remembered.
        assertEquals("", MyApplication.getInstance().getPrefManager().getSavedUsername());

        CustomLoginActivity again = AppRun.open(new Intent(MyApplication.getInstance(), CustomLoginActivity.class));
        // A stored connection lets a fresh CustomLoginActivity skip the form and go straight to
        // FetchDataActivity.
        assertEquals(FetchDataActivity.class.getName(), AppRun.nextScreen(again).getComponent().getClassName());

        stored.setDomain_url(server.getBaseUrl() + "/live/maxx-demo-wrong.m3u");
        // Pointing the stored connection at a wrong address makes the server refuse the next
        // automatic login.
        AppDatabase.getInstance(again).updateConnection(stored);
        CustomLoginActivity refused = AppRun.open(new Intent(MyApplication.getInstance(), CustomLoginActivity.class));
        AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(refused).getNextStartedActivity());
        // When refused, no screen is started and the login form is shown again, with the server's
        // refusal in a toast.
        assertEquals(View.VISIBLE, refused.findViewById(R.id.ll_main_data).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Wrong username or password"));
    }
}
