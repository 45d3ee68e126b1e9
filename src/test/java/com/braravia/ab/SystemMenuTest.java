/*
 * Tests the system menu screen against a simulated device. openMenu opens the screen and waits for
 * its rows, rows reads each row's title and shown value through the adapter, and click finds a row
 * by its item title. The tests check the shown values, check that changes reach the device's
 * stored settings, and check that a failed change keeps the old value. They also check which rows
 * appear for each model, region, sensor type and lens mode, which must be set on the device before
 * the menu opens.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.braravia.ab.screens.FragSystemMenuScreen;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.views.DatePickerFragment;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The system menu over the settings model, and the date and time. */
@RunWith(RobolectricTestRunner.class)
public class SystemMenuTest extends DeviceSupport {

    private ListView openMenu(String model) throws Exception {
        // A device already started and configured by the test is kept, so its settings are in
        // place when the menu reads them.
        if (device == null) startDevice(model);
        openItem(0, R.string.titleSystemMenu, FragSystemMenuScreen.class);
        ListView list = (ListView) view(R.id.system_menu_list);
        // Returns only after the adapter holds more than three rows.
        waitFor(() -> list.getAdapter().getCount() > 3);
        return list;
    }

    /** Each visible row's title with the value it shows. */
    private static Map<String, String> rows(ListView list) {
        // LinkedHashMap keeps adapter order. A duplicate title would overwrite the earlier row's
        // value.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.put(String.valueOf(((TextView) row.findViewById(R.id.menu_item_title)).getText()),
                    ((TextView) row.findViewById(R.id.menu_item_value)).getText().toString());
        }
        return rows;
    }

    private static void click(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Item) list.getAdapter().getItem(i)).getItemTitle())) {
                // The click passes no view and uses the position as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A title that is not shown fails the test here.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void showsTheDevicesValues() throws Exception {
        Map<String, String> rows = rows(openMenu("xsight2"));
        // An empty value means the row shows no text in its value view.
        assertEquals("", rows.get("Setup"));
        assertEquals("Metric", rows.get("Units"));
        assertEquals("", rows.get("Date and time"));
        assertEquals("", rows.get("Wi-Fi"));
        assertEquals("Left", rows.get("Remote keyboard"));
        assertEquals("OFF", rows.get("Geotag"));
        assertEquals("ON", rows.get("GPS"));
        assertEquals("3-14x", rows.get("Device type"));
        assertEquals("Digital", rows.get("Zoom"));
        assertEquals("000.000.8.450", rows.get("Firmware"));
        assertEquals("norm", rows.get("Recoil activated video"));
        assertEquals("10", rows.get("Before the shot"));
        assertEquals("10 s", rows.get("After the shot"));
        assertEquals("OFF", rows.get("Sleep mode"));
        assertEquals("5", rows.get("Hibernation after, min"));
    }

    @Test
    public void changesReachTheDeviceAndShow() throws Exception {
        ListView list = openMenu("xsight2");
        click(list, "Units");
        // The latest dialog is the units choice, and position 1 is Imperial. The device stores it
        // in lower case while the row shows it capitalised.
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        waitFor(() -> "Imperial".equals(rows(list).get("Units")));
        assertEquals("imperial", device.get("setup_units"));

        // Sleep mode toggles on each click without a dialog. The device keeps "On"/"Off" while the
        // row shows upper case.
        click(list, "Sleep mode");
        waitFor(() -> "ON".equals(rows(list).get("Sleep mode")));
        assertEquals("On", device.get("sleep_mode"));
        click(list, "Sleep mode");
        waitFor(() -> "OFF".equals(rows(list).get("Sleep mode")));
        assertEquals("Off", device.get("sleep_mode"));
    }

    @Test
    public void thePickedDateReachesTheDevice() throws Exception {
        ListView list = openMenu("xsight2");
        click(list, "Date and time");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null);
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        // The month argument is zero-based: 11 reaches the device as 12.
        picker.onDateSet(null, 2026, 11, 17);
        waitFor(() -> "2026/12/17".equals(device.get("date")));
    }

    @Test
    public void aRefusedChangeKeepsTheValue() throws Exception {
        ListView list = openMenu("xsight2");
        // Closing the device first makes the change request fail, which brings the setting_refused
        // toast, and the row keeps ON.
        device.close();
        click(list, "GPS");
        waitFor(() -> activity.getString(R.string.setting_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ON", rows(list).get("GPS"));
    }

    @Test
    public void aSensorWithoutDeviceTypeTableGetsNoSuchRow() throws Exception {
        // startDevice returns the device, so the sensor type is set before openMenu. openMenu then
        // keeps this device because device is not null.
        startDevice("thor").set("sensor_type", "320");
        Map<String, String> rows = rows(openMenu("thor"));
        // Neither a blank-titled row nor a Device type row appears for sensor 320.
        assertFalse(rows.containsKey(""));
        assertFalse(rows.containsKey("Device type"));
    }

    @Test
    public void rowsFollowModelRegionAndLens() throws Exception {
        // On thor in region cn, GPS and recoil video rows are hidden while sleep mode stays.
        // Sensor 384 with lens 19 names the device type.
        startDevice("thor").region = "cn";
        device.set("sensor_type", "384");
        device.set("lens_mode", "19");
        Map<String, String> rows = rows(openMenu("thor"));
        assertFalse(rows.containsKey("GPS"));
        assertEquals("384 1-10x spotter", rows.get("Device type"));
        assertFalse(rows.containsKey("Recoil activated video"));
        assertTrue(rows.containsKey("Sleep mode"));
        device.close();

        device = null;
        // On binox, lens 13 shows as Binocular night, the remote keyboard row is hidden and GPS
        // stays.
        startDevice("binox").set("lens_mode", "13");
        rows = rows(openMenu("binox"));
        assertFalse(rows.containsKey("Remote keyboard"));
        assertEquals("Binocular night", rows.get("Device type"));
        assertTrue(rows.containsKey("GPS"));
    }
}
