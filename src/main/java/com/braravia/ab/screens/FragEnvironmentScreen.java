/*
 * Reads the device's environment values each time the screen resumes, with the same read message
 * the system menu uses, and shows them converted for the device's unit flag. Pressing Done in a
 * field sends that one value. The value is parsed in the units shown, converted to standard units
 * for the limit check, then converted back to metric and formatted. After each send, accepted or
 * refused, the screen reads the values again, so the fields always end up showing what the device
 * holds.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braravia.ab.ballistic.Ballistic;
import com.braravia.ab.ballistic.BallisticUtils;
import com.braravia.ab.settings.ItemStates;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;

import java.util.Locale;

/**
 * Environment values of the device, which keeps them metric (m/s, degrees, %, mm Hg, m, °C). They
 * are shown in the device's unit system; an entry is clamped to its limits in standard units and
 * sent back to the device (set-one-value, msg 2).
 */
public class FragEnvironmentScreen extends ParentFragment {
    /**
     * KEYS, FIELDS, ITEMS and WHOLE are parallel: one index names the device key, the field, the
     * limit item and the rounding rule, and toStandard and toMetric switch on the same indexes.
     */
    private static final String[] KEYS = {"wind_vel", "wind_dir", "humidity", "pressure", "altitude", "temperature"};
    private static final int[] FIELDS = {R.id.env_wind_velocity, R.id.env_wind_direction, R.id.env_humidity,
            R.id.env_pressure, R.id.env_altitude, R.id.env_temperature};
    private static final BallisticUtils.Item[] ITEMS = {BallisticUtils.Item.WIND_VELOCITY, BallisticUtils.Item.COMPASS_DIR,
            BallisticUtils.Item.HUMIDITY, BallisticUtils.Item.BAROMETRIC_PRESSURE, BallisticUtils.Item.ALTITUDE,
            BallisticUtils.Item.TEMPERATURE};
    /** Wind direction and humidity are whole numbers on the device. */
    private static final boolean[] WHOLE = {false, true, true, false, false, false};

    private final EditText[] fields = new EditText[KEYS.length];
    private TextView unitsText;
    private TextView switchText;
    /**
     * Stays true until the first reply arrives, so an entry sent before then is taken as metric.
     */
    private boolean metric = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_environment, container, false);
        unitsText = view.findViewById(R.id.env_units);
        switchText = view.findViewById(R.id.env_ballistic_switch);
        for (int i = 0; i < KEYS.length; i++) {
            final int index = i;
            fields[i] = view.findViewById(FIELDS[i]);
            fields[i].setOnEditorActionListener((v, actionId, event) -> {
                // Only the Done action sends; any other editor action is left to the default
                // handling.
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                send(index, v.getText().toString());
                return true;
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        readEnvironment();
    }

    private void readEnvironment() {
        // Without a Wi-Fi link the fields keep whatever they showed and only the units line
        // reports no connection.
        if (getActivity() == null || !ObsidianModel.getInstance().toWiFiConnected()) {
            unitsText.setText(R.string.no_connection);
            return;
        }
        new SocketCore.DeviceNetworkSocketTask(getActivity()) {
            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                // The reply is used only while attached and when the shared
                // DeviceNetwork.rvalValue reports 0; otherwise the fields stay unchanged.
                if (getActivity() != null && DeviceNetwork.rvalValue == 0) show(reply);
            }
        }.execute(3);
    }

    private void show(String reply) {
        Ballistic ballistic = new Ballistic(reply);
        ballistic.readBallistic();
        metric = ballistic.getMetricUnits();
        double[] values = {ballistic.getWindVelocity(), ballistic.getWindDegree(), ballistic.getHumidity(),
                ballistic.getPressure(), ballistic.getAltitude(), ballistic.getTemperature()};
        for (int i = 0; i < KEYS.length; i++) {
            // Indexes 1 and 2 (direction and humidity) fall to the default branch of toStandard
            // and are shown unconverted.
            double shown = metric ? values[i] : toStandard(i, values[i]);
            fields[i].setText(format(i, shown));
        }
        unitsText.setText(metric ? R.string.env_units_metric : R.string.env_units_imperial);
        switchText.setText(ballistic.getSwitch() == ItemStates.OnOffState.ON ? R.string.env_switch_on : R.string.env_switch_off);
    }

    /** A metric value of the field at that index in standard units. */
    private static double toStandard(int index, double value) {
        switch (index) {
            case 0:
                return BallisticUtils.m_per_s_To_mph(value);
            case 3:
                return BallisticUtils.mm_To_hg(value);
            case 4:
                return BallisticUtils.m_To_ft(value);
            case 5:
                return BallisticUtils.C_To_F(value);
            default:
                return value;
        }
    }

    /** A standard value of the field at that index in metric units. */
    private static double toMetric(int index, double value) {
        switch (index) {
            case 0:
                return BallisticUtils.mph_To_m_per_s(value);
            case 3:
                return BallisticUtils.hg_To_mm(value);
            case 4:
                return BallisticUtils.ft_To_m(value);
            case 5:
                return BallisticUtils.F_To_C(value);
            default:
                return value;
        }
    }

    private static String format(int index, double value) {
        // Locale.US keeps a dot as the decimal mark whatever the phone's locale. A whole field
        // rounds, e.g. 45.6 gives "46".
        return WHOLE[index] ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.2f", value);
    }

    /** Clamps the entry (given in the units shown) and sends it as a metric value. */
    private void send(int index, String entry) {
        double value;
        try {
            value = Double.parseDouble(entry.trim());
        } catch (NumberFormatException e) {
            Toast.makeText(requireContext(), R.string.env_value_invalid, Toast.LENGTH_SHORT).show();
            // An unreadable entry triggers a new read, which puts the device's current value back
            // in the field.
            readEnvironment();
            return;
        }
        // checkLimits works in standard units, so a metric entry is converted first; a standard
        // entry is already in those units.
        double standard = metric ? toStandard(index, value) : value;
        double clamped = BallisticUtils.checkLimits(ITEMS[index], standard);
        // The clamped value goes back to metric and gets the field's rounding. For example, wind
        // direction "12.6" within limits is sent as "13".
        String deviceValue = format(index, toMetric(index, clamped));
        new SocketCore.DeviceNetworkSocketTask(requireActivity()) {
            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                if (getActivity() == null) return;
                if (DeviceNetwork.rvalValue != 0) {
                    Toast.makeText(getActivity(), R.string.setting_refused, Toast.LENGTH_SHORT).show();
                }
                // A refusal also re-reads, so the rejected entry is replaced by the device's
                // value.
                readEnvironment();
            }
        }.setType(KEYS[index]).setArgument(deviceValue).execute(DeviceNetwork.MSG_SET_VALUE);
    }
}
