package com.welbelix.cleverlock.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbelix.cleverlock.bluetooth.KlitronServiceEnum.KlitronSmartUuid;
import com.welbelix.cleverlock.bluetooth.KlitronSmartRequest.KlitronRequestType;
import com.welbelix.klitron.modbus.Modbus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The connection to one lock over Bluetooth: it connects, runs its GATT reads and writes one at a
 * time, and hands what the lock answers to its Events on the UI thread. The lock's values: tag,
 * key, serial number and hardware are text; door and cover positions are 1 open, 2 closed; the
 * tongue is 1 front (locked), 2 back (unlocked), 3 middle; auto/manual 1 auto, 2 manual; battery
 * is centivolts and temperature tenths of a degree (16 bits, little endian); the motor counter is
 * 32 bits; the time is year-2000, month, day, hour, minute, second; each history read gives one
 * event (code 16 bits, Unix seconds 32 bits, battery centivolts 16 bits) and an empty value when
 * no more are left; the lock command is 1 lock, 2 unlock, accepted once the secure challenge came
 * back encrypted with the lock's key.
 */
public class KlitronShellService {

    public enum TCommand { nothing, Open, pairing, setKlitron, info }

    /** What the connection tells its owner, on the UI thread. */
    public interface Events {
        void onConnected(KlitronShellService shell);

        void onValue(KlitronShellService shell, KlitronSmartUuid characteristic, byte[] value);

        void onWritten(KlitronShellService shell, KlitronSmartUuid characteristic, boolean success);

        void onDisconnected(KlitronShellService shell);
    }

    public static final UUID SERVICE = KlitronSmartUuid.Klitron_service.getUuid();
    public static final UUID INFO_SERVICE = KlitronSmartUuid.DeviceInformation_SERVICE.getUuid();
    public static final UUID MODBUS_SERVICE = KlitronSmartUuid.Klitron_modbus_service.getUuid();

    private final Context context;
    private final Events events;
    private final Handler handler;
    private final LinkedList<KlitronSmartRequest> queue = new LinkedList<KlitronSmartRequest>();
    private BluetoothGatt gatt;
    private boolean busy;
    public final KlitronController controller;

    public KlitronShellService(Context context, BluetoothDevice device, TCommand command, String tag, String key, Events events) {
        this.context = context;
        this.events = events;
        this.controller = new KlitronController(device, command, tag, key);
        controller.SetMacAddress(device.getAddress());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A request that could not start: go on with the next one.
                busy = false;
                next();
            }
        };
    }

    public void connect(BluetoothDevice device) {
        gatt = device.connectGatt(context, false, callback);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.post(() -> events.onDisconnected(KlitronShellService.this));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> events.onConnected(KlitronShellService.this));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> {
                events.onValue(KlitronShellService.this, KlitronSmartUuid.get(c.getUuid()), value);
                done();
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, c.getValue() == null ? new byte[0] : c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                events.onWritten(KlitronShellService.this, KlitronSmartUuid.get(c.getUuid()), status == BluetoothGatt.GATT_SUCCESS);
                done();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            handler.post(() -> events.onValue(KlitronShellService.this, KlitronSmartUuid.get(c.getUuid()), value));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue() == null ? new byte[0] : c.getValue());
        }
    };

    private void done() {
        busy = false;
        next();
    }

    private void next() {
        if (busy || queue.isEmpty() || gatt == null) {
            return;
        }
        busy = true;
        KlitronSmartRequest request = queue.poll();
        if (request.type == KlitronRequestType.READ_CHARACTERISTIC) {
            request.performCharacValueRequest();
        } else {
            request.performCharacWrite();
        }
    }

    private static UUID serviceOf(KlitronSmartUuid characteristic) {
        switch (characteristic) {
            case DeviceInformation_HardwareRevision_Charact:
            case DeviceInformation_FirmwareRevision_Charact:
            case DeviceInformation_SerialNumber_Charact:
                return INFO_SERVICE;
            case Klitron_modbus_address_UUID:
            case Klitron_modbus_config_UUID:
                return MODBUS_SERVICE;
            default:
                return SERVICE;
        }
    }

    public void read(KlitronSmartUuid characteristic) {
        queue.add(new KlitronSmartRequest(gatt, KlitronRequestType.READ_CHARACTERISTIC, characteristic.ordinal(),
                serviceOf(characteristic), characteristic.getUuid(), null, handler));
        next();
    }

    public void write(KlitronSmartUuid characteristic, byte[] value) {
        queue.add(new KlitronSmartRequest(gatt, KlitronRequestType.WRITE_CHARACTERISTIC, characteristic.ordinal(),
                serviceOf(characteristic), characteristic.getUuid(), null, handler, value));
        next();
    }

    /**
     * Drops the requests not yet sent and ends the connection: with close at once, telling the
     * owner now; without, the owner hears of it when the lock has dropped the link.
     */
    public void clearQueue(boolean close) {
        queue.clear();
        busy = false;
        if (close) {
            disconnect();
        } else if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
            events.onDisconnected(this);
        }
    }

    public KlitronController.TDoorPos isCoverOpend() {
        return controller.coverpos();
    }

    public void ResetMotorCounter() {
        write(KlitronSmartUuid.KLITRON_MotorCounter_UUID, new byte[4]);
        read(KlitronSmartUuid.KLITRON_MotorCounter_UUID);
    }

    public void setAutoManualMode(KlitronController.TautoManual mode) {
        write(KlitronSmartUuid.KLITRON_AutoManual_UUID, new byte[]{(byte) (mode == KlitronController.TautoManual.Auto ? 1 : 2)});
        controller.SetAutoManual(mode);
    }

    /** Sends the lock into its firmware update mode for the named file. */
    public void sendFirmwareUpdateCommand(String file) {
        write(KlitronSmartUuid.KLITRON_GoOTA_UUID, file.getBytes());
    }

    public void setNewTime(int year, int month, int day, int hour, int minute, int second) {
        write(KlitronSmartUuid.KLITRON_TimeDate_UUID, new byte[]{(byte) (year % 100), (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second});
    }

    public Modbus getModbus() {
        return controller.getModbus();
    }

    /** Writes the Modbus address and RS485 settings that getModbus holds to the lock, then reads them back. */
    public void setModbus() {
        write(KlitronSmartUuid.Klitron_modbus_address_UUID, new byte[]{(byte) getModbus().getAddress()});
        write(KlitronSmartUuid.Klitron_modbus_config_UUID, getModbus().getRS485data());
        read(KlitronSmartUuid.Klitron_modbus_address_UUID);
        read(KlitronSmartUuid.Klitron_modbus_config_UUID);
    }

    /** A little-endian number from the first bytes of the value: 1, 2 or 4 of them. */
    public static int number(byte[] value) {
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        switch (value.length) {
            case 0:
                return 0;
            case 1:
                return value[0] & 0xFF;
            case 2:
            case 3:
                return buffer.getShort();
            default:
                return buffer.getInt();
        }
    }
}
