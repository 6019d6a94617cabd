/*
 * Wraps one GATT operation against a connected BluetoothGatt: a constructor stores the target
 * service, characteristic and descriptor UUIDs plus an optional int or byte payload, and one of
 * the perform methods later starts the read or write on mGattClient. Each perform method looks up
 * the service, then the characteristic, then the descriptor where needed, and stops without a
 * message when the service or characteristic lookup returns null. When the stack will not start an
 * operation, the request sends code 5 with its requestId to notifyHandler through
 * KlitronService.sendMessage. A started operation delivers its outcome later through the GATT
 * callback, not through this class.
 */
package com.welbelix.cleverlock.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.welbelix.utils.Log;

import java.util.UUID;

public class KlitronSmartRequest {
    /**
     * Request with no payload, for reads and notification setup; value is null and valueI stays at
     * its default 0.
     */
    public KlitronSmartRequest(BluetoothGatt mGattClient, KlitronRequestType type, int requestId, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid,Handler NotifyHandler )
    {
        this.type = type;
        this.requestId = requestId;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.notifyHandler = NotifyHandler;
        this.value = null;
        this.mGattClient = mGattClient;
        size = 0;
    }
    /**
     * Int payload for performCharacWriteInt; value is left null, so performCharacWrite on this
     * request returns without writing.
     */
    public KlitronSmartRequest(BluetoothGatt mGattClient, KlitronRequestType type, int requestId, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid,Handler NotifyHandler,int value )
    {
        this.type = type;
        this.requestId = requestId;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.notifyHandler = NotifyHandler;
        this.valueI = value;
        this.value = null;
        this.mGattClient = mGattClient;
    }

    /**
     * Byte payload for performCharacWrite; the caller's array reference is kept, so changes made
     * to it before the write show up in the bytes sent.
     */
    public KlitronSmartRequest(BluetoothGatt mGattClient,KlitronRequestType type, int requestId, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid,Handler NotifyHandler,byte[] value )
    {
        this.type = type;
        this.requestId = requestId;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.notifyHandler = NotifyHandler;
        this.valueI = 0;
        this.value = value;
        this.mGattClient = mGattClient;
        size = 0;
    }

