/*
 * Callback contract for driver and device lifecycle, scanning, tag reads and writes, device
 * discovery and errors; it is implemented by the wrappers in this package so they can be chained.
 */
package com.belvitro.rfid.events;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.belvitro.rfid.EPC;

public interface DeviceEventListener {
  void notifyDriverOpened(@NonNull Uri driver);
  void notifyDriverClosed(@NonNull Uri driver);
  void notifyDeviceConnected(@NonNull Uri device);
  void notifyDeviceStopScanning(@NonNull Uri device);
  void notifyDeviceDisconnected(@NonNull Uri device);
  void notifyDeviceStartScanning(@NonNull Uri device);
  void notifyDeviceReadUPC(@NonNull Uri device, @NonNull String upc);
  /**
   * Reports an EPC written to a tag by the given device.
   */
  void notifyDeviceWroteEPC(@NonNull Uri device, @NonNull EPC epc);
  void notifyDeviceReadEPC(@NonNull Uri device, @NonNull EPC epc);
  void notifyError(@NonNull Exception error);
  void notifyDeviceFound(@NonNull Uri driver, @NonNull Uri device);
}
