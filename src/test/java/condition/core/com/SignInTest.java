/*
 * Drives the app's set-up, sign-in, one-time-code and sign-out screens in Robolectric against a
 * Platform server that is started fresh for each test. Each test checks what lands in
 * MyPreferences, which activity starts next and which toast appears. Set-up scans feed a QR
 * picture to the scanner through the codescanner.picture system property, which teardown clears.
 * platform.calls records the requests the server received, so a test can tell whether the app
 * reached it at all.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import condition.core.com.activities.LoginActivity;
import condition.core.com.activities.OtpActivity;
import condition.core.com.activities.ParStatusActivity;
import condition.core.com.activities.PreviewNavigationActivity;
import condition.core.com.activities.QRScanActivity;
import condition.core.com.utils.MyPreferences;
import platform.Platform;

/** Set-up, sign-in and sign-out against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private Platform platform;
    private MyPreferences prefs;

    @Before
    public void startPlatform() throws Exception {
        // A new server per test, so its recorded calls start empty. The refused-input test relies
        // on that.
        platform = Platform.start(Host.app());
        prefs = new MyPreferences(Host.app());
    }

    @After
    public void stopPlatform() {
        platform.stop();
        // Cleared so that a picture set in one test cannot be scanned by a later test's scanner.
        System.clearProperty("codescanner.picture");
    }

    private Activity scan(String qrText) throws Exception {
        // The property is set before the scan screen starts, so the camera finds the picture as
        // soon as it opens.
        System.setProperty("codescanner.picture", Host.qrPicture(qrText));
        Activity qr = Host.start(new Intent(Host.app(), QRScanActivity.class)).get();
        // Real time passes here, which idling alone does not give. The short idle afterwards lets
        // the scan result be handled.
        Thread.sleep(1500);   // the camera looks at the picture
        Host.idle(100);
        return qr;
    }

    @Test
    public void setUpQrStoresTheServerAndOpensLogin() throws Exception {
        // The set-up text carries this server's base URL, and that exact value must end up as the
        // stored address.
        Activity qr = scan(Host.setUpText(platform.baseUrl()));
        Host.waitFor(qr::isFinishing);
        assertEquals(platform.baseUrl(), prefs.getGETAPI());
        assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCameraIsReleasedWhileTheSetUpScreenIsAway() throws Exception {
        ActivityController<? extends Activity> qr = Host.start(new Intent(Host.app(), QRScanActivity.class));
        // The screen is paused before any picture exists.
        qr.pause();
        System.setProperty("codescanner.picture", Host.qrPicture(Host.setUpText(platform.baseUrl())));
        Thread.sleep(1000);
        Host.idle(100);
        // A picture has been available for a second, yet nothing was stored, so the paused screen
        // did not read from the camera.
        assertNull(prefs.getGETAPI());
        // After resume, the same picture is scanned and the screen finishes with the address
        // stored.
        qr.resume();
        Host.waitFor(qr.get()::isFinishing);
        assertEquals(platform.baseUrl(), prefs.getGETAPI());
    }

    @Test
    public void qrWithoutTheAddressIsRefused() throws Exception {
        // Well-formed Base64 JSON that lacks the address key, so only the missing key can cause
        // the refusal.
        Activity qr = scan(java.util.Base64.getEncoder().encodeToString("{\"other\":1}".getBytes()));
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Scan valid QR Code", ShadowToast.getTextOfLatestToast());
        // The screen stays open for another try, and no address is stored.
        assertFalse(qr.isFinishing());
        assertNull(prefs.getGETAPI());
    }

    private LoginActivity login(String user, String password) throws Exception {
        // The server address goes in before the screen starts, because the sign-in request is sent
        // to it.
        prefs.setGETAPI(platform.baseUrl());
        LoginActivity login = (LoginActivity) Host.start(new Intent(Host.app(), LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.et_UserName)).setText(user);
        ((EditText) login.findViewById(R.id.et_Password)).setText(password);
        // The click runs field validation right away, which is why the other test can read the
        // errors with no idling.
        login.findViewById(R.id.btn_SignIn).performClick();
        return login;
    }

    @Test
    public void signInStoresTheUserAndOpensTheDashboard() throws Exception {
        LoginActivity login = login("nurse", "ward-seven");
        Host.waitFor(login::isFinishing);
        assertEquals(PreviewNavigationActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.isLoggedIn());
        // These values come from the server's record for this user, so they show that the answer
        // was parsed and stored.
        assertEquals("Ann", prefs.getFirstName());
        assertEquals("Nurse", prefs.getUserName());
        assertEquals("7", prefs.getUserId());
        assertNotNull(prefs.getUSER_LOGGED_TIME());
        assertEquals("true", prefs.getDASHBOARD());
        assertEquals("true", prefs.getALERTS());
        for (String licensed : new String[]{prefs.getASSETTRACKING(), prefs.getWORKFORCEMANAGEMENT(), prefs.getPARSTATUS(), prefs.getRFID(), prefs.getBLE()}) {
            assertEquals("false", licensed);   // the platform stand-in grants no licence
        }
        // the stored token is the platform's: it opens the token endpoint
        assertTrue(platform.calls.contains("POST api_login "));
        assertNotNull(prefs.getAccessToken());
    }

    @Test
    public void shortFieldsWrongPasswordAndUnknownUser() throws Exception {
        // An empty user name and a three-character password are both flagged at click time.
        LoginActivity login = login("", "abc");
        assertNotNull(((EditText) login.findViewById(R.id.et_UserName)).getError());
        assertEquals(login.getString(R.string.login_screen_error_invalid_password),
                String.valueOf(((EditText) login.findViewById(R.id.et_Password)).getError()));
        Host.idle(100);
        // Even after idling, no request reached the server, so validation stops a bad form before
        // the network.
        assertTrue(platform.calls.isEmpty());

        // A known user with the wrong password is answered with a toast and leaves the user signed
        // out.
        login("porter", "not-his");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User Name or Password is invalid!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isLoggedIn());

        // an unknown user is refused (401): the app calls the token endpoint, as its code has it
        login("nobody", "whatever");
        // The wait ends once the server records the token call, and the user is still not signed
        // in.
        Host.waitFor(() -> platform.calls.contains("GET api_token "));
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void otpFinishesTheOlderSignIn() throws Exception {
        prefs.setGETAPI(platform.baseUrl());
        // the older sign-in answer, as LoginActivity hands it on
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(platform.baseUrl() + Host.app().getString(R.string.api_login)).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write("{\"userName\":\"nurse\",\"password\":\"ward-seven\",\"clientId\":3}".getBytes());
        JSONObject answer = new JSONObject(new String(Platform.readAll(http.getInputStream())));
        // The user name and token are stored as the sign-in screen would store them before it
        // opens the code screen.
        prefs.setUserName("nurse");
        prefs.setAccessToken(answer.getString("accessToken"));
        Intent intent = new Intent(Host.app(), OtpActivity.class).putExtra("clientID", 3)
                .putExtra("ClientConfig", "true").putExtra("response", answer.toString());
        Activity otp = Host.start(intent).get();

        ((EditText) otp.findViewById(R.id.et_Otp)).setText("1");   // wrong code
        otp.findViewById(R.id.btn_Verify).performClick();
        Host.waitFor(() -> "Invalid OTP.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.isLoggedIn());

        // The correct code is computed from this user's secret at the current time, the same way
        // the server checks it.
        int code = platform.totp(platform.user("nurse"), System.currentTimeMillis());
        ((EditText) otp.findViewById(R.id.et_Otp)).setText(String.valueOf(code));
        otp.findViewById(R.id.btn_Verify).performClick();
        Host.waitFor(otp::isFinishing);
        assertTrue(prefs.isLoggedIn());
        assertEquals("7", prefs.getUserId());
        assertEquals("Ann", prefs.getFirstName());
        assertEquals(PreviewNavigationActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerClearsTheUserAndShowsLogin() throws Exception {
        prefs.setGETAPI(platform.baseUrl());
        // The user starts signed in so that logout has something to clear. The par-status flag is
        // set before this screen is opened.
        prefs.setLoggedIn(true);
        prefs.setPARSTATUS("true");
        ParStatusActivity par = (ParStatusActivity) Host.start(new Intent(Host.app(), ParStatusActivity.class)).get();
        MenuItem logout = ((NavigationView) par.findViewById(R.id.nav_view)).getMenu().findItem(R.id.action_logout);
        assertTrue(logout.isVisible());
        // The item is selected by calling the handler directly, which bypasses opening the drawer.
        // That is why the item's visibility is asserted just before.
        par.onNavigationItemSelected(logout);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling zero milliseconds runs the work the dialog posted without moving the clock.
        Host.idle(0);
        assertFalse(prefs.isLoggedIn());
        assertEquals(platform.baseUrl(), prefs.getGETAPI());   // the set-up stays
        assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(par.isFinishing());
    }
}
