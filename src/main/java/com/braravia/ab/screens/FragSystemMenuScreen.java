/*
 * Reads the device's settings on each resume and rebuilds the menu from AppConfig.settingsData,
 * whether or not the read succeeded. A tap goes by the row's message id and type. The date/time
 * row opens a picker; a switch sends its toggle parameter; a value row sends the parameter chosen
 * in a dialog; rows with message id 0 do nothing. An accepted send triggers a fresh read, so every
 * row shows the device's state rather than the value chosen.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.braravia.ab.screens.data.RavMenuData;
import com.braravia.ab.screens.data.SettingsMenuData;
import com.braravia.ab.screens.data.SleepDelayData;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.views.DatePickerFragment;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;

import java.util.ArrayList;

/**
 * The device's system menu. Rows come from SettingsMenuData, RavMenuData (not for spotter lenses)
 * and SleepDelayData over the device's settings; a switch toggles, a value row offers its labels,
 * and the date/time row opens the date picker. A change the device accepts is read back.
 */
public class FragSystemMenuScreen extends ParentFragment {
    /**
     * The message id of the date/time row; it is handled locally and never sent.
     */
    private static final int MSG_DATE_TIME = 9000;
    /**
     * Filled by buildMenu and read by the adapter and the click handler, so a row's position is
     * its index here.
     */
    private final ArrayList<Item> items = new ArrayList<>();
    private MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_system_menu, container, false);
        ListView list = view.findViewById(R.id.system_menu_list);
        adapter = new MenuAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> onRowClick(items.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        readSettings();
    }

    private void readSettings() {
        // Without a link the menu is still built from whatever settingsData last held.
        if (getActivity() == null || !ObsidianModel.getInstance().toWiFiConnected()) {
            buildMenu();
            return;
        }
        String model = ObsidianModel.getInstance().getModel();
        // Thermal models send "thermal" as the read argument and also parse the thermal section of
        // the reply.
        boolean thermal = model.equals(AppConfig.modelThor) || model.equals(AppConfig.modelThor4);
        new SocketCore.DeviceNetworkSocketTask(getActivity()) {
            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                if (DeviceNetwork.rvalValue == 0) {
                    AppConfig.settingsData.setSettings(reply);
                    AppConfig.settingsData.setPhotoVideo(reply);
                    AppConfig.settingsData.setNightVision(reply);
                    if (thermal) AppConfig.settingsData.setThermal(reply);
                }
                // Runs after both success and failure; a failed read leaves the earlier settings
                // in place.
                buildMenu();
            }
        }.setArgument(thermal ? "thermal" : null).execute(3);
    }

    private void buildMenu() {
        // The reply can arrive after the screen has left; nothing is rebuilt then.
        if (getActivity() == null) return;
        items.clear();
        new SettingsMenuData(getActivity(), View.VISIBLE, items).add();
        // The RAV and sleep rows need parsed settings, so before the first successful read only
        // the base rows appear.
        if (AppConfig.settingsData.getSettings() != null) {
            if (!AppConfig.isOtsSpotter) new RavMenuData(getActivity()).add(items);
            new SleepDelayData(getActivity()).add(items);
        }
        adapter.notifyDataSetChanged();
    }

    private void onRowClick(Item item) {
        if (!(item instanceof EntrySubItem)) return;
        EntrySubItem entry = (EntrySubItem) item;
        // The date/time check comes before the type checks, so that row opens the picker whatever
        // its type.
        if (entry.getMsgId() == MSG_DATE_TIME) {
            new DatePickerFragment().show(getParentFragmentManager(), "DATE_PICKER");
        } else if (entry.getMsgId() == 0) {
            return;
        } else if (entry.getItemType() == ItemStates.ItemType.SWITCH) {
            send(entry, entry.getToggleParam());
        } else if (entry.getItemType() == ItemStates.ItemType.EMPTY && !entry.getParams().isEmpty()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(entry.getItemTitle())
                    .setItems(entry.getButtonValues().toArray(new String[0]), (dialog, which) -> send(entry, entry.getParams().get(which)))
                    .show();
        }
    }

    private void send(EntrySubItem entry, String param) {
        new SocketCore.DeviceNetworkSocketTask(requireActivity()) {
            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                if (getActivity() == null) return;
                if (DeviceNetwork.rvalValue == 0) {
                    // Re-reading after acceptance makes the row show what the device actually
                    // applied.
                    readSettings();
                } else {
                    Toast.makeText(getActivity(), R.string.setting_refused, Toast.LENGTH_SHORT).show();
                }
            }
        }.setArgument(param).execute(entry.getMsgId());
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_menu_item, parent, false);
            Item item = getItem(position);
            ImageView icon = row.findViewById(R.id.menu_item_icon);
            TextView title = row.findViewById(R.id.menu_item_title);
            TextView value = row.findViewById(R.id.menu_item_value);
            title.setText(item.getItemTitle());
            // getVisionMode is used directly as a view visibility value, like the View.VISIBLE
            // passed to SettingsMenuData.
            row.setVisibility(item.getVisionMode());
            if (item instanceof EntrySubItem) {
                EntrySubItem entry = (EntrySubItem) item;
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(entry.getIconImage());
                // A switch shows its on state, an expandable row shows nothing, and any other row
                // shows its current button value.
                value.setText(entry.getItemType() == ItemStates.ItemType.SWITCH ? entry.getOnState()
                        : entry.getItemType() == ItemStates.ItemType.EXPAND ? "" : entry.getButtonValue());
            } else {
                icon.setVisibility(View.GONE);
                value.setText("");
            }
            return row;
        }
    }
}
