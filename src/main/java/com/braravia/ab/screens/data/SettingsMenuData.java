/*
 * Builds the settings section of a menu by appending a section header and then entry items to a
 * list the caller supplies, so the order of steps in add() is the order shown on screen. Each
 * entry is configured from resource string arrays and from the global AppConfig.settingsData, and
 * some entries appear only for certain model strings or regions. add() also writes global state
 * into AppConfig: the spotter flag, the spotter device name and the 24-hour flag. The private
 * interval helpers depend on settingsItems and settingsBinoxMilDotInterval, which only add()
 * loads.
 */
package com.braravia.ab.screens.data;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.settings.item.model.SectionItem;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.dprogs.wifi.network.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Settings Menu Data
 */

public class SettingsMenuData extends DataMenu {

    private final FragmentActivity activity;
    private final int visible;
    /**
     * The list belongs to the caller and is only appended to here, never cleared, so items from
     * repeated add() calls pile up in it.
     */
    private final ArrayList<Item> menuItems;

    /**
     * Created once per instance, so every add() that finds a device-type table appends this same
     * object. If no table applies, it is not appended.
     */
    private final EntrySubItem deviceType;
    /**
     * Null until add() loads it; the interval helpers read position 14, so they only work after
     * add() has run.
     */
    private String[] settingsItems;

    /**
     * Also loaded by add(). It serves as the interval title for two of the model strings checked
     * in getSettingItemName.
     */
    private String settingsBinoxMilDotInterval;

    /**
     * Constructor
     */
    public SettingsMenuData(FragmentActivity activity, int visible, ArrayList<Item> menuItems) {
        // The base class gets the same activity and visibility. Copies are kept here because this
        // class reads both directly.
        super(activity, visible);
        this.activity = activity;
        this.visible = visible;
        this.menuItems = menuItems;
        deviceType = new EntrySubItem();
    }

