/*
 * Robolectric tests for signing in with a code. Each test starts from the sign-in options screen
 * and picks the third option to reach CustomLoginActivity. submitCode, shown and waitForDialog
 * drive the form and read which fragment or dialog follows. Valid codes lead to
 * DnsCodeLoginFragment, where a server entry is chosen and credentials are entered, or filled from
 * a phone through a QR session. A successful login stores a ConnectionInfoModel and moves on to
 * profile selection. The base class's server answers every code, list and QR request.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity;
import com.zalnotec.androidx.videoplayer.activities.ChooseProfileActivity;
import com.zalnotec.androidx.videoplayer.activities.NewTVLoginOptionActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import unnamed.AppUtils;
import unnamed.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest extends StandInTest {

    /** From the start, the sign-in option "Login with code". */
    private CustomLoginActivity openCodeLogin() {
        NewTVLoginOptionActivity signIn = AppRun.startToSignIn(server);
        // Television devices use a different options list, so the id follows AppUtils.isTvDevice;
        // this matters for the test run with the television qualifier.
        RecyclerView options = signIn.findViewById(AppUtils.isTvDevice(signIn) ? R.id.hgvChooseOption : R.id.rvChooseOption);
        // The options load asynchronously, so the holder at position 2 is polled before being
        // clicked.
        AppRun.waitUntil(() -> options.findViewHolderForAdapterPosition(2) != null);
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        return AppRun.open(shadowOf(signIn).getNextStartedActivity());
    }

    private static void submitCode(CustomLoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.edt_universal_code)).setText(code);
        login.findViewById(R.id.btn_submit).performClick();
    }

    private static Fragment shown(CustomLoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static AlertDialog waitForDialog(String text) {
        // Each dialog shown replaces the latest one, so the condition checks both that it is
        // showing and that its message contains the text; a stale dialog from an earlier step does
        // not satisfy it.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void universalAndShortCodesLeadToTheirScreensOrMessages() {
        CustomLoginActivity login = openCodeLogin();
        submitCode(login, "UNIDEMO2024");
        AppRun.waitUntil(() -> shown(login) instanceof DnsCodeLoginFragment);
        // The server entry preselected after a universal code is the first one, "Main".
        assertEquals("Main", ((TextView) login.findViewById(R.id.dns_dropdown)).getText().toString());

        CustomLoginActivity again = openCodeLogin();
        submitCode(again, "demo24");
        AppRun.waitUntil(() -> shown(again) instanceof DnsCodeLoginFragment);

        // An unknown code does not change screens; it only shows a toast, so the toast text is
        // polled.
        submitCode(openCodeLogin(), "NOPE2024");
        AppRun.waitUntil(() -> "Unknown code".equals(ShadowToast.getTextOfLatestToast()));

        CustomLoginActivity inUse = openCodeLogin();
        submitCode(inUse, "INUSE2024");
        waitForDialog("already used").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the in-use warning leads to a second dialog, and only after confirming that
        // one does the activity finish and send the user back to the options screen.
        waitForDialog("1 more device").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(inUse::isFinishing);
        assertEquals(NewTVLoginOptionActivity.class.getName(),
                shadowOf(inUse).getNextStartedActivity().getComponent().getClassName());
    }

    private static DnsCodeLoginFragment dnsLogin(CustomLoginActivity login, String code) {
        submitCode(login, code);
        AppRun.waitUntil(() -> shown(login) instanceof DnsCodeLoginFragment);
        return (DnsCodeLoginFragment) shown(login);
    }

    @Test
    public void dnsCodeLoginStoresTheConnectionThenChoosesAProfile() {
        CustomLoginActivity login = openCodeLogin();
        dnsLogin(login, "UNIDEMO2024");
        login.findViewById(R.id.btnRefreshDns).performClick();
        AppRun.waitUntil(() -> "Server list refreshed".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.dns_dropdown).performClick();
        // The server dropdown opens as a popup window, which Robolectric tracks on the
        // application, and its content view is the list itself.
        RecyclerView popup = (RecyclerView) shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView();
        AppRun.waitUntil(() -> popup.findViewHolderForAdapterPosition(1) != null);
        popup.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Backup", ((TextView) login.findViewById(R.id.dns_dropdown)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        // Choosing a server alone is not enough: logging in with empty fields is refused with a
        // toast and no screen change.
        assertEquals("Fill in all the details", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.et_password)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        AppRun.waitUntil(login::isFinishing);
        Intent profiles = shadowOf(login).getNextStartedActivity();
        assertEquals(ChooseProfileActivity.class.getName(), profiles.getComponent().getClassName());
        // The connection is stored with the chosen entry's friendly name and the server's base
        // address as its domain.
        ConnectionInfoModel stored = AppDatabase.getInstance(login).getAllConnections().get(0);
        assertEquals("LOGIN_WITH_CODE", stored.getLoginType());
        assertEquals(server.getBaseUrl(), stored.getDomain_url());
        assertEquals("Backup", stored.getFriendly_name());

        CustomLoginActivity own = AppRun.open(new Intent(login, CustomLoginActivity.class)
                .putExtra(SessionManager.EXTRA_LOGIN_TYPE, 10));
        dnsLogin(own, "SERVER2024");
        ((EditText) own.findViewById(R.id.et_server_url)).setText("not a server");
        ((EditText) own.findViewById(R.id.et_user_name)).setText("demo");
        ((EditText) own.findViewById(R.id.et_password)).setText("demo123");
        own.findViewById(R.id.btn_login).performClick();
        // Malformed server text is refused before any request, even with valid credentials.
        assertEquals("Enter a valid server URL", ShadowToast.getTextOfLatestToast());
    }

    private static String qrAddress(ImageView qr) {
        // The address is the QR code's encoded data. Null means the drawable is not yet a
        // QrCodeDrawable, which lets waitUntil poll on it.
        return qr.getDrawable() instanceof QrCodeDrawable ? ((QrCodeDrawable) qr.getDrawable()).getData().encode() : null;
    }

    @Test
    @Config(qualifiers = "television")
    public void qrLoginFillsTheFormFromThePhoneAndRenewsExpiredSessions() throws Exception {
        CustomLoginActivity portal = openCodeLogin(); // the phone's page offers the servers of the code shown
        dnsLogin(portal, "ONESTREAM2024");
        ImageView portalQr = portal.findViewById(R.id.img_qr_code);
        AppRun.waitUntil(() -> qrAddress(portalQr) != null);
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(qrAddress(portalQr)).build()).execute()) {
            // The phone page linked by this code offers only the "Portal" server in its select
            // box.
            assertTrue(page.body().string().contains("<select name=\"dns_title\"><option>Portal</option></select>"));
        }

        CustomLoginActivity login = openCodeLogin();
        dnsLogin(login, "UNIDEMO2024");
        ImageView qr = login.findViewById(R.id.img_qr_code);
        AppRun.waitUntil(() -> qrAddress(qr) != null);
        String first = qrAddress(qr);
        assertTrue(first.startsWith(server.getBaseUrl() + "/qr/form/"));

        server.expireQrSessions();
        // Once the server expires the QR sessions, the screen requests a new one, so the test
        // waits for the address to differ from the first.
        AppRun.waitUntil(() -> qrAddress(qr) != null && !qrAddress(qr).equals(first));
        // The session id is the last path segment: for an address ending "/qr/form/abc" the
        // substring after the final '/' is "abc".
        String session = qrAddress(qr).substring(qrAddress(qr).lastIndexOf('/') + 1);
        assertNotEquals(first, qrAddress(qr));

        // Posting the form as the phone would sends credentials and a server title to the session.
        // The TV screen picks them up, fills its fields and completes the login without any input
        // on the device.
        new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/qr/session/" + session + "/credentials")
                .post(new FormBody.Builder().add("username", "demo").add("password", "demo123")
                        .add("dns_title", "Backup").build()).build()).execute().close();
        AppRun.waitUntil(login::isFinishing);
        assertEquals("demo", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
        assertEquals("Backup", ((TextView) login.findViewById(R.id.dns_dropdown)).getText().toString());
        assertEquals(ChooseProfileActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
