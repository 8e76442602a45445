/*
 * Exercises the USB RFID library through RfidService the way an app does. bind() builds the
 * service, registers its binder for the intent, binds it and adds a Client that logs every
 * callback into events, reads and errors. UsbRfidReader, installed as a Robolectric shadow, holds
 * the tags in the field, is plugged in or unplugged by the tests, and records the frames it
 * received, its power level and its region. The library works on its own threads as well as on the
 * main looper, so until and pass alternate real sleeps with looper idling. Most tests start from
 * open(), and stopService destroys any service a test leaves behind.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.IBinder;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.Property;
import com.belvitro.rfid.RfidClientAdapter;
import com.belvitro.rfid.RfidController;
import com.belvitro.rfid.RfidService;
import com.belvitro.rfid.SmartMicro;
import com.belvitro.rfid.UsbUtil;
import com.belvitro.rfid.callback.AppForegroundMonitor;
import com.belvitro.rfid.error.UsbDevicePermissionException;
import com.belvitro.rfid.error.WriteTagFailedException;
import com.belvitro.rfid.protocol.CommandExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import usbreader.UsbRfidReader;
import usbreader.UsbRfidReader.Tag;

/** The USB RFID reader library, driven through RfidService as a caller binds it, with the stand-in reader plugged in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbRfidReader.class, instrumentedPackages = "com.belvitro.rfid.protocol")   // its write timeout on the looper's clock
public class UsbRfidTest {
    /**
     * The only driver the service offers; it is opened and closed by this URI.
     */
    private static final Uri DRIVER = SmartMicro.ID;
    /**
     * The URI clients hear for the connected reader; the event strings are built from it, for
     * example "connected " + DEVICE.
     */
    private static final Uri DEVICE = Uri.parse("device:/com.belvitro.rfid.SmartMicro/smartMICRO");
    /**
     * Set by bind and destroyed after each test, unless a test destroys it itself and clears the
     * field.
     */
    private ServiceController<RfidService> service;
    /**
     * One client per test; its lists grow over the whole test, so the counts rise with every
     * reconnect.
     */
    private final Client client = new Client();

    /** Hears every event; asks for the USB permission when the library reports it missing, as a caller does. */
    private static class Client extends RfidClientAdapter {
        /**
         * Kept in callback order, which some tests compare exactly; reads and errors are kept
         * apart.
         */
        final List<String> events = new ArrayList<>();
        final List<EPC> reads = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        /**
         * Set only when a test wants permission requests made; while it is null, a missing
         * permission is only recorded.
         */
        Activity activity;

        @Override public void onDriverOpened(RfidController c, Uri id) { events.add("opened " + id); }
        @Override public void onDriverClosed(RfidController c, Uri id) { events.add("closed " + id); }
        @Override public void onDeviceFound(RfidController c, Uri driver, Uri id) { events.add("found " + id); }
        @Override public void onDeviceConnected(RfidController c, Uri id) { events.add("connected " + id); }
        @Override public void onDeviceDisconnected(RfidController c, Uri id) { events.add("disconnected " + id); }
        @Override public void onDeviceStartScanning(RfidController c, Uri id) { events.add("start " + id); }
        @Override public void onDeviceStopScanning(RfidController c, Uri id) { events.add("stop " + id); }
        @Override public void onDeviceReadEPC(RfidController c, Uri id, EPC epc) { reads.add(epc); }
        @Override public void onDeviceWroteEPC(RfidController c, Uri id, EPC epc) { events.add("wrote " + epc.hexString); }

        @Override
        public void onError(RfidController c, Exception e) {
            errors.add(e);
            if (e instanceof UsbDevicePermissionException && activity != null) {
                // Hands the exception to the library's helper to request the permission; the test
                // then answers as the system would.
                UsbUtil.approveUsbDevicePermission(activity, (UsbDevicePermissionException) e);
            }
        }

        boolean read(String epc) {
            // Matches by hex string only, so a read counts whatever its signal strength.
            for (EPC r : reads) if (r.hexString.equals(epc)) return true;
            return false;
        }

        int count(String event) {
            // Counts exact matches, so "connected " + DEVICE counts only connections of that
            // device.
            return Collections.frequency(events, event);
        }
    }

    @Before
    public void turnOnUsbHost() {
        // Turned on before each test, and the reader's static state reset, so no test sees what an
        // earlier one left.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbRfidReader.reset();
    }

    @After
    public void stopService() {
        // Null when a test has already destroyed the service itself.
        if (service != null) service.destroy();
    }

    /** Binds RfidService as a caller does; the system creates it and hands its binder to the connection. */
    private RfidController bind() {
        Intent intent = new Intent(Host.app(), RfidService.class);
        // create() runs onCreate; the service's own onBind result is registered for this intent,
        // so bindService hands the real binder to the connection.
        service = Robolectric.buildService(RfidService.class, intent).create();
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(Host.app(), RfidService.class), service.get().onBind(intent));
        // One-element array so the anonymous connection can store the binder.
        final RfidController[] bound = new RfidController[1];
        Host.app().bindService(intent, new ServiceConnection() {
            // The binder is the controller itself, so it is cast directly.
            @Override public void onServiceConnected(ComponentName name, IBinder binder) { bound[0] = (RfidController) binder; }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        // Idles once so the connection callback runs; without it bound[0] would still be null
        // below.
        Host.idle(0);
        bound[0].addClient(client);
        return bound[0];
    }

    /** Lets the reader's tasks run (main-looper time in 25 ms steps, its threads in real time) until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // A 10 second real-time limit; on timeout the assertion below fails with "timed out"
        // instead of hanging the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep lets the library's threads run, and Host.idle(25) moves the main looper on
            // by 25 so its posted and delayed tasks run.
            Thread.sleep(5);
            Host.idle(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void pass(int millis) throws InterruptedException {
        // Lets about millis of looper time pass in steps of 25, each with a 10 ms real sleep:
        // pass(200) is 8 rounds. Used where a test checks that nothing more happens.
        for (int t = 0; t < millis; t += 25) {
            Thread.sleep(10);
            Host.idle(25);
        }
    }

    /** Opens the driver with the reader plugged in and permitted, until the client hears it connected. */
    private RfidController open() throws InterruptedException {
        // Passing true plugs the reader in with permission already granted, so opening needs no
        // request.
        UsbRfidReader.plugIn(Host.app(), true);
        RfidController rfid = bind();
        rfid.open(DRIVER);
        // Waits for exactly one connection, so the test knows it is the first.
        until(() -> client.count("connected " + DEVICE) == 1);
        return rfid;
    }

    @Test
    public void openScanAndWriteThroughTheService() throws Exception {
        // Two tags at different signal strengths; only near's EPC is later rewritten.
        Tag near = UsbRfidReader.put(new Tag("E28011606000020D5E0A1B2C", -50));
        Tag far = UsbRfidReader.put(new Tag("300833B2DDD9014000000001", -75));
        // Plugged in without permission, so opening reports a UsbDevicePermissionException, and
        // the client, which has an activity, requests the permission.
        UsbRfidReader.plugIn(Host.app(), false);
        client.activity = Robolectric.buildActivity(Activity.class).setup().get();
        RfidController rfid = bind();
        assertEquals(Collections.singletonList(DRIVER), new ArrayList<>(rfid.getSupportedDrivers()));

        rfid.open(DRIVER);
        // The first error is the permission exception, which carries the device and the request's
        // intent.
        until(() -> !client.errors.isEmpty());
        UsbDevicePermissionException asked = (UsbDevicePermissionException) client.errors.get(0);
        // the user allows the app to use the reader in the system's dialog, which answers through the request's intent
        shadowOf((UsbManager) Host.app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(asked.getDevice(), true);
        asked.getIntent().send(Host.app(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, asked.getDevice())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        until(() -> client.count("connected " + DEVICE) == 1);
        // Exactly these three events, in this order, with nothing before them.
        assertEquals(Arrays.asList("opened " + DRIVER, "found " + DEVICE, "connected " + DEVICE), client.events);
        // Waits until the reader's region has been set to 0.
        until(() -> UsbRfidReader.region() == 0);
        assertEquals(Collections.singletonList(DRIVER), new ArrayList<>(rfid.getOpenDrivers()));
        assertEquals("smartMICRO", rfid.getDescription(DEVICE));

        rfid.connect(DEVICE);   // already connected: confirmed, but clients hear the connection once
        int[] searched = {0};
        // The callback counts finished searches; the search reports the same device as found a
        // second time.
        rfid.startSearching(() -> searched[0]++);
        until(() -> searched[0] == 1 && client.count("found " + DEVICE) == 2);
        assertEquals(1, client.count("connected " + DEVICE));
        rfid.stopSearching();   // a stopped search completes again
        until(() -> searched[0] == 2);

        // 0.5 is the requested power fraction; the reader then runs at level 11.
        rfid.startScanning(DEVICE, 0.5f);
        until(() -> client.read(near.epc()) && client.read(far.epc()));
        assertTrue(client.events.contains("start " + DEVICE));
        assertEquals(11, UsbRfidReader.powerLevel());
        // EPC compares by value, so indexOf finds the read of near.
        EPC read = client.reads.get(client.reads.indexOf(new EPC(near.epc())));
        // The rssi is scaled into 0..1: -57 + 128 = 71, and 71 / 255 ≈ 0.278.
        assertEquals((-50 - 7 + 128) / 255f, read.rssi, 1e-6);   // -57 dBm at level 11
        assertEquals(Collections.singletonList(DEVICE), new ArrayList<>(rfid.getScanningDevices()));
        rfid.stopScanning(DEVICE);
        until(() -> client.events.contains("stop " + DEVICE));
        // After the stop, 100 of settling time, then a further 200 must add no frames and no
        // reads, so the reader is no longer being polled.
        pass(100);
        int frames = UsbRfidReader.frames().size(), reads = client.reads.size();
        pass(200);
        assertEquals(frames, UsbRfidReader.frames().size());
        assertEquals(reads, client.reads.size());

        rfid.writeEPC(DEVICE, new EPC("E2000000000000000000BEEF"));
        until(() -> client.events.contains("wrote E2000000000000000000BEEF"));
        // Of the two tags only near, the stronger one, gets the new EPC.
        assertEquals("E2000000000000000000BEEF", near.epc());
        assertEquals("300833B2DDD9014000000001", far.epc());
    }

    /**
     * Counts the frames the reader received whose first byte equals opcode; & 0xff reads the byte
     * as unsigned, so values such as 0xA8 compare correctly.
     */
    private static int count(int opcode) {
        int n = 0;
        for (byte[] f : UsbRfidReader.frames()) if ((f[0] & 0xff) == opcode) n++;
        return n;
    }

    @Test
    public void aNewScanOrWriteReplacesTheOneRunning() throws Exception {
        Tag tag = UsbRfidReader.put(new Tag("E28011606000020D5E0A1B2C", -50));
        RfidController rfid = open();
        rfid.startScanning(DEVICE, 0.5f);
        until(() -> client.reads.size() >= 2);
        // Locating replaces the running scan without a stop in between.
        rfid.startScanningToLocateEPC(DEVICE, new EPC(tag.epc()));
        int from = UsbRfidReader.frames().size() + 4;   // past the switch
        List<Byte> rounds = new ArrayList<>();   // one chain: with one tag, START (01) and NEXT (02) take turns
        until(() -> {
            rounds.clear();
            List<byte[]> frames = UsbRfidReader.frames();
            // Collects the third byte of each frame that starts with 0x43, skipping earlier
            // frames; Math.min keeps the sublist valid while fewer frames than from exist.
            for (byte[] f : frames.subList(Math.min(from, frames.size()), frames.size())) if (f[0] == 0x43) rounds.add(f[2]);
            return rounds.size() >= 8;
        });
        // No two consecutive rounds may carry the same byte, so the rounds alternate.
        for (int i = 1; i < rounds.size(); i++) assertTrue("round " + rounds, !rounds.get(i).equals(rounds.get(i - 1)));
        rfid.stopScanning(DEVICE);
        until(() -> client.events.contains("stop " + DEVICE));

        rfid.writeEPC(DEVICE, new EPC("E2000000000000000000AAAA"));
        // The second write comes while the first is still running and replaces it.
        rfid.writeEPC(DEVICE, new EPC("E2000000000000000000BEEF"));   // the user changes their mind
        until(() -> client.events.contains("wrote E2000000000000000000BEEF"));
        // Exactly one error: the replaced write, canceled, still naming the EPC it was given.
        assertEquals(1, client.errors.size());
        WriteTagFailedException replaced = (WriteTagFailedException) client.errors.get(0);
        assertEquals(WriteTagFailedException.REASON_CANCELED, replaced.getFailureReason());
        assertEquals("E2000000000000000000AAAA", replaced.getEpc());
        assertEquals(0, client.count("wrote E2000000000000000000AAAA"));
        // Exactly one frame starting with 0x35 reached the reader during the whole test.
        assertEquals(1, count(0x35));
        assertEquals("E2000000000000000000BEEF", tag.epc());
    }

    @Test
    public void aSecondReaderIsIgnoredWhileOneIsConnected() throws Exception {
        open();
        // A second, already permitted reader on another USB path.
        UsbRfidReader.plugIn(Host.app(), true, "/dev/bus/usb/001/003");
        pass(200);
        // Still only one found event, so the second reader is never reported.
        assertEquals(1, client.count("found " + DEVICE));
        // Only one frame starting with 0xA8 was sent during the whole test.
        assertEquals(1, count(0xA8));
        UsbRfidReader.unplug(Host.app());   // the second one leaves: the first stays connected
        pass(200);
        assertEquals(0, client.count("disconnected " + DEVICE));
    }

    @Test
    public void aListenerMayLeaveInsideItsCallback() {
        // Two listeners are added; each removes itself inside onAppBackground, and both must still
        // be called, so the monitor's notification survives removal while it is iterating.
        AppForegroundMonitor monitor = new AppForegroundMonitor(Host.app());
        int[] heard = {0};
        for (int i = 0; i < 2; i++) {
            monitor.addListener(new AppForegroundMonitor.ForegroundListener() {
                @Override public void onAppForeground() { }
                @Override public void onAppBackground() { heard[0]++; monitor.removeListener(this); }
            });
        }
        // TRIM_MEMORY_UI_HIDDEN is what tells the monitor that the app went to the background.
        Host.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(2, heard[0]);
        monitor.dispose();
    }

    @Test
    public void aReplyWithoutItsStatusByteIsRefused() {
        // Both replies are refused: one of two bytes and one of four, although they share their
        // first two bytes.
        for (byte[] reply : new byte[][]{{0x44, 2}, {0x44, 2, 0, 0}}) {
            assertThrows(CommandExchange.ResponseException.class, () -> new CommandExchange.Response(reply));
        }
    }

    /** The first answer to a property request. */
    private static Object answer(Consumer<List<Object>> request) throws InterruptedException {
        // The request adds either its result or its error to answers; until waits for whichever
        // arrives first.
        List<Object> answers = new ArrayList<>();
        request.accept(answers);
        until(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void locateReportsOnlyThatTag() throws Exception {
        UsbRfidReader.put(new Tag("E28011606000020D5E0A1B2C", -50));
        Tag sought = UsbRfidReader.put(new Tag("300833B2DDD9014000000001", -60));
        UsbRfidReader.put(new Tag("E20000000000000000000003", -55));
        RfidController rfid = open();
        // The sought tag is one of three in the field.
        rfid.startScanningToLocateEPC(DEVICE, new EPC(sought.epc()));
        until(() -> client.reads.size() >= 3);
        // Locating runs at level 18, above scanning's 11.
        assertEquals(18, UsbRfidReader.powerLevel());
        // Every read is the sought EPC; the other two tags are never reported.
        for (EPC read : client.reads) assertEquals(sought.epc(), read.hexString);
        // Proximity scales the same way as rssi but without the 7: -60 + 128 = 68, and 68 / 255 ≈
        // 0.267.
        assertEquals((-60 + 128) / 255f, client.reads.get(0).proximity, 1e-6);
    }

    @Test
    public void writeToALockedOrAbsentTagFails() throws Exception {
        // The lock makes the tag refuse the write.
        Tag locked = UsbRfidReader.put(new Tag("E28011606000020D5E0A1B2C", -50).lock("1A2B3C4D"));
        RfidController rfid = open();
        rfid.writeEPC(DEVICE, new EPC("E2000000000000000000BEEF"));
        until(() -> !client.errors.isEmpty());
        WriteTagFailedException failed = (WriteTagFailedException) client.errors.get(0);
        // The refused write ends as a timeout, naming the EPC that was asked for, and the tag
        // keeps its old EPC.
        assertEquals(WriteTagFailedException.REASON_TIMEOUT, failed.getFailureReason());
        assertEquals("E2000000000000000000BEEF", failed.getEpc());
        assertEquals("E28011606000020D5E0A1B2C", locked.epc());
        assertEquals(0, client.count("wrote E2000000000000000000BEEF"));

        UsbRfidReader.remove(locked);   // no tag in the field
        rfid.writeEPC(DEVICE, new EPC("E2000000000000000000BEEF"));
        until(() -> client.errors.size() == 2);
        // With no tag at all the failure is also a timeout.
        assertEquals(WriteTagFailedException.REASON_TIMEOUT, ((WriteTagFailedException) client.errors.get(1)).getFailureReason());
    }

    @Test
    public void antennaPowerAndOtherProperties() throws Exception {
        RfidController rfid = open();
        // answer turns each callback pair into one value, since result and exception both land in
        // the same list; full power reads back as 1.
        assertEquals(1f, (Float) answer(a -> rfid.getState(DEVICE, Property.Type.ANTENNA_POWER, a::add, a::add)), 1e-6);
        // Setting 0.25 puts the reader at level 8, and reading back gives (8 - 5) / 13 ≈ 0.231,
        // not 0.25, because the power moves in whole levels.
        assertEquals("set", answer(a -> rfid.setState(DEVICE, Property.Type.ANTENNA_POWER, 0.25f, () -> a.add("set"), a::add)));
        assertEquals((8 - 5) / 13f, (Float) answer(a -> rfid.getState(DEVICE, Property.Type.ANTENNA_POWER, a::add, a::add)), 1e-6);
        assertEquals(8, UsbRfidReader.powerLevel());

        // Support is asked per device or per driver; an unsupported property fails with
        // UnsupportedPropertyException, and AUDIO_OUTPUT fails on read with PropertyStateException
        // and on write as read-only.
        assertEquals(true, answer(a -> rfid.isPropertySupportedByDevice(DEVICE, Property.Type.ANTENNA_POWER, a::add)));
        assertEquals(true, answer(a -> rfid.isPropertySupportedByDriver(DRIVER, Property.Type.AUDIO_OUTPUT, a::add)));
        assertEquals(false, answer(a -> rfid.isPropertySupportedByDevice(DEVICE, Property.Type.BATTERY_LEVEL, a::add)));
        assertTrue(answer(a -> rfid.getState(DEVICE, Property.Type.BATTERY_LEVEL, a::add, a::add)) instanceof Property.UnsupportedPropertyException);
        assertTrue(answer(a -> rfid.setState(DEVICE, Property.Type.BEEP_ON_READ, true, () -> a.add("set"), a::add)) instanceof Property.UnsupportedPropertyException);
        assertTrue(answer(a -> rfid.getState(DEVICE, Property.Type.AUDIO_OUTPUT, a::add, a::add)) instanceof Property.PropertyStateException);
        assertTrue(answer(a -> rfid.setState(DEVICE, Property.Type.AUDIO_OUTPUT, true, () -> a.add("set"), a::add)) instanceof Property.ReadOnlyPropertyException);
    }

    @Test
    public void closeBackgroundForegroundDetachAndDestroy() throws Exception {
        RfidController rfid = open();
        // Closing first disconnects the device, then closes the driver; these are events 3 and 4,
        // after the three heard while opening.
        rfid.close(DRIVER);
        until(() -> client.count("closed " + DRIVER) == 1);
        assertEquals(Arrays.asList("disconnected " + DEVICE, "closed " + DRIVER), client.events.subList(3, 5));
        assertTrue(rfid.getOpenDrivers().isEmpty());
        // Reopening connects the device again, so the connection count reaches 2.
        rfid.open(DRIVER);
        until(() -> client.count("connected " + DEVICE) == 2);
        rfid.closeAll();
        until(() -> client.count("closed " + DRIVER) == 2);

        rfid.openAll();
        until(() -> client.count("connected " + DEVICE) == 3);
        Host.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);   // the app goes to the background
        until(() -> client.count("closed " + DRIVER) == 3);
        Robolectric.buildActivity(Activity.class).setup();                   // and comes back
        until(() -> client.count("connected " + DEVICE) == 4);
        // Four opens so far: open, reopen, openAll and the return from the background.
        assertEquals(4, client.count("opened " + DRIVER));

        UsbRfidReader.unplug(Host.app());
        // Unplugging disconnects the device but leaves the driver open.
        until(() -> client.count("disconnected " + DEVICE) == 4);
        assertTrue(rfid.getConnectedDevices().isEmpty());
        UsbRfidReader.plugIn(Host.app(), true);   // plugged back in, the open driver connects it
        until(() -> client.count("connected " + DEVICE) == 5);

        service.destroy();   // the last caller unbinds: the open driver closes
        // Cleared so stopService does not destroy the service a second time.
        service = null;
        until(() -> client.count("closed " + DRIVER) == 4);
    }
}
