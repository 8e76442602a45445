package com.belvitro.rfid.protocol;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.logging.Logger;
import com.belvitro.rfid.EPC;
import com.belvitro.rfid.callback.CallbackFactory;
import com.belvitro.rfid.callback.DriverManager;
import com.belvitro.rfid.protocol.CommandExchange.ResponseException;
import com.belvitro.rfid.command.gen2.AntennaPortCommands;
import com.belvitro.rfid.command.gen2.InventoryCommand;
import com.belvitro.rfid.command.gen2.InventoryRssiCommand;
import com.belvitro.rfid.callback.protocol.command.RegionCommands;
import com.belvitro.rfid.command.gen2.SelectCommand;
import com.belvitro.rfid.command.gen2.WriteCommand;
import com.belvitro.rfid.usb.UsbDeviceInfo;
import com.belvitro.rfid.usb.UsbReader;
import com.belvitro.rfid.error.ConnectionFailedException;
import com.belvitro.rfid.error.DeviceNotFoundException;
import com.belvitro.rfid.error.WriteTagFailedException;

/**
 * Drives the reader with tasks posted to a Handler. Each task re-posts itself 20 ms after every
 * reply until its running flag is cleared.
 */
public class SmartMicroReader extends UsbReader {

  private final Logger log = new Logger();
  /**
   * The constructing thread must have a Looper, since every task and every retry runs on it.
   */
  private final Handler handler = new Handler(Looper.myLooper());
  private WriteTagTask writeTask;
  private InventoryTask inventoryTask;
  /**
   * Each task checks these at the start of every run. Clearing them ends a re-posting chain, even
   * when a late reply has already posted another step.
   */
  private volatile boolean writeRunning;
  private volatile boolean inventoryRunning;

  public SmartMicroReader(@NonNull DriverManager driverManager, @NonNull String name) {
    super(driverManager, name);
  }

  /**
   * matchesDevice accepts a device only when both of these ids match.
   */
  private static final int VENDOR_ID = 0x1325;
  private static final int PRODUCT_ID = 0xc029;
  private static final int MAX_READ_ATTEMPTS = 50;
  /**
   * Measured from task creation, so it covers searching, selecting and writing together.
   */
  private static final int WRITE_TIMEOUT_MS = 5000;
  private static final RegionCommands.RegionCode DEFAULT_REGION = RegionCommands.RegionCode.US_CA;

  private enum WriteState {
    NONE,
    SEARCHING,
    SELECTING,
    WRITING
  }

  private interface ReadCallback  {
    byte[] buildRequest(CommandExchange.Request.Action action);
    int parseResponse(byte[] response) throws ResponseException;
  }

  private interface WriteCallback {
    void onSuccess();
    void onRetry(WriteTagTask task);
    void onFailure(WriteTagFailedException exception);
  }

  @Override
  protected void release() {
    stopPendingTasks();
  }
  /**
   * The flags are cleared first. Removing the queued runnable cannot catch a task that a reply
   * arriving afterwards posts again, but the cleared flag stops that task at its next run.
   */
  private void stopPendingTasks() {
    inventoryRunning = false;
    if (inventoryTask != null) {
      log.info("Removing inventory runnable from handler queue");
      handler.removeCallbacks(inventoryTask);
      inventoryTask = null;
    }
    writeRunning = false;
    if (writeTask != null) {
      log.info("Removing writeTag runnable from handler queue");
      handler.removeCallbacks(writeTask);
      writeTask = null;
    }
  }

  @Override
  public void startScan(@NonNull Uri deviceId) {
    // Get ready for scanning - differs according to transport
    getTransport().notifyDeviceStartScanning(deviceId);
  }

  @Override
  public void stopScan(@NonNull Uri deviceId) {
    log.info("Stop scanning");
    // This also cancels any pending tag write.
    stopPendingTasks();
    super.stopScan(deviceId);
    getTransport().notifyDeviceStopScanning(deviceId);
  }

  @Override
  protected boolean matchesDevice(UsbDevice device) {
    return device != null
        && VENDOR_ID == device.getVendorId()
        && PRODUCT_ID == device.getProductId();
  }

