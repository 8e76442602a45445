/*
 * Forwards connections from its own loopback port to a target port. Each accepted connection waits
 * until the link opens, either through open() or on its own after openAfterMillis. The accept
 * loop, one thread per connection and one per reply direction all run as daemon threads, so none
 * of them keeps the JVM alive. A closed socket ends its thread quietly. Pointing the app at
 * baseUrl() makes its requests wait until the test opens the link.
 */
package condition.core.com;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A slow network between the app and a server on 127.0.0.1: connections go through once it opens, at the latest after a delay. */
final class SlowLink implements Closeable {
    private interface Job {
        void run() throws Exception;
    }

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    /**
     * A count of one means a single countDown releases every waiting connection and lets all later
     * ones through at once.
     */
    private final CountDownLatch opened = new CountDownLatch(1);

    SlowLink(int port, long openAfterMillis) throws IOException {
        daemon(() -> {
            while (true) {
                Socket app = server.accept();
                daemon(() -> {
                    opened.await();
                    // The target is only dialled after opening, so it sees nothing from a held
                    // connection until then.
                    Socket far = new Socket(InetAddress.getLoopbackAddress(), port);
                    daemon(() -> pump(far.getInputStream(), app.getOutputStream()));
                    pump(app.getInputStream(), far.getOutputStream());
                });
            }
        });
        daemon(() -> {
            // The timed await returns early if open() came first. Calling open() again is
            // harmless, because countDown at zero does nothing.
            opened.await(openAfterMillis, TimeUnit.MILLISECONDS);
            open();
        });
    }

    /** The base URL that reaches the server through this link. */
    String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    void open() {
        opened.countDown();
    }

    boolean isOpen() {
        return opened.getCount() == 0;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop ends at end of stream. Closing out then passes that end on to the other side.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
        out.close();
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ended) {
                // the link or one of its connections closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
