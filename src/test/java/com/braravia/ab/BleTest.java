/*
 * Drives the app's Bluetooth LE path on Robolectric's Bluetooth shadows. scan fills the device
 * list through the scan callback the app registered, and connect clicks a row and plays the device
 * side of the GATT link. Each test then checks screens, toasts and ObsidianModel. The state they
 * share is the BleConnector and ObsidianModel singletons and the shadows, so forgetConnector
 * clears the connector after each test. connect must follow scan, because it reads the address
 * that the list click stored in BleConnector.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The BLE connection, with Robolectric's Bluetooth shadows as the device. */
@RunWith(RobolectricTestRunner.class)
public class BleTest extends DeviceSupport {
    /**
     * The service UUID the app looks for on a connected device; connect offers either this one or
     * a random UUID to choose between the kept and the dropped case.
     */
    private static final UUID SCOPE_SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    /**
     * The characteristic added to every faked service, given only the notify property.
     */
    private static final UUID SCOPE_TX = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");

    /** Answers the permission request, then finds the devices, which need BLUETOOTH_CONNECT for their name. */
    private ListView scan(boolean grant, String... devices) {
        // Coarse location is granted up front; only the permissions the BLE button asks for are
        // decided by the grant flag.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Binding to BluetoothLeService is answered with the binder of a service built here
        // through Robolectric, so the app's bindService call reaches a real instance of that
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        view(R.id.connect_your_device_button).performClick();
        waitForScreen(FragBleWiFiSelection.class);
        view(R.id.ble_button).performClick();
        // The BLE button is expected to have requested permissions; the test answers whatever
        // request came last.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The result array has two entries, each 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED),
        // so the request is expected to hold two permissions. Granting them in the shadow first
        // means later permission checks by the app agree with this result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant ? 0 : -1, grant ? 0 : -1});
        // devices holds address and name pairs, so the loop steps by two; for example four strings
        // give two scan results.
        for (int i = 0; i < devices.length; i += 2) {
            BluetoothDevice device = adapter.getRemoteDevice(devices[i]);
            shadowOf(device).setName(devices[i + 1]);
            // Reading the name now throws a SecurityException unless the permission is held, so
            // the list only gets names once the grant went through.
            shadowOf(device).setShouldThrowSecurityExceptions(true);
            // The result goes to the first callback the app registered. After a refusal no
            // callback exists and next() would throw, which is why the refusal test passes no
            // devices.
            shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        return (ListView) view(R.id.ble_device_list);
    }

    /**
     * Clicks the first row, then answers the GATT client that the app opened for the selected
     * device with one service and a connected state.
     */
    private BluetoothDevice connect(ListView list, boolean scopeService) {
        list.performItemClick(null, 0, 0);
        // The address comes from BleConnector, so this is the device the click selected.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                BleConnector.getInstance().getDeviceAddress());
        // Waits until the app has opened a GATT client on the device; get(0) below needs one.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(scopeService ? SCOPE_SERVICE : UUID.randomUUID(), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(SCOPE_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        // The service is made discoverable before the connection change, so a discovery the app
        // starts on connect can find it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return device;
    }

    @After
    public void forgetConnector() throws Exception {
        // Clears the private static instance by reflection, so the next test builds a new
        // connector instead of inheriting this one's address and link.
        java.lang.reflect.Field instance = BleConnector.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void connectsToTheScopeAndLosesItWhereverTheUserIs() {
        // Two devices are scanned, but only the first is expected to appear in the list.
        ListView list = scan(true, "00:03:7F:12:34:56", "xsight2 1234", "AA:BB:CC:00:00:01", "headset");
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the advertised name followed by a label in parentheses.
        assertEquals("xsight2 1234 (X-Sight)", list.getAdapter().getItem(0));
        assertEquals(activity.getColor(R.color.text_light), ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());

        BluetoothDevice device = connect(list, true);
        waitForScreen(FragStartScreen.class);
        assertTrue(ObsidianModel.getInstance().isBLEConnected());
        // The model is expected to be the first word of the advertised name, before the space.
        assertEquals("xsight2", ObsidianModel.getInstance().getModel());
        // This toast arrives after the connection completes, so the test waits for it rather than
        // asserting it at once.
        waitFor(() -> activity.getString(R.string.ble_message_two).equals(ShadowToast.getTextOfLatestToast()));

        // home, then the start screen again from there
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(FragSelectActionScreen.class).requireView().findViewById(R.id.connect_your_device_button).performClick();
        waitForScreen(FragStartScreen.class);
        // While connected over BLE only, the start screen's carousel holds two items.
        assertEquals(2, ((FancyCoverFlow) view(R.id.fancyCoverFlow)).getAdapter().getCount());
        // The link drops while the start screen is open, and the app is expected to return to the
        // home screen with ble_message_one.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        waitForScreen(FragSelectActionScreen.class);
        assertEquals(activity.getString(R.string.ble_message_one), ShadowToast.getTextOfLatestToast());
        assertFalse(ObsidianModel.getInstance().isBLEConnected());
    }

    @Test
    public void aDeviceWithoutTheScopeServiceIsDropped() {
        ListView list = scan(true, "34:28:F0:F4:10:00", "binoxt");
        assertEquals("binoxt (TASC)", list.getAdapter().getItem(0));
        // With false, the device offers only a random service UUID.
        BluetoothDevice device = connect(list, false);
        waitFor(() -> activity.getString(R.string.ble_message_three).equals(ShadowToast.getTextOfLatestToast()));
        // The app is expected to disconnect the GATT itself once it finds no matching service.
        assertFalse(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isConnected());
    }

    @Test
    public void aRefusedPermissionScansNothing() {
        // No device pairs are given because no scan callback should exist after a refusal.
        scan(false);
        assertEquals(activity.getString(R.string.ble_permission_refused), ShadowToast.getTextOfLatestToast());
        // An empty callback set shows the scan was never started.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