  @Override
  public void connect(@NonNull Uri deviceId) {
    // check if device is found
    if (currentDevice != null) {
      // A non-null currentDevice means a matching USB device was found earlier.
      getTransport().notifyDeviceConnected(deviceId);
    } else {
      getTransport().notifyError(new ConnectionFailedException(deviceId));
    }
  }

  @Override
  protected UsbDeviceInfo createDevice(UsbDevice device) {
    return new SmartMicroDevice(this, device);
  }

  @Override
  public @Nullable String getDescription() {
    return "smartMICRO";
  }

  /**
   * A disposable task that handles writing EPC to tag.
   * It searches single tag and try to lock onto one and writes
   * onto the memory. Once the write attempt succeeds or times out,
   * this task is expected to fall into garbage collection.
   */
  private class WriteTagTask implements Runnable {
    final private EPC epc;
    final private WriteCallback callback;
    private EPC selectedTag;
    private WriteState state = WriteState.SEARCHING;
    private long startTime;
    private WriteTagFailedException writeFailure;

    WriteTagTask(EPC epc, WriteCallback callback) {
      startTime = System.currentTimeMillis();
      this.epc = epc;
      this.callback = callback;
    }

    @Override
    public void run() {
      // Stop and timeout checks both force the NONE state. When both apply, the timeout failure
      // (REASON_TIMEOUT) replaces the stop failure (REASON_CANCELED). Unparseable replies use
      // REASON_INTERNAL_FAILURE. A task that a newer write request replaced counts as stopped.
      if (!writeRunning || writeTask != this) {
        state = WriteState.NONE;
        writeFailure = new WriteTagFailedException(SmartMicroReader.this, epc.hexString, WriteTagFailedException.REASON_CANCELED);
      }
      // A task created at time t fails on its first run after t + 5000 ms.
      if (System.currentTimeMillis() - WRITE_TIMEOUT_MS > startTime) {
        state = WriteState.NONE;
        writeFailure = new WriteTagFailedException(SmartMicroReader.this, epc.hexString, WriteTagFailedException.REASON_TIMEOUT);
      }

      // Each run sends one command. Its reply moves the state forward and re-posts through
      // onRetry, so a task has at most one command outstanding.
      switch (state) {
        case SEARCHING: {
          sendCommand(InventoryCommand.InventoryRequest.create(CommandExchange.Request.Action.START).frame,
              new ResponseCallback() {
                @Override
                public void onResponse(byte[] response) {
                  try {
                    InventoryCommand.InventoryResponse resp = new InventoryCommand.InventoryResponse(response);
                    // With no tag found, the state stays SEARCHING and the search repeats until
                    // the timeout. The first tag reported is taken; it is not compared with the
                    // EPC being written.
                    if (resp.isOk() && resp.epc != null) {
                      selectedTag = resp.epc;
                      log.info("Found tag " + selectedTag);
                      state = WriteState.SELECTING;
                    }
                    callback.onRetry(WriteTagTask.this);
                  } catch (ResponseException e) {
                    state = WriteState.NONE;
                    writeFailure = new WriteTagFailedException(getOuterReader(), epc.hexString, WriteTagFailedException.REASON_INTERNAL_FAILURE);
                    callback.onFailure(writeFailure);
                  }
                }
              });
          break;
        }
        case SELECTING: {
          sendCommand(SelectCommand.SelectRequest.create(selectedTag.data).frame,
              new ResponseCallback() {
                @Override
                public void onResponse(byte[] response) {
                  try {
                    SelectCommand.SelectResponse resp = new SelectCommand.SelectResponse(response);
                    // A non-OK select keeps the SELECTING state, so the same tag is selected again
                    // on the next run.
                    if (resp.isOk()) {
                      log.info("Tag selected");
                      state = WriteState.WRITING;
                    }
                    callback.onRetry(WriteTagTask.this);
                  } catch (ResponseException e) {
                    state = WriteState.NONE;
                    writeFailure = new WriteTagFailedException(getOuterReader(), epc.hexString, WriteTagFailedException.REASON_INTERNAL_FAILURE);
                    callback.onFailure(writeFailure);
                  }
                }
              });
          break;
        }
        case WRITING: {
          sendCommand(WriteCommand.WriteRequest.create(CommandExchange.Request.MemoryBank.EPC, (byte) 0x01, null, epc.data).frame,
              new ResponseCallback() {
                @Override
                public void onResponse(byte[] response) {
                  try {
                    WriteCommand.WriteResponse resp = new WriteCommand.WriteResponse(response);
                    // After success the task is not posted again, so the sequence ends here.
                    if (resp.isOk()) {
                      callback.onSuccess();
                    } else {
                      // A non-OK write status repeats the write on the already selected tag until
                      // the timeout.
                      callback.onRetry(WriteTagTask.this);
                    }
                  } catch (ResponseException e) {
                    state = WriteState.NONE;
                    writeFailure = new WriteTagFailedException(getOuterReader(), epc.hexString, WriteTagFailedException.REASON_INTERNAL_FAILURE);
                    callback.onFailure(writeFailure);
                  }
                }
              });
          break;
        }
        // NONE is reached only by stop or timeout. The stored failure is reported and the task is
        // not posted again.
        default:
          callback.onFailure(writeFailure);
      }
    }

