/*
 * Checks the environment screen against a device whose settings the tests set and read back, in
 * metric and imperial units. open reaches the screen through the start carousel and waits until
 * values are shown. enter types into a field and fires its Done action. The tests compare field
 * texts with the values stored on the device.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braravia.ab.screens.FragEnvironmentScreen;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The environment screen in both unit systems. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest extends DeviceSupport {

    private void open() throws Exception {
        // Carousel position 1; openItem confirms the title before clicking.
        openItem(1, R.string.titleEnvironment, FragEnvironmentScreen.class);
        // A filled humidity field means the readings have arrived, so the asserts that follow
        // don't see empty fields.
        waitFor(() -> text(R.id.env_humidity).length() > 0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void enter(int id, String value) {
        EditText field = (EditText) view(id);
        field.setText(value);
        // The IME_ACTION_DONE action runs the field's editor-action handling, which is what sends
        // the value; setText alone only changes the text.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void showsMetricValuesAndSendsClampedEntries() throws Exception {
        startDevice("xsight2");
        open();
        assertEquals("3.50", text(R.id.env_wind_velocity));
        assertEquals("90", text(R.id.env_wind_direction));
        assertEquals("40", text(R.id.env_humidity));
        assertEquals("750.00", text(R.id.env_pressure));
        assertEquals("120.00", text(R.id.env_altitude));
        assertEquals("15.00", text(R.id.env_temperature));
        assertEquals(activity.getString(R.string.env_switch_on), text(R.id.env_ballistic_switch));

        // An entry of 60 is expected to end as 44.26, both on the device and back in the field.
        enter(R.id.env_wind_velocity, "60");
        waitFor(() -> "44.26".equals(device.get("wind_vel")));
        waitFor(() -> "44.26".equals(text(R.id.env_wind_velocity)));
    }

    @Test
    public void showsImperialValuesAndSendsThemMetric() throws Exception {
        // Imperial units and the ballistic switch off are set before opening, so the first read
        // already uses them.
        startDevice("xsight2").set("setup_units", "imperial");
        device.set("blsc", "off");
        open();
        assertEquals("7.83", text(R.id.env_wind_velocity));
        assertEquals("29.53", text(R.id.env_pressure));
        assertEquals("393.70", text(R.id.env_altitude));
        assertEquals("59.00", text(R.id.env_temperature));
        assertEquals(activity.getString(R.string.env_switch_off), text(R.id.env_ballistic_switch));

        enter(R.id.env_temperature, "250");
        // The entry 250, typed in imperial units, is expected to reach the device as 100.00.
        waitFor(() -> "100.00".equals(device.get("temperature")));
    }

    @Test
    public void aNonNumericEntryIsNotSentAndTheValueComesBack() throws Exception {
        startDevice("xsight2");
        open();
        // A non-numeric entry only gives the invalid-value toast.
        enter(R.id.env_altitude, "high");
        assertEquals(activity.getString(R.string.env_value_invalid), ShadowToast.getTextOfLatestToast());
        // Clearing the field brings back the device's value, and the device still holds 120.00, so
        // nothing new was sent.
        enter(R.id.env_altitude, "");
        waitFor(() -> "120.00".equals(text(R.id.env_altitude)));
        assertEquals("120.00", device.get("altitude"));
    }
}
