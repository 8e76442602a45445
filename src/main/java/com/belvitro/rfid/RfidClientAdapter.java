/*
 * Implements every RfidClient callback as an empty method, so a client can extend it and override
 * only the events it handles. It keeps no state and calls nothing, so an event the subclass does
 * not override is silently ignored.
 */
package com.belvitro.rfid;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Abstract although it declares no abstract methods, so it can only be used through a subclass. A
 * callback added to RfidClient needs an empty body here, or every concrete subclass must implement
 * it.
 */
public abstract class RfidClientAdapter implements RfidClient {
  @Override
  public void onDeviceConnected(@NonNull RfidController controller, @NonNull Uri deviceId) {}

  @Override
  public void onDeviceDisconnected(@NonNull RfidController controller, @NonNull Uri deviceId) {}

  @Override
  public void onDeviceFound(
      @NonNull RfidController controller, @NonNull Uri driverId, @NonNull Uri deviceId) {}

  @Override
  public void onDeviceReadEPC(
      @NonNull RfidController controller, @NonNull Uri deviceId, @NonNull EPC epc) {}

  @Override
  public void onDeviceReadUPC(
      @NonNull RfidController controller, @NonNull Uri deviceId, @NonNull String upc) {}

  @Override
  public void onDeviceStartScanning(@NonNull RfidController controller, @NonNull Uri deviceId) {}

  @Override
  public void onDeviceStopScanning(@NonNull RfidController controller, @NonNull Uri deviceId) {}

  @Override
  public void onDeviceWroteEPC(
      @NonNull RfidController controller, @NonNull Uri deviceId, @NonNull EPC epc) {}

  @Override
  public void onDriverClosed(@NonNull RfidController controller, @NonNull Uri driverId) {}

  @Override
  public void onDriverOpened(@NonNull RfidController controller, @NonNull Uri driverId) {}

  @Override
  public void onError(@NonNull RfidController controller, @NonNull Exception e) {}
}
