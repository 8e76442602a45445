package condition.core.com;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import platform.Platform;

/**
 * The start: runs the app as Android starts it, from the manifest's launcher, under Robolectric,
 * against the platform stand-in on 127.0.0.1. Not part of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Platform platform = Platform.start(Host.app());
        System.out.println("platform stand-in: " + platform.baseUrl());
        // the set-up sheet that the camera sees
        System.setProperty("codescanner.picture", Host.qrPicture(Host.setUpText(platform.baseUrl())));
        try {
            ActivityController<? extends Activity> splash = Host.launch();
            show(splash.get(), "1-splash");
            Host.answerPermissions(splash.get(), true);   // the user allows the camera
            Host.idle(3000);                              // the splash timer
            ActivityController<? extends Activity> qr = Host.next();
            show(qr.get(), "2-" + qr.get().getClass().getSimpleName());
            Host.waitFor(() -> qr.get().isFinishing());   // the camera decodes the set-up QR
            ActivityController<? extends Activity> login = Host.next();
            show(login.get(), "3-" + login.get().getClass().getSimpleName());
        } finally {
            platform.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("screen: " + activity.getClass().getSimpleName() + "  ->  " + Host.screenshot(activity, name));
    }
}
