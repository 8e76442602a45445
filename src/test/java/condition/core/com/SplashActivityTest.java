/*
 * Checks where the splash screen routes after its timer. With no stored server it goes to QR
 * set-up, with a server it goes to login, and once signed in it goes to the dashboard. Refusing
 * permissions closes it with a toast.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import condition.core.com.activities.LoginActivity;
import condition.core.com.activities.PreviewNavigationActivity;
import condition.core.com.activities.QRScanActivity;
import condition.core.com.utils.MyPreferences;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Each call launches a new splash screen. Nothing may start before the 3000 ms timer runs out,
     * and the class of the screen started afterwards is returned.
     */
    private static String routeAfterTimer() throws Exception {
        Activity splash = Host.launch().get();
        Host.answerPermissions(splash, true);
        assertEquals(null, shadowOf(Host.app()).peekNextStartedActivity());
        Host.idle(3000);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallGoesToQrSetUp() throws Exception {
        assertEquals(QRScanActivity.class.getName(), routeAfterTimer());
    }

    @Test
    public void storedServerGoesToLoginAndSignedInUserToDashboard() throws Exception {
        MyPreferences prefs = new MyPreferences(Host.app());
        // The address only has to be present for the route to change. Nothing here checks that it
        // answers.
        prefs.setGETAPI("http://127.0.0.1:1/");
        assertEquals(LoginActivity.class.getName(), routeAfterTimer());
        // The second launch reads the same preferences with the logged-in flag now added.
        prefs.setLoggedIn(true);
        assertEquals(PreviewNavigationActivity.class.getName(), routeAfterTimer());
    }

    @Test
    public void refusedCameraShowsToastAndCloses() throws Exception {
        Activity splash = Host.launch().get();
        Host.answerPermissions(splash, false);
        // The refusal closes the screen at once, with no idling.
        assertTrue(splash.isFinishing());
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
    }
}
