/*
 * Keeps one MQTT client connected to the broker URL and credentials read from MyPreferences, and
 * lets any code publish text to the stored topic through the static publish. onCreate builds the
 * options and a client, then two loops run on the service's handler: every 10 s connect tries a
 * connect while the doConnectTask gate is open, and every 20 s disconnect sweeps clients parked in
 * lostConnectionClients. A failed connect or a lost connection parks the client, builds a fresh
 * one and reopens the gate. A successful connect sets isReady, which publish checks first.
 * onDestroy sweeps, unsubscribes and disconnects, then stops both loops.
 */
package condition.core.com.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import condition.core.com.utils.MyPreferences;

import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MyMqttService extends Service implements MqttCallback, IMqttActionListener {

    private final IBinder binder = new MyBinder();

    /**
     * One in-memory store shared by every client this class creates, so anything a client persists
     * is lost with the process.
     */
    private static final MemoryPersistence persistence = new MemoryPersistence();
    private MqttConnectOptions mqttConnectOptions;
    public static MyPreferences myPref;
    /**
     * Static so the static publish can reach it; it is replaced, not reused, after each failure,
     * so code holding an older instance holds a parked client.
     */
    private static MqttAndroidClient mqttClient;

    /**
     * Gate for connectClient: true means a connect may start. It closes when a connect is issued
     * and reopens only on failure, so after a success the 10 s ticks do nothing.
     */
    private boolean doConnectTask = true;
    private boolean isConnectInvoked = false;
    /**
     * Set by onSuccess and subscribe, cleared by onFailure and a failed subscribe; publish drops
     * messages while it is false.
     */
    private static boolean isReady = false;

    private static String mq_topic = "edge_rfid/IndiaOffice";

    private Handler handler = new Handler();

    /**
     * Handler delays in milliseconds: the connect loop fires every 10 s, the sweep every 20 s.
     */
    private final int RECONNECT_INTERVAL = 10000;
    private final int DISCONNECT_INTERVAL = 20000;
    /**
     * Paho takes these in seconds: a connect gives up after 60 s, and the keep-alive interval is
     * 200 s.
     */
    private final int CONNECTION_TIMEOUT = 60;
    private final int KEEP_ALIVE_INTERVAL = 200;

    ArrayList<String> subscribedTopics;
    /**
     * Clients that failed or lost their connection, waiting for disconnectClients to close and
     * unregister them.
     */
    private ArrayList<MqttAndroidClient> lostConnectionClients;
    private String mq_url = "tcp://203.0.113.10:1883";
    boolean isConnected;
    boolean isSubscribed;
    boolean isPublishing = false;
    boolean isListening = false;
    boolean isAuthenticated = false;
    boolean isDisconnecting;
    boolean isRetrying = false;
    boolean isDisconnected = false;
    boolean isLostConnection;
    int retryCount = 0;
    private int splashTime = 3;
    private Handler handlerImg = new Handler();
    final Handler uiHandler = new Handler();

    public class MyBinder extends Binder {
        public MyMqttService getService() {
            return MyMqttService.this;
        }
    }

    public MyMqttService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // myPref must exist before initMqttClient, which reads the URL, user and password from it;
        // it is static, so publish also relies on onCreate having run.
        myPref = new MyPreferences(getApplicationContext());
        initMqttClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Parked clients are swept first; the live client is then unsubscribed and disconnected
        // only if a connect was issued and it still reports connected.
        disconnectClients();
        if (isConnectInvoked) {
            if (mqttClient != null && mqttClient.isConnected()) {
                try {
                    unsubscribe(myPref.getMqtt_Topic());
                    mqttClient.disconnect();
                } catch (MqttException e) {
                    Log.e("TAG", e.toString());
                }
            }
        }
        // Both runnables re-post themselves, so without removing them they would keep running
        // after the service is gone.
        handler.removeCallbacks(connect);
        handler.removeCallbacks(disconnect);
    }

    public void initMqttClient() {

        if (mqttClient != null) {
            mqttClient = null;
        }
        lostConnectionClients = new ArrayList<>();
        mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setUserName(myPref.getMqttUser());
        mqttConnectOptions.setPassword(myPref.getMqttPassword().toCharArray());
        // The broker keeps no session state between connects, and each client also gets a new
        // random id, so nothing carries over from one connect to the next.
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setConnectionTimeout(CONNECTION_TIMEOUT);
        mqttConnectOptions.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
        setNewMqttClient();
        // connect runs on the next loop turn; the first sweep waits 20 s.
        handler.post(connect);
        handler.postDelayed(disconnect, DISCONNECT_INTERVAL);
    }

    public Runnable connect = new Runnable() {
        @Override
        public void run() {
            // Rescheduling after every attempt keeps the loop alive whether or not the gate let a
            // connect through.
            connectClient();
            handler.postDelayed(connect, RECONNECT_INTERVAL);
        }
    };

    public Runnable disconnect = new Runnable() {
        @Override
        public void run() {
            disconnectClients();
            handler.postDelayed(disconnect, DISCONNECT_INTERVAL);
        }
    };

    private Runnable reconnectRunnable;
    private Runnable resetRunnable;

    private void connectClient() {
        if (doConnectTask) {
            doConnectTask = false;
            try {
                isConnectInvoked = true;
                // The call is asynchronous: its result arrives later in onSuccess or onFailure,
                // since this service is the listener; only a synchronous MqttException reopens the
                // gate here.
                mqttClient.connect(mqttConnectOptions, null, this);
            } catch (MqttException e) {
                doConnectTask = true;
                Log.e("TAG", e.toString());
            }
        }
    }

    /**
     * First pass disconnects what is still connected. Second pass closes, unbinds and removes only
     * clients now reported disconnected. It walks backwards so each removal does not shift indices
     * not yet visited.
     */
    private void disconnectClients() {
        if (lostConnectionClients.size() > 0) {
            for (MqttAndroidClient client : lostConnectionClients) {
                if (client.isConnected()) {
                    try {
                        client.disconnect();
                    } catch (MqttException e) {
                        Log.e("TAG", e.toString());
                    }
                }
            }
            for (int i = lostConnectionClients.size() - 1; i >= 0; i--) {
                try {
                    // The first pass disconnects asynchronously, so a client may still report
                    // connected here; it then stays listed until a later sweep finds it
                    // disconnected.
                    if (!lostConnectionClients.get(i).isConnected()) {
                        lostConnectionClients.get(i).close();
                        lostConnectionClients.get(i).unregisterResources();
                        lostConnectionClients.remove(i);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e("TAG", e.toString());
                }
            }
        }
    }

    /**
     * Returns without sending while isReady is false; otherwise the text goes as UTF-8 with QoS 0,
     * at most one delivery, to the topic stored in preferences, and any exception is only logged.
     */
    public static void publish(String text) {
        if (!isReady) {
            return;
        }
        try {
            MqttMessage message = new MqttMessage();
            message.setQos(0);
            message.setPayload(text.getBytes("UTF-8"));
            mqttClient.publish(myPref.getMqtt_Topic(), message);
        } catch (Exception e) {
            Log.e("TAG", e.toString());
        }
    }

    private void setNewMqttClient() {
        // A random id per instance keeps a replacement client distinct from the parked one it
        // replaces.
        String clientId = MqttClient.generateClientId();
        mqttClient = new MqttAndroidClient(MyMqttService.this, myPref.getMqttUrl(), clientId,
                persistence);
        mqttClient.setCallback(this);
    }

    private void subscribe(String mq_topic) {
        try {
            mqttClient.subscribe(mq_topic, 0);
            isReady = true;
        } catch (MqttSecurityException e) {
            isReady = false;
        } catch (MqttException e) {
            isReady = false;
        }
    }

    private void unsubscribe(String topic) {
        try {
            mqttClient.unsubscribe(topic);
        } catch (MqttSecurityException e) {
            Log.e("TAG", e.getMessage());
        } catch (MqttException e) {
            Log.e("TAG", e.getMessage());
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e("TAG", "==== Connection Lost");
        // A dropped connection is treated like a failed connect, so the same park-and-replace path
        // runs.
        onFailure(null, cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        Log.e("TAG", "deliveryComplete()");
    }

    static final ArrayList<String> receivedMessages = new ArrayList<>();

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The payload is decoded with the platform default charset.
        String payload = new String(message.getPayload());
        Log.v("TAG", payload);
        String[] txID = payload.split(",");
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // The failed client goes to the lost list, where the sweep closes it and lets go of its
        // service binding and receiver. A fresh client replaces it and the gate reopens, so the
        // next 10 s tick retries on the new instance.
        lostConnectionClients.add(mqttClient);
        setNewMqttClient();
        isReady = false;
        doConnectTask = true;
        isConnectInvoked = false;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // Only connect passes this service as its listener, so a success here means the current
        // client is connected and publish may send.
        isReady = true;
        subscribedTopics = new ArrayList<>();
    }
}
