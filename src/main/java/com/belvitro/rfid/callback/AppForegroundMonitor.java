/*
 * Tracks whether the app's UI is visible and tells registered listeners when that changes. The
 * constructor registers the instance for both activity lifecycle and component callbacks on the
 * Application. Any resumed activity switches the state to foreground, and onTrimMemory with
 * TRIM_MEMORY_UI_HIDDEN switches it to background. The flag and the listener set share one lock,
 * and listeners are called only on a real transition, not on every event. dispose unregisters both
 * callbacks and drops all listeners.
 */
package com.belvitro.rfid.callback;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public final class AppForegroundMonitor implements
    Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public interface ForegroundListener {
        void onAppForeground();

        void onAppBackground();
    }

    private final Application application;
    private final Object lock = new Object();

    /**
     * Starts true, so a listener added before any activity resumes is told at once that the app is
     * in the foreground.
     */
    private boolean foreground = true;
    private final Set<ForegroundListener> listeners = new HashSet<>();

    public AppForegroundMonitor(@NonNull Application application) {
        this.application = application;
        this.application.registerComponentCallbacks(this);
        this.application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(@NonNull ForegroundListener listener) {
        synchronized (lock) {
            listeners.add(listener);

            // A new listener immediately receives the current state, called while the lock is
            // held.
            if (this.foreground) {
                listener.onAppForeground();
            }
        }
    }

    public void removeListener(@NonNull ForegroundListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (lock) {
            if (!foreground) {
                foreground = true;

                // Iterating over a copy lets a listener add or remove listeners from inside its
                // callback, and the lock is reentrant for the same thread, so addListener from a
                // callback does not block.
                for (ForegroundListener listener : new HashSet<>(listeners)) {
                    listener.onAppForeground();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        synchronized (lock) {
            // Other trim levels are ignored, and a repeated UI_HIDDEN while already in the
            // background notifies no one.
            if (level == TRIM_MEMORY_UI_HIDDEN && foreground) {
                foreground = false;

                for (ForegroundListener listener : new HashSet<>(listeners)) {
                    listener.onAppBackground();
                }
            }
        }
    }

    /**
     * After this the instance receives no further lifecycle or trim events, so its flag stays as
     * it was last set.
     */
    public void dispose() {
        synchronized (lock) {
            listeners.clear();

            application.unregisterActivityLifecycleCallbacks(this);
            application.unregisterComponentCallbacks(this);
        }
    }

}
