/*
 * Represents one reader device owned by a Driver, identified by a URI of the form
 * device:/driverName/deviceName. That URI is built from the driver's name and the device name.
 * When no name is given, a random UUID string is used. parseDeviceName reads the device name back
 * out of such a URI.
 */
package com.belvitro.rfid.callback;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

public class Device implements Identifiable {

    /**
     * The scheme identifier for RFID Device URI objects.
     *
     * e.g. device:/driver_name/device_name
     */
    public static final String DEVICE_SCHEME = "device";

    @NonNull
    public static Uri makeDeviceUri(@NonNull String driverName, @NonNull String deviceName) {
        return new Uri.Builder()
                .scheme(DEVICE_SCHEME)
                .appendPath(driverName)
                .appendPath(deviceName)
                .build();
    }

    private final Uri id;
    private final String name;
    private final Driver driver;

    public Device(@NonNull Driver driver) {
        this(driver, UUID.randomUUID().toString());
    }

    public Device(@NonNull Driver driver, @NonNull String name) {
        this.name = name;
        // The id is fixed here from the driver's name at construction: driver "d" and name "n"
        // give device:/d/n.
        this.id = makeDeviceUri(driver.getName(), this.name);
        this.driver = driver;
    }

    @Nullable
    public static String parseDeviceName(@NonNull Uri id) {
        // Needs at least two path segments in the device scheme, so device:/d or any driver:/ URI
        // yields null.
        if (DEVICE_SCHEME.equals(id.getScheme()) && id.getPathSegments().size() > 1) {
            return id.getPathSegments().get(1);
        }

        return null;
    }

    @NonNull
    protected final Driver getDriver() {
        return driver;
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

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String toString() {
        return "Device@" + Integer.toHexString(hashCode()) + "{" + id + "}";
    }

}
