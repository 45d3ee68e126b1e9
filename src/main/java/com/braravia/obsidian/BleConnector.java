/*
 * Wraps a bound BluetoothLeService so an activity can reach one ATN device over Bluetooth LE. The
 * order of calls is fixed: init binds the service and registers a broadcast receiver, and
 * onServiceConnected then connects to the stored address. The service's broadcasts drive the rest:
 * connect and disconnect flip mConnected and notify the shared BleConnectEvent listener, and
 * service discovery finds the ATN service and enables notifications on its TX characteristic. The
 * send and read methods pass through to the bound service and return fallbacks while none is
 * bound.
 */
package com.braravia.obsidian;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.braravia.amba.network.ObsidianModel;
import com.dprogs.utils.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BleConnector {
    private static final String TAG = BleConnector.class.getSimpleName();
    /**
     * checkAtnGattServices compares each discovered service UUID against this one, and listenData
     * enables notifications on the TX characteristic inside it.
     */
    final static UUID UUID_ATN_SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    private final static UUID UUID_ATN_CHAR_TX = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    public final static UUID UUID_ATN_CHAR_RX = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");

    private boolean mConnected = false;
    private String mDeviceName;
    private String mDeviceAddress;
    /**
     * Replaced by a fresh list on every service discovery; it only receives an empty list for each
     * service checked before the ATN one.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<>();
    private BluetoothLeService mBluetoothLeService;

    private AppCompatActivity parentContext;
    private BluetoothGattService atnGattService;

    /**
     * The instance and the listener are static, so one listener is shared even by instances made
     * through the public constructor.
     */
    private static BleConnector mInstance = null;
    private static BleConnectEvent bce;

    public BleConnector(AppCompatActivity appCompatActivity) {
        this.parentContext = appCompatActivity;
    }

    /**
     * A null listener is only logged and is still stored; onReceive then calls bleEvent on it, and
     * the NullPointerException is caught by its RuntimeException handler.
     */
    public void setBleConnectStateListener(BleConnectEvent event) {
        if (event == null) {
            Log.w(TAG, "event is NULL");
        }
        bce = event;
    }

    /**
     * Singleton access to the instance. Creates the instance on the first call.
     *
     * @param appCompatActivity is the parent context
     * @return mInstance
     */
    static public BleConnector getInstance(AppCompatActivity appCompatActivity) {
        // Only the first call uses its activity; later calls return the same instance whatever
        // activity they pass.
        if (null == mInstance) {
            Log.w(TAG, "BleConnector init OK.");
            mInstance = new BleConnector(appCompatActivity);
        }
        return mInstance;
    }

    /**
     * Singleton access to an already created instance.
     *
     * @return mInstance, or null if it was never created
     */
    static public BleConnector getInstance() {
        // Returns null until the activity overload has run once, so callers must check the result.
        if (null == mInstance) {
            Log.e(TAG, "BleConnector has lost instance (null)");
        }
        return mInstance;
    }

    /**
     * -100 is the value used whenever no service is bound, for example before onServiceConnected
     * or after close.
     */
    public int getErrorStatus() {
        if (null != mBluetoothLeService) {
            return mBluetoothLeService.getErrorStatus();
        }
        return -100;
    }

    /**
     * @return buf that represent received value from ATN devices
     */
    public String getBuffer() {
        // Returns an empty string, not null, while no service is bound.
        if (null != mBluetoothLeService) {
            return mBluetoothLeService.getResult();
        }
        return "";
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public boolean getConnected() {
        return mConnected;
    }

    /**
     * The three sendData overloads pass their arguments straight to sendDataBLE and return -100
     * while no service is bound.
     */
    public int sendData(String data) {
        if (null != mBluetoothLeService) {
            return mBluetoothLeService.sendDataBLE(data);
        }
        return -100;
    }

    public int sendData(int opCode) {
        if (null != mBluetoothLeService) {
            return mBluetoothLeService.sendDataBLE(opCode);
        }
        return -100;
    }

    public int sendData(int opCode, String item) {
        if (null != mBluetoothLeService) {
            return mBluetoothLeService.sendDataBLE(opCode, item);
        }
        return -100;
    }

    /**
     * Although bleResultToString is static, this returns null unless a service is bound.
     */
    public String strResult(int errCode) {
        if (null != mBluetoothLeService) {
            return BluetoothLeService.bleResultToString(errCode);
        }
        return null;
    }

    /**
     * Needs atnGattService, which checkAtnGattServices sets just before calling this, and a bound
     * service. Notifications on TX are what let the device push data back.
     */
    private void listenData() {
        BluetoothGattCharacteristic characteristic;
        int charaProp;

        if (mGattCharacteristics != null) {
            // Enable notifications on the ATN TX characteristic
            characteristic = atnGattService.getCharacteristic(UUID_ATN_CHAR_TX);
            charaProp = characteristic.getProperties();
            Log.e(TAG, "BLE - char " + characteristic.getUuid());
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(characteristic, true);
            }
        } else {
            Log.e(TAG, "Ble mGattCharcteristics = null");
        }
    }

    /**
     * The arguments are stored only when binding succeeds, so a failed init leaves the previous
     * name and address in place.
     */
    public boolean init(String mDeviceName,
                        String mDeviceAddress,
                        String bleModelName) {
        Intent gattServiceIntent = new Intent(parentContext, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection to the device follows
        // later, in onServiceConnected.
        boolean binder = parentContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        if (binder) {
            // The receiver is registered only after a successful bind, which keeps it paired with
            // the unregisterReceiver call in close. It is not exported, so it receives only
            // broadcasts sent from this app.
            ContextCompat.registerReceiver(parentContext, mGattUpdateReceiver,
                    makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
            Log.i(TAG, "Ble service has binded successfully");
            // Store the BLE model name
            ObsidianModel.getInstance().setBleModelName(bleModelName);
            this.mDeviceName = mDeviceName;
            this.mDeviceAddress = mDeviceAddress;
        }
        return binder;
    }

    /**
     * Unbinds, unregisters the receiver, then drops the service reference, after which the send
     * methods return -100 and strResult returns null.
     */
    public void close(AppCompatActivity appCompatActivity) {
        ALog.i(TAG, "Unbind ble service");
        appCompatActivity.unbindService(mServiceConnection);
        ALog.i(TAG, "Unregister GATT receiver");
        unregister();
        mBluetoothLeService = null;
    }

    /**
     * Requires a bound service, because mBluetoothLeService is used without a null check.
     */
    public void connect() {
        mBluetoothLeService.connect(mDeviceAddress);
    }

    public void disconnect() {
        mBluetoothLeService.disconnect();
    }

    /**
     * Unregisters on parentContext, the activity passed in when this instance was created, which
     * is also where init registered the receiver.
     */
    public void unregister() {
        parentContext.unregisterReceiver(mGattUpdateReceiver);
    }

    // Looks for the ATN service among the discovered GATT services; listens for data
    // if it is found, otherwise disconnects.
    private void checkAtnGattServices(List<BluetoothGattService> gattServices) {
        // Only the services before the ATN one are visited. For a device listing a generic
        // service, then the ATN service, then others, the loop stops at the second entry with
        // status true.
        if (gattServices == null) return;
        String uuid;
        String unknownServiceString = parentContext.getResources().getString(R.string.ble_unknown_service);
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData
                = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Resetting here keeps the list from growing across repeated discoveries.
        mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        boolean status = false;

        // Loops through available GATT Services
        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();
            currentServiceData.put(
                    "NAME", SampleGattAttributes.lookup(uuid, unknownServiceString));
            currentServiceData.put("UUID", uuid);
            gattServiceData.add(currentServiceData);

            ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                    new ArrayList<HashMap<String, String>>();

            ArrayList<BluetoothGattCharacteristic> charas =
                    new ArrayList<BluetoothGattCharacteristic>();

            // check only for available service on a device
            if (UUID_ATN_SERVICE.equals(gattService.getUuid())) {
                atnGattService = gattService;
                status = true;
                break;
            }

            mGattCharacteristics.add(charas);
            gattCharacteristicData.add(gattCharacteristicGroupData);
        }

        // When no ATN service is found, the device is disconnected; the disconnect broadcast then
        // closes this connector through onReceive.
        if (status) {
            Toast.makeText(parentContext, parentContext.getResources().getString(R.string.ble_message_two), Toast.LENGTH_LONG).show();
            listenData();
        } else {
            Toast.makeText(parentContext, parentContext.getResources().getString(R.string.ble_message_three), Toast.LENGTH_LONG).show();
            disconnect();
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, "BroadcastReceiver, action = " + action);
            // Any RuntimeException from a branch, such as a null listener or a null service, is
            // caught and printed so the receiver does not crash.
            try {
                if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    mConnected = true;
                    Log.w(TAG, "ACTION_GATT_CONNECTED");
                    bce.bleEvent();
                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    mConnected = false;
                    Log.w(TAG, "ACTION_GATT_DISCONNECTED");
                    // Connection with the ATN device is lost: release the connection
                    // resources and unbind the service
                    Toast.makeText(parentContext, parentContext.getResources().getString(R.string.ble_message_one), Toast.LENGTH_LONG).show();
                    // close runs before the listener is notified, so the listener sees mConnected
                    // false and no bound service.
                    close(parentContext);
                    bce.bleEvent();
                } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    // Uses the bound service; if it was already dropped by close, the resulting
                    // exception ends up in the catch below.
                    checkAtnGattServices(mBluetoothLeService.getSupportedGattServices());
                    Log.w(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                    Log.w(TAG, "ACTION_DATA_AVAILABLE");
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast assumes the binder is the service's LocalBinder, which holds for this
            // in-process bind to BluetoothLeService.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.w(TAG, "mBLE : " + mBluetoothLeService);
            // If initialize fails, the service stays referenced but no connection is attempted, so
            // no connect broadcast arrives.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Ble - Unable to initialize Bluetooth");
            } else {
                Log.e(TAG, "BLE Service init " + mBluetoothLeService
                        + ",devAdr: " + mDeviceAddress);
                // Connect to assigned ATN BLE device
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // This fires only when the service process dies unexpectedly; close clears the
            // reference itself for a normal unbind.
            mBluetoothLeService = null;
        }
    };
    // Actions fired by the Service that this connector listens to.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // ACTION_BUFFER_COMPLETE: the received buffer is complete.
    public static IntentFilter makeGattUpdateIntentFilter() {
        // These action strings must match, character for character, the ones the service
        // broadcasts and the ones onReceive compares against.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_BUFFER_COMPLETE");
        return intentFilter;
    }
}
