/*
 * Base class for a reader driver: each has a name, an id of the form driver:/name, and a
 * DriverManager that supplies its Context and the event transport it reports through. Subclasses
 * implement start and stop, connection, scanning, EPC select and write, plain antenna power, and
 * device and reader lookup. The optional properties default to unsupported: getters and setters
 * send UnsupportedPropertyException to their callback, and the supports methods return false,
 * except audio output, which returns true. Key events are ignored unless overridden. DriverFactory
 * lets a loader check platform support and create instances bound to a manager.
 */
package com.belvitro.rfid.callback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.KeyObserver;
import com.belvitro.rfid.Property;
import com.belvitro.rfid.events.DeviceEventListener;

public abstract class Driver implements KeyObserver, Identifiable {

    /**
     * The scheme identifier for RFID Reader Driver URI objects.
     *
     * e.g. driver:/driver_name
     */
    public static final String DRIVER_SCHEME = "driver";

    private final Uri id;
    private final String name;

    private final DriverManager manager;

    protected Driver(@NonNull DriverManager manager, @NonNull String name) {
        this.manager = manager;
        this.name = name;
        this.id = makeDriverUri(this.name);
    }

    @NonNull
    public static Uri makeDriverUri(@NonNull String driverName) {
        return new Uri.Builder()
                .scheme(DRIVER_SCHEME)
                .appendPath(driverName)
                .build();
    }

    /**
     * Maps a device URI to its driver's URI, so device:/d/n becomes driver:/d. A URI outside the
     * device scheme, or one with no or an empty first segment, gives null.
     */
    @Nullable
    public static Uri toDriverUri(@NonNull Uri deviceId) {
        if (!"device".equals(deviceId.getScheme())) {
            return null;
        }

        final String driverName = parseDriverName(deviceId);
        if (TextUtils.isEmpty(driverName)) {
            return null;
        }

        return Driver.makeDriverUri(driverName);
    }

    @Nullable
    public static String parseDriverName(@NonNull Uri id) {
        // Both schemes keep the driver name as the first path segment, so driver:/d and
        // device:/d/n both give d.
        if (DRIVER_SCHEME.equals(id.getScheme()) || Device.DEVICE_SCHEME.equals(id.getScheme())) {
            if (id.getPathSegments().size() > 0) {
                return id.getPathSegments().get(0);
            }
        }

        return null;
    }

    @NonNull
    protected final DriverManager getManager() {
        return manager;
    }

    @NonNull
    protected final Context getContext() {
        return getManager().getContext();
    }

    /**
     * Returns the manager's wrapped transport, so events a driver reports go through
     * DriverManager's bookkeeping and EPC filtering before being passed on.
     */
    @NonNull
    public DeviceEventListener getTransport() {
        return getManager().getTransport();
    }

    /**
     * DriverManager treats a driver as active only after it reports notifyDriverOpened through the
     * transport, and drops it from the active set on notifyDriverClosed or stopDriver.
     */
    public abstract void start();
    public abstract void stop();

    public abstract void connect(@NonNull Uri deviceId);
    public abstract void disconnect(@NonNull Uri deviceId);

    public abstract void startScan(@NonNull Uri deviceId);

    public abstract void stopScan(@NonNull Uri deviceId);

    public abstract void selectEpc(@NonNull Uri deviceId, @NonNull EPC epc);
    public abstract void writeEpc(@NonNull Uri deviceId, @NonNull EPC epc);

    public void getAntennaPower(@NonNull Uri deviceId, @NonNull CallbackFactory.ResultCallback callback) {
        callback.notifyError(new Property.UnsupportedPropertyException());
    }

    /**
     * DriverManager.setAntennaPower calls this form with power already clamped to the range 0 to
     * 1.
     */
    public abstract void setAntennaPower(@NonNull Uri deviceId, float power);

    /**
     * Used by DriverManager.setProperty, which passes the value unclamped.
     */
    public void setAntennaPower(@NonNull Uri deviceId, float power,
        @NonNull CallbackFactory.CompletedCallback callback) {
        callback.notifyError(new Property.UnsupportedPropertyException());
    }

    public boolean supportsAntennaPower() {
        return false;
    }

    public boolean supportsAudioOutput() {
        return true;
    }

    public boolean supportsBuzzOnRead() {
        return false;
    }

    public void getBuzzOnRead(@NonNull Uri deviceId, @NonNull CallbackFactory.ResultCallback callback) {
        callback.notifyError(new Property.UnsupportedPropertyException());
    }

    public void setBuzzOnRead(@NonNull Uri deviceId, boolean buzzOnRead,
        @NonNull CallbackFactory.CompletedCallback completedCallback) {
        completedCallback.notifyError(new Property.UnsupportedPropertyException());
    }

    public boolean supportsBeepOnRead() {
        return false;
    }

    public void getBeepOnRead(@NonNull Uri deviceId, @NonNull CallbackFactory.ResultCallback callback) {
        callback.notifyError(new Property.UnsupportedPropertyException());
    }

    public void setBeepOnRead(@NonNull Uri deviceId, boolean beepOnRead,
        @NonNull CallbackFactory.CompletedCallback completedCallback) {
        completedCallback.notifyError(new Property.UnsupportedPropertyException());
    }

    public boolean supportsBatteryLevel() {
        return false;
    }

    public void getBatteryLevel(@NonNull Uri deviceId, @NonNull CallbackFactory.ResultCallback callback) {
        callback.notifyError(new Property.UnsupportedPropertyException());
    }

    @NonNull
    @Override
    public final Uri getId() {
        return id;
    }

    @NonNull
    @Override
    public final String getName() {
        return name;
    }

    /**
     * DriverManager calls this when a device connects or is found, to record the device and its
     * description; null means the driver does not know that id.
     */
    @Nullable
    public abstract Device getDevice(@NonNull Uri deviceId);

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onKeyDown(int keyCode, @Nullable KeyEvent event) {
        // nothing by default
    }

    @Override
    public void onKeyUp(int keyCode, @Nullable KeyEvent event) {
        // nothing by default
    }

    /**
     * DriverManager collects the non-null readers of active drivers to run searches and to release
     * them.
     */
    @Nullable
    public abstract Reader getReader();

    @Override
    public String toString() {
        return "Driver{" + id + "}";
    }

    /**
     * DriverLoader creates implementations reflectively through a no-argument constructor, keeps
     * only those whose isSupported accepts the PackageManager, and each DriverManager calls create
     * once per kept factory.
     */
    public interface DriverFactory {
        @NonNull
        Uri getId();

        boolean isSupported(@NonNull PackageManager packageManager);

        @NonNull
        Driver create(@NonNull DriverManager manager);
    }

}
