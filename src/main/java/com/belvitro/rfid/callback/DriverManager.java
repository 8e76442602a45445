/*
 * Owns every driver created from the supported factories and sends commands addressed by a driver
 * or device URI to the matching driver. It wraps the caller's event listener, so driver events
 * first update its own state: which drivers are active, which devices are connected, per-device
 * EPC filters and cached descriptions. The factory list is loaded once per process and shared by
 * all instances. Commands are annotated for the worker thread; only driverDescriptions has its own
 * lock, because getDriverDescription may be called from any thread.
 */
package com.belvitro.rfid.callback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.belvitro.logging.Logger;
import com.belvitro.rfid.EPC;
import com.belvitro.rfid.KeyObserver;
import com.belvitro.rfid.Property;
import com.belvitro.rfid.RfidController;
import com.belvitro.rfid.events.DeviceEventListener;
import com.belvitro.rfid.events.ForwardingDeviceEvents;
import com.belvitro.rfid.events.LoggingDeviceEvents;
import com.belvitro.rfid.error.ConnectionFailedException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DriverManager implements KeyObserver {

    public interface ReadyListener {
        void onReady();
    }

    private final Logger logger = new Logger();

    /**
     * Process-wide cache filled on first use under the DriverLoader class lock; later calls return
     * the same collection even when given a different Context.
     */
    private static Collection<Driver.DriverFactory> driverFactories;

    @NonNull
    private static Collection<Driver.DriverFactory> loadDriverFactories(Context context) {
        synchronized (DriverLoader.class) {
            if (driverFactories == null) {
                driverFactories = DriverLoader.loadDrivers(context);
            }
            return driverFactories;
        }
    }

    /**
     * Reads only the static cache, so it can be used before any DriverManager exists, and returns
     * a new set each time.
     */
    @AnyThread
    @NonNull
    public static Collection<Uri> getSupportedDriverIds(Context context) {
        final Set<Uri> driverIds = new HashSet<>();

        for (Driver.DriverFactory factory : loadDriverFactories(context)) {
            driverIds.add(factory.getId());
        }

        return driverIds;
    }

    private final Context context;
    private final Handler handler;

    private final DeviceEventListener transport;

    /**
     * Holds every created driver by id, while activeDrivers below holds only those that have
     * reported being opened.
     */
    private final Map<Uri, Driver> drivers = new HashMap<>();
    /**
     * Keys can be driver URIs or device URIs; this map is the one read from other threads, hence
     * the synchronized blocks around its writes after construction.
     */
    private final Map<Uri, String> driverDescriptions = new HashMap<>();

    private final Set<ReadyListener> listeners = new HashSet<>();

    private final Map<Uri, Driver> activeDrivers = new HashMap<>();

    private final Map<Uri, Device> devices = new HashMap<>();

    /**
     * Holds the EPC chosen with selectEpc for each device; while an entry exists, reads of any
     * other tag are dropped. Entries are cleared on connect, disconnect, stop scanning, power
     * change and when the owning driver closes.
     */
    private final Map<Uri, EPC> epcFilters = new HashMap<>();

    @MainThread
    public DriverManager(@NonNull Context context, @NonNull DeviceEventListener transport,
        @NonNull Looper looper) {
        this.context = context;
        handler = new Handler(looper);

        // Assigned before the factories run, so a driver that calls getTransport while being
        // created gets the wrapped listener.
        this.transport = wrapTransport(transport);

        for (Driver.DriverFactory factory : loadDriverFactories(context)) {
            logger.info("Creating driver for " + factory.getId().toString());
            final Driver driver = factory.create(DriverManager.this);
            drivers.put(driver.getId(), driver);
            // The first description is taken at creation and refreshed later when the driver opens
            // or reports a device.
            driverDescriptions.put(driver.getId(), driver.getDescription());
        }
    }

    @NonNull
    public Handler getHandler() {
        return handler;
    }

    /**
     * Only active drivers contribute, and collecting into a set keeps one entry when two drivers
     * return the same reader.
     */
    private Set<Reader> getReaders() {
        final Set<Reader> readers = new HashSet<>();
        for (Driver driver : activeDrivers.values()) {
            final Reader reader = driver.getReader();
            if (reader != null) {
                readers.add(reader);
            }
        }
        return readers;
    }

    @WorkerThread
    public void releaseReaders() {
        for (Reader reader : getReaders()) {
            reader.release();
        }
    }

    /**
     * Drops every tracked device owned by the given driver together with its EPC filter, removing
     * through the iterator so the map can change during the loop.
     */
    private void removeDevice(@NonNull Uri driverId) {
        final Iterator<Map.Entry<Uri, Device>> i = devices.entrySet().iterator();
        while (i.hasNext()) {
            final Map.Entry<Uri, Device> entry = i.next();
            if (entry.getValue().getDriver().getId().equals(driverId)) {
                epcFilters.remove(entry.getValue().getId());
                i.remove();
            }
        }
    }

    @Nullable
    @WorkerThread
    private Driver findDriver(@NonNull Uri id) {
        // A device URI is first reduced to its driver URI, so device:/d/n is looked up as
        // driver:/d; a driver URI is looked up directly.
        if (Device.DEVICE_SCHEME.equals(id.getScheme())) {
            id = Driver.toDriverUri(id);
            if (id == null) {
                return null;
            }
        }

        return drivers.get(id);
    }

    @Nullable
    @WorkerThread
    private Device findDevice(@NonNull Uri deviceId) {
        // toDriverUri returns null for anything but a device URI, so a driver URI passed here
        // yields null.
        final Uri driverId = Driver.toDriverUri(deviceId);
        if (driverId == null) {
            return null;
        }

        final Driver driver = findDriver(driverId);
        if (driver == null) {
            return null;
        }

        return driver.getDevice(deviceId);
    }

    @Override
    public void onKeyDown(int keyCode, @Nullable KeyEvent event) {
        // Copying the values lets a driver open or close, and so change activeDrivers, while it
        // handles the key.
        for (Driver driver : new HashSet<>(activeDrivers.values())) {
            driver.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onKeyUp(int keyCode, @Nullable KeyEvent event) {
        for (Driver driver : new HashSet<>(activeDrivers.values())) {
            driver.onKeyUp(keyCode, event);
        }
    }

    @WorkerThread
    public void startAll() {
        // Visits every created driver; startDriver skips those already active.
        for (Uri driverId : drivers.keySet()) {
            startDriver(driverId);
        }
    }

    @WorkerThread
    public void stopAll() {
        // Takes the first key on each pass instead of iterating, because stopDriver removes that
        // key from activeDrivers; the loop ends once the map is empty.
        while (!activeDrivers.keySet().isEmpty()) {
            stopDriver(activeDrivers.keySet().iterator().next());
        }
    }

    @WorkerThread
    public void startDriver(@NonNull Uri driverId) {
        final Driver driver = drivers.get(driverId);

        if (driver == null) {
            logger.error(null, "Unable to find driver for id: %s", driverId);
            return;
        }

        // A driver already marked active is not restarted; it becomes active only through
        // notifyDriverOpened, not in this method.
        if (!activeDrivers.containsKey(driverId)) {
            driver.start();
        }
    }

    @WorkerThread
    public void stopDriver(@NonNull Uri driverId) {
        final Driver driver = drivers.get(driverId);

        // Removed before the lookup, so the id leaves the active set even when no driver matches
        // it.
        activeDrivers.remove(driverId);

        if (driver == null) {
            logger.error(null, "Unable to find driver for id: %s", driverId);
            return;
        }

        driver.stop();
    }

    @WorkerThread
    public void connect(Uri id) {
        final Driver driver = findDriver(id);
        if (driver != null) {
            driver.connect(id);
        } else {
            // Only connect reports an unmatched id to listeners, as a ConnectionFailedException;
            // the other commands do nothing for an unknown id.
            logger.warn("No driver loaded for %s", id);
            getTransport().notifyError(new ConnectionFailedException(id));
        }
    }

    @WorkerThread
    public void disconnect(Uri id) {
        final Driver driver = findDriver(id);
        if (driver != null) {
            driver.disconnect(id);
        }
    }

    @WorkerThread
    public void startScan(Uri deviceId) {
        final Driver driver = findDriver(deviceId);
        if (driver != null) {
            driver.startScan(deviceId);
        }
    }

    @WorkerThread
    public void stopScan(@NonNull Uri deviceId) {
        final Driver driver = findDriver(deviceId);
        if (driver != null) {
            driver.stopScan(deviceId);
        }
    }

    @WorkerThread
    public void startSearch(final RfidController.SearchCompletedListener listener) {
        final Set<Reader> readers = getReaders();

        // With no readers, completion is posted at once and the loop below runs zero times.
        if (readers.isEmpty()) {
            notifySearchCompleted(listener);
        }

        for (final Reader reader : readers) {
            reader.search(handler, new RfidController.SearchCompletedListener() {
                @Override
                public void onSearchCompleted() {
                    // Each reader removes itself from the shared set, and whichever finishes last
                    // triggers the single completion call.
                    readers.remove(reader);

                    if (readers.isEmpty()) {
                        notifySearchCompleted(listener);
                    }
                }
            });
        }
    }

    private void notifySearchCompleted(final RfidController.SearchCompletedListener listener) {
        // Completion is always posted to the main looper, whichever thread reports it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSearchCompleted();
            }
        });
    }

    @WorkerThread
    public void selectEpc(@NonNull Uri deviceId, @NonNull EPC epc) {
        final Driver driver = findDriver(deviceId);
        if (driver != null) {
            // The filter is stored only when a driver exists, before the driver is told to select;
            // the transport wrapper then drops reads of other EPCs.
            epcFilters.put(deviceId, epc);
            driver.selectEpc(deviceId, epc);
        }
    }

    @WorkerThread
    public void writeEpc(@NonNull Uri deviceId, @NonNull EPC epc) {
        final Driver driver = findDriver(deviceId);
        if (driver != null) {
            driver.writeEpc(deviceId, epc);
        }
    }

    @WorkerThread
    public void setAntennaPower(@NonNull Uri deviceId, float power) {
        final Driver driver = findDriver(deviceId);
        if (driver != null) {
            // A power change clears the device's EPC filter, and the value is clamped: -0.5
            // becomes 0.0 and 1.7 becomes 1.0.
            epcFilters.remove(deviceId);

            if (power < 0.0f) {
                power = 0.0f;
            } else if (power > 1.0f) {
                power = 1.0f;
            }
            driver.setAntennaPower(deviceId, power);
        }
    }

    @WorkerThread
    public void getProperty(
        @NonNull Uri deviceId,
        @NonNull Property.Type propertyType,
        @NonNull CallbackFactory.ResultCallback resultCallback) {
        final Driver driver = findDriver(deviceId);

        // When no driver matches, the callback is not called at all.
        if (driver != null) {
            switch (propertyType) {
            case ANTENNA_POWER:
                driver.getAntennaPower(deviceId, resultCallback);
                break;
            case BEEP_ON_READ:
                driver.getBeepOnRead(deviceId, resultCallback);
                break;
            case BUZZ_ON_READ:
                driver.getBuzzOnRead(deviceId, resultCallback);
                break;
            case BATTERY_LEVEL:
                driver.getBatteryLevel(deviceId, resultCallback);
                break;
            // Any other type, such as AUDIO_OUTPUT, is reported as a PropertyStateException.
            default:
                resultCallback.notifyError(new Property.PropertyStateException());
            }
        }
    }

    @WorkerThread
    public <T> void setProperty(
        @NonNull Uri deviceId,
        @NonNull Property.Type propertyType,
        @NonNull T propertyValue,
        @NonNull CallbackFactory.CompletedCallback completedCallback) {
        final Driver driver = findDriver(deviceId);

        if (driver != null) {
            switch (propertyType) {
            case ANTENNA_POWER:
                // The value is cast by property type, Float for antenna power and Boolean for beep
                // and buzz; a value of another type throws ClassCastException here.
                driver.setAntennaPower(deviceId, (Float) propertyValue, completedCallback);
                break;
            case BEEP_ON_READ:
                driver.setBeepOnRead(deviceId, (Boolean) propertyValue, completedCallback);
                break;
            case BUZZ_ON_READ:
                driver.setBuzzOnRead(deviceId, (Boolean) propertyValue, completedCallback);
                break;
            // Every other type, such as BATTERY_LEVEL or AUDIO_OUTPUT, is reported as read-only.
            default:
                completedCallback.notifyError(new Property.ReadOnlyPropertyException());
            }
        }
    }

    @WorkerThread
    public void hasProperty(
        @NonNull Uri deviceId,
        @NonNull Property.Type propertyType,
        @NonNull CallbackFactory.SupportedCallback supportedCallback) {
        final Driver driver = findDriver(deviceId);

        // Unlike get and set, this always answers, reporting false when no driver matches.
        supportedCallback.notifySupported(driver != null && supportsProperty(driver, propertyType));
    }

    private boolean supportsProperty(@NonNull Driver driver, @NonNull Property.Type propertyType) {
        switch (propertyType) {
        case ANTENNA_POWER:
            return driver.supportsAntennaPower();
        case BEEP_ON_READ:
            return driver.supportsBeepOnRead();
        case BUZZ_ON_READ:
            return driver.supportsBuzzOnRead();
        case BATTERY_LEVEL:
            return driver.supportsBatteryLevel();
        case AUDIO_OUTPUT:
            return driver.supportsAudioOutput();
        }

        // Reached for any property type without a case above.
        logger.warn("Missing property case");
        return false;
    }

    @NonNull
    private DeviceEventListener wrapTransport(@NonNull DeviceEventListener transport) {
        // Events enter LoggingDeviceEvents and then this ForwardingDeviceEvents subclass, which
        // was built around the caller's transport. Each override updates this manager's state
        // before calling its super method.
        return new LoggingDeviceEvents(logger, new ForwardingDeviceEvents(transport) {
            @Override
            public void notifyDriverOpened(@NonNull Uri driverId) {
                final Driver driver = findDriver(driverId);
                if (driver != null) {
                    // Only opened drivers become active, which is what startDriver, getReaders and
                    // key forwarding check.
                    activeDrivers.put(driverId, driver);
                    synchronized (driverDescriptions) {
                        driverDescriptions.put(driverId, driver.getDescription());
                    }
                }
                super.notifyDriverOpened(driverId);
            }

            @Override
            public void notifyDriverClosed(@NonNull Uri driverId) {
                activeDrivers.remove(driverId);
                // Closing a driver forgets all of its devices and their EPC filters.
                removeDevice(driverId);
                super.notifyDriverClosed(driverId);
            }

            @Override
            public void notifyDeviceConnected(@NonNull Uri deviceId) {
                final Device device = findDevice(deviceId);
                if (device != null) {
                    synchronized (driverDescriptions) {
                        driverDescriptions.put(deviceId, device.getDescription());
                    }
                    devices.put(deviceId, device);
                }
                // A fresh connection starts without an EPC filter; the device is recorded only if
                // its driver can resolve the id.
                epcFilters.remove(deviceId);
                super.notifyDeviceConnected(deviceId);
            }

            @Override
            public void notifyDeviceStopScanning(@NonNull Uri deviceId) {
                epcFilters.remove(deviceId);
                super.notifyDeviceStopScanning(deviceId);
            }

            @Override
            public void notifyDeviceDisconnected(@NonNull Uri deviceId) {
                devices.remove(deviceId);
                epcFilters.remove(deviceId);
                super.notifyDeviceDisconnected(deviceId);
            }

            @Override
            public void notifyDeviceFound(@NonNull Uri driverId, @NonNull Uri deviceId) {
                // Only descriptions are refreshed here; a found device is not added to devices
                // until it connects.
                final Device device = findDevice(deviceId);
                final Driver driver = findDriver(driverId);
                synchronized (driverDescriptions) {
                    if (device != null) {
                        driverDescriptions.put(deviceId, device.getDescription());
                    }
                    if (driver != null) {
                        driverDescriptions.put(driverId, driver.getDescription());
                    }
                }
                super.notifyDeviceFound(driverId, deviceId);
            }

            @Override
            public void notifyDeviceReadEPC(@NonNull Uri deviceId, @NonNull EPC epc) {
                final EPC filterEpc = epcFilters.get(deviceId);
                // Hex strings are compared ignoring case: a filter of ABCD lets abcd through but
                // drops ABCE. With no filter every EPC passes.
                if (filterEpc != null && !epc.hexString.equalsIgnoreCase(filterEpc.hexString)) {
                    logger.verbose("Filtered epc: %s != %s", filterEpc, epc);
                    return;
                }
                super.notifyDeviceReadEPC(deviceId, epc);
            }
        });
    }

    @NonNull
    public DeviceEventListener getTransport() {
        return transport;
    }

    public void addListener(ReadyListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ReadyListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @MainThread
    public void notifyListeners() {
        for (ReadyListener listener : listeners) {
            listener.onReady();
        }
    }

    @AnyThread
    @NonNull
    public String getDriverDescription(@NonNull Uri driverId) {
        // Locked to match the writes in the constructor and the transport overrides; the key may
        // be a driver or a device URI.
        synchronized (driverDescriptions) {
            return driverDescriptions.get(driverId);
        }
    }
}
