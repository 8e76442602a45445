package condition.core.com.activities;

import android.net.Uri;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.Property;
import com.belvitro.rfid.RfidClient;
import com.belvitro.rfid.RfidController;

import java.util.Collection;

/**
 *  Provides mean to establish connection between device drivers and the application. Once the
 * devices are recognized, application can send commands through the
 *  {@link #setState(Uri, Property.Type, Object, Property.Completed, Property.Error)} and receive selected device response through the
 * {@link #getState(Uri, Property.Type, Property.Result, Property.Error)}.
 *
 */
interface RFIDControllerNew extends RfidController {

    /**
     * Callback notified when searching completes
     */
    interface SearchCompletedListener {

        /**
         * Called when searching completes
         */
        void onSearchCompleted();

    }


    /**
     * Adds an client to receive callbacks
     */
    void addClient(@NonNull RfidClient client);

    /**
     * Close the driver corresponding to the URI
     */
    void close(@NonNull Uri driverUri);

    /**
     * Close all open drivers
     */
    void closeAll();

    /**
     * Connect to device with the given {@code deviceUri}. The URI can be obtained from the
     * {@link #getConnectedDevices()}
     */
    void connect(@NonNull Uri deviceUri);

    /**
     * Disconnect the device with the given {@code deviceUri}
     */
    void disconnect(@NonNull Uri deviceUri);

    /**
     * Returns the connected device URI
     */
    @NonNull
    Collection<Uri> getConnectedDevices();

    /**
     * Returns description of a device
     */
    @Nullable
    String getDescription(@NonNull Uri deviceUri);

    /**
     * Returns open devices, i.e., devices with their drivers open
     */
    @NonNull
    Collection<Uri> getOpenDrivers();

    /**
     * Returns the URIs of devices that are currently scanning RFID tags
     */
    @NonNull
    Collection<Uri> getScanningDevices();

    /**
     * Gets {@link Property} from the corresponding URI and passes the result to the given callbacks
     */
    <T> void getState(@NonNull Uri deviceUri, @NonNull Property.Type property,
                      @NonNull Property.Result<T> onSuccess, @NonNull Property.Error onError);

    /**
     * Returns status of the driver opened by the URI
     */
    int getStatus(@NonNull Uri driverUri);

    /**
     * Return URIs of all supported drivers
     */
    @NonNull
    Collection<Uri> getSupportedDrivers();

    /**
     * Checks whether a property is supported
     */
    void isPropertySupportedByDevice(@NonNull Uri deviceUri, @NonNull Property.Type property, @NonNull Property.Supported onSuccess);

    /**
     * Check whether a property is supported by driver
     */
    void isPropertySupportedByDriver(@NonNull Uri deviceUri, @NonNull Property.Type property, @NonNull Property.Supported onSuccess);

    /**
     * Open driver with the given {@code driverUri}. The URI can be obtained from the
     * {@link #getSupportedDrivers()} or {@link #getOpenDrivers()}
     */
    void open(@NonNull Uri driverUri);

    /**
     * Open all supported drivers
     */
    void openAll();

    /**
     * Removes a client from receiving callbacks
     */
    void removeClient(@NonNull RfidClient client);

    /**
     * Sets {@link Property} to the corresponding URI
     */
    <T> void setState(@NonNull Uri deviceUri, @NonNull Property.Type property, @NonNull T value,
                      @NonNull Property.Completed onSuccess, @NonNull Property.Error onError);

    /**
     * Starts scanning RFID at given power.
     *
     * @param deviceUri Device URI
     * @param power     Range [0.0, 1.0]
     */
    void startScanning(@NonNull Uri deviceUri, @FloatRange(from = 0.0, to = 1.0) float power);

    /**
     * Start locating RFID tag by its EPC
     *
     * @param deviceUri Device URI
     * @param epc       EPC
     */
    void startScanningToLocateEPC(@NonNull Uri deviceUri, @NonNull EPC epc);

    /**
     * Searches for supported drivers and devices
     */
    void startSearching(@Nullable RfidController.SearchCompletedListener listener);

    /**
     * Stops scanning RFID with the given URI
     */
    void stopScanning(@NonNull Uri deviceUri);

    /**
     * Stops searching
     */
    void stopSearching();

    /**
     * Write EPC value to a RFID tag
     *
     * @param deviceUri Device URI
     * @param newEpc    New EPC value to be written
     */
    void writeEPC(@NonNull Uri deviceUri, @NonNull EPC newEpc);

}
