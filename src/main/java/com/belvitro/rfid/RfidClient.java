package com.belvitro.rfid;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Every notification must be implemented. Extend RfidClientAdapter to override only some. Each
 * call passes the controller that raised it, so one client added to several controllers can tell
 * them apart. Register with addClient and unregister with removeClient; RfidService marks both as
 * main-thread calls. The same instance stays registered until removed.
 */
public interface RfidClient {
  /**
   * Notifies when a device connects with the service.
   *
   * @param controller callback proxy
   * @param deviceId device Identity
   */
  void onDeviceConnected(@NonNull RfidController controller, @NonNull Uri deviceId);

  /**
   * Notifies when a device disconnects from the service.
   *
   * @param controller callback proxy
   * @param deviceId device Identity
   */
  void onDeviceDisconnected(@NonNull RfidController controller, @NonNull Uri deviceId);

  /**
   * Notifies when a device is found during a search.
   *
   * @param controller callback proxy
   * @param scannerId scanner Identity
   * @param deviceId device Identity
   */
  void onDeviceFound(
      @NonNull RfidController controller, @NonNull Uri scannerId, @NonNull Uri deviceId);

  /**
   * Notifies a device when reading an EPC from an RFID tag,
   *
   * @param controller callback proxy
   * @param deviceId device Identity
   * @param epc electronic product code data
   */
  void onDeviceReadEPC(@NonNull RfidController controller, @NonNull Uri deviceId, @NonNull EPC epc);

  /**
   * Notifies a device when reading a UPC from a barcode
   *
   * @param controller callback proxy
   * @param deviceId device Identity
   * @param upc universal product code data
   */
  void onDeviceReadUPC(
      @NonNull RfidController controller, @NonNull Uri deviceId, @NonNull String upc);

  /**
   * Notifies when a device starts scanning
   *
   * @param controller callback proxy
   * @param deviceId device Identity
   */
  void onDeviceStartScanning(@NonNull RfidController controller, @NonNull Uri deviceId);

  /**
   * Notifies when a device stops scanning
   *
   * @param controller callback proxy
   * @param deviceId device Identity
   */
  void onDeviceStopScanning(@NonNull RfidController controller, @NonNull Uri deviceId);

  /**
   * Notifies a device when writing an EPC to an RFID tag,.
   *
   * @param controller callback proxy
   * @param deviceId device Identity
   * @param epc electronic product code data
   */
  void onDeviceWroteEPC(
      @NonNull RfidController controller, @NonNull Uri deviceId, @NonNull EPC epc);

  /**
   * Notifies when a driver closes.
   *
   * @param controller callback proxy
   * @param driverId driver Identity
   */
  void onDriverClosed(@NonNull RfidController controller, @NonNull Uri driverId);

  /**
   * Notifies when a driver opens.
   *
   * @param controller callback proxy
   * @param driverId identity that opened
   */
  void onDriverOpened(@NonNull RfidController controller, @NonNull Uri driverId);

  /**
   * Notifies the client when an error is posted from a device driver.
   *
   * @param controller callback proxy
   * @param e exception causing the error
   */
  void onError(@NonNull RfidController controller, @NonNull Exception e);
}
