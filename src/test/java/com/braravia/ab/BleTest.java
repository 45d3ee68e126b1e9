package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.widget.ListView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.braravia.ab.screens.FragBleWiFiSelection;
import com.braravia.ab.screens.FragSelectActionScreen;
import com.braravia.ab.screens.FragStartScreen;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.BleConnector;
import com.braravia.obsidian.BluetoothLeService;
import com.braravia.obsidian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The BLE connection, with Robolectric's Bluetooth shadows as the device. */
@RunWith(RobolectricTestRunner.class)
public class BleTest extends DeviceSupport {
    private static final UUID ATN_SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    private static final UUID ATN_TX = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");

    private ListView scan(String... devices) {
        launch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        view(R.id.connect_your_device_button).performClick();
        waitForScreen(FragBleWiFiSelection.class);
        view(R.id.ble_button).performClick();
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        for (int i = 0; i < devices.length; i += 2) {
            BluetoothDevice device = adapter.getRemoteDevice(devices[i]);
            shadowOf(device).setName(devices[i + 1]);
            callback.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        return (ListView) view(R.id.ble_device_list);
    }

    private BluetoothDevice connect(ListView list, boolean atnService) {
        list.performItemClick(null, 0, 0);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                BleConnector.getInstance().getDeviceAddress());
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(atnService ? ATN_SERVICE : UUID.randomUUID(), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(ATN_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return device;
    }

    @After
    public void forgetConnector() throws Exception {
        java.lang.reflect.Field instance = BleConnector.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void connectsToAnAtnDeviceAndLosesIt() {
        ListView list = scan("00:03:7F:12:34:56", "xsight2 1234", "AA:BB:CC:00:00:01", "headset");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("xsight2 1234 (X-Sight)", list.getAdapter().getItem(0));

        BluetoothDevice device = connect(list, true);
        waitForScreen(FragStartScreen.class);
        assertTrue(ObsidianModel.getInstance().isBLEConnected());
        assertEquals("xsight2", ObsidianModel.getInstance().getModel());
        assertEquals(2, ((FancyCoverFlow) view(R.id.fancyCoverFlow)).getAdapter().getCount());
        waitFor(() -> activity.getString(R.string.ble_message_two).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        waitForScreen(FragSelectActionScreen.class);
        assertEquals(activity.getString(R.string.ble_message_one), ShadowToast.getTextOfLatestToast());
        assertFalse(ObsidianModel.getInstance().isBLEConnected());
    }

    @Test
    public void aDeviceWithoutTheAtnServiceIsDropped() {
        ListView list = scan("34:28:F0:F4:10:00", "binoxt");
        assertEquals("binoxt (TASC)", list.getAdapter().getItem(0));
        BluetoothDevice device = connect(list, false);
        waitFor(() -> activity.getString(R.string.ble_message_three).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isConnected());
    }
}
