/*
 * Robolectric tests that drive the alert button flow end to end. They cover scanning for and
 * choosing a button, the Bluetooth LE service connecting to it, presses and falls turning into
 * texts, a call, sounds and notifications, reconnection after a lost link, and a duress alert
 * posted to the platform. Shadows play the phone: SmsRadio records sent texts, the media provider
 * records which raw sounds play and how long they last, and step() starts queued services the way
 * Android would. Each test starts from phone(), and stopServices destroys every service built.
 */
package condition.core.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import blebutton.AlertButton;
import condition.core.com.activities.DeviceScanActivity;
import condition.core.com.service.BluetoothLeServiceExtraFunc;
import condition.core.com.service.PlayerService;
import platform.Platform;
import condition.core.com.utils.Constants;
import condition.core.com.utils.MyPreferences;

/** The Bluetooth LE alert button: scan, connection, its alerts and the lost connection, against the stand-in button. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (instrumentedPackages): SmsManager.getDefault() is made once a sandbox, and here it must carry SmsRadio
@Config(shadows = AlertButtonTest.SmsRadio.class, instrumentedPackages = "blebutton")
public class AlertButtonTest {
    /**
     * Two contacts. Only the first is saved as primary, and it is the only number the tests expect
     * to be dialled.
     */
    private static final String WARD = "+441632960001", HOME = "+441632960002";
    private final Application app = Host.app();
    /**
     * One controller per service class, filled by step(), so repeated starts reach the same
     * instance just as they do on a device.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Names of the raw sounds the media framework was asked to play, in order. The provider set in
     * phone() fills it.
     */
    private final List<String> sounds = new ArrayList<>();
    private MyPreferences prefs;

    /** The phone's radio: keeps every text message the app sends. */
    @Implements(SmsManager.class)
    public static class SmsRadio extends ShadowSmsManager {
        /**
         * Static because Robolectric creates the shadow instance itself. phone() clears it before
         * each test.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivered) {
            // Stored as "number: text" so one list comparison can check both the recipients and
            // the message order.
            sent.add(to + ": " + text);
            // The base shadow still records the message, so its own getters keep working.
            super.sendTextMessage(to, center, text, sentIntent, delivered);
        }
    }

    @Before
    public void phone() throws Exception {
        // Bluetooth on; a targetSdk-30 app holds the Bluetooth permissions from its install
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SmsRadio.sent.clear();
        // the media framework plays the app's own raw sounds (WAV) and nothing else
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (Field raw : R.raw.class.getFields()) {
                // Each raw resource field is turned into an android.resource URI and matched
                // against the source the player was given.
                if (source.equals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + raw.getName())))) {
                    sounds.add(raw.getName());
                    // The duration comes from the file's WAV header. Advancing the clock therefore
                    // ends a sound after as long as it really lasts.
                    return new ShadowMediaPlayer.MediaInfo(wavMillis(raw), 0);
                }
            }
            // Any source that is not one of the app's raw sounds gets no media info.
            return null;
        });
        // Static state lasts between tests in the same sandbox, so it is reset here.
        BluetoothLeServiceExtraFunc.nearestDevice = null;   // a fresh process
        prefs = new MyPreferences(app);
        prefs.setUserName("Nurse");
        // With calling on, an alarm is expected to dial the primary contact.
        prefs.setCallEnabled(true);
        prefs.setSavedContacts(new JSONArray("[{\"Name\":\"Ward\",\"Contact\":\"" + WARD + "\",\"isPrimary\":true},"
                + "{\"Name\":\"Home\",\"Contact\":\"" + HOME + "\",\"isPrimary\":false}]"));
    }

    @After
    public void stopServices() {
        // Each service still built is destroyed so that its onDestroy runs before the next test.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    private static int wavMillis(Field raw) {
        // raw.getInt(null) reads the static resource id held in the R.raw field.
        try (DataInputStream in = new DataInputStream(Host.app().getResources().openRawResource(raw.getInt(null)))) {
            // This assumes the plain 44-byte WAV header: tags at offsets 0 and 8, the byte rate at
            // 28 and the data size at 40.
            byte[] header = new byte[44];
            in.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4));
            assertEquals("WAVE", new String(header, 8, 4));
            // For example, 88,200 data bytes at a byte rate of 44,100 per second give 1000 * 88200
            // / 44100 = 2000 ms. The 1000L keeps the product in long arithmetic.
            return (int) (1000L * le(header, 40) / le(header, 28));   // data size / byte rate
        } catch (Exception e) {
            // A read or format problem fails the test instead of producing a duration.
            throw new AssertionError(e);
        }
    }

    private static long le(byte[] b, int at) {
        // Builds a little-endian unsigned 32-bit value. The & 0xff stops sign extension, and the
        // top byte is shifted as a long so that a value of 0x80 or more stays positive. For
        // example, bytes 0x44 0xAC 0x00 0x00 give 0xAC44 = 44100.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (long) (b[at + 3] & 0xff) << 24;
    }

    /** Android runs the services the app started (one instance a class, a command a start), then time passes. */
    private void step(long millis) throws Exception {
        // Runs whatever is already queued on the main looper before looking for started services.
        Host.idle(0);
        Intent intent;
        // Takes each started-service intent once and in order, the way Android delivers one
        // command per start.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Only the first start of a class builds and creates the service, so onCreate runs
            // once per class.
            if (!services.containsKey(type)) {
                services.put(type, Robolectric.buildService(type, intent).create());
            }
            // Every command gets flags 0 and start id 1.
            services.get(type).withIntent(intent).startCommand(0, 1);
            // Idles after each command so that work it posts, which may start further services, is
            // handled in the same loop.
            Host.idle(0);
        }
        if (millis > 0) {
            Host.idle(millis);
            // After time has passed, step(0) picks up services that timers started during the
            // wait.
            step(0);
        }
    }

    /** Another Bluetooth LE device nearby, nearer than the buttons. */
    private void headset() {
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7A:0B:00:00:09");
        shadowOf(headset).setName("Headset");
        // An RSSI of -40 is stronger than any button the tests advertise (-58 to -81). A choice
        // made by signal alone would therefore pick the headset, which gives the checks that only
        // buttons are listed or chosen their meaning.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(headset, null, -40, 0));
    }

    /** The phone's GPS gets a fix. */
    private void gps(double latitude, double longitude) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation reaches only listeners that are already registered, so the GPS request
        // has to exist first.
        Host.waitFor(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());   // the app asks for one
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Runs the location callbacks and any services the fix leads the app to start.
        step(0);
    }

    /** The numbers the app dialled since the last look. */
    private List<String> calls() {
        List<String> calls = new ArrayList<>();
        Intent intent;
        // Drains every started activity so the next call sees only new ones. Only ACTION_CALL
        // intents are kept.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                // For a tel: URI, the scheme-specific part is the dialled number.
                calls.add(intent.getData().getSchemeSpecificPart());
            }
        }
        return calls;
    }

    private String notificationTitle() {
        // Reads the title of the notification posted with id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return shown.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The app ignores the button's events in the first 10 s after a connection. */
    private void afterTheFirstTenSeconds() throws InterruptedException {
        // Sleeps in real time because the last connection time is wall-clock. For example,
        // connected at T and now T+3000 gives a sleep of 7050 ms. If more than 10.05 s have
        // already passed, max keeps the sleep at zero.
        Thread.sleep(Math.max(0, prefs.getLastConnectionTime() + 10_050 - System.currentTimeMillis()));
    }

    /** The queued writes reach the button one at a time. */
    private void connected(AlertButton button) throws Exception {
        // The stealth configuration write is the sign that the queued writes have arrived. step(0)
        // then runs whatever the app does after them.
        Host.waitFor(() -> button.written(Constants.CHAR_STEALTH_CONFIG) != null);
        step(0);
    }

    @Test
    public void scanConnectAndAButtonPressRaisesTheAlarm() throws Exception {
        AlertButton button = new AlertButton("C4:7A:0B:00:00:01", "V.ALRT 01");
        // The headset added next is stronger than this button, yet it must not show in the list.
        button.advertise(-62);
        headset();
        Activity scan = Host.start(new Intent(app, DeviceScanActivity.class)).get();
        Host.answerPermissions(scan, true);
        Host.idle(100);
        RecyclerView list = scan.findViewById(R.id.recycler_view_device);
        assertEquals(1, list.getChildCount());   // the buttons only
        View row = list.getChildAt(0);
        assertEquals("V.ALRT 01", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        row.performClick();
        // Tapping the row stores the button's address as the selected device.
        assertEquals("C4:7A:0B:00:00:01", prefs.getSelectedBluetoothDevices());

        // Creates and starts the service that the tap launched.
        step(0);
        BluetoothLeServiceExtraFunc service = (BluetoothLeServiceExtraFunc) services.get(BluetoothLeServiceExtraFunc.class).get();
        assertEquals(app.getString(R.string.notification_id_btn_connected), shadowOf(service).getLastForegroundNotification().getChannelId());
        // A repeating fifteen-minute alarm that restarts the service. This is why other tests
        // start the service directly, as that alarm would.
        ShadowAlarmManager.ScheduledAlarm keepAwake = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, keepAwake.interval);
        assertEquals(BluetoothLeServiceExtraFunc.class.getName(), shadowOf(keepAwake.operation).getSavedIntent().getComponent().getClassName());
        // Not connected yet: the service scans first.
        assertFalse(button.isConnected());

        // Advancing 10 s closes the scan window so that the connection can start.
        step(10_000);   // the service's scan window
        connected(button);
        // Fall detection is not switched on here, so the press-only detection value is written.
        // The next test gets the press-and-fall value.
        assertArrayEquals(Constants.ENABLE_BUTTON_DETECTION_VALUE, button.written(Constants.CHAR_DETECTION_CONFIG));
        assertEquals(Arrays.asList("connect"), sounds);

        afterTheFirstTenSeconds();
        assertTrue(button.press());
        step(0);
        gps(51.5033, -0.1196);
        // Every saved contact gets the coordinates as "latitude,longitude", in saved order.
        assertEquals(Arrays.asList(WARD + ": 51.5033,-0.1196", HOME + ": 51.5033,-0.1196"), SmsRadio.sent);
        assertEquals(Arrays.asList("connect", "fall_detection"), sounds);
        // Only the primary contact is dialled.
        assertEquals(Arrays.asList(WARD), calls());
        assertEquals(app.getString(R.string.channel_BLE_duress), notificationTitle());
    }

    @Test
    public void fallLostConnectionAndNoContacts() throws Exception {
        // The nearer button's name is in lower case, so it is found only if button names are
        // matched without regard to case.
        AlertButton near = new AlertButton("C4:7A:0B:00:00:02", "v.alrt 02"), far = new AlertButton("C4:7A:0B:00:00:03", "V.ALRT 03");
        near.advertise(-58);
        far.advertise(-81);
        headset();
        // Fall detection and both disconnect alerts are switched on for this test.
        prefs.setFallDetectionOn(true);
        prefs.setDisconnectSmsEnabled(true);
        prefs.setDisconnectCallEnabled(true);
        app.startService(new Intent(app, BluetoothLeServiceExtraFunc.class));   // as the keep-awake alarm does
        step(10_000);
        connected(near);
        assertFalse(far.isConnected());
        assertEquals("C4:7A:0B:00:00:02", prefs.getSelectedBluetoothDevices());   // the strongest, saved
        assertArrayEquals(Constants.ENABLE_BUTTON_N_FALL_DETECTION_VALUE, near.written(Constants.CHAR_DETECTION_CONFIG));

        assertTrue(near.press());   // within 10 s of connecting: ignored
        step(0);
        afterTheFirstTenSeconds();
        // A fall raises the same texts, sound and call as a press.
        assertTrue(near.fall());
        step(0);
        gps(53.4808, -2.2426);
        assertEquals(Arrays.asList(WARD + ": 53.4808,-2.2426", HOME + ": 53.4808,-2.2426"), SmsRadio.sent);
        assertEquals(Arrays.asList("connect", "fall_detection"), sounds);
        assertEquals(Arrays.asList(WARD), calls());

        // The contacts are kept here and restored later. With none saved, a press must not text or
        // play a sound.
        JSONArray contacts = prefs.getSavedContacts();
        prefs.setSavedContacts(new JSONArray());
        assertTrue(near.press());   // no one to tell: nothing happens
        step(0);
        // The counts are unchanged from the fall above: two texts and two sounds.
        assertEquals(2, SmsRadio.sent.size());
        assertEquals(2, sounds.size());

        prefs.setSavedContacts(contacts);
        // Cleared so that the next check sees only the disconnect texts.
        SmsRadio.sent.clear();
        near.disconnect();
        step(0);
        // The disconnect text is alert_device_disconnect filled with the user name set in phone().
        String lost = app.getString(R.string.alert_device_disconnect, "Nurse");
        assertEquals(Arrays.asList(WARD + ": " + lost, HOME + ": " + lost), SmsRadio.sent);
        // calls() returns only dials made since the last look, so this one Ward entry comes from
        // the disconnect.
        assertEquals(Arrays.asList(WARD), calls());
        assertEquals(Arrays.asList("connect", "fall_detection", "disconnect"), sounds);
        assertEquals(app.getString(R.string.channel_BLE_disconnection), notificationTitle());
        // The service's static flag shows that the link is gone.
        assertFalse(BluetoothLeServiceExtraFunc.isBleConnected);

        step(10_000);   // it scans again and finds the button back
        connected(near);
        // With no contacts, the second disconnect sends no text and dials no one, but its sound
        // still plays.
        prefs.setSavedContacts(new JSONArray());
        near.disconnect();
        step(0);
        assertEquals(2, SmsRadio.sent.size());
        assertEquals(Arrays.asList(), calls());
        assertEquals(Arrays.asList("connect", "fall_detection", "disconnect", "connect", "disconnect"), sounds);
    }

    @Test
    public void aButtonStillLinkedIsTakenAndItsDuressAlertReachesThePlatform() throws Exception {
        // Runs the server the app talks to. The handheldAlerts array is held by reference so the
        // posted alert can be waited on.
        Platform platform = Platform.start(app);
        JSONArray kept = platform.data.getJSONArray("handheldAlerts");
        try {
            // Points the API root at this server and stores a signed-in token for the alert post.
            prefs.setGETAPI(platform.baseUrl());
            prefs.setAccessToken(Host.signIn(platform));
            AlertButton button = new AlertButton("C4:7A:0B:00:00:04", "V.ALRT 04");   // not advertising: the system still holds its link
            prefs.setSelectedBluetoothDevices("C4:7A:0B:00:00:04");
            // The Bluetooth manager reports the saved button as already GATT-connected.
            shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).addDevice(BluetoothProfile.GATT,
                    BluetoothProfile.STATE_CONNECTED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7A:0B:00:00:04"));
            app.startService(new Intent(app, BluetoothLeServiceExtraFunc.class));
            // No scan window is allowed, so the connection has to come from the existing link.
            step(0);
            connected(button);

            afterTheFirstTenSeconds();
            assertTrue(button.press());
            step(0);
            gps(51.5033, -0.1196);
            // The alert reaches the server off the main thread, so the test polls for the single
            // entry.
            Host.waitFor(() -> kept.length() == 1);
            JSONObject alert = kept.getJSONObject(0).getJSONObject("alert");
            assertEquals("C4:7A:0B:00:00:04", alert.getString("uuid"));
            assertEquals(51.5033, alert.getDouble("latitude"), 1e-9);
            assertEquals(-0.1196, alert.getDouble("longitude"), 1e-9);
            assertEquals("3", alert.getString("eventType"));
            assertFalse(alert.getBoolean("isBuffered"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            platform.stop();
        }
    }

    @Test
    public void stoppingEndsTheScanAndTheLinkAndASecondStartWhileScanningConnectsOnce() throws Exception {
        AlertButton button = new AlertButton("C4:7A:0B:00:00:05", "V.ALRT 05");
        button.advertise(-60);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        app.startService(new Intent(app, BluetoothLeServiceExtraFunc.class));
        // Halfway through the 10 s scan window.
        step(5_000);
        services.remove(BluetoothLeServiceExtraFunc.class).destroy();   // stopped mid-scan
        // Destroying the service must stop its LE scan.
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
        // Letting the rest of the window pass shows that no late connection comes from the stopped
        // scan.
        step(10_000);
        assertFalse(button.isConnected());

        app.startService(new Intent(app, BluetoothLeServiceExtraFunc.class));
        step(5_000);
        app.startService(new Intent(app, BluetoothLeServiceExtraFunc.class));   // the keep-awake alarm, mid-scan
        step(10_000);
        connected(button);
        step(10_000);
        // A single connect sound shows the second start began neither a second scan nor a second
        // connection.
        assertEquals(Arrays.asList("connect"), sounds);   // one scan, one connection
        // The service's link to this address is taken before the service is destroyed.
        BluetoothGatt link = ((BluetoothLeServiceExtraFunc) services.get(BluetoothLeServiceExtraFunc.class).get()).getGatt("C4:7A:0B:00:00:05");
        services.remove(BluetoothLeServiceExtraFunc.class).destroy();
        // Destroying the service closes its GATT link.
        assertTrue(shadowOf(link).isClosed());
    }

    @Test
    public void aSoundCutShortKeepsTheUsersAlarmLevelAndEachPlayerIsFreed() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream is set to 3 so that restoring the user's level can be checked.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        PlayerService player = controller.get();
        player.onStartCommand(null, 0, 1);   // restarted by the system after it was killed: nothing to play
        player.onStartCommand(new Intent().putExtra(PlayerService.COMMAND_FLAG, PlayerService.FLAG_START_WITH_LOOP)
                .putExtra(PlayerService.EXTRA_FILE_NAME, "disconnect"), 0, 2);
        Host.idle(0);
        MediaPlayer looping = mediaPlayer(player);
        assertTrue(looping.isPlaying());
        // While the looping sound plays, the alarm stream is raised to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        player.onStartCommand(new Intent().putExtra(PlayerService.COMMAND_FLAG, PlayerService.FLAG_START)
                .putExtra(PlayerService.EXTRA_FILE_NAME, "connect"), 0, 3);
        // Starting a new sound releases the old player, whose shadow reaches END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(looping).getState());
        player.onStartCommand(new Intent().putExtra(PlayerService.COMMAND_FLAG, PlayerService.FLAG_STOP), 0, 4);
        // Stopping brings the alarm volume back to the user's 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        MediaPlayer last = mediaPlayer(player);
        controller.destroy();
        // Destroying the service releases the player it held at that time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    private static MediaPlayer mediaPlayer(PlayerService player) throws ReflectiveOperationException {
        // Reads the private field mMediaPlayer by reflection, so renaming that field breaks this
        // helper.
        Field field = PlayerService.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player);
    }
}
