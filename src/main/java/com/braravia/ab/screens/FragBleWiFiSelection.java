/*
 * Lets the user pick Wi-Fi or a BLE scope and hands the picked scope to the shared BleConnector.
 * Scan results fill the devices list and the names adapter together, so a tapped row's position
 * indexes its device. The permission answer arrives through the activity, which calls
 * onPermissionResult. The scan has no time limit and runs until a device is picked or the screen
 * pauses. The connector's state listener then moves to the start screen on connect, or empties the
 * back stack on loss.
 */
package com.braravia.ab.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.banner.Constants;
import com.braravia.obsidian.BleConnector;
import com.braravia.obsidian.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Connection type: Wi-Fi opens the system Wi-Fi settings; BLE asks for the Bluetooth permissions, scans
 * for the scopes (address in AppConfig.macRangeOfATN), lists them with their series, and connects to
 * the one picked.
 */
@SuppressLint("MissingPermission")
public class FragBleWiFiSelection extends ParentFragment {
    /**
     * Kept in step with deviceNames: both get one entry per accepted result, in the same order,
     * and both are cleared together.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceNames;
    private BluetoothLeScanner scanner;
    private TextView bleState;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Each scope address is listed once; BluetoothDevice equality compares addresses, so
            // repeated advertisements of one device are dropped.
            if (isScopeDevice(device.getAddress()) && !devices.contains(device)) {
                devices.add(device);
                // A device whose address is in no series range shows empty brackets, e.g. "Name
                // ()".
                deviceNames.add(device.getName() + " (" + getSeries(device.getAddress()) + ")");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_ble_wifi_selection, container, false);
        bleState = view.findViewById(R.id.ble_state_text);
        deviceNames = new ArrayAdapter<>(requireContext(), R.layout.ble_device_item);
        ListView list = view.findViewById(R.id.ble_device_list);
        list.setAdapter(deviceNames);
        list.setOnItemClickListener((parent, v, position, id) -> connect(devices.get(position)));
        // The Wi-Fi path leaves for the system settings and reports nothing back to this screen.
        view.findViewById(R.id.wifi_button).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        view.findViewById(R.id.ble_button).setOnClickListener(v -> {
            if (granted()) {
                scan();
            } else {
                // The answer comes through WorkflowActivity.onRequestPermissionsResult.
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT}, Constants.KEY_PERMISSION_BLUETOOTH);
            }
        });
        return view;
    }

    /** Scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT granted at run time from API 31 (S). */
    private boolean granted() {
        // && binds tighter than ||. Below API 31 the result is always true; from 31 both grants
        // are needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer to the permission request: scans if it was granted, else says why nothing is found. */
    void onPermissionResult() {
        // Checks the grants again instead of reading the request result, so granting only one of
        // the two permissions still counts as refused.
        if (granted()) {
            scan();
        } else {
            Toast.makeText(requireContext(), R.string.ble_permission_refused, Toast.LENGTH_LONG).show();
        }
    }

    private void scan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // There is no scanner when the phone has no Bluetooth adapter or Bluetooth is off. It is
        // kept in the field so stopScan stops the same scanner that started.
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Toast.makeText(requireContext(), R.string.ble_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        // A new scan starts from an empty list, so the devices still in range are listed again as
        // they report.
        devices.clear();
        deviceNames.clear();
        bleState.setText(R.string.ble_scanning);
        scanner.startScan(scanCallback);
    }

    private void connect(BluetoothDevice device) {
        // The scan is stopped before connecting, so no more results change the list while the link
        // is set up.
        stopScan();
        bleState.setText(R.string.ble_connecting);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        BleConnector connector = BleConnector.getInstance(activity);
        // The link outlives this screen, so a lost link returns home from wherever the user is.
        connector.setBleConnectStateListener(() -> {
            if (connector.getConnected()) {
                // A successful link goes to the start screen; a lost or failed one shows no
                // connection and pops the whole back stack to its root.
                redirectFragment(new FragStartScreen(), AppConfig.EXTRA_FRAG_START_VALUE);
            } else {
                bleState.setText(R.string.no_connection);
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        // The model passed on comes from the advertised name through getModel.
        connector.init(device.getName(), device.getAddress(), getModel(device.getName()));
    }

    private void stopScan() {
        // The scanner is null until a scan has been started, so pausing before any scan does
        // nothing.
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    /** The address's maker part (its first three bytes) is in AppConfig.macRangeOfATN. */
    static boolean isScopeDevice(String address) {
        // For "AA:BB:CC:DD:EE:FF" the prefix is "aa:bb:cc". The address needs at least 8
        // characters, and equalsIgnoreCase makes the case used in the ranges irrelevant.
        String prefix = address.substring(0, 8).toLowerCase(Locale.US);
        for (CharSequence range : AppConfig.macRangeOfATN) {
            if (range.toString().equalsIgnoreCase(prefix)) return true;
        }
        return false;
    }

    /** The series whose inclusive range (AppConfig.atnSeriesMacs) holds the device part of the address. */
    static String getSeries(String address) {
        // For "AA:BB:CC:00:1A:2B" the device part "00:1A:2B" becomes hex "001A2B", i.e. 6699.
        long device = Long.parseLong(address.substring(9).replace(":", ""), 16);
        // atnSeriesMacs holds two bounds per series, the low one at 2i and the high one at 2i+1.
        // The first series whose range holds the value wins, and the result is empty when none
        // does.
        for (int i = 0; i < AppConfig.atnSeries.length; i++) {
            long low = Long.parseLong(AppConfig.atnSeriesMacs[2 * i].toString().replace(":", ""), 16);
            long high = Long.parseLong(AppConfig.atnSeriesMacs[2 * i + 1].toString().replace(":", ""), 16);
            if (device >= low && device <= high) return AppConfig.atnSeries[i].toString();
        }
        return "";
    }

    /** The model of bleModelAccordingTable that the device name holds, else the generic BLE device. */
    static String getModel(String name) {
        // Entry 0 is the fallback. Every candidate is tested, and the last one found in the name
        // wins, so table order matters when one model name contains another. A null name matches
        // no non-empty candidate.
        String model = AppConfig.bleModelAccordingTable[0];
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        for (String candidate : AppConfig.bleModelAccordingTable) {
            if (lower.contains(candidate.toLowerCase(Locale.US))) model = candidate;
        }
        return model;
    }
}
