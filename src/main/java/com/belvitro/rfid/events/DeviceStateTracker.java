/*
 * Keeps the opened drivers, connected devices and scanning devices, plus an integer of bit flags
 * per driver or device uri, and filters events through that state before broadcasting them to
 * clients. It also repairs the event sequence. A start-scan on an unconnected device first
 * synthesizes a connect. A connect whose driver (from Driver.toDriverUri) is not open first
 * synthesizes a driver open. A disconnect first synthesizes stop-scanning. A driver close or open
 * disconnects that driver's connected devices. An open, connect or start-scan for a uri already in
 * its set is not broadcast again.
 */
package com.belvitro.rfid.events;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.belvitro.logging.Logger;
import com.belvitro.rfid.RfidController;
import com.belvitro.rfid.callback.Driver;
import com.belvitro.rfid.error.DeviceBusyException;
import com.belvitro.rfid.error.ManagedObjectException;
import com.belvitro.rfid.error.UnauthorizedDeviceException;
import com.belvitro.rfid.error.UnsupportedDeviceException;
import com.belvitro.rfid.error.UnsupportedDriverException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DeviceStateTracker extends ClientBroadcaster {
  private final Logger logger = new Logger();
  /**
   * Membership in these sets decides whether an event is broadcast or dropped as a repeat.
   */
  private final Set<Uri> openedDrivers = new HashSet<>();
  private final Set<Uri> connectedDevices = new HashSet<>();
  private final Set<Uri> scanningDevices = new HashSet<>();
  // bit flags recorded per driver or device uri
  private final Map<Uri, Integer> deviceFlags = new HashMap<>();

  public DeviceStateTracker(@NonNull RfidController controller) {
    super(controller);
  }

  /**
   * Drops every flag for the uri; getFlags then returns 0.
   */
  private void clearFlags(@NonNull Uri id) {
    deviceFlags.remove(id);
  }

  /**
   * The driver open is synthesized before this device joins connectedDevices, so the open's loop
   * cannot disconnect it. Clients see the driver opened before the device connected.
   */
  @Override
  public void notifyDeviceConnected(@NonNull Uri device) {
    addFlags(device, 64);
    Uri deviceDriver = Driver.toDriverUri(device);
    if (deviceDriver != null && !openedDrivers.contains(deviceDriver))
      notifyDriverOpened(deviceDriver);
    if (!connectedDevices.contains(device)) {
      connectedDevices.add(device);
      super.notifyDeviceConnected(device);
    }
  }

  @Override
  public void notifyDeviceDisconnected(@NonNull Uri device) {
    // Flags are cleared first, so the synthesized stop-scanning finds no entry for removeFlags to
    // touch. An unknown device still has its flags cleared.
    clearFlags(device);
    if (scanningDevices.contains(device)) {
      logger.debug("synthesizing device stop scanning event: %s", device);
      // Stop-scanning is broadcast before the disconnect, so clients never see a disconnected
      // device still scanning.
      notifyDeviceStopScanning(device);
    }
    if (!connectedDevices.contains(device))
      return;
    connectedDevices.remove(device);
    super.notifyDeviceDisconnected(device);
  }

  @Override
  public void notifyDeviceStartScanning(@NonNull Uri device) {
    addFlags(device, 128);
    // Synthesizing the connect first gives clients the order driver opened, device connected,
    // start scanning, even if only the start event arrived.
    if (!connectedDevices.contains(device)) {
      logger.debug("synthesizing device connect event: %s", device);
      notifyDeviceConnected(device);
    }
    if (!scanningDevices.contains(device)) {
      scanningDevices.add(device);
      super.notifyDeviceStartScanning(device);
    }
  }

  /**
   * Returns 0 for a uri with no recorded flags, the same as one whose bits were all removed.
   */
  public int getFlags(@NonNull Uri id) {
    return deviceFlags.containsKey(id) ? deviceFlags.get(id) : 0;
  }

  @Override
  public void notifyDeviceStopScanning(@NonNull Uri device) {
    removeFlags(device, 128);
    if (scanningDevices.contains(device)) {
      scanningDevices.remove(device);
      super.notifyDeviceStopScanning(device);
    }
  }

  @Override
  public void notifyDriverClosed(@NonNull Uri driverUri) {
    clearFlags(driverUri);
    // Iterates a copy because notifyDeviceDisconnected removes entries from connectedDevices.
    for (Uri device : new HashSet<>(connectedDevices))
      if (driverUri.equals(Driver.toDriverUri(device))) {
        logger.debug("synthesizing device dispose event: %s", device);
        notifyDeviceDisconnected(device);
      }
    // The driver's devices are disconnected before the driver close is broadcast.
    if (openedDrivers.contains(driverUri)) {
      openedDrivers.remove(driverUri);
      super.notifyDriverClosed(driverUri);
    }
  }

  @Override
  public void notifyDriverOpened(@NonNull Uri driverUri) {
    // A driver reported opened again disconnects its currently connected devices, so they must
    // reconnect. The open itself is broadcast only the first time.
    addFlags(driverUri, 1);
    for (Uri device : new HashSet<>(connectedDevices))
      if (driverUri.equals(Driver.toDriverUri(device))) {
        logger.debug("synthesizing device dispose event: %s", device);
        notifyDeviceDisconnected(device);
      }
    if (!openedDrivers.contains(driverUri)) {
      openedDrivers.add(driverUri);
      super.notifyDriverOpened(driverUri);
    }
  }

  @AnyThread
  @NonNull
  public Collection<Uri> getScanningDevices() {
    // A read-only view of the live set rather than a copy, so it reflects later events.
    return Collections.unmodifiableSet(scanningDevices);
  }

  @AnyThread
  @NonNull
  public Collection<Uri> getConnectedDevices() {
    return Collections.unmodifiableSet(connectedDevices);
  }

  /**
   * Clears only the given bits. For example, flags 192 (64|128) minus 128 leave 64. An absent uri
   * gets no new entry.
   */
  private void removeFlags(@NonNull Uri id, int flags) {
    if (!deviceFlags.containsKey(id))
      return;
    int f = deviceFlags.get(id);
    f &= ~flags;
    deviceFlags.put(id, f);
  }

  @Override
  public void notifyDeviceFound(@NonNull Uri driver, @NonNull Uri device) {
    // Marks the device uri, not the driver, and always broadcasts, even for a device found before.
    addFlags(device, 256);
    super.notifyDeviceFound(driver, device);
  }

  @Override
  public void notifyError(@NonNull Exception error) {
    if (error instanceof ManagedObjectException) {
      Uri id = ((ManagedObjectException) error).getManagedObject().getId();
      // Only the first matching type in this order sets a bit on the failing object's uri. Other
      // managed-object errors set none, and every error is still broadcast below.
      if (error instanceof UnsupportedDriverException)
        addFlags(id, 2);
      else if (error instanceof UnsupportedDeviceException)
        addFlags(id, 512);
      else if (error instanceof UnauthorizedDeviceException)
        addFlags(id, 1024);
      else if (error instanceof DeviceBusyException)
        addFlags(id, 32);
    }
    super.notifyError(error);
  }

  @AnyThread
  @NonNull
  public Collection<Uri> getOpenedDrivers() {
    return Collections.unmodifiableSet(openedDrivers);
  }

  /**
   * Sets bits without touching others. For example, a connect on a fresh uri gives 0|64 = 64, and
   * a later start-scan gives 64|128 = 192.
   */
  private void addFlags(@NonNull Uri id, int flags) {
    int f = deviceFlags.containsKey(id) ? deviceFlags.get(id) : 0;
    f |= flags;
    deviceFlags.put(id, f);
  }
}
