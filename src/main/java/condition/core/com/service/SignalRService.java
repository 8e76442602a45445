/*
 * Holds a SignalR connection to the base URL's notification hub and turns GeneratedNewAlert events
 * into system notifications. onCreate runs startSignalR on a new thread, which registers three
 * event handlers, waits for the connection and, if it is connected while
 * PreviewNavigationActivity.myPref is set, joins the user's group by user id. Each alert becomes a
 * notification whose tap opens NotificationActivity with the alert id and message; the other two
 * events are only printed. The service is started rather than bound, is sticky, and schedules its
 * own restart one second after its task is removed.
 */
package condition.core.com.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import condition.core.com.R;
import condition.core.com.activities.NotificationActivity;
import condition.core.com.activities.PreviewNavigationActivity;
import condition.core.com.models.BleAssetData;
import condition.core.com.models.Notification;
import condition.core.com.utils.GlobalObjects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SignalRService extends Service {
    private Handler mHandler;
    public HubConnection mHubConnection = null;

    public static final int REQUEST_CODE_MORE = 100, REQUEST_CODE_HELP = 101;
    public static final String NOTIFICATION_REPLY = "NotificationReply";
    public Context context = this;

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        // The start waits for the hub, so it runs off the main thread.
        new Thread(this::startSignalR).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("New Message onStartCommand " );
        return START_STICKY;
    }

    /**
     * Parses a UTC timestamp of the form yyyy-MM-ddTHH:mm:ss and returns it in the device zone as
     * dd-MM-yyyy hh:mm:ss with an AM/PM marker, or null if any step fails.
     */
    public static String UTCToLocal(String utcDate) {
        String local = null;
        try {
            String sUTCDate = null;
            // Only input containing T gets a value here; other input leaves sUTCDate null, so
            // parse throws and the method returns null. Text after the seconds, such as fractions
            // or a zone suffix, is ignored, since parse(String) need not consume the whole string.
            if (utcDate.contains("T")) sUTCDate = utcDate.replace("T", " ");

            // Define the UTC date format
            String DATE_FORMAT_UTC = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdfUTC = new SimpleDateFormat(DATE_FORMAT_UTC, Locale.ENGLISH);
            // Parsing in UTC maps the wall-clock text to the right instant; without it the text
            // would be read in the device zone.
            sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Convert UTC to local time zone
            DateFormat sdfLocal = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");

            local = sdfLocal.format(sdfUTC.parse(sUTCDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return local;
    }


    private void startSignalR() {
        try {
            // notification is appended directly to the base URL, with no separator added.
            mHubConnection = HubConnectionBuilder.create(GlobalObjects.getBaseURL(getApplicationContext()) + ("notification")).build();

            // Handlers are registered before start, so events arriving right after the connection
            // opens reach them.
            mHubConnection.on("BleAssetDataEvent", (assetData) -> {
                System.out.println("New Message BleAssetDataEvent: " + assetData);
            }, BleAssetData.class);


            mHubConnection.on("GeneratedNewAlert", (alert) -> {
                String notificationText = alert.getNotificationMessage();
                // Becomes the notification's body text; it is null if the timestamp fails to
                // convert.
                String title = UTCToLocal(alert.getAlertTimeStamp());
                int id = alert.getAlertId();
                String channelName = GlobalObjects.getBaseURL(getApplicationContext());
                // Uptime in milliseconds, truncated to int, gives each alert its own notification
                // id, so alerts stack rather than replace one another.
                int notificationId = (int) SystemClock.uptimeMillis();
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "my_channel_02";
                // Channels exist only from API 26. Creating the same id again leaves an existing
                // channel's importance as it is, and on those versions the channel's low
                // importance governs instead of PRIORITY_MAX.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel =
                            new NotificationChannel(
                                    channelId,
                                    channelName,
                                    NotificationManager.IMPORTANCE_LOW);
                    manager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
                notificationBuilder.setSmallIcon(R.drawable.logo);
                notificationBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo));

                // The alert message is the title and the local timestamp is the body.
                notificationBuilder.setContentTitle(notificationText);
                notificationBuilder.setContentText(title);
                // A tap dismisses it, and since it is not ongoing the user can also swipe it away.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                // The alert id is the PendingIntent's request code, so each notification keeps
                // its own intent; FLAG_CANCEL_CURRENT replaces only the same alert's.
                notificationBuilder.setContentIntent(getLaunchIntent(notificationId, getBaseContext(), id, notificationText));
                manager.notify(notificationId, notificationBuilder.build());
            }, Notification.class);

            mHubConnection.on("RespondedAlert", (message) -> {
                System.out.println("New Message RespondedAlert: " + message);
            }, String.class);

            // Waits for the connection, however long it takes (a failed start counts as done),
            // before the state check. After a failed start the else branch only waits and logs.
            mHubConnection.start().onErrorComplete().blockingAwait();

            // The group join needs the user id from the activity's static preferences, so it is
            // skipped when that activity has not set them.
            if (mHubConnection.getConnectionState() == HubConnectionState.CONNECTED && PreviewNavigationActivity.myPref != null) {
                System.out.println("New 3 Message " + mHubConnection.getConnectionState());
                // The join is sent without waiting for its result.
                mHubConnection.invoke(Notification.class, "AddToUserGroup", PreviewNavigationActivity.myPref.getUserId());
            } else {
                Thread.sleep(1000);
                System.out.println("New Message Recall: ");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public PendingIntent getLaunchIntent(int notificationId, Context context, int alertId, String message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        // CLEAR_TASK, which takes effect only together with NEW_TASK, clears any existing task
        // before NotificationActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The activity receives the notification id, the alert id under data and the message under
        // title.
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("data", alertId);
        intent.putExtra("title", message);
        return PendingIntent.getActivity(context, alertId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onDestroy() {
        // Stops the hub connection without waiting for it to close.
        mHubConnection.stop();
        mHubConnection.remove(GlobalObjects.getBaseURL(getApplicationContext()) + ("notification"));
        System.out.println("New Message mHubConnection.stop(): ");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), SignalRService.class);
        restartServiceIntent.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; ELAPSED_REALTIME does not wake the
        // device, so the restart waits until it is awake.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        System.out.println("New Message onTaskRemoved " );
        // This instance stops, and the alarm starts a new one about one second later.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
