package condition.core.com.executor;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued GATT operations one at a time, since Android's GATT client handles only one
 * operation at once. Stops when interrupted.
 */
public class ProcessQueueExecutor extends Thread {

    private static final long OPERATION_INTERVAL_MS = 300;
    private static final LinkedBlockingQueue<ReadWriteCharacteristic> queue = new LinkedBlockingQueue<>();

    public static void addProcess(ReadWriteCharacteristic process) {
        queue.add(process);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                ReadWriteCharacteristic process = queue.take();
                switch (process.getType()) {
                    case 1:
                        process.getGatt().readCharacteristic((BluetoothGattCharacteristic) process.getTarget());
                        break;
                    case 2:
                        process.getGatt().writeCharacteristic((BluetoothGattCharacteristic) process.getTarget());
                        break;
                    case 3:
                        process.getGatt().writeDescriptor((BluetoothGattDescriptor) process.getTarget());
                        break;
                }
                // Gives the previous operation time to complete before the next one starts.
                Thread.sleep(OPERATION_INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            // interrupted by the service's onDestroy
        }
    }
}