    /**
     * @return outer class instance
     */
    final SmartMicroReader getOuterReader() {
      return SmartMicroReader.this;
    }
  }

  /**
   * A disposable class that asynchronously sends inventory commands to the reader.
   * Once it receives a response for an inventory command, it calls the specified
   * read callback and asks whether it should continue sequence of scanning
   * or restart scanning process. The {@link #readCallback} handles actual data
   * transfer between the reader and the internal logic. It also can be considered
   * as an adapter for various reader protocols into a standard logic.
   */
  private class InventoryTask implements Runnable {
    ReadCallback readCallback;
    CommandExchange.Request.Action action;

    InventoryTask(@NonNull CommandExchange.Request.Action action, @NonNull ReadCallback readCallback) {
      this.action = action;
      this.readCallback = readCallback;
    }

    @Override
    public void run() {
      // Tasks still queued after a stop, or after a newer chain replaced theirs, return without
      // sending anything.
      if (!inventoryRunning || inventoryTask != this) {
        return;
      }
      byte[] frame = readCallback.buildRequest(action);
      sendCommand(frame, new ResponseCallback() {
        @Override
        public void onResponse(byte[] response) {
          // A reply to a chain that a newer one replaced ends that chain.
          if (inventoryTask != InventoryTask.this) {
            return;
          }
          try {
            int found = readCallback.parseResponse(response);
            // NEXT continues the current inventory round. START begins a new one after a reply
            // without tags.
            CommandExchange.Request.Action nextAction = found > 0
                ? CommandExchange.Request.Action.NEXT
                : CommandExchange.Request.Action.START;
            // The field always holds the newest task, so stopPendingTasks removes the one actually
            // queued.
            inventoryTask = new InventoryTask(nextAction, readCallback);
            handler.postDelayed(inventoryTask, 20);
          } catch (ResponseException e) {
            // An unparseable reply ends scanning, and stopScan also cancels any write in progress.
            getTransport().notifyError(e);
            stopScan(currentDevice.getId());
          }
        }
      });
    }
  }

  /**
   * Reports every tag the reader returns. A non-OK status returns 0, which restarts inventory with
   * START.
   */
  private class InventoryReadCallback implements ReadCallback {
    @Override
    public byte[] buildRequest(CommandExchange.Request.Action action) {
      return InventoryRssiCommand.InventoryRssiRequest.create(action).frame;
    }

    @Override
    public int parseResponse(byte[] response) throws ResponseException {
      InventoryRssiCommand.InventoryRssiResponse inventory = new InventoryRssiCommand.InventoryRssiResponse(response);
      log.info(inventory.toString());
      int found = 0;
      if (inventory.isOk()) {
        found = inventory.tagCount;
        // A positive count with no EPC is logged as no tag, but the count is still returned, so
        // the next request is NEXT.
        if (found <= 0 || inventory.epc == null) {
          log.debug("No tags found yet...");
        } else {
          getTransport().notifyDeviceReadEPC(currentDevice.getId(), inventory.epc);
        }
      } else {
        log.warn("Failed to read tag; status=" + inventory.status.name());
      }
      return found;
    }
  }

