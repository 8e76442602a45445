/*
 * Reacts to Bluetooth device broadcasts. A connect plays a sound; a disconnect may text and call
 * saved contacts, then plays a sound and posts a notification; a data event with code 3 or 4 plays
 * an alarm, fetches the location, texts the address to each contact, posts a duress notification,
 * sends an alert payload and may dial the first contact. onReceive stores the context and
 * preferences in fields the helpers read, so helpers work only after onReceive has run.
 */
package condition.core.com.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import condition.core.com.R;
import condition.core.com.listeners.LocationUpdateListener;
import condition.core.com.models.SavedContactBean;
import condition.core.com.service.PlayerService;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.CommonMethods;
import condition.core.com.utils.LocationCatcher;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONObject;

public class BleReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "disconnect";
    /**
     * context and preferences are replaced on each broadcast and alertPayload is rebuilt in
     * sendDuressAlert; the helpers read these fields instead of taking parameters.
     */
    MyPreferences preferences;
    JSONObject alertPayload;
    Context context;

    /**
     * On Android O and later a notification needs a channel, so the high-importance channel is
     * registered before each post; older versions skip that step.
     */
    private void notifyDisconnect() {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("disconnect", context.getString(R.string.channel_BLE_disconnection), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setDescription(context.getString(R.string.channel_BLE_disconnection_desc));
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setChannelId(CHANNEL_ID)
                .setContentTitle(context.getString(R.string.channel_BLE_disconnection))
                .setContentText(context.getString(R.string.channel_BLE_disconnection_desc))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.channel_BLE_disconnection_desc)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Notification id 0 is also used by notifyDuress, so each of these posts replaces the
        // other rather than stacking.
        mNotificationManager.notify(0, builder.build());
    }

    private void notifyDuress() {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("disconnect", context.getString(R.string.channel_BLE_disconnection), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setDescription(context.getString(R.string.channel_BLE_disconnection_desc));
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setChannelId(CHANNEL_ID)
                .setContentTitle(context.getString(R.string.channel_BLE_duress))
                .setContentText(context.getString(R.string.channel_BLE_duress_desc))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.channel_BLE_duress_desc)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mNotificationManager.notify(0, builder.build());
    }

    /**
     * The event code doubles as the media file name handed to PlayerService.
     */
    private void playSound(String eventCode, boolean isRepeat) {
        Intent intent = new Intent(context, PlayerService.class);
        // 2 = repeat playback, 1 = play once
        intent.putExtra("MEDIA_COMMAND_FLAG", isRepeat ? PlayerService.FLAG_START_WITH_LOOP : PlayerService.FLAG_START);
        intent.putExtra("MEDIA_EXTRA_FILE_NAME", eventCode);
        context.startService(intent);
    }

    /**
     * Does nothing when the saved-contacts value is empty or the code is anything but 3 or 4.
     */
    private void processDuress(final String eventCode) {
        if (preferences.getSavedContacts().length() == 0) {
            return;
        }
        if (eventCode.equals("3") || eventCode.equals("4")) {
            // The first contact is read now, before the location request, and is the one dialled
            // below.
            SavedContactBean firstContact = SavedContactBean.fromJsonArray(preferences.getSavedContacts()).get(0);
            playSound("fall_detection", false);
            final LocationCatcher locationCatcher = LocationCatcher.getInstance(context);
            // The callback re-reads the contacts when the location arrives, texts the first
            // address line to each, then sends the alert with that location.
            locationCatcher.getLocationUpdate(new LocationUpdateListener() {
                @Override
                public void onLocationUpdate(Location location, Address address) {
                    ArrayList<SavedContactBean> contacts = SavedContactBean.fromJsonArray(preferences.getSavedContacts());
                    for (SavedContactBean contact : contacts) {
                        CommonMethods.sendSMS(context, contact.getContactNo(), address.getAddressLine(0));
                    }
                    sendDuressAlert(location, eventCode);
                }
            });
            // Because && binds tighter than ||, this reads as calling enabled and (code 3, or code
            // 4 with fall detection on): code 3 dials whenever calls are enabled, while code 4
            // also needs fall detection. The call starts without waiting for the location
            // callback.
            boolean shouldDial = preferences.isCallEnabled() && (eventCode.equals("3") || eventCode.equals("4") && preferences.isFallDetectionOn());
            if (shouldDial) {
                CommonMethods.startCall(context, firstContact.getContactNo());
            }

        }
    }

    /**
     * Posts the duress notification first, then builds the payload from the selected device, the
     * location fix, the event type and a device timestamp, with isBuffered false; any failure
     * while building logs the stack trace and drops the payload.
     */
    private void sendDuressAlert(Location location, String eventType) {
        notifyDuress();
        alertPayload = new JSONObject();
        try {
            alertPayload.put("uuid", preferences.getSelectedBluetoothDevices());
            alertPayload.put("latitude", location.getLatitude());
            alertPayload.put("longitude", location.getLongitude());
            alertPayload.put("altitude", location.getAltitude());
            alertPayload.put("eventType", eventType);
            alertPayload.put("deviceDateTime", StringUtils.getDate_yyyyMMddHHmmsszzz());
            alertPayload.put("isBuffered", false);
        } catch (Exception e) {
            StringWriter outerWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(outerWriter));
            Logger.printLog(context, "BleReceiver", outerWriter.toString());
            alertPayload = null;
        }
        // A null payload (the alert could not be built) is not sent.
        APICommunicator.sendHandHeld(context, alertPayload, null, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        preferences = new MyPreferences(context);
        final String action = intent.getAction();
        if ("com.ecsg.btnconnect.ACTION_GATT_CONNECTED".equals(action)) {
            playSound("connect", false);
        } else if ("com.ecsg.btnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {
            // A stored connection time of 0 means no connection is recorded or this disconnect was
            // already handled, so the alert is skipped; clearing it here makes a repeated
            // disconnect broadcast a no-op until a new time is stored.
            if (preferences.getLastConnectionTime() == 0) {
                return;
            }
            preferences.setLastConnectionTime(0);
            ArrayList<SavedContactBean> contacts = SavedContactBean.fromJsonArray(preferences.getSavedContacts());
            if (preferences.isDisconnectSmsEnabled()) {
                for (SavedContactBean contact : contacts) {
                    // Each contact gets the same SMS, built from a string resource filled with the
                    // stored user name.
                    CommonMethods.sendSMS(context, contact.getContactNo(), context.getResources().getString(R.string.alert_device_disconnect, preferences.getUserName()));
                }
            }
            // Only the first saved contact is called, and only when the list is non-empty.
            if (preferences.isDisconnectCallEnabled() && !contacts.isEmpty()) {
                CommonMethods.startCall(context, contacts.get(0).getContactNo());
            }
            playSound("disconnect", false);
            notifyDisconnect();
        } else if ("com.ecsg.btnconnect.ACTION_DATA_BATTERY".equals(action)) {
        } else if ("com.ecsg.btnconnect.ACTION_DATA_RESPONSE".equals(action)) {
            String receivedData = "UUID : " + intent.getStringExtra("com.ecsg.btnconnect.EXTRA_DATA");
            // A broadcast carrying a status is only formatted; only those without one are checked
            // as events.
            if (intent.hasExtra("com.ecsg.btnconnect.EXTRA_STATUS")) {
                receivedData += "\nStatus : " + intent.getIntExtra("com.ecsg.btnconnect.EXTRA_STATUS", 0);
            } else {
                String eventCode = intent.getStringExtra("com.ecsg.btnconnect.EXTRA_ADDRESS");
                receivedData += "\nValue : " + eventCode;
                // Events within 10000 ms of the stored connection time are ignored: with the time
                // at 50000, an event at 55000 gives 5000 and is skipped, one at 62000 gives 12000
                // and is processed. A stored time of 0 makes the gap large, so events pass.
                if (receivedData != null && System.currentTimeMillis() - preferences.getLastConnectionTime() > 10000) {
                    processDuress(eventCode);
                }
            }
        }
    }
}
