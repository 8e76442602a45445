package com.belvitro.rfid;

import android.net.Uri;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

/** Controller interface for controlling transactions. */
public interface RfidController extends KeyObserver {
  /** Custom callback for notifying on search completion. */
  interface SearchCompletedListener {
    /** Notifies when the search is completed. */
    void onSearchCompleted();
  }

  /**
   * Adds a client that receives the service's notifications.
   *
   * @param client target client
   */
  void addClient(@NonNull RfidClient client);

  /**
   * Closes the driver. This is an asynchronous call.
   *
   * @see #stopScanning(Uri)
   *
   * @param source RFID device to use
   */
  void close(@NonNull Uri source);

  /**
   * Closes all open drivers.
   *
   * @see #stopScanning(Uri)
   */
  void closeAll();

  /**
   * Connects the device. This is an asynchronous call.
   *
   * @param source target RFID device to use
   */
  void connect(@NonNull Uri source);
  
  /**
   * Disconnects the device. This is an asynchronous call.
   *
   * @param source target RFID device to use
   */
  void disconnect(@NonNull Uri source);
  
  /**
   * Returns the set of connected devices.
   *
   * @return a set of devices that are connected.
   */
  @NonNull
  Collection<Uri> getConnectedDevices();

  /**
   * Returns a description of the driver.
   *
   * @param driverId identity to use for search
   * @return a description of the driver
   */
  @Nullable
  String getDescription(@NonNull Uri driverId);

  /**
   * Returns a set of open drivers.
   *
   * @return a set of drivers that are open
   */
  @NonNull
  Collection<Uri> getOpenDrivers();

  /**
   * Returns the set of devices that are scanning.
   *
   * @return a set of devices that are scanning.
   */
  @NonNull
  Collection<Uri> getScanningDevices();

    /**
     * Returns the state of a property.
     *
     * @param source the source entity identity to use
     * @param type the type of state to fetch
     * @param callback the result callback
     * @param handler the error callback
     * @param <T> specifies the typed state of the property
     */
  <T> void getState(
      @NonNull Uri source, @NonNull Property.Type type, @NonNull Property.Result<T> callback,
        @NonNull Property.Error handler);

    /**
   * Specifies the status of a driver.
   *
   * @param driverId specifies the driver identity
   * @return the status flags
   */
  int getStatus(@NonNull Uri driverId);

  /**
   * Returns a set of registered supported drivers.
   *
   * @return a set of drivers that are registered for use
   */
  @NonNull
  Collection<Uri> getSupportedDrivers();

  /**
   * Tests if the device supports a given property.
   *
   * @param id identity to use for search
   * @param type property identity to test
   * @param callback on notify listener
   */
  void isPropertySupportedByDevice(
      @NonNull Uri id, @NonNull Property.Type type, @NonNull Property.Supported callback);

  /**
   * Tests if the driver supports a given property.
   *
   * @param id identity to use for search
   * @param type property identity to test
   * @param callback on notify listener
   */
  void isPropertySupportedByDriver(
      @NonNull Uri id, @NonNull Property.Type type, @NonNull Property.Supported callback);

  /**
   * Opens the driver for transactions. This is an asynchronous call.
   *
   * @param source specifies the driver identity
   */
  void open(@NonNull Uri source);

  /**
   * Opens all drivers for transaction use.
   *
   * @see #open(Uri)
   */
  void openAll();

  /**
   * Removes a client added with {@link #addClient(RfidClient)}.
   *
   * @param client target client
   */
  void removeClient(@NonNull RfidClient client);

    /**
     * Updates the associated state value for the given property and device.
     *
     * @param source identity to use for property change
     * @param type the type property to change
     * @param value the value to set
     * @param callback used to notify completion
     * @param errorHandler used to handle error processing
     * @param <T> specifies the typed state of the property
     */
  <T> void setState(
      @NonNull Uri source, @NonNull Property.Type type, @NonNull T value,
        @NonNull Property.Completed callback, @NonNull Property.Error errorHandler);

  /**
   * Starts scanning.
   *
   * @param source target device identity to use
   * @param dwellTimeScale scale in [0, 1]
   */
  void startScanning(@NonNull Uri source, @FloatRange(from = 0, to = 1) float dwellTimeScale);

  /**
   * Starts scanning to locate a specific EPC.
   *
   * @param source target device to use
   * @param epc electronic product code that is valid
   */
  void startScanningToLocateEPC(@NonNull Uri source, @NonNull EPC epc);

  /**
   * Starts searching for devices.
   *
   * @param callback completion callback
   */
  void startSearching(@Nullable SearchCompletedListener callback);

  /**
   * Stops scanning.
   *
   * @param source target device to use
   */
  void stopScanning(@NonNull Uri source);

  /** Stops searching for devices. */
  void stopSearching();

  /**
   * Writes data to an EPC tag.
   *
   * @param source device to use
   * @param epc electronic product code that is valid
   */
  void writeEPC(@NonNull Uri source, @NonNull EPC epc);
}
