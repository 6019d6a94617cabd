/*
 * Part of the stand-in lock: Robolectric's BluetoothGatt shadow, with the reads and writes of a
 * connection to a stand-in lock answered by that lock. Tests use it with
 * @Config(shadows = ShadowLockGatt.class).
 */
package com.welbelix.lockstub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowLockGatt extends ShadowBluetoothGatt {

    @org.robolectric.annotation.RealObject
    private BluetoothGatt realGatt;

    private StandInLock lock() {
        return StandInLock.LOCKS.get(realGatt.getDevice().getAddress());
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = lock().read(characteristic.getUuid());
        characteristic.setValue(value);
        getGattCallback().onCharacteristicRead(realGatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean accepted = lock().write(characteristic.getUuid(), characteristic.getValue());
        getGattCallback().onCharacteristicWrite(realGatt, characteristic, accepted ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
        return true;
    }
}
