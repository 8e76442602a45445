/*
 * Drives the TSL scan screen end to end under Robolectric. setUp points the app's preferences at a
 * freshly started platform with a signed-in token, pairs one Bluetooth device at ADDRESS and
 * registers a StandInReader under that address; tearDown stops the platform and unregisters every
 * reader. Most tests first call connect, which walks the menu's device picker and waits until the
 * reader has received its configuration. Tags are then read by pulling the reader's trigger, and
 * the tests check lists, dialogs, toasts and what the platform or reader recorded. The screen and
 * tsl fields are set by connect, so view() only works after it has run.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uk.tsl.rfid.asciiprotocol.StandInReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import condition.core.com.activities.RFIDHistory1;
import condition.core.com.activities.RFIDHistory2;
import condition.core.com.activities.ScanAssetActivity;
import condition.core.com.activities.TSLScanActivity;
import condition.core.com.utils.MyPreferences;
import platform.Platform;
import platform.Rfid;

/** RFID scanning with the TSL reader (stand-in under a paired Bluetooth address) against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")   // room for the lists' rows
public class TslScanTest {
    /**
     * Address the device is paired under in setUp and the reader is registered under; the sync
     * later reports it without colons, as 001122AABBCC.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * Status text the screen shows while no reader is connected; connect checks it before
     * connecting, and the disconnect test checks it again afterwards.
     */
    private static final String NO_READER = "No Readers Detected, you can select relevant option from the menu.";
    private Platform platform;
    private StandInReader reader;
    /**
     * Controller of the scan screen, kept so tests can drive its lifecycle (pause, stop, resume,
     * destroy); set by connect.
     */
    private ActivityController<? extends Activity> screen;
    /**
     * The scan activity behind screen, which view() searches; null until connect runs.
     */
    private TSLScanActivity tsl;

    @Before
    public void setUp() throws Exception {
        // A fresh platform per test; its base URL and a signed-in token go into preferences before
        // any screen starts, so the screens started later talk to this platform as this user.
        platform = Platform.start(Host.app());
        MyPreferences prefs = new MyPreferences(Host.app());
        prefs.setGETAPI(platform.baseUrl());
        prefs.setAccessToken(Host.signIn(platform));
        prefs.setRFID("true");
        ((App) Host.app()).setCommander(null);   // held statically: a fresh process has none
        // Granted up front so the screens' Bluetooth calls are permitted.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) Host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("1128 Reader");
        // The reader is the only bonded device here; connectTriggerNextSyncAndHistory adds a
        // second one after it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The reader answers under the name "1128 Reader", which the status line shows later, and
        // register ties it to ADDRESS so a connection to the paired device reaches this object.
        reader = new StandInReader("1128 Reader");
        StandInReader.register(ADDRESS, reader);
    }

    @After
    public void tearDown() {
        platform.stop();
        // Readers are registered statically, so all of them are dropped to keep one test's reader
        // out of the next.
        StandInReader.unregisterAll();
    }

    /** Idles the main looper (with time passing, for layout) until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Host.waitFor polls the lambda; each poll first idles the main looper by 20, letting
        // posted work and layout run before the condition is checked.
        Host.waitFor(() -> {
            Host.idle(20);
            return condition.getAsBoolean();
        });
    }

    /**
     * Generic so callers can assign straight to the view type; valid only once connect has set
     * tsl.
     */
    private <T extends View> T view(int id) {
        return tsl.findViewById(id);
    }

    private static String text(Object view) {
        // Casts to TextView, so it also serves buttons and checkboxes.
        return ((TextView) view).getText().toString();
    }

    /** The scan screen, connected through "Connect Reader" → DeviceListActivity → the paired reader. */
    private void connect() throws Exception {
        // The screen starts with no commander set, so it shows NO_READER.
        screen = Host.start(new Intent(Host.app(), TSLScanActivity.class));
        tsl = (TSLScanActivity) screen.get();
        assertEquals(NO_READER, text(view(R.id.txt_tsl_conn)));
        // The menu item starts the device picker for a result; its intent is taken from the shadow
        // and started by hand, then its result is handed back to the scan screen.
        shadowOf(tsl).clickMenuItem(R.id.insecure_connect_reader_menu_item);
        Intent pick = shadowOf(Host.app()).getNextStartedActivity();
        Activity list = Host.start(pick).get();
        ListView devices = list.findViewById(R.id.list_devices);
        // Each row reads the name, a newline and the address; row 0 is the reader because it is
        // the first bonded device.
        assertEquals("1128 Reader\n" + ADDRESS, devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        // Clicking a row finishes the picker, and its result code and intent are delivered to the
        // scan screen as the system would deliver them.
        assertTrue(list.isFinishing());
        shadowOf(tsl).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        until(() -> "Reader: 1128 Reader".equals(text(view(R.id.txt_tsl_status))));
        // on connecting the screen resets the reader and sends it its configuration
        until(() -> reader.getCommandLines().contains(".iv -n -o29"));
        // The line sent just before the last one must be ".fd", so the order of the commands sent
        // on connecting is checked, not only their presence.
        assertEquals(".fd", reader.getCommandLines().get(reader.getCommandLines().size() - 2));
    }

    @Test
    public void connectTriggerNextSyncAndHistory() throws Exception {
        // A LinkedHashSet keeps the reader first and the headphones second, so the picker's row 0
        // is still the reader and connect's checks hold.
        BluetoothAdapter adapter = ((BluetoothManager) Host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice headphones = adapter.getRemoteDevice("66:77:88:99:AA:BB");   // paired after the reader
        shadowOf(headphones).setName("Headphones");
        shadowOf(adapter).setBondedDevices(new java.util.LinkedHashSet<>(java.util.Arrays.asList(adapter.getBondedDevices().iterator().next(), headphones)));
        connect();
        Spinner gateways = view(R.id.spin_gateway);
        Spinner zones = view(R.id.spin_zone);
        // The gateway list is filled from the platform in the background, hence the wait for both
        // entries.
        until(() -> gateways.getCount() == 2);
        gateways.setSelection(1);   // Ward B (2) and its zone Theatre (21)
        // Choosing the gateway reloads its zones; the wait ends once exactly one zone is listed
        // and selected.
        until(() -> zones.getCount() == 1 && "Theatre".equals(zones.getSelectedItem()));

        // the trigger: each tag once, in reading order, also when read again
        reader.setTags("000000000000000000001001", "000000000000000000001010", "000000000000000000001001");
        // Two pulls read the same three tags twice, one of them repeated within a pull; the list
        // must still end with only two rows.
        reader.pullTrigger();
        reader.pullTrigger();
        ListView tags = view(R.id.resultListView);
        // The adapter appears only after the first read, so it is checked for null before it is
        // counted.
        until(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2);
        // Row 1 is the second distinct tag in reading order, shown as the checkbox's text.
        assertEquals("000000000000000000001010", text(tags.getAdapter().getView(1, null, tags).findViewById(R.id.checkBox1)));   // as read

        // Next: the platform names the assets
        view(R.id.btn_Submit).performClick();
        RecyclerView assets = view(R.id.resultListViewsync);
        // One recycler child per matched asset; the h1000dp qualifier leaves room for both to be
        // laid out.
        until(() -> assets.getChildCount() == 2);
        assertEquals("Pump 01", text(assets.getChildAt(0).findViewById(R.id.txt_asset_name)));
        assertEquals("Ward B", text(assets.getChildAt(1).findViewById(R.id.txt_asset_loc)));
        // After the lookup the same button reads Sync, so the next press syncs.
        assertEquals("Sync", text(view(R.id.btn_Submit)));

        // Sync: the tags go with the gateway and zone chosen
        view(R.id.btn_Submit).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sync completed", shadowOf(done).getTitle());
        // The platform recorded the sync's body; the first one is read back to check the gateway
        // and zone ids chosen in the spinners and the reader's address.
        JSONObject sync = Rfid.syncs(platform).get(0);
        assertEquals(2, sync.getInt("locationId"));
        assertEquals(21, sync.getInt("zoneId"));
        assertEquals("001122AABBCC", sync.getString("macAddress"));
        // Entry 1 of the tag list carries the asset id the platform matched for that tag.
        assertEquals(10, sync.getJSONArray("rfidTagIdList").getJSONObject(1).getInt("assetId"));
        // Dismissing the dialog clears the read list and leaves the button disabled until new tags
        // are read.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);   // the cleared list is laid out again
        assertEquals(0, tags.getCount());
        assertFalse(view(R.id.btn_Submit).isEnabled());

        // history: the stored sync, then its assets, reader and place
        shadowOf(tsl).clickMenuItem(R.id.rfid_history);
        Activity history = Host.next().get();
        assertTrue(history instanceof RFIDHistory1);
        ListView times = history.findViewById(R.id.list_rfid_one);
        // Exactly one stored sync, the one just made.
        assertEquals(1, times.getCount());
        shadowOf(times).performItemClick(0);
        Activity detail = Host.next().get();
        assertTrue(detail instanceof RFIDHistory2);
        // The detail screen is titled with the text of the row that was clicked.
        assertEquals(times.getItemAtPosition(0), detail.getTitle().toString());
        ListView names = detail.findViewById(R.id.list_rfid_two);
        assertEquals("Bob Hart", names.getItemAtPosition(1));
        // The detail shows the reader's MAC and the gateway and zone ids as plain numbers, 2 and
        // 21, matching the sync checked above.
        assertEquals("001122AABBCC", text(detail.findViewById(R.id.txt_asset_mac)));
        assertEquals("2", text(detail.findViewById(R.id.txt_asset_loc)));
        assertEquals("21", text(detail.findViewById(R.id.txt_asset_zone)));
    }

    @Test
    public void unknownTagsAreNotMatched() throws Exception {
        connect();
        reader.setTags("E28011606000020A3C7B9999");   // a hex tag is listed too
        reader.pullTrigger();
        // Submit becomes enabled once a tag is listed.
        until(() -> view(R.id.btn_Submit).isEnabled());
        view(R.id.btn_Submit).performClick();
        // The platform matches no asset for this tag, so a toast reports it and the button stays
        // on Next instead of turning into Sync.
        until(() -> "No AssetId matched on Portal".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Next", text(view(R.id.btn_Submit)));
    }

    @Test
    public void readerSettingsReachTheReader() throws Exception {
        connect();
        SeekBar power = view(R.id.powerSeekBar);
        assertTrue(power.isEnabled());
        // the user drags the slider to its left end and lets go: 10 dBm
        long now = SystemClock.uptimeMillis();
        // Touch down and up at x = 0, halfway down the bar, puts the progress at its minimum; the
        // released touch is what sends the power to the reader.
        power.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, power.getHeight() / 2f, 0));
        power.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, power.getHeight() / 2f, 0));
        // The label and the reader both show 10, so the slider's minimum stands for 10 dBm.
        assertEquals("10 dBm", text(view(R.id.powerTextView)));
        assertEquals(10, reader.getOutputPower());

        CheckBox fastId = view(R.id.fastIdCheckBox);
        // Each click toggles the checkbox, and the reader's setting follows without any wait.
        fastId.performClick();
        assertTrue(reader.isFastIdEnabled());
        fastId.performClick();
        assertFalse(reader.isFastIdEnabled());

        shadowOf(tsl).clickMenuItem(R.id.reset_reader_menu_item);
        assertEquals("Reset succeeded", ShadowToast.getTextOfLatestToast());
        // After a successful reset the reader reports output power 29 again, undoing the 10 set
        // above.
        assertEquals(29, reader.getOutputPower());
        // With a fault set, the next reset is answered with an error and the screen reports
        // failure.
        reader.setFault("005");
        shadowOf(tsl).clickMenuItem(R.id.reset_reader_menu_item);
        assertEquals("Reset failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectReconnectAndReturnToTheScreen() throws Exception {
        connect();
        // Disconnecting brings back NO_READER at once; reconnecting goes straight back to the same
        // reader, without the picker.
        shadowOf(tsl).clickMenuItem(R.id.disconnect_reader_menu_item);
        assertEquals(NO_READER, text(view(R.id.txt_tsl_conn)));
        shadowOf(tsl).clickMenuItem(R.id.reconnect_reader_menu_item);
        until(() -> "Reader: 1128 Reader".equals(text(view(R.id.txt_tsl_status))));

        // leaving the screen unbinds the service that resuming bound; returning reconnects
        int commands = reader.getCommandLines().size();
        screen.pause().stop();
        // No bound service connection remains once the screen is stopped.
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
        screen.start().resume();
        until(() -> reader.getCommandLines().size() > commands);
        assertEquals("Reader: 1128 Reader", text(view(R.id.txt_tsl_status)));
        screen.pause().stop().destroy();
        // Destroying the screen after the return must unbind again, leaving no connection.
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void scanAssetScreenListsGatewaysAndTags() throws Exception {
        // The older screen is given one solution, stored as a JSON array string, before
        // connecting.
        new MyPreferences(Host.app()).setSolutionId("[{\"name\":\"Wards\",\"_id\":\"s1\"}]");
        connect();
        screen.pause().stop().destroy();   // the user leaves the scan screen; the reader stays connected
        // ScanAssetActivity uses the reader that is still connected, without going through the
        // picker.
        Activity old = Host.start(new Intent(Host.app(), ScanAssetActivity.class)).get();
        Spinner gateways = old.findViewById(R.id.spin_gateway);
        until(() -> gateways.getCount() == 2);
        assertEquals("Ward A", gateways.getItemAtPosition(0));
        // Three reads with one repeat: the older screen also lists each tag once, and keeps the
        // hex tag.
        reader.setTags("000000000000000000001004", "000000000000000000001004", "E28011606000020A3C7B1005");
        reader.pullTrigger();
        ListView tags = old.findViewById(R.id.resultListView);
        until(() -> tags.getCount() == 2);
        assertEquals("000000000000000000001004", tags.getItemAtPosition(0));   // as the reader reads them
        assertEquals("E28011606000020A3C7B1005", tags.getItemAtPosition(1));
    }
}