    /**
     * Reads the first four bytes as a big-endian int, with value[0] the most significant, so
     * {0x01,0x02,0x03,0x04} gives 0x01020304; fewer than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private int byteArrayToInt(byte[] value)
    {
        int result = ((value[3] & 0xff) <<0) + ((value[2] & 0xff) <<8) + ((value[1] & 0xff) <<16) + ((value[0] & 0xff) <<24);
        return result;

    }

    protected void performNotificationRequest() {
        // Reads the client characteristic configuration descriptor of the characteristic.
        BluetoothGattService service = mGattClient.getService ( this.serviceUuid );
        if(service != null) {
            BluetoothGattCharacteristic Characteristic = service.getCharacteristic(this.characteristicUuid);
            if (Characteristic != null) {
                BluetoothGattDescriptor Descriptor = Characteristic.getDescriptor ( KlitronServiceEnum.KlitronSmartUuid.Klitron_ClientCharactConf_Descr.value );
                // A missing descriptor and a read the stack will not start are both reported with
                // code 5; the descriptor's value itself arrives later through the GATT callback.
                if ( Descriptor == null || ! mGattClient.readDescriptor (Descriptor) ) {
                    KlitronService. sendMessage ( notifyHandler, this.requestId ,  5);
                }
            }
        }
    }

    protected void performCharacValueRequest() {
        // Read the service representation (BluetoothGatt service) from the service.
        BluetoothGattService service = mGattClient.getService ( this.serviceUuid );
        if(service != null) {
            // Read the characteristic representation (BluetoothGattCharacteristic) from the service characteristic
            BluetoothGattCharacteristic Characteristic = service.getCharacteristic(this.characteristicUuid);
            if (Characteristic != null) {
                //Read characteristic.
                if ( !mGattClient.readCharacteristic ( Characteristic ) ) {
                    KlitronService.sendMessage(notifyHandler, this.requestId, 5);
                } else {
                    Log.d(this.getClass(),"Klitronservice : perform Charac Value Request : "+ Characteristic.toString() );

                }
            }
            else
            {
                Log.d(this.getClass(),"Klitronservice : perform Charac Value Request error : ?????");

            }
        }
    }

    // Read Characteristic Descriptor value from Characteristic
    protected void performDescValueRequest()
    {
        BluetoothGattService service = mGattClient.getService(this.serviceUuid);
        if(service != null) {
            BluetoothGattCharacteristic Characteristic = service.getCharacteristic(this.characteristicUuid);
            if(Characteristic != null) {
                BluetoothGattDescriptor Descriptor = Characteristic.getDescriptor(this.descriptorUuid);
                // Unlike performNotificationRequest, a null descriptor here sends no message; only
                // a refused read is reported.
                if(Descriptor != null && !mGattClient.readDescriptor(Descriptor)) {
                    KlitronService.sendMessage(notifyHandler, this.requestId,  5);
                }
            }
        }
    }


    // Write the characteristic value
    protected void performCharacWrite()
    {
        // Requests built without a byte payload stop here, with no message to notifyHandler.
        if (value == null)
            return;
        BluetoothGattService service = mGattClient.getService(this.serviceUuid);
        if(service != null) {
            // Read the characteristic representation (BluetoothGattCharacteristic) from the service characteristic
            BluetoothGattCharacteristic Characteristic = service.getCharacteristic(this.characteristicUuid);
            if(Characteristic != null) {
                // write the value
                // Get write mode
                int storedLevel = Characteristic.getWriteType();
                // setValue only stores the bytes in the local characteristic object; its result is
                // logged and the write is attempted either way.
                boolean Ans = Characteristic.setValue(value);
                if (Ans) {
                    Log.d(this.getClass()," Klitronservice : Send !!");
                } else {
                    Log.e(this.getClass()," Klitronservice : No Send !!");
                }
                // The write uses the characteristic's current write type; a refused start is
                // reported with code 5.
                if(!mGattClient.writeCharacteristic(Characteristic)) {
                    KlitronService.sendMessage(notifyHandler, this.requestId,  5);
                }
            }
        }
    }
    protected void performCharacWriteInt()
    {
        BluetoothGattService service = mGattClient.getService(this.serviceUuid);
        if(service != null) {
            // Read the characteristic representation (BluetoothGattCharacteristic) from the service characteristic
            BluetoothGattCharacteristic Characteristic = service.getCharacteristic(this.characteristicUuid);
            if(Characteristic != null) {
                // write the value
                // Get write mode
                int storedLevel = Characteristic.getWriteType();
                if ( storedLevel == 0 ) {
                    Log.d ( this.getClass (), "WriteDevice storedLevel=" + storedLevel );
                }
                // Stores valueI at offset 0 in the format given by the second argument, which
                // decides how many bytes go out.
                boolean Ans = Characteristic.setValue(this.valueI, 33, 0);
                if (Ans)
                    Log.d(this.getClass()," Klitronservice : Send !!");
                else
                    Log.e(this.getClass()," Klitronservice : No Send !!");
                // Writes only when the characteristic advertises a write property; otherwise
                // nothing is sent and notifyHandler gets no message.
                Ans = _writeCharacteristic(Characteristic);
                if ( Ans ) {
                    if (!mGattClient.writeCharacteristic(Characteristic)) {
                        KlitronService.sendMessage(notifyHandler, this.requestId, 5);
                    }
                }
            }
        }
    }
    /**
     * True when either PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE is set in the property bits,
     * false for read-only or notify-only characteristics.
     */
    private boolean _writeCharacteristic(BluetoothGattCharacteristic c) {
        //check the characteristic is writable
        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            return true;
        }
        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Little-endian, the opposite order to byteArrayToInt: 0x01020304 gives {0x04,0x03,0x02,0x01},
     * and negative ints keep their two's-complement bytes because each byte is masked after the
     * shift.
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xFF);
        b[1] = (byte) ((value >> 8) & 0xFF);
        b[2] = (byte) ((value >> 16) & 0xFF);
        b[3] = (byte) ((value >> 24) & 0xFF);
        return b;
    }

    /**
     * Kinds of GATT operation a request can stand for; the perform methods here don't read type,
     * so the caller chooses which one to run.
     */
    public enum KlitronRequestType {
        CHARACTERISTIC_NOTIFICATION,
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        READ_RSSI,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
    }

    public KlitronRequestType type;
    /**
     * Echoed back in every code 5 message so the receiver can tell which request could not start.
     */
    public int requestId;
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public UUID descriptorUuid;
    public byte[] value;
    public Handler notifyHandler;
    public int size = 0;
    public int valueI;
    private BluetoothGatt mGattClient;
}
