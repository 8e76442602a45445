/*
 * Holds a SignalR connection to the base URL's track hub and relays each DynamicAssetMovement
 * batch to the app. onCreate runs startSignalRMap on a new thread, which registers the handler,
 * waits for the connection and joins the track group if connected. Each batch is copied field by
 * field into the static dynamicMovement list, then a copy of that list is sent in a local
 * broadcast with action LSEMapDraw. Like SignalRService, it is sticky, unbound and reschedules
 * itself when its task is removed.
 */
package condition.core.com.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import condition.core.com.models.AssetMovement;
import condition.core.com.models.DynamicAsset;
import condition.core.com.models.Notification;
import condition.core.com.utils.GlobalObjects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class SignalRServiceMap extends Service {
    private Handler mHandler;
    public HubConnection mHubConnectionMap = null;

    public static final int REQUEST_CODE_MORE = 100, REQUEST_CODE_HELP = 101;
    public static final String NOTIFICATION_REPLY = "NotificationReply";
    public Context context = this;

    public static ArrayList<AssetMovement> assetMovement = new ArrayList<>();
    /**
     * Static, so other code in the process can read the latest batch without binding to the
     * service.
     */
    public static ArrayList<DynamicAsset> dynamicMovement = new ArrayList<>();

    public class LocalBinder extends Binder {
        public SignalRServiceMap getService() {
            return SignalRServiceMap.this;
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
        new Thread(this::startSignalRMap).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public static String UTCToLocal(String utcDate) {
        String local = null;
        try {
            String sUTCDate = null;
            // Same conversion as SignalRService.UTCToLocal: input without T leaves sUTCDate null,
            // so the method returns null.
            if (utcDate.contains("T")) sUTCDate = utcDate.replace("T", " ");

            // Define the UTC date format
            String DATE_FORMAT_UTC = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdfUTC = new SimpleDateFormat(DATE_FORMAT_UTC, Locale.ENGLISH);
            sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Convert UTC to local time zone
            DateFormat sdfLocal = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");

            local = sdfLocal.format(sdfUTC.parse(sUTCDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return local;
    }


    private void startSignalRMap() {
        try {
            System.out.println("New Message startSignalRMap " + GlobalObjects.getBaseURL(getApplicationContext()) + ("track"));
            // track is appended directly to the base URL, with no separator added.
            mHubConnectionMap = HubConnectionBuilder.create(GlobalObjects.getBaseURL(getApplicationContext()) + ("track")).build();

            // The typed overload deserializes the hub's array into DynamicAsset[] before this
            // handler runs.
            mHubConnectionMap.on("DynamicAssetMovement", (assetData) -> {
                System.out.println("New Message DynamicAssetMovement ");
                try {
                    // Clearing first means the list holds only the latest batch; an empty array
                    // leaves it empty and still broadcasts an empty list.
                    dynamicMovement.clear();
                    for (int i = 0; i < assetData.length; i++) {
                        // Each element is copied into a new DynamicAsset through the eighteen
                        // setters below rather than stored as received, so any field not copied
                        // keeps its default.
                        DynamicAsset imsDynamicAsset = new DynamicAsset();
                        imsDynamicAsset.setAssetId(assetData[i].getAssetId());
                        imsDynamicAsset.setCategory(assetData[i].getCategory());
                        imsDynamicAsset.setLocation(assetData[i].getLocation());
                        imsDynamicAsset.setModel(assetData[i].getModel());
                        imsDynamicAsset.setOwnership(assetData[i].getOwnership());
                        imsDynamicAsset.setParStatus(assetData[i].getParStatus());
                        imsDynamicAsset.setPosX(assetData[i].getPosX());
                        imsDynamicAsset.setPosY(assetData[i].getPosY());
                        imsDynamicAsset.setRtlsSublocation(assetData[i].getRtlsSublocation());
                        imsDynamicAsset.setSublocationStatus(assetData[i].getSublocationStatus());
                        imsDynamicAsset.setTagType(assetData[i].getTagType());
                        imsDynamicAsset.setType(assetData[i].getType());
                        imsDynamicAsset.setWorkflowStatus(assetData[i].getWorkflowStatus());
                        imsDynamicAsset.setZone(assetData[i].getZone());
                        imsDynamicAsset.setZoneType(assetData[i].getZoneType());
                        imsDynamicAsset.setAssetName(assetData[i].getAssetName());
                        imsDynamicAsset.setIconUrl(assetData[i].getIconUrl());
                        imsDynamicAsset.setMacAddress(assetData[i].getMacAddress());
                        dynamicMovement.add(imsDynamicAsset);
                    }
                    // Send data to the activity, refresh UI
                    Intent intent = new Intent("LSEMapDraw");
                    // A fresh copy goes out, so a receiver keeps its snapshot when the next event
                    // clears the static list.
                    intent.putExtra("DynamicAssetMovement", new ArrayList<>(dynamicMovement));
                    // LocalBroadcastManager delivers only to receivers registered with it in this
                    // process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    System.out.println("New Message SENT: ");
                    // Holds the thread running this handler for 5 s after each broadcast; an
                    // interrupt ends the sleep and is only printed.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }, DynamicAsset[].class);

            // Waits for the connection, however long it takes (a failed start counts as done),
            // before the state check; after a failed start the track group is not joined.
            mHubConnectionMap.start().onErrorComplete().blockingAwait();
            // The join is sent only when connected, without waiting for its result.
            if (mHubConnectionMap.getConnectionState() == HubConnectionState.CONNECTED) {
                System.out.println("New Message startSignalRMap " + mHubConnectionMap.getConnectionState());
                mHubConnectionMap.invoke(Notification.class, "AddToTrackGroup");
            }

        } catch (RuntimeException e) {
            // blockingAwait reports an interrupted wait as a RuntimeException.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the connection without waiting for it to close.
        mHubConnectionMap.stop();
        System.out.println("New Message mHubConnection.stop(): ");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), SignalRServiceMap.class);
        restartServiceIntent.setPackage(getPackageName());
        // Same restart scheme as SignalRService: a one-shot service PendingIntent fired by an
        // ELAPSED_REALTIME alarm about one second later, after which this instance stops.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
