/*
 * Wraps one GATT client connection for bound clients. A client gets the service through
 * LocalBinder, calls initialize to fetch the adapter, then calls connect with a device address.
 * Once connected, the callback starts service discovery, and each step is reported as a broadcast
 * limited to this package. Writes go to BleConnector's RX characteristic in its service.
 * Notifications append to a shared result buffer, which each send clears, and a chunk ending in a
 * newline marks the reply complete. Unbinding closes the GATT client.
 */
package com.braravia.obsidian;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * The GATT connection to the scope over BLE. Its state reaches BleConnector as the
 * com.example.bluetooth.le.ACTION_* broadcasts; received data collects in the result buffer.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {
    /**
     * Prefixed to every broadcast action, giving for example
     * "com.example.bluetooth.le.ACTION_GATT_CONNECTED".
     */
    private static final String ACTION_PREFIX = "com.example.bluetooth.le.";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Result codes of sendDataBLE; bleResultToString turns each into text.
     */
    public static final int BLE_OK = 0;
    public static final int BLE_NOT_CONNECTED = -1;
    public static final int BLE_NO_CHARACTERISTIC = -2;
    public static final int BLE_WRITE_FAILED = -3;

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Status passed to the latest connection or discovery callback; GATT_SUCCESS until the first
     * one arrives.
     */
    private int errorStatus = BluetoothGatt.GATT_SUCCESS;
    /**
     * Appended to on the GATT callback thread and cleared by sendDataBLE, so it holds the text
     * received since the latest send.
     */
    private final StringBuilder result = new StringBuilder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here frees the GATT client once no client is bound any more.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Stored even when the state change failed, so getErrorStatus reports it.
            errorStatus = status;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast("ACTION_GATT_CONNECTED");
                // Discovery starts only after the link is up, and its outcome arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast("ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            errorStatus = status;
            // A failed discovery broadcasts nothing; only errorStatus records it.
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast("ACTION_GATT_SERVICES_DISCOVERED");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String text = new String(characteristic.getValue(), StandardCharsets.UTF_8);
            result.append(text);
            broadcast("ACTION_DATA_AVAILABLE");
            // Every chunk raises ACTION_DATA_AVAILABLE first. A chunk ending in a newline, which
            // the send overloads also append, additionally raises ACTION_BUFFER_COMPLETE.
            if (text.endsWith("\n")) broadcast("ACTION_BUFFER_COMPLETE");
        }
    };

    private void broadcast(String action) {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(new Intent(ACTION_PREFIX + action).setPackage(getPackageName()));
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        // False when the system has no Bluetooth service or adapter, and connect then refuses
        // every address.
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) return false;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so this is a direct attempt whose outcome arrives through
        // gattCallback. The method returns false only when no handle comes back.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    public void disconnect() {
        // Only asks for the link to drop; the handle stays for close, and the outcome arrives as
        // ACTION_GATT_DISCONNECTED.
        if (bluetoothGatt != null) bluetoothGatt.disconnect();
    }

    private void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect or after close; otherwise the services found by discovery.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null) return;
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // Enabling notifications locally is not enough on its own. The remote side is told through
        // this descriptor, written with the enable or disable value.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /** The GATT status of the last connection event. */
    public int getErrorStatus() {
        return errorStatus;
    }

    /** What the device has sent so far. */
    public String getResult() {
        return result.toString();
    }

    public int sendDataBLE(String data) {
        if (bluetoothGatt == null) return BLE_NOT_CONNECTED;
        BluetoothGattService service = bluetoothGatt.getService(BleConnector.UUID_ATN_SERVICE);
        BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(BleConnector.UUID_ATN_CHAR_RX);
        if (rx == null) return BLE_NO_CHARACTERISTIC;
        // Cleared before the write, so the buffer then holds only what arrives after this send.
        result.setLength(0);
        rx.setValue(data.getBytes(StandardCharsets.UTF_8));
        // True from writeCharacteristic means only that the write was started, not that the device
        // received it.
        return bluetoothGatt.writeCharacteristic(rx) ? BLE_OK : BLE_WRITE_FAILED;
    }

    /** An operation code alone. */
    public int sendDataBLE(int opCode) {
        // For example, opCode 12 sends "12\n".
        return sendDataBLE(opCode + "\n");
    }

    /** An operation code with its item. */
    public int sendDataBLE(int opCode, String item) {
        // For example, opCode 5 with item "abc" sends "5:abc\n".
        return sendDataBLE(opCode + ":" + item + "\n");
    }

    public static String bleResultToString(int result) {
        switch (result) {
            case BLE_OK:
                return "OK";
            case BLE_NOT_CONNECTED:
                return "not connected";
            case BLE_NO_CHARACTERISTIC:
                return "no scope characteristic";
            case BLE_WRITE_FAILED:
                return "write failed";
            default:
                // Any other code, such as -9, gives "error -9".
                return "error " + result;
        }
    }
}