  /**
   * Reports only the tag matching the target EPC. Other tags still count toward the result, so
   * inventory keeps going with NEXT.
   */
  private class SingleTagReadCallback implements ReadCallback {
    private final EPC targetEpc;

    SingleTagReadCallback(EPC epc) {
      targetEpc = epc;
    }
    @Override
    public byte[] buildRequest(CommandExchange.Request.Action action) {
      return InventoryRssiCommand.InventoryRssiRequest.create(action).frame;
    }

    @Override
    public int parseResponse(byte[] response) throws ResponseException {
      InventoryRssiCommand.InventoryRssiResponse inventory = new InventoryRssiCommand.InventoryRssiResponse(response);
      int found = 0;
      if (inventory.isOk()) {
        found = inventory.tagCount;
        if (found > 0 && inventory.epc != null) {
          if (inventory.epc.equals(targetEpc)) {
            getTransport().notifyDeviceReadEPC(currentDevice.getId(), inventory.epc);
          }
        }
      } else {
        log.warn("Failed to read tag; status=" + inventory.status.name());
      }
      return found;
    }
  }

  /**
   * EPC writing is usually done by selecting target tag and writing onto it.
   * The process is three steps:
   * 1. Searching for the tag
   * 2. If found, select the tag
   * 3. Once the tag was "selected", then perform write operation
   *
   * This method comprehensively handles this sequence and bail out on timeout
   */
  @Override
  public void writeEpc(@NonNull final Uri deviceId, @NonNull final EPC epc) {
    // only act on the connected device
    if (currentDevice == null || !deviceId.equals(currentDevice.getId())) {
      // Requests for any device other than the connected one are ignored without a callback.
      return;
    }
    // Each call builds a fresh task with its own timeout and replaces any task still running,
    // which then fails as stopped. onSuccess and onFailure clear writeRunning only for the
    // current task.
    writeTask = new WriteTagTask(epc, new WriteCallback() {
            @Override
            public void onSuccess() {
              getTransport().notifyDeviceWroteEPC(deviceId, epc);
              if (writeTask != null && writeTask.callback == this) writeRunning = false;
            }

            @Override
            public void onRetry(WriteTagTask task) {
              // retry after 20 millisecs
              log.debug("Continuing write tag process");
              handler.postDelayed(task, 20);
            }

            @Override
            public void onFailure(WriteTagFailedException exception) {
              log.error(exception, "onTagWriteFailed");
              getTransport().notifyError(exception);
              if (writeTask != null && writeTask.callback == this) writeRunning = false;
            }
          });
    // Set before posting because run() checks this flag first.
    writeRunning = true;
    handler.post(writeTask);
  }

  @Override
  protected void initDevice(UsbDeviceConnection connection) {
    // Runs on every device init. The reply is only logged, and a parse error goes to onError.
    setRegion(DEFAULT_REGION);
  }

  /**
   * Frames go out as a host-to-device, class-specific control transfer with a 1000 ms timeout. The
   * result is the number of bytes sent, or negative on failure.
   */
  @Override
  protected int writeBytes(UsbDeviceConnection connection, byte[] frame) {
    // uses this to send a sequence of bytes
    return connection.controlTransfer(0x21, 0x09, 0, 0, frame, frame.length, TIMEOUT_MS);
  }

  /**
   * In order to read a tag, first we set the reader's power.
   * Once it is set, we request "inventory scan"
   */
  @Override
  public void setAntennaPower(@NonNull final Uri deviceId, final float power){
    if (currentDevice == null || !deviceId.equals(currentDevice.getId())) {
      return;
    }

    // The power reply is only logged. Inventory and onScanStarted follow at once, without waiting
    // for it.
    setAntennaPower(power);
    // turn on the main loop here
    inventoryRunning = true;
    inventoryTask = new InventoryTask(CommandExchange.Request.Action.START, new InventoryReadCallback());
    handler.post(inventoryTask);
    getTransport().notifyDeviceStartScanning(deviceId);
  }

