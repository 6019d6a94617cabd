/*
 * Stand-in for the door lock, a Bluetooth device that can't be had here. It lives in Robolectric's
 * Bluetooth shadows: it advertises its name, accepts a GATT connection, and answers the app's
 * reads, writes and notifications the way KlitronShellService describes the lock's values,
 * keeping its own state: tag and key, door, tongue (locked or not), battery, time, motor counter,
 * Modbus settings and the history it has not handed over yet. A lock command is carried out only
 * after the secure challenge came back encrypted with the lock's key.
 */
package com.welbelix.lockstub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Shadows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInLock {

    static final Map<String, StandInLock> LOCKS = new HashMap<String, StandInLock>();

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    static final UUID SERVICE = uuid("2800"), INFO = uuid("180A"), MODBUS = uuid("E03A");
    static final UUID TAG = uuid("28AB"), KEY = uuid("28AC"), SECURE = uuid("28A6"), DOOR = uuid("28A0"),
            TONGUE = uuid("28A1"), AUTO = uuid("28A2"), BATTERY = uuid("28AF"), TEMP = uuid("28AD"),
            MOTOR = uuid("28A7"), TIME = uuid("28A8"), HISTORY = uuid("28A9"), COMMAND = uuid("28AE"),
            COVER = uuid("28AA"), HARDWARE = uuid("2A27"), MODBUS_ADDRESS = uuid("F1A4"), MODBUS_CONFIG = uuid("2AB9");

    public final String name, address, tag, key;
    public int door = 2, tongue = 1, autoManual = 1, cover = 2, batteryCentivolts = 560, motorCounter;
    public byte modbusAddress = 1;
    public byte[] rs485 = {4, 4, 1, 1, 1};
    public byte[] time = {24, 1, 1, 0, 0, 0};
    public String hardware = "H1";
    /** Whether the lock answers a connection. */
    public boolean answers = true;
    /** Events not yet read by a phone: code, Unix seconds. */
    public final List<long[]> history = new ArrayList<long[]>();
    private byte[] challenge = new byte[0];
    private boolean authorised;
    private BluetoothGatt gatt;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService info = new BluetoothGattService(INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService modbus = new BluetoothGattService(MODBUS, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    public StandInLock(String name, String address, String tag, String key) {
        this.name = name;
        this.address = address;
        this.tag = tag;
        this.key = key;
        int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int perm = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        for (UUID id : new UUID[]{TAG, KEY, SECURE, DOOR, TONGUE, AUTO, BATTERY, TEMP, MOTOR, TIME, HISTORY, COMMAND, COVER}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(id, rw, perm));
        }
        info.addCharacteristic(new BluetoothGattCharacteristic(HARDWARE, rw, perm));
        modbus.addCharacteristic(new BluetoothGattCharacteristic(MODBUS_ADDRESS, rw, perm));
        modbus.addCharacteristic(new BluetoothGattCharacteristic(MODBUS_CONFIG, rw, perm));
    }

    /** Puts the lock within the phone's reach: it answers connections and shows in scans. */
    public StandInLock advertise() {
        LOCKS.put(address, this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        Shadows.shadowOf(device).setGattConnectionInterceptor(connection -> {
            if (!answers) {
                return;
            }
            gatt = connection;
            ShadowLockGatt shadow = (ShadowLockGatt) org.robolectric.shadow.api.Shadow.extract(connection);
            shadow.addDiscoverableService(service);
            shadow.addDiscoverableService(info);
            shadow.addDiscoverableService(modbus);
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
        });
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return this;
    }

    /** Takes the lock out of the phone's reach: the connection drops and it answers no more. */
    public void goOutOfReach() {
        answers = false;
        final BluetoothGatt connection = gatt;
        new Handler(Looper.getMainLooper()).post(() -> ((ShadowLockGatt) org.robolectric.shadow.api.Shadow.extract(connection))
                .getGattCallback().onConnectionStateChange(connection, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    private static byte[] le(int value, int size) {
        return Arrays.copyOf(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), size);
    }

    /** What a read of the characteristic gives now. */
    byte[] read(UUID id) {
        if (id.equals(TAG)) return tag.getBytes(StandardCharsets.UTF_8);
        if (id.equals(KEY)) return key.getBytes(StandardCharsets.UTF_8);
        if (id.equals(DOOR)) return new byte[]{(byte) door};
        if (id.equals(TONGUE)) return new byte[]{(byte) tongue};
        if (id.equals(AUTO)) return new byte[]{(byte) autoManual};
        if (id.equals(COVER)) return new byte[]{(byte) cover};
        if (id.equals(BATTERY)) return le(batteryCentivolts, 2);
        if (id.equals(TEMP)) return le(215, 2);
        if (id.equals(MOTOR)) return le(motorCounter, 4);
        if (id.equals(TIME)) return time.clone();
        if (id.equals(HARDWARE)) return hardware.getBytes(StandardCharsets.UTF_8);
        if (id.equals(MODBUS_ADDRESS)) return new byte[]{modbusAddress};
        if (id.equals(MODBUS_CONFIG)) return rs485.clone();
        if (id.equals(SECURE)) {
            challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            authorised = false;
            return challenge.clone();
        }
        if (id.equals(HISTORY)) {
            if (history.isEmpty()) {
                return new byte[0];
            }
            long[] event = history.remove(0);
            return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) event[0]).putInt((int) event[1])
                    .putShort((short) batteryCentivolts).array();
        }
        return new byte[0];
    }

    /** A write of the characteristic: false when the lock refuses it. */
    boolean write(UUID id, byte[] value) {
        if (id.equals(SECURE)) {
            authorised = Arrays.equals(decrypt(value), challenge);
            return authorised;
        }
        if (id.equals(COMMAND)) {
            if (!authorised) {
                return false;
            }
            authorised = false;
            tongue = value[0] == 2 ? 2 : 1;
            motorCounter++;
            history.add(new long[]{tongue == 2 ? 2 : 1, System.currentTimeMillis() / 1000});
            notifyValue(TONGUE);
            return true;
        }
        if (id.equals(TIME)) time = value.clone();
        else if (id.equals(MOTOR)) motorCounter = 0;
        else if (id.equals(AUTO)) autoManual = value[0];
        else if (id.equals(MODBUS_ADDRESS)) modbusAddress = value[0];
        else if (id.equals(MODBUS_CONFIG)) rs485 = value.clone();
        return true;
    }

    private void notifyValue(UUID id) {
        final BluetoothGatt connection = gatt;
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(id);
        final byte[] value = read(id);
        new Handler(Looper.getMainLooper()).post(() -> ((ShadowLockGatt) org.robolectric.shadow.api.Shadow.extract(connection))
                .getGattCallback().onCharacteristicChanged(connection, characteristic, value));
    }

    /** The challenge as the phone encrypted it: AES under the SHA-256 of the lock's key. */
    private byte[] decrypt(byte[] value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            return cipher.doFinal(value);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
