/*
 * Runs a USB-attached RFID reader as a Driver. It follows attach, detach and permission
 * broadcasts, connects at most one matching device, and moves command bytes out and reply packets
 * back on a worker thread. Subclasses decide which devices match, build the device record, write
 * the bytes, and set up and release the reader, while this class owns the connection, the claimed
 * interface and the input endpoint. Queued commands go out strictly one after another, each
 * answered by a single 64-byte read that is delivered to its callback on the looper of the thread
 * that connected the device.
 */
package com.belvitro.rfid.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.logging.Logger;
import com.belvitro.rfid.RfidController;
import com.belvitro.rfid.UsbUtil;
import com.belvitro.rfid.callback.Device;
import com.belvitro.rfid.callback.Driver;
import com.belvitro.rfid.callback.DriverManager;
import com.belvitro.rfid.callback.Reader;
import com.belvitro.rfid.error.UsbDevicePermissionException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class UsbReader extends Driver {
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint inputEndpoint;
    private Thread processorThread;
    private CommandThread commandProcessor;
    protected UsbDeviceInfo currentDevice;
    private final Logger log = new Logger();
    private UsbManager usbManager;
    private Reader reader;
    
    /**
     * This is the upper bound on how long disconnectDevice waits for the worker thread to end.
     */
    protected static final int TIMEOUT_MS = 1000;

    /**
     * Both attach actions lead to connectDevice, a detach leads to disconnectDevice, and a
     * permission answer leads to handlePermissionResult. connectDevice and disconnectDevice each
     * ignore devices that matchesDevice rejects.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug("USB broadcast receiver called; action = " + action);

            if (action == null) { return; }

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            Bundle extras = intent.getExtras();
            log.debug("Extras: " + extras);

            switch (action) {
                case UsbUtil.ACTION_USB_PERMISSION:
                    handlePermissionResult(device, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                case UsbUtil.ACTION_USB_ATTACHED:
                    connectDevice(device);
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    disconnectDevice(device);
                    break;
                default:
                    break;
            }
        }
    };


    protected UsbReader(@NonNull DriverManager manager, @NonNull String name) {
        super(manager, name);
        this.usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
    }

    @Nullable
    @Override
    public Reader getReader() {
        // The reader is created lazily on the first call and then reused, so the stored listener
        // belongs to the most recent search.
        if (reader == null) reader = new Reader() {
            private RfidController.SearchCompletedListener listener;
            @Override
            public void search(Handler handler, final RfidController.SearchCompletedListener listener) {
                // A search only reports the device that is already connected, if any, and then
                // posts completion to the given handler.
                if (currentDevice != null) {
                    getTransport().notifyDeviceFound(getId(), currentDevice.getId());
                }

                this.listener = listener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSearchCompleted();
                    }
                });
            }

            @Override
            public void release() {
                // Calls the last search's listener again; if no search has run, nothing happens.
                if(listener!=null){listener.onSearchCompleted();}
            }
        };
        return reader;
    }

    @Override
    public void start() {
        log.debug("onOpen");
        getTransport().notifyDriverOpened(getId());
        // If the service is missing, the driver is still reported as opened, but no receiver is
        // registered and no device is connected.
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        //监听符合规定的action
        IntentFilter filter = new IntentFilter(UsbUtil.ACTION_USB_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbUtil.ACTION_USB_PERMISSION);
        getContext().registerReceiver(usbReceiver, filter);

        // Devices already present are taken from the current device list instead of waiting for a
        // broadcast, and only the first match is connected.
        Collection<UsbDevice> deviceList = usbManager.getDeviceList().values();
        Iterator<UsbDevice> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            if (matchesDevice(device)) { //connect to the first device
                connectDevice(device);
                break;
            }
        }    }

    /**
     * Decides which devices this driver connects to and which detaches it acts on.
     */
    protected abstract boolean matchesDevice(UsbDevice device);

    @Override
    @SuppressWarnings("unused")
    public void stop() {
        // The device is disconnected first so that its disconnected notification comes before the
        // driver-closed one.
        if (currentDevice != null) {
            disconnectDevice(currentDevice.getDevice());
        }
        getContext().unregisterReceiver(usbReceiver);
        getTransport().notifyDriverClosed(getId());
    }

    //类内可访问
    private void disconnectDevice(UsbDevice aDevice) {
        log.debug("disconnectDevice " +  aDevice.getDeviceId());
        if (!this.matchesDevice(aDevice)) {
            log.debug("Device ignored; doesn't match our target"); return;
        }
        // Nor may the detach of another matching reader while one is connected.
        if (currentDevice != null && !currentDevice.getDevice().equals(aDevice)) {
            log.debug("Device ignored; not the connected reader"); return;
        }

        // The subclass releases its reader state while the worker and the connection are still up.
        release();

        // The worker checks stopped only between commands, or after a blocked requestWait returns.
        // The join therefore waits at most TIMEOUT_MS and moves on even if the thread is still
        // running.
        if (processorThread != null && processorThread.isAlive()) {
            commandProcessor.stop();
            try {
                processorThread.join(TIMEOUT_MS);
            } catch (InterruptedException e) {
                log.error(e, "Failed to stop command thread");
            }
            commandProcessor = null;
        }

        // currentDevice is cleared before the connection closes, so a worker still waiting for a
        // reply finds no device, drops the reply and stops.
        if (currentDevice != null) {
            getTransport().notifyDeviceDisconnected(currentDevice.getId());
            currentDevice = null;
        }
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            connection.close();
            connection = null;
        }
    }

    /**
     * Called at the start of every disconnect that passes the device checks.
     */
    protected abstract void release();

    @Nullable
    @Override
    public Device getDevice(@NonNull Uri id) {
        return currentDevice != null && id.equals(currentDevice.getId()) ? currentDevice : null;
    }

    //类内可访问
    private void connectDevice(UsbDevice aDevice) {
        log.debug("connectDevice " + aDevice.getDeviceId());
        if (!this.matchesDevice(aDevice)) {
            log.debug("Device ignored; doesn't match our target"); return;
        }
        // One reader at a time: another matching device is ignored while one is connected.
        if (currentDevice != null) {
            log.debug("Device ignored; a reader is already connected"); return;
        }

        try {
            // A short pause comes before the permission check. An interruption is reported as an
            // error, but the connection attempt continues.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            getTransport().notifyError(e);
        }

        // Without permission, nothing is opened. The error carries a permission intent. A granted
        // answer that arrives as UsbUtil.ACTION_USB_PERMISSION calls this method again through
        // handlePermissionResult.
        if (!usbManager.hasPermission(aDevice)) {
            log.warn("USB permission not granted for device id " + aDevice.getDeviceId());
            getTransport().notifyError(new UsbDevicePermissionException(this, aDevice,
                    UsbUtil.getUsbPermissionIntent(getContext())));
            return;
        }

        // Only the first interface is claimed, with force set so that a kernel driver holding it
        // is detached.
        usbInterface = aDevice.getInterface(0);
        connection = usbManager.openDevice(aDevice);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            getTransport().notifyError(new Exception(
                    "Failed to open device or claim interface for id " + aDevice.getDeviceId()));
            return;
        }
        currentDevice = this.createDevice(aDevice);

        //终端点获取及判断
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                inputEndpoint = endpoint;
            }
        }
        //prevent NPE at runtime
        if (inputEndpoint == null) {
            getTransport().notifyError(new Exception("No input endpoint found on device"));
            return;
        }
        // The Handler binds to this thread's looper, so callbacks run on the thread that connected
        // the device. The worker must be built only after connection and inputEndpoint are set.
        commandProcessor = new CommandThread(new Handler(Looper.myLooper()));
        processorThread = new Thread(commandProcessor);
        processorThread.start();
        getTransport().notifyDeviceFound(getId(), currentDevice.getId());
        getTransport().notifyDeviceConnected(currentDevice.getId());

        // Runs after the worker has started, so commands sent from initDevice are queued instead
        // of causing sendCommand to disconnect.
        initDevice(connection);
    }

    protected abstract void initDevice(UsbDeviceConnection connection);

    /**
     * Builds the device record once the interface is claimed. Its id is what notifications,
     * getDevice, disconnect and stopScan compare against.
     */
    protected abstract UsbDeviceInfo createDevice(UsbDevice aDevice);

    private void handlePermissionResult(UsbDevice device, boolean granted) {
        if (granted) {
            if (device != null) {
                log.debug("Permission granted: " + device.getDeviceName());
                connectDevice(device);
            }
        } else {
            log.debug("Usb permission denied");
            getTransport().notifyError(new SecurityException(
                    "User denied permission to use device " + device.getDeviceId()));
        }
    }

    @Override
    public void disconnect(@NonNull Uri id) {
        if (currentDevice != null && currentDevice.getId().equals(id)) {
            disconnectDevice(currentDevice.getDevice());
        }
    }

    @Override
    public void stopScan( @NonNull Uri id) {
        // Drops only the commands not yet sent. A command already written still gets its reply,
        // and the connection stays open.
        if (currentDevice != null && currentDevice.getId().equals(id)) {
            if (commandProcessor != null) {
                commandProcessor.clear();
            }
        }
    }

    protected void sendCommand(byte[] cmd, ResponseCallback callback) {
        // A missing or stopped worker is treated as a lost link: the device is disconnected, the
        // command is dropped, and its callback never runs.
        if (commandProcessor == null || !commandProcessor.isRunning()) {
            if (currentDevice != null) {
                disconnectDevice(currentDevice.getDevice());
            }
        }
        else {
            commandProcessor.enqueue(new PendingCommand(cmd, callback));
        }
    }

    private static class PendingCommand {
        final byte[] bytes;
        final ResponseCallback callback;

        PendingCommand(byte[] bytes, ResponseCallback callback) {
            this.bytes = bytes;
            this.callback = callback;
        }
    }

    private class CommandThread implements Runnable {
        /**
         * Every reply is read as one packet of this size. Callbacks always receive a 64-byte
         * array, whatever the transfer length.
         */
        private static final int PACKET_SIZE = 64;
        private static final int CMD_WAIT_MS = 50;
        private final LinkedList<PendingCommand> pending = new LinkedList<>();
        private final ByteBuffer buffer = ByteBuffer.allocate(PACKET_SIZE);
        private final Handler handler;
        /**
         * Marked volatile because stop and isRunning use it from other threads while run loops on
         * it.
         */
        private volatile boolean stopped;
        private UsbRequest request;
        CommandThread(Handler handler) {
            this.handler = handler;
            // The read request is bound to the connection and input endpoint in place when this
            // object is built, and it is reused for every command.
            request = new UsbRequest();
            request.initialize(connection, inputEndpoint);
        }
        void enqueue(PendingCommand cmd) {
            synchronized (pending) {
                pending.add(cmd);
            }
        }
        void stop() {
            synchronized (pending) {
                stopped = true;
            }
        }
        boolean isRunning() {
            return !stopped;
        }
        public void run() {
            log.debug("Running USB command processor thread");

            int sendId = 0;
            while (!stopped) {
                PendingCommand cmd = null;
                synchronized (pending) {
                     // add appends at the tail and pop takes the head, so commands go out in the
                     // order they were enqueued.
                     if (!pending.isEmpty()) {
                        cmd = pending.pop();
                    }
                }

                if (cmd != null) {
                    log.verbose("Sending (id=" + sendId + "): " + Arrays.toString(cmd.bytes));
                    if (writeBytes(connection, cmd.bytes) >= 0) {
                        // queue a read on the input endpoint for the response
                        buffer.clear();
                        request.queue(buffer, PACKET_SIZE);
                        // requestWait blocks until a queued request on this connection completes.
                        // A null result stops the worker, and after that the next sendCommand
                        // disconnects the device.
                        if (connection.requestWait() == null) {
                            log.warn("Usb requestWait response was null"); stopped = true; continue;
                        }

                        if (currentDevice == null) {
                            log.warn("Device disconnected between USB request and response");
                            stopped = true; continue;
                        }

                        // The shared buffer is refilled for the next command, so the reply is
                        // copied before it is handed to another thread.
                        final byte[] response = new byte[PACKET_SIZE];
                        System.arraycopy(buffer.array(), 0, response, 0, PACKET_SIZE);
                        log.verbose("Received (id=" + sendId + "): " + Arrays.toString(response));
                        // cmd is assigned twice in the loop body, so it is not effectively final,
                        // and a final copy is needed for the Runnable.
                        final PendingCommand cmdCopy = cmd;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cmdCopy.callback.onResponse(response);
                            }
                        });
                    } else {
                        stopped = true;
                        log.warn("Failed to issue request");
                    }
                    sendId++;
                } else {
                    try {
                        // An interrupt while the queue is idle stops the worker, the same as a
                        // failed transfer does.
                        Thread.sleep(CMD_WAIT_MS);
                    } catch (InterruptedException e) {
                        stopped = true;
                        log.debug("Interrupted while idle");
                    }
                }
            }
            log.debug("Terminating USB command processor thread");
            // The read request is closed only here, once the loop has ended for any reason.
            request.close();
        }

        void clear() {
            synchronized (pending) {
                pending.clear();
            }
        }
    }

    public interface ResponseCallback {
        void onResponse(byte[] response);
    }

    /**
     * Sends the command bytes. A negative return counts as failure and ends the worker loop.
     */
    protected abstract int writeBytes(UsbDeviceConnection connection, byte[] bytes);
}
