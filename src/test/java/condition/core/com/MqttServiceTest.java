/*
 * Runs MyMqttService inside Robolectric against a real mosquitto broker that the test starts as a
 * child process on a free loopback port. It follows the service's Paho client through failed
 * attempts, a connection, a publish, a broker restart and the service's destruction. startBroker
 * writes a password file and a config, starts the broker with its output going to a log file, and
 * blocks until the port accepts connections. brokerLog rereads that file so assertions can find
 * connect, unsubscribe and disconnect lines. The service's private static client and ready flag
 * are read by reflection, and a change of client object is how the test sees a new attempt.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import condition.core.com.service.MyMqttService;
import condition.core.com.utils.MyPreferences;

/** MyMqttService against Debian's mosquitto on a free 127.0.0.1 port, with a password file. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {
    /**
     * These credentials go both into the broker's password file and into the app's preferences, so
     * the broker accepts the service only if it sends the preferences' user and password. The
     * topic is where the service publishes and where the test subscribes.
     */
    private static final String USER = "condition", PASSWORD = "s3cret", TOPIC = "condition/status";
    /**
     * Stays null until startBroker runs, which is why stop checks it.
     */
    private Process broker;
    /**
     * Stays null until the first start, so brokerLog returns no text before then.
     */
    private File log;

    @After
    public void stop() throws Exception {
        if (broker != null) {
            broker.destroy();
            // The wait is bounded to five seconds, so a broker that does not exit cannot hang
            // teardown.
            broker.waitFor(5, TimeUnit.SECONDS);
        }
    }

    /** mosquitto on the port, anonymous clients refused, everything logged to a file the test reads. */
    private void startBroker(int port) throws Exception {
        // Checked first so that a machine without the tools fails with a readable message rather
        // than an IOException from ProcessBuilder.
        assertTrue("mosquitto is not installed (.ci/run installs it)", new File("/usr/bin/mosquitto_passwd").canExecute());
        File passwords = File.createTempFile("mosquitto", ".passwd");
        passwords.deleteOnExit();
        // -b takes the password from the command line and -c creates the file. A non-zero exit
        // status fails the test before any broker starts.
        assertEquals(0, new ProcessBuilder("/usr/bin/mosquitto_passwd", "-b", "-c", passwords.getPath(), USER, PASSWORD)
                .redirectErrorStream(true).start().waitFor());
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous false\npassword_file " + passwords
                + "\nuser " + System.getProperty("user.name") + "\nlog_type all\n").getBytes(StandardCharsets.UTF_8));
        log = File.createTempFile("mosquitto", ".log");
        log.deleteOnExit();
        // Stdout and stderr both go to the log file, which brokerLog reads while the broker is
        // still writing to it.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(log).start();
        // Polls with a plain TCP connect every 50 ms for up to ten seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                break;
            } catch (java.io.IOException notYet) {
                // Each refused connect fails the test at once if the deadline has passed or the
                // broker process has already exited.
                assertTrue("mosquitto did not start", System.currentTimeMillis() < deadline && broker.isAlive());
                Thread.sleep(50);
            }
        }
    }

    private String brokerLog() {
        try {
            // The whole file is reread on every call, so each check sees everything logged so far.
            return log == null ? "" : new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The service's private statics: its current Paho client and its ready flag (shown nowhere else). */
    private static Object field(String name) {
        try {
            Field field = MyMqttService.class.getDeclaredField(name);
            field.setAccessible(true);
            // Passing null as the target works because the fields are static.
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Wrapping the checked exception lets client() and the waitFor lambdas call field()
            // without a throws clause. A renamed field surfaces here.
            throw new IllegalStateException(e);
        }
    }

    private static MqttAndroidClient client() {
        return (MqttAndroidClient) field("mqttClient");
    }

    @Test
    public void retriesUntilTheBrokerComesThenPublishesAndLeavesOnDestroy() throws Exception {
        // Binding port 0 lets the system pick a free loopback port. The probe closes before the
        // port is used, so nothing listens there and the service's first attempts are refused.
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // The preferences are written before the service is built, and the connection asserted
        // later carries this user.
        MyPreferences prefs = new MyPreferences(Host.app());
        prefs.setMqttUrl("tcp://127.0.0.1:" + port);
        prefs.setMqttUser(USER);
        prefs.setMqttPassword(PASSWORD);
        prefs.setMqtt_Topic(TOPIC);
        // Paho's own service, bound by hand for MqttAndroidClient (Robolectric binds no service itself)
        Intent paho = new Intent(Host.app(), MqttService.class);
        MqttService pahoService = Robolectric.buildService(MqttService.class, paho).create().get();
        // Registering Paho's binder under its ComponentName is what lets MqttAndroidClient's
        // bindService calls reach pahoService.
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), MqttService.class), pahoService.onBind(paho));

        // bound as Android binds it (create, then onBind), with the broker away
        Intent intent = new Intent(Host.app(), MyMqttService.class);
        ServiceController<MyMqttService> controller = Robolectric.buildService(MyMqttService.class, intent).create();
        MyMqttService service = controller.get();
        // onBind must hand back a MyBinder whose getService is this very instance.
        assertSame(service, ((MyMqttService.MyBinder) service.onBind(intent)).getService());
        // A failed attempt replaces the static client with a new object, so comparing identity
        // detects each attempt.
        MqttAndroidClient first = client();
        Host.waitFor(() -> client() != first);   // the attempt failed: a fresh client waits for the next tick
        MqttAndroidClient second = client();
        // Idling ten seconds lets the next attempt run. It also fails, so a third client appears.
        Host.idle(10_000);
        Host.waitFor(() -> client() != second);

        // the broker comes back: the next ten-second tick connects, with the preferences' user
        startBroker(port);
        // One millisecond short of the next tick, the log must still show no connection. The extra
        // millisecond at the next step reaches the tick.
        Host.idle(9_999);
        assertFalse(brokerLog().contains("New client connected"));
        Host.idle(1);
        MqttAndroidClient connected = client();
        // The cast unboxes the flag, so the flag must already hold a value when this runs.
        Host.waitFor(() -> (Boolean) field("isReady"));   // onSuccess has come
        assertTrue(connected.isConnected());
        // the sweep at 20 s closed the two failed clients and let go of their bindings to Paho's service
        assertEquals(1, shadowOf(Host.app()).getBoundServiceConnections().size());
        // Passing the log as the message prints it whole when the expected connect line with the
        // client id and user is missing.
        assertTrue(brokerLog(), brokerLog().contains("as " + connected.getClientId() + " (p2, c1, k200, u'" + USER + "')"));

        // publish reaches a subscriber on the broker's topic
        MqttClient subscriber = new MqttClient("tcp://127.0.0.1:" + port, "condition-test", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(USER);
        options.setPassword(PASSWORD.toCharArray());
        subscriber.connect(options);
        // Capacity is one, and offer drops any extra message instead of blocking Paho's callback
        // thread.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        subscriber.subscribe(TOPIC, 1, (topic, message) -> received.offer(new String(message.getPayload(), StandardCharsets.UTF_8)));
        // Paho's synchronous subscribe has returned before this publish runs.
        MyMqttService.publish("tag 42 at dock 3");
        // poll returns null after ten seconds, which fails the comparison.
        assertEquals("tag 42 at dock 3", received.poll(10, TimeUnit.SECONDS));
        subscriber.disconnect();
        subscriber.close();

        // the broker goes away and comes back: the service retries on its ten-second tick
        broker.destroy();
        broker.waitFor(5, TimeUnit.SECONDS);
        // The service must notice the lost connection on its own and replace the connected client.
        Host.waitFor(() -> client() != connected);
        startBroker(port);
        Host.idle(10_000);
        MqttAndroidClient again = client();
        Host.waitFor(again::isConnected);
        String id = again.getClientId();

        // destroyed: it unsubscribes and disconnects
        controller.destroy();
        // The test waits for the disconnect line first. The unsubscribe comes before it, so its
        // line is then already in the log.
        Host.waitFor(() -> brokerLog().contains("Client " + id + " disconnected."));
        assertTrue(brokerLog().contains("Received UNSUBSCRIBE from " + id));
    }
}
