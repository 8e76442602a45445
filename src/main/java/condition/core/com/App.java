/*
 * Application subclass that keeps one AsciiCommander in a static field: getCommander returns
 * whatever was last passed to setCommander, or null before any call. It also enables AppCompat
 * vector drawables from resources.
 */
package condition.core.com;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

public class App extends Application {

    /**
     * Static, so the value is shared by every App instance and outlives any one of them.
     */
    private static AsciiCommander commander = null;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public final boolean DeviceConnected = false;

    public AsciiCommander getCommander() {
        return commander;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        System.out.println("New Message App extends Application " );

    }

    public void setCommander(AsciiCommander commander) {
        App.commander = commander;
    }
    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        System.out.println("New Message App unregisterActivityLifecycleCallbacks " );

    }
}
