// Stands in for the USB RFID reader (smartMICRO, vendor 0x1325, product 0xC029) under Robolectric:
// a HID device that takes each command frame as a SET_REPORT control transfer and answers it with
// one 64-byte input report. It answers from the tags in its field and the settings it was given
// (region, antenna power): inventory rounds with signal, select, and writes to a tag's EPC memory,
// refused when that memory is locked or no tag answers. Install it with
// @Config(shadows = UsbRfidReader.class); the host plugs it in with plugIn and pulls it with unplug.
package usbreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(UsbDeviceConnection.class)
public class UsbRfidReader extends ShadowUsbDeviceConnection {
    private static final int REPORT_SIZE = 64;
    private static final int MIN_LEVEL = 5, MAX_LEVEL = 18;
    /** Weakest signal (dBm) the receiver still decodes. */
    private static final int SENSITIVITY = -85;
    private static final byte OK = 0x00, NO_REPLY = 0x04, SELECT_FAILED = 0x09, INVALID_PARAMETER = 0x0f,
            MEMORY_OVERRUN = (byte) 0x83, MEMORY_LOCKED = (byte) 0x84;

    /** A Gen2 tag: EPC memory (CRC word, PC word, EPC words), its signal at full power, and the access password when its EPC memory is locked. */
    public static final class Tag {
        private final byte[] memory = new byte[4 + 16];
        private final int dbm;
        private byte[] password;

        public Tag(String epcHex, int dbm) {
            byte[] epc = hex(epcHex);
            memory[2] = (byte) ((epc.length / 2) << 3);
            System.arraycopy(epc, 0, memory, 4, epc.length);
            this.dbm = dbm;
        }

        public Tag lock(String passwordHex) {
            password = hex(passwordHex);
            return this;
        }

