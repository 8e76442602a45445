/*
 * onReceive takes the id and message extras and hands them to sendNotification, which makes sure
 * the channel exists, builds a tappable notification with the default notification sound and posts
 * it under that id.
 */
package condition.core.com.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import condition.core.com.R;
import condition.core.com.activities.PreviewNavigationActivity;

/**
 * Broadcast receiver that shows the alarm's message as a notification
 * which opens the main screen.
 */
public class RepeatingAlarm extends BroadcastReceiver {

    private static final String TAG = "RepeatingAlarm";

    private void sendNotification(String msg, int id, Context context) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on Android O and later; this one uses the id from a string resource,
        // default importance and no vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(context.getString(R.string.notification_id_btn_connected), name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        Intent intent = new Intent(context, PreviewNavigationActivity.class);
        // CLEAR_TOP finishes activities above an existing PreviewNavigationActivity in the task
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every alarm uses request code 0, and FLAG_ONE_SHOT lets the pending intent fire only
        // once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_id_btn_connected))
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(contentIntent);
        // Posting again with the same id replaces the earlier notification; setAutoCancel removes
        // it when tapped.
        mNotificationManager.notify(id, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0 and a missing message leaves the text null.
        int alarmId = intent.getIntExtra("id", 0);
        String msg = intent.getStringExtra("message");
        sendNotification(msg, alarmId, context);
    }
}