    /**
     * Update Data
     */
    @Override
    public void add() {
        // With no activity nothing is appended, not even the section header.
        if (activity != null) {
            String[] settings = activity.getResources().getStringArray(R.array.settingsTitles);
            settingsItems = activity.getResources().getStringArray(R.array.settingsSetup);
            settingsBinoxMilDotInterval = activity.getResources().getString(R.string.settingsBinoxMilDotInterval);

            String model = ObsidianModel.getInstance().getModel();
            // The header is added before the settings check, so when getSettings() is null the
            // list ends with just this header.
            menuItems.add(new SectionItem(settings[AppConfig.TITLE_SETTINGS]).setVisionMode(visible));
            // Every entry below needs the settings object. getPhotoVideo() and getNightVision()
            // are also dereferenced without a check, so they must be non-null whenever
            // getSettings() is.
            if (AppConfig.settingsData.getSettings() != null) {

                // Runs before any entry is built, so AppConfig.isOtsSpotter and the spotter name
                // already match the current lens mode.
                updateOtsSpotter();

                EntrySubItem setupItem1 = new EntrySubItem();
                setupItem1.setItemTitle(settingsItems[1])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EMPTY)
                        .setIconImage(R.drawable.ico_settings_units)
                        .setParams(getArrayParams(R.array.settingsUnitsParams))
                        .setButtonValue(getArrayValue(R.array.settingsUnits), AppConfig.settingsData.getSettings().getUnitsFormat())
                        .setMsgId(2177);
                menuItems.add(setupItem1);

                // EXPAND entries carry only a title, an icon and a message id, with no params or
                // current value.
                EntrySubItem setupItem7 = new EntrySubItem();
                setupItem7.setItemTitle(settingsItems[2])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EXPAND)
                        .setIconImage(R.drawable.ico_settings_data_time)
                        .setMsgId(9000);
                menuItems.add(setupItem7);

                EntrySubItem setupItem8 = new EntrySubItem();
                setupItem8.setItemTitle(settingsItems[3])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EXPAND)
                        .setIconImage(R.drawable.ico_settings_wifi)
                        .setMsgId(131072);
                menuItems.add(setupItem8);
                // The comparisons are exact and case-sensitive, which is why the lower-case and
                // upper-case model strings are each listed. Any other model gets no remote
                // keyboard entry.
                if (model.equals("xsight2") || model.equals("xsight2 BLE") || model.equals("XSIGHT") ||
                        model.equals("thor") || model.equals("THOR4")||
                        model.equals("BINOX4K") || model.equals("BINOX4T") ||
                        model.equals("OTS4T")) {
                    EntrySubItem setupRemoteKb = new EntrySubItem();
                    setupRemoteKb.setItemTitle(settingsItems[10])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_controller_ble)
                            .setParams(getArrayParams(R.array.settingsRemoteKbPositionParams))
                            .setButtonValue(getArrayValue(R.array.settingsRemoteKbPosition),
                                    AppConfig.settingsData.getSettings().getRemoteKb())
                            .setMsgId(2220);
                    menuItems.add(setupRemoteKb);
                }

                EntrySubItem setupItem2 = new EntrySubItem();
                setupItem2.setItemTitle(settingsItems[4])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.SWITCH)
                        .setIconImage(R.drawable.ico_settings_geo)
                        .setState(AppConfig.settingsData.getPhotoVideo().getGeoTagRecord())
                        .setMsgId(2115);
                menuItems.add(setupItem2);

                // The GPS switch is left out only when the region is cn. Every other region gets
                // it.
                if (ObsidianModel.getInstance().getRegion() != AppConfig.RegionType.cn) {
                    EntrySubItem setupItem6 = new EntrySubItem();
                    setupItem6.setItemTitle(settingsItems[9])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.SWITCH)
                            .setIconImage(R.drawable.ico_settings_gps)
                            .setState(AppConfig.settingsData.getSettings().getGPS())
                            .setMsgId(2176);
                    menuItems.add(setupItem6);
                }

                // The device-type choice is made in stages, and each later check that matches
                // overwrites the earlier result. If deviceTypeValue is still null at the end, no
                // device-type entry is added.
                String[] deviceTypeValue = null;
                int deviceTypeArray = 0;

                if (AppConfig.settingsData.getThermalVision() != null) {
                    // When thermal data is present, this if/else always sets deviceTypeArray. For
                    // example, a matching model with sensor type 384 gets the 384 table. An
                    // unlisted sensor type, or any other model, gets the None array with a null
                    // value.
                    if (model.equals("THOR4") || model.equals("thor")) {
                        switch (AppConfig.settingsData.getThermalVision().getSensorType()){
                            case 640:
                                deviceTypeArray = getArrayRes(R.array.settingsDeviceTypeMonoThermal640_Obsidian4,R.array.settingsDeviceTypeMonoThermal640_Obsidian2);
                                deviceTypeValue = AppConfig.deviceTypeIndexMonoThermal640;
                                break;
                            case 384:
                                deviceTypeArray = getArrayRes(R.array.settingsDeviceTypeMonoThermal384_Obsidian4,R.array.settingsDeviceTypeMonoThermal384_Obsidian2);
                                deviceTypeValue = AppConfig.deviceTypeIndexMonoThermal384;
                                break;
                            default:
                                deviceTypeArray = R.array.settingsDeviceTypeNone;
                                deviceTypeValue = null;
                        }
                    } else {
                        deviceTypeArray = R.array.settingsDeviceTypeNone;
                        deviceTypeValue = null;
                    }
                    // There is no default case here. For this model the block above has already
                    // taken its else branch, so a sensor type other than 640 or 384 stays at
                    // None/null and the entry is left out. This branch uses fixed resource ids
                    // rather than getArrayRes.
                    if (model.equals("OTS4T")) {
                        switch (AppConfig.settingsData.getThermalVision().getSensorType()){
                            case 640:
                                deviceTypeArray = R.array.settingsDeviceTypeMonoThermal640_Obsidian4;
                                deviceTypeValue = AppConfig.deviceTypeIndexMonoOTSThermal640;
                                break;
                            case 384:
                                deviceTypeArray = R.array.settingsDeviceTypeMonoThermal384_Obsidian4;
                                deviceTypeValue = AppConfig.deviceTypeIndexMonoOTSThermal384;
                                break;
                        }
                    }
                    // As above, an unlisted sensor type keeps the None array and null value set by
                    // the first block.
                    if (model.equals("BINOX4T") || model.equals("binoxt")) {
                        switch (AppConfig.settingsData.getThermalVision().getSensorType()){
                            case 640:
                                deviceTypeArray = getArrayRes(R.array.settingsDeviceTypeBinoThermal640_Obsidian4,R.array.settingsDeviceTypeBinoThermal640_Obsidian2);
                                deviceTypeValue = AppConfig.deviceType4IndexBinoThermal640;
                                break;
                            case 384:
                                deviceTypeArray = getArrayRes(R.array.settingsDeviceTypeBinoThermal384_Obsidian4,R.array.settingsDeviceTypeBinoThermal384_Obsidian2);
                                deviceTypeValue = AppConfig.deviceTypeIndexBinoThermal384;
                                break;
                        }
                    }
                } else {
                    // Without thermal data the value stays null unless one of the model checks
                    // below sets it.
                    deviceTypeArray = R.array.settingsDeviceTypeNone;
                }

                // These checks ignore thermal data and override any result above. For example,
                // this model with a thermal sensor still ends up with the night tables.
                if (model.equals("XSIGHT")) {
                    deviceTypeArray = getArrayRes(R.array.settingsDeviceTypeMonoNight_Obsidian4,R.array.settingsDeviceTypeMonoNight_Obsidian2);
                    deviceTypeValue = AppConfig.deviceType4IndexMonoNight;
                }
                if (model.equals("xsight2") || model.equals("xsight2 BLE"))  {
                    deviceTypeArray = getArrayRes(R.array.settingsDeviceTypeMonoNight_Obsidian4,R.array.settingsDeviceTypeMonoNight_Obsidian2);
                    deviceTypeValue = AppConfig.deviceType4IndexMonoNight;
                }

                if (model.equals("BINOX4K") || model.equals("binox")) {
                    deviceTypeArray = getArrayRes(R.array.settingsDeviceTypeBinoNight_Obsidian4,R.array.settingsDeviceTypeBinoNight_Obsidian2);
                    deviceTypeValue = AppConfig.deviceTypeIndexBinoNight;
                }
                // Without an index table the item is not configured here, and not appended.
                if (deviceTypeValue != null) {

                    Log.e("111", "********************************************** 99 :"+AppConfig.settingsData.getSettings().getNewLensMode());
                    Log.e("222", "********************************************** 99 :"+new ArrayList<>(Arrays.asList(deviceTypeValue)));
                    Log.e("333", "********************************************** 99 :"+model);
                    // The params are the index table itself, and the button labels come from
                    // deviceTypeArray. The selected value is the current lens mode from settings.
                    deviceType.setVisionMode(visible).setItemTitle(settingsItems[5])
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_device_type)
                            .setParams(new ArrayList<>(Arrays.asList(deviceTypeValue)))
                            .setButtonValue(getArrayValue(deviceTypeArray),
                                    AppConfig.settingsData.getSettings().getNewLensMode()).
                            setMsgId(2073);
                    menuItems.add(deviceType);
                }
                // deviceType is the shared field, so the state logged here may come from an
                // earlier add() when no table applied this time.
                Log.e(NetworkUtil.TAG, "********************************************** 99 :"+deviceType.getOnState()+" / "+ObsidianModel.getInstance().getModel());

                // Every path above assigns a resource id, so deviceTypeArray is never 0 here, even
                // when the entry was left out.
                Log.e(NetworkUtil.TAG, "----------------------- Array "+getArrayParams(deviceTypeArray).toString());
                Log.e(NetworkUtil.TAG, "----------------------- Value "+
                        AppConfig.settingsData.getSettings().getNewLensMode().toLowerCase(Locale.US));

                // The zoom entry is added for every model, after the device-type entry.
                EntrySubItem setupItem4 = new EntrySubItem();
                setupItem4.setItemTitle(settingsItems[6])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EMPTY)
                        .setIconImage(R.drawable.ico_settings_zoom)
                        .setParams(getArrayParams(R.array.settingsZoomModeItemsParams))
                        .setButtonValue(getArrayValue(R.array.settingsZoomModeItems),
                                AppConfig.settingsData.getSettings().getZoomMode())
                        .setMsgId(2071);
                menuItems.add(setupItem4);

                EntrySubItem setupFirmwareVersion = new EntrySubItem();
                // This entry has no message id or params. Its two titles are the disconnect text
                // and the firmware version reported by night-vision data.
                setupFirmwareVersion.setItemTitle(settingsItems[8])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EMPTY)
                        .setIconImage(R.drawable.ico_settings_firmware)
                        .setOffOnTitle(activity.getResources().getString(R.string.deviceDisconnect),
                                AppConfig.settingsData.getNightVision().getFwVersion());
                menuItems.add(setupFirmwareVersion);

                // The global flag becomes true only when the time format is exactly ON. Any other
                // state sets it to false, and each add() call rewrites it.
                AppConfig.is24HourFormat = AppConfig.settingsData.getSettings().getTimeFormat() == ItemStates.OnOffState.ON;
            }
        }
    }

    /**
     * Returns binoxText for two of the model strings and thorText for two others. Any other model,
     * such as one of the lower-case ones, gets "", which the interval helpers then use as the
     * entry title.
     */
    private String getSettingItemName(String binoxText, String thorText) {
        String currentText;
        String model = ObsidianModel.getInstance().getModel();
        if (model.equals("BINOX4K") || model.equals("BINOX4T")) {
            currentText = binoxText;
        } else if (model.equals("XSIGHT") || model.equals("THOR4")) {
            currentText = thorText;
        } else {
            currentText = "";
        }
        return currentText;
    }

    /**
     * The check is exact: "mil" picks the mil list, while "MIL" or any other value picks the MOA
     * list. getMilDotUnits() must not be null.
     */
    private void dataMilMoa() {
        if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil"))
            setMil();
        else
            setMoa();
    }

    /**
     * Uses the same mil/MOA rule as dataMilMoa, but routes to the ThorOne resource pair.
     */
    private void dataMilMoaThorOne() {
        if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil"))
            setMilThorOne();
        else
            setMoaThorOne();
    }

    /**
     * Uses the same mil/MOA rule, routing to the ThorTwo resource pair.
     */
    private void dataMilMoaThorTwo() {
        if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil"))
            setMilThorTwo();
        else
            setMoaThorTwo();
    }

    /**
     * Params and labels come from the same array. The six interval helpers share the title, icon,
     * current value and message id 2324, and differ only in which array resource they read.
     */
    private void setMil() {
        if (activity != null) {
            EntrySubItem dotInterval = new EntrySubItem();
            dotInterval.setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14]))
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_mildot_interval)
                    .setParams(getArrayParams(R.array.settingMilInterval))
                    .setButtonValue(getArrayValue(R.array.settingMilInterval),
                            AppConfig.settingsData.getSettings().getMilDotInterval())
                    .setMsgId(2324);
            menuItems.add(dotInterval);
        }
    }

    /**
     * Same as setMil, but built from the MOA interval array.
     */
    private void setMoa() {
        if (activity != null) {
            EntrySubItem dotInterval = new EntrySubItem();
            dotInterval.setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14]))
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_mildot_interval)
                    .setParams(getArrayParams(R.array.settingMoaInterval))
                    .setButtonValue(getArrayValue(R.array.settingMoaInterval),
                            AppConfig.settingsData.getSettings().getMilDotInterval())
                    .setMsgId(2324);
            menuItems.add(dotInterval);
        }
    }

    /**
     * The ThorOne mil array replaces the default mil array; everything else matches setMil.
     */
    private void setMilThorOne() {
        if (activity != null) {
            EntrySubItem dotInterval = new EntrySubItem();
            dotInterval.setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14]))
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_mildot_interval)
                    .setParams(getArrayParams(R.array.settingMilIntervalThorOne))
                    .setButtonValue(getArrayValue(R.array.settingMilIntervalThorOne),
                            AppConfig.settingsData.getSettings().getMilDotInterval())
                    .setMsgId(2324);
            menuItems.add(dotInterval);
        }
    }

    /**
     * Same as setMilThorOne, using the ThorOne MOA array.
     */
    private void setMoaThorOne() {
        if (activity != null) {
            EntrySubItem dotInterval = new EntrySubItem();
            dotInterval.setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14]))
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_mildot_interval)
                    .setParams(getArrayParams(R.array.settingMoaIntervalThorOne))
                    .setButtonValue(getArrayValue(R.array.settingMoaIntervalThorOne),
                            AppConfig.settingsData.getSettings().getMilDotInterval())
                    .setMsgId(2324);
            menuItems.add(dotInterval);
        }
    }

    /**
     * The ThorTwo mil array replaces the default mil array; everything else matches setMil.
     */
    private void setMilThorTwo() {
        if (activity != null) {
            EntrySubItem dotInterval = new EntrySubItem();
            dotInterval.setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14]))
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_mildot_interval)
                    .setParams(getArrayParams(R.array.settingMilIntervalThorTwo))
                    .setButtonValue(getArrayValue(R.array.settingMilIntervalThorTwo),
                            AppConfig.settingsData.getSettings().getMilDotInterval())
                    .setMsgId(2324);
            menuItems.add(dotInterval);
        }
    }

    /**
     * Same as setMilThorTwo, using the ThorTwo MOA array.
     */
    private void setMoaThorTwo() {
        if (activity != null) {
            EntrySubItem dotInterval = new EntrySubItem();
            dotInterval.setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14]))
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_mildot_interval)
                    .setParams(getArrayParams(R.array.settingMoaIntervalThorTwo))
                    .setButtonValue(getArrayValue(R.array.settingMoaIntervalThorTwo),
                            AppConfig.settingsData.getSettings().getMilDotInterval())
                    .setMsgId(2324);
            menuItems.add(dotInterval);
        }
    }

    /**
     * The flag is reassigned on every call, so it drops back to false when the lens mode is not in
     * the list. The device name is only overwritten on a match. getSettings() must be non-null,
     * which the caller checks first.
     */
    private void updateOtsSpotter(){
        AppConfig.isOtsSpotter = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2)
                .contains(AppConfig.settingsData.getSettings().getNewLensMode());

        if (AppConfig.isOtsSpotter) {
            // The device name is read at the same position as the match, so the name array must be
            // at least as long as the lens array. When there is no match, otsSpotterDeviceName
            // keeps its previous value.
            int indexOfOTSSpotter = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2)
                    .indexOf(AppConfig.settingsData.getSettings().getNewLensMode());
            AppConfig.otsSpotterDeviceName = AppConfig.notSupportRAVByLensDeviceName_Obsidian2[indexOfOTSSpotter];
        }
    }

}
