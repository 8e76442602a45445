/*
 * Sets and cancels a repeating wake-up alarm for the BLE service through AlarmManager. Both
 * methods build the PendingIntent in the same way, with the same request code and target, so
 * cancel matches the alarm that setRepeating registered.
 */
package condition.core.com.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import condition.core.com.service.BluetoothLeServiceExtraFunc;

/**
 * Repeating alarm that starts the BLE service again if the system has stopped it.
 */
public class AlarmUtil {

    /**
     * Request code shared by setting and cancelling; if the two differed, the cancel would miss
     * the alarm.
     */
    private static final int BLE_SERVICE_WAKE_UP_REQUEST = 1001;

    private static PendingIntent getBLEServiceIntent(Context context) {
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent that already exists, and Android 12
        // and later require a mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getService(context, BLE_SERVICE_WAKE_UP_REQUEST,
                new Intent(context, BluetoothLeServiceExtraFunc.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setBLEServiceWakeUpAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The first run comes fifteen minutes from now and then repeats every fifteen minutes,
        // though the system may shift repeating alarms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, getBLEServiceIntent(context));
    }

    public static void removeBLEServiceWakeUpAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getBLEServiceIntent(context));
    }
}
