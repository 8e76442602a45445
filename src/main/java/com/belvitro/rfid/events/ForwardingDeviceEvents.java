/*
 * Passes every DeviceEventListener call unchanged, and on the same thread, to a single delegate.
 * The class is not final, so a subclass can override just the events it changes and keep
 * forwarding the rest.
 */
package com.belvitro.rfid.events;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.belvitro.rfid.EPC;

public class ForwardingDeviceEvents implements DeviceEventListener {
  /**
   * Receives every call, with the same arguments, in the order this object receives them.
   */
  private final DeviceEventListener delegate;

  /**
   * The delegate is fixed at construction; to change the target, build a new wrapper.
   */
  public ForwardingDeviceEvents(@NonNull DeviceEventListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void notifyDriverOpened(@NonNull Uri driver) {
    // Nothing is returned or altered, so an exception thrown by the delegate propagates to the
    // caller.
    this.delegate.notifyDriverOpened(driver);
  }

  @Override
  public void notifyDriverClosed(@NonNull Uri driver) {
    this.delegate.notifyDriverClosed(driver);
  }

  @Override
  public void notifyDeviceConnected(@NonNull Uri device) {
    this.delegate.notifyDeviceConnected(device);
  }

  @Override
  public void notifyDeviceStopScanning(@NonNull Uri device) {
    this.delegate.notifyDeviceStopScanning(device);
  }

  @Override
  public void notifyDeviceDisconnected(@NonNull Uri device) {
    this.delegate.notifyDeviceDisconnected(device);
  }

  @Override
  public void notifyDeviceStartScanning(@NonNull Uri device) {
    this.delegate.notifyDeviceStartScanning(device);
  }

  @Override
  public void notifyDeviceReadUPC(@NonNull Uri device, @NonNull String upc) {
    this.delegate.notifyDeviceReadUPC(device, upc);
  }

  @Override
  public void notifyDeviceWroteEPC(@NonNull Uri device, @NonNull EPC epc) {
    this.delegate.notifyDeviceWroteEPC(device, epc);
  }

  @Override
  public void notifyDeviceReadEPC(@NonNull Uri device, @NonNull EPC epc) {
    this.delegate.notifyDeviceReadEPC(device, epc);
  }

  @Override
  public void notifyError(@NonNull Exception error) {
    this.delegate.notifyError(error);
  }

  @Override
  public void notifyDeviceFound(@NonNull Uri driver, @NonNull Uri device) {
    this.delegate.notifyDeviceFound(driver, device);
  }
}
