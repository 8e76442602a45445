package condition.core.com.executor;

import android.bluetooth.BluetoothGatt;

/**
 * One queued GATT operation. Type 1 reads a characteristic, 2 writes a characteristic and 3
 * writes a descriptor; the target is the characteristic or descriptor to use.
 */
public class ReadWriteCharacteristic {

    private final int type;
    private final BluetoothGatt gatt;
    private final Object target;

    public ReadWriteCharacteristic(int type, BluetoothGatt gatt, Object target) {
        this.type = type;
        this.gatt = gatt;
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public Object getTarget() {
        return target;
    }
}