        /** The EPC as the PC word's length gives it, in hex. */
        public synchronized String epc() {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < (memory[2] & 0xff) >> 3 << 1; i++) {
                s.append(String.format("%02X", memory[4 + i]));
            }
            return s.toString();
        }
    }

    private static final List<Tag> field = new ArrayList<>();
    private static final List<byte[]> frames = new ArrayList<>();
    private static final List<Tag> round = new ArrayList<>();
    private static int region = -1, level = MAX_LEVEL, roundSize;
    private static Tag selected;
    private static UsbDevice device;

    /** Unplugged, at power-on settings, no tags. */
    public static synchronized void reset() {
        field.clear();
        frames.clear();
        round.clear();
        region = -1;
        level = MAX_LEVEL;
        selected = null;
        device = null;
    }

    public static synchronized Tag put(Tag tag) {
        field.add(tag);
        return tag;
    }

    /** The tag leaves the field. */
    public static synchronized void remove(Tag tag) {
        field.remove(tag);
    }

    public static synchronized List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    public static synchronized int region() {
        return region;
    }

    public static synchronized int powerLevel() {
        return level;
    }

    /** Plugged into the phone: the system lists it (with or without the app's permission) and announces it. */
    public static UsbDevice plugIn(Context context, boolean permitted) {
        return plugIn(context, permitted, "/dev/bus/usb/001/002");
    }

    /** The same, on another port of the bus (path). */
    public static UsbDevice plugIn(Context context, boolean permitted, String path) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, REPORT_SIZE, 1);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, REPORT_SIZE, 1);
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{hid});
        device = new UsbDevice.Builder(path, 0x1325, 0xC029, 0, 0, 0, "Belvitro", "smartMICRO", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    public static void unplug(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** A HID SET_REPORT carries one command frame; its answer is queued as the next input report. */
    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (requestType != 0x21 || request != 0x09) {
            return -1;
        }
        byte[] frame = Arrays.copyOf(buffer, length);
        byte[] reply = answer(frame);
        writeIncomingData(Arrays.copyOf(reply, REPORT_SIZE));
        return length;
    }

    private static synchronized byte[] answer(byte[] f) {
        frames.add(f);
        if (f.length < 2 || f[1] != f.length) {
            return reply(f[0], INVALID_PARAMETER);
        }
        switch (f[0] & 0xff) {
            case 0xA8: // set region
                region = f[2];
                return reply(f[0], OK);
            case 0xC0: // set antenna power level
                if (f[2] < MIN_LEVEL || f[2] > MAX_LEVEL) {
                    return reply(f[0], INVALID_PARAMETER);
                }
                level = f[2];
                return reply(f[0], OK);
            case 0xC2: // get antenna power level
                return reply(f[0], OK, (byte) level);
            case 0x43: { // inventory with RSSI: START begins a round of the tags heard, NEXT goes on
                if (f[2] == 0x01) {
                    round.clear();
                    round.addAll(heard());
                    roundSize = round.size();
                }
                if (round.isEmpty()) {
                    return reply(f[0], OK, (byte) 0);
                }
                Tag tag = round.remove(0);
                byte[] epc = hex(tag.epc());
                byte[] data = new byte[6 + epc.length];
                data[0] = 1;
                data[1] = (byte) signal(tag);
                data[2] = (byte) roundSize;
                data[3] = (byte) (roundSize >> 8);
                data[4] = (byte) (roundSize >> 16);
                data[5] = (byte) epc.length;
                System.arraycopy(epc, 0, data, 6, epc.length);
                return reply(f[0], OK, data);
            }
            case 0x31: { // inventory: the first tag heard
                List<Tag> heard = heard();
                if (heard.isEmpty()) {
                    return reply(f[0], OK, (byte) 0);
                }
                byte[] epc = hex(heard.get(0).epc());
                byte[] data = new byte[2 + epc.length];
                data[0] = 1;
                data[1] = (byte) epc.length;
                System.arraycopy(epc, 0, data, 2, epc.length);
                return reply(f[0], OK, data);
            }
            case 0x33: { // select the tag whose EPC starts with the mask
                String mask = hexOf(Arrays.copyOfRange(f, 3, 3 + f[2]));
                selected = null;
                for (Tag tag : heard()) {
                    if (tag.epc().startsWith(mask)) {
                        selected = tag;
                        break;
                    }
                }
                return reply(f[0], selected != null ? OK : SELECT_FAILED);
            }
            case 0x35: // write words to the selected tag: bank, word pointer, password, word count, words
                return reply(f[0], write(f));
            default:
                return reply(f[0], INVALID_PARAMETER);
        }
    }

    private static byte write(byte[] f) {
        int bank = f[2], pointer = f[3], words = f[8];
        if (bank != 1 || f.length < 9 + 2 * words) {
            return INVALID_PARAMETER;
        }
        if (selected == null || !heard().contains(selected)) {
            return NO_REPLY;
        }
        synchronized (selected) {
            if (selected.password != null && !Arrays.equals(selected.password, Arrays.copyOfRange(f, 4, 8))) {
                return MEMORY_LOCKED;
            }
            if (2 * (pointer + words) > selected.memory.length) {
                return MEMORY_OVERRUN;
            }
            System.arraycopy(f, 9, selected.memory, 2 * pointer, 2 * words);
        }
        return OK;
    }

    /** The tags whose signal at the current power the receiver decodes, in field order. */
    private static List<Tag> heard() {
        List<Tag> heard = new ArrayList<>();
        for (Tag tag : field) {
            if (signal(tag) >= SENSITIVITY) {
                heard.add(tag);
            }
        }
        return heard;
    }

    private static int signal(Tag tag) {
        return tag.dbm - (MAX_LEVEL - level);
    }

    private static byte[] reply(byte opcode, byte status, byte... data) {
        byte[] r = new byte[3 + data.length];
        r[0] = (byte) (opcode + 1);
        r[1] = (byte) r.length;
        r[2] = status;
        System.arraycopy(data, 0, r, 3, data.length);
        return r;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hexOf(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
