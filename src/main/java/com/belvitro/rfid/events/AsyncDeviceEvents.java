/*
 * Moves device events from whatever thread reports them onto the thread of a given Looper before
 * they reach a target listener. Each notify method packs its arguments into a Message tagged with
 * a private code: a bare Uri or Exception, or a Pair for two-argument events. The Handler's
 * callback switches on that code, casts the object back to the matching type and calls the
 * same-named method on the target. Because one Handler queues every message, the target sees
 * events in the order they were sent. It always sees them later, even when the sender is already
 * on the looper thread.
 */
package com.belvitro.rfid.events;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.belvitro.logging.Logger;
import com.belvitro.rfid.EPC;

public class AsyncDeviceEvents implements DeviceEventListener {
  /**
   * Message codes: each must be distinct, and each sender must pair its code with the object type
   * its switch case casts to, or the cast fails on the looper thread.
   */
  private static final int DRIVER_OPENED = 0;
  private static final int DRIVER_CLOSED = 1;
  private static final int DEVICE_CONNECTED = 2;
  private static final int DEVICE_DISCONNECTED = 3;
  private static final int DEVICE_START_SCANNING = 4;
  private static final int DEVICE_STOP_SCANNING = 5;
  private static final int DEVICE_READ_EPC = 6;
  private static final int DEVICE_WROTE_EPC = 7;
  private static final int DEVICE_READ_UPC = 8;
  private static final int ERROR = 9;
  private static final int DEVICE_FOUND = 10;

  private final Handler handler;
  private final DeviceEventListener target;
  private final Logger logger = new Logger();

  public AsyncDeviceEvents(@NonNull Looper looper, @NonNull final DeviceEventListener target) {
    this.target = target;
    // Built over the supplied looper, so handleMessage and every target call run on that looper's
    // thread.
    this.handler = new Handler(looper, new Handler.Callback() {
      @SuppressWarnings("unchecked")
      @Override
      public boolean handleMessage(Message msg) {
        // The code in msg.what picks the unpacking; for example, DEVICE_FOUND expects a Pair whose
        // first is the driver and second is the device.
        switch (msg.what) {
          case DRIVER_OPENED: {
            Uri driverUri = (Uri) msg.obj;
            AsyncDeviceEvents.this.target.notifyDriverOpened(driverUri);
            break;
          }
          case DRIVER_CLOSED: {
            Uri driverUri = (Uri) msg.obj;
            AsyncDeviceEvents.this.target.notifyDriverClosed(driverUri);
            break;
          }
          case DEVICE_CONNECTED: {
            Uri deviceUri = (Uri) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceConnected(deviceUri);
            break;
          }
          case DEVICE_DISCONNECTED: {
            Uri deviceUri = (Uri) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceDisconnected(deviceUri);
            break;
          }
          case DEVICE_START_SCANNING: {
            Uri deviceUri = (Uri) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceStartScanning(deviceUri);
            break;
          }
          case DEVICE_STOP_SCANNING: {
            Uri deviceUri = (Uri) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceStopScanning(deviceUri);
            break;
          }
          case DEVICE_READ_EPC: {
            // The Pair's generic types are erased at run time, so this cast is unchecked and
            // relies on notifyDeviceReadEPC having built the Pair.
            Pair<Uri, EPC> readEPCResult = (Pair<Uri, EPC>) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceReadEPC(readEPCResult.first, readEPCResult.second);
            break;
          }
          case DEVICE_WROTE_EPC: {
            // Same Pair<Uri, EPC> layout as a read, built by notifyDeviceWroteEPC.
            Pair<Uri, EPC> readEPCResult = (Pair<Uri, EPC>) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceWroteEPC(readEPCResult.first, readEPCResult.second);
            break;
          }
          case DEVICE_READ_UPC: {
            Pair<Uri, String> readUPCResult = (Pair<Uri, String>) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceReadUPC(readUPCResult.first, readUPCResult.second);
            break;
          }
          case ERROR: {
            Exception error = (Exception) msg.obj;
            AsyncDeviceEvents.this.target.notifyError(error);
            break;
          }
          case DEVICE_FOUND: {
            Pair<Uri, Uri> deviceFound = (Pair<Uri, Uri>) msg.obj;
            AsyncDeviceEvents.this.target.notifyDeviceFound(deviceFound.first, deviceFound.second);
            break;
          }
          // An unknown code is logged and reported as unhandled by returning false, which lets the
          // Handler fall back to its own handleMessage.
          default:
            AsyncDeviceEvents.this.logger.warn("Unhandled message: %s", msg);
            return false;
        }
        // Returning true marks the message as consumed.
        return true;
      }
    });
  }

  @Override
  public void notifyDeviceConnected(@NonNull Uri device) {
    sendMessage(DEVICE_CONNECTED, device);
  }

  @Override
  public void notifyDeviceStopScanning(@NonNull Uri device) {
    sendMessage(DEVICE_STOP_SCANNING, device);
  }

  @Override
  public void notifyDeviceDisconnected(@NonNull Uri device) {
    sendMessage(DEVICE_DISCONNECTED, device);
  }

  @Override
  public void notifyDeviceStartScanning(@NonNull Uri device) {
    sendMessage(DEVICE_START_SCANNING, device);
  }

  /**
   * obtainMessage takes a Message from the pool and sets what and obj, so no Message is allocated
   * per event.
   */
  private void sendMessage(int messageId, Object object) {
    this.handler.sendMessage(this.handler.obtainMessage(messageId, object));
  }

  @Override
  public void notifyDriverClosed(@NonNull Uri driver) {
    sendMessage(DRIVER_CLOSED, driver);
  }

  @Override
  public void notifyDriverOpened(@NonNull Uri driver) {
    sendMessage(DRIVER_OPENED, driver);
  }

  @Override
  public void notifyDeviceWroteEPC(@NonNull Uri device, @NonNull EPC epc) {
    // The Pair order is device then EPC, which the DEVICE_WROTE_EPC case reads as first and
    // second.
    sendMessage(DEVICE_WROTE_EPC, new Pair<>(device, epc));
  }

  @Override
  public void notifyDeviceReadEPC(@NonNull Uri device, @NonNull EPC epc) {
    sendMessage(DEVICE_READ_EPC, new Pair<>(device, epc));
  }

  @Override
  public void notifyDeviceReadUPC(@NonNull Uri device, @NonNull String scanned) {
    sendMessage(DEVICE_READ_UPC, new Pair<>(device, scanned));
  }

  @Override
  public void notifyError(@NonNull Exception error) {
    sendMessage(ERROR, error);
  }

  @Override
  public void notifyDeviceFound(@NonNull Uri driver, @NonNull Uri device) {
    // The driver goes first and the device second, matching the DEVICE_FOUND case.
    sendMessage(DEVICE_FOUND, new Pair<>(driver, device));
  }
}
