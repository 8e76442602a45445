/*
 * Writes a verbose log line for each device event and then forwards the same call, with the same
 * arguments, to a delegate listener on the caller's thread. The log line is written before the
 * delegate runs, so the event still appears in the log even if the delegate throws. Errors are the
 * exception: notifyError forwards without logging. The format strings use the client-side on*
 * names, which makes the entries easy to match with the RfidClient callbacks.
 */
package com.belvitro.rfid.events;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.belvitro.logging.Logger;
import com.belvitro.rfid.EPC;

public class LoggingDeviceEvents implements DeviceEventListener {
  private final DeviceEventListener delegate;
  /**
   * Supplied by the caller, so this wrapper can log to a logger shared with other components.
   */
  private final Logger logger;

  public LoggingDeviceEvents(@NonNull Logger logger, @NonNull DeviceEventListener delegate) {
    this.logger = logger;
    this.delegate = delegate;
  }

  @Override
  public void notifyDriverOpened(@NonNull Uri driver) {
    // The verbose line is formatted from the driver uri before forwarding.
    this.logger.verbose("onDriverOpened: %s", driver);
    this.delegate.notifyDriverOpened(driver);
  }

  @Override
  public void notifyDriverClosed(@NonNull Uri driver) {
    this.logger.verbose("onDriverClosed: %s", driver);
    this.delegate.notifyDriverClosed(driver);
  }

  @Override
  public void notifyDeviceConnected(@NonNull Uri device) {
    this.logger.verbose("onDeviceConnected: %s", device);
    this.delegate.notifyDeviceConnected(device);
  }

  @Override
  public void notifyDeviceStopScanning(@NonNull Uri device) {
    this.logger.verbose("onDeviceStopScanning: %s", device);
    this.delegate.notifyDeviceStopScanning(device);
  }

  @Override
  public void notifyDeviceDisconnected(@NonNull Uri device) {
    this.logger.verbose("onDeviceDisconnected: %s", device);
    this.delegate.notifyDeviceDisconnected(device);
  }

  @Override
  public void notifyDeviceStartScanning(@NonNull Uri device) {
    this.logger.verbose("onDeviceStartScanning: %s", device);
    this.delegate.notifyDeviceStartScanning(device);
  }

  @Override
  public void notifyDeviceReadUPC(@NonNull Uri device, @NonNull String upc) {
    // Two-argument events log both values in the order they are passed on.
    this.logger.verbose("onDeviceReadUPC: %s, %s", device, upc);
    this.delegate.notifyDeviceReadUPC(device, upc);
  }

  @Override
  public void notifyDeviceWroteEPC(@NonNull Uri device, @NonNull EPC epc) {
    this.logger.verbose("onDeviceWroteEPC: %s, %s", device, epc);
    this.delegate.notifyDeviceWroteEPC(device, epc);
  }

  @Override
  public void notifyDeviceReadEPC(@NonNull Uri device, @NonNull EPC epc) {
    this.logger.verbose("onDeviceReadEPC: %s, %s", device, epc);
    this.delegate.notifyDeviceReadEPC(device, epc);
  }

  /**
   * Errors are passed through without a verbose line of their own.
   */
  @Override
  public void notifyError(@NonNull Exception error) {
    this.delegate.notifyError(error);
  }

  @Override
  public void notifyDeviceFound(@NonNull Uri driver, @NonNull Uri device) {
    // The driver is logged first and the device second, matching the argument order passed to the
    // delegate.
    this.logger.verbose("onDeviceFound: %s, %s", driver, device);
    this.delegate.notifyDeviceFound(driver, device);
  }
}