  @Override
  public void selectEpc(@NonNull final Uri deviceId, @NonNull final EPC epc) {
    // only act on the connected device
    if (currentDevice == null || !deviceId.equals(currentDevice.getId())) {
      return;
    }

    // Full power: 1.0 maps to level 18.
    setAntennaPower(1.0f);
    // turn on the main loop here
    inventoryRunning = true;
    inventoryTask = new InventoryTask(CommandExchange.Request.Action.START, new SingleTagReadCallback(epc));
    handler.post(inventoryTask);
    getTransport().notifyDeviceStartScanning(deviceId);
  }

  @Override
  public void getAntennaPower(@NonNull final Uri deviceId, @NonNull final CallbackFactory.ResultCallback callback){
    if (currentDevice == null) {
      callback.notifyError(new DeviceNotFoundException(deviceId));
    } else {
      byte[] frame = AntennaPortCommands.GetPowerLevelCommand.GetPowerLevelRequest.create().frame;
      sendCommand(frame, new ResponseCallback() {
        @Override
        public void onResponse(byte[] response) {
          AntennaPortCommands.GetPowerLevelCommand.GetPowerLevelResponse powerLevelResponse;
          try {
            powerLevelResponse = new AntennaPortCommands.GetPowerLevelCommand.GetPowerLevelResponse(response);
            // 5 ~ 18, mapped to 0 ~ 1
            float value = (powerLevelResponse.powerLevel - 5) * 0.07692308F;
            // The factor 0.07692308 is 1/13, the inverse of setAntennaPower. Level 5 gives 0, 18
            // gives 1, and 12 gives about 0.54.
            callback.notifyResult(value);
          } catch (ResponseException e) {
            callback.notifyError(e);
          }
        }
      });
    }
  }

  @Override
  public void setAntennaPower(@NonNull Uri deviceId, float power, @NonNull CallbackFactory.CompletedCallback callback) {
    if (currentDevice == null) {
      callback.notifyError(new DeviceNotFoundException(deviceId));
    } else {
      setAntennaPower(power);
      callback.notifySuccess();
    }
  }

  /**
   * Set region of operation for the device.
   *
   * @param region one of the RegionCode elements
   */
  private void setRegion(final RegionCommands.RegionCode region) {
    // The outcome is only logged. An unparseable reply goes to onError.
    byte[] frame = RegionCommands.SetRegion.SetRegionRequest.create(region).frame;
    sendCommand(frame, new ResponseCallback() {
      @Override
      public void onResponse(byte[] response) {
        try {
          CommandExchange.Response resp = new RegionCommands.SetRegion.SetRegionResponse(response);
          if (resp.isOk()) {
            log.info("Region set to " + region.name());
          } else {
            log.warn("Failed to set region; status=" + resp.status.name());
          }
        } catch (ResponseException e) {
          getTransport().notifyError(e);
        }
      }
    });
  }

  /**
   * Set the transmit power on reader's antenna.
   * A value between 0 and 1 is mapped to a power level between 5 and 18.
   */
  private void setAntennaPower(float value) {
    // The cast truncates, so 0.5 gives 11.5, sent as 11, while 0 gives 5 and 1 gives 18. Inputs
    // are not clamped, so values outside 0..1 leave the 5..18 range.
    final byte powerLevel = (byte) (value * 13 + 5);
    byte[] frame = AntennaPortCommands.SetPowerLevelCommand.SetPowerLevelRequest.create(powerLevel).frame;
    sendCommand(frame, new ResponseCallback() {
      @Override
      public void onResponse(byte[] response) {
        try {
          CommandExchange.Response resp = new AntennaPortCommands.SetPowerLevelCommand.SetPowerLevelResponse(response);
          log.info(resp.toString());
          if (resp.isOk()) {
            log.info("Antenna power set to " + powerLevel);
          } else {
            log.warn("Failed to set antenna power; status=" + resp.status.name());
          }
        } catch (ResponseException e) {
          getTransport().notifyError(e);
        }
      }
    });
  }

  @Override
  public boolean supportsAntennaPower() {
    return true;
  }

}
