/*
 * Shows a carousel menu of device screens whose items depend on how the device is connected and on
 * which model it reports, and opens the screen for a clicked item. onCreateView restores the
 * selected position, initStrings loads the titles and the per-model lists, and prepareUI copies
 * one list into menuItemsText and builds the carousel from it. A click over Wi-Fi first sends
 * request 2181 and routes only when the reply arrives. A click over BLE opens the screen at once.
 * onResume reads all device settings over Wi-Fi; parser and parseThermal store them in AppConfig
 * and set the streaming and OTS spotter flags that openFragmentByMenuTitle checks before opening
 * some screens.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.braravia.ab.settings.Parser;
import com.braravia.ab.views.FancyCoverFlowUniversalAdapter;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.dprogs.utils.ALog;

import java.util.Arrays;

public class FragStartScreen extends ParentFragment {
    private final String TAG = ".StartScreen";
    /**
     * Only gates the extra logging in onPause, onResume and uiEnabling; nothing in this class
     * changes it after declaration.
     */
    private boolean DEBUG = false;

    /**
     * Localized titles loaded in initStrings. Menu items are identified only by comparing their
     * text with these strings, both in openFragmentByMenuTitle and in getIdResourceByMenuName.
     * ballisticMenu and zeroSetupMenu appear in no item set but still have an icon or route
     * mapping.
     */
    private String systemMenu, ballisticMenu, envMenu, profilesMenu, reticleStyleMenu, viewfinderMenu, galleryMenu, zeroSetupMenu;
    /**
     * Ordered title lists, one per connection type or model family. A carousel position is an
     * index into the list the carousel was built from, so the redirect methods index these arrays
     * directly with the clicked position.
     */
    private String[] GlobalBleItemsSet, XSight2ItemsSet, BinoxItemsSet, BinoXTItemsSet, ThORItemsSet, OtsItemsSet;
    /**
     * Copy of the list chosen in prepareUI; the carousel and its selection listener read titles
     * from it by position. It keeps its previous value, or stays null, when a Wi-Fi model matches
     * no case in switchDataObs2.
     */
    private String[] menuItemsText;
    private View view;
    private LinearLayout noConnectionLayout, carouselMenuLayout;
    private TextView textNoConnection;
    /**
     * Last carousel position reported by the selection listener. It is saved in
     * onSaveInstanceState, restored in onCreateView and passed to setSelection. redirectFragment
     * also compares it with the clicked position when the device reply comes back.
     */
    private int selectedItemId = 0;
    private TextView selectedItemTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_layout_main_screen, container, false);

        noConnectionLayout = view.findViewById(R.id.settings_no_connection);
        carouselMenuLayout = view.findViewById(R.id.layoutMainMenu);
        textNoConnection = view.findViewById(R.id.settings_no_connection_text);

        // A missing key falls back to 0, the first carousel item, so the default and the restored
        // path both give a valid position for a non-empty list.
        if (savedInstanceState != null) {
            selectedItemId = savedInstanceState.getInt(AppConfig.EXTRA_MENU_ITEM_NUMBER, 0);
            ALog.i(TAG, "Stored selected item ID's is :" + selectedItemId);
        } else {
            ALog.i(TAG, "Set the default selected item ID : " + selectedItemId);
        }
        ALog.i(TAG, "onCreate start");
        // initStrings has to run before prepareUI, because prepareUI and its listeners read the
        // item sets and titles it fills.
        initStrings();
        prepareUI();

        // The orientation is locked only while a BLE link is up; a Wi-Fi-only connection leaves
        // the screen free to rotate.
        if (ObsidianModel.getInstance().isBLEConnected()) {
            lockScreenOrientation();
        } else {
            unlockScreenOrientation();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.i(TAG, "--- onPause()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.i(TAG, "uiEnabling() RESUME");
        }
        // Models "thor" and "THOR4" ask for the thermal variant of the settings read; every other
        // model uses the plain read. Both readers send nothing unless Wi-Fi is connected.
        if (ObsidianModel.getInstance() != null) {
            if (ObsidianModel.getInstance().getModel().equals("thor") || ObsidianModel.getInstance().getModel().equals("THOR4")) {
                readAllThermalSettings();
            } else {
                readAllSettings();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        ALog.w(TAG, "onSaveInstanceState current menu item: " + selectedItemId);
        // Writes the current position so that a recreated fragment reopens the carousel on the
        // same item.
        savedInstanceState.putInt(AppConfig.EXTRA_MENU_ITEM_NUMBER, selectedItemId);
    }

    private void initStrings() {
        systemMenu = getResources().getString(R.string.titleSystemMenu);
        envMenu = getResources().getString(R.string.titleEnvironment);
        profilesMenu = getResources().getString(R.string.titleProfilesZero);
        reticleStyleMenu = getResources().getString(R.string.titleReticleStyle);
        viewfinderMenu = getResources().getString(R.string.titleViewfinder);
        galleryMenu = getResources().getString(R.string.titleGallery);
        ballisticMenu = getResources().getString(R.string.titleBallistic);
        zeroSetupMenu = getResources().getString(R.string.titleZeroSetup);

        // The BLE list has two entries. The XSight2 and ThOR lists have six, the Binox and BinoXT
        // lists have the same four titles, and the OTS list has three.
        GlobalBleItemsSet = new String[]{systemMenu, envMenu,};
        XSight2ItemsSet = new String[]{systemMenu, envMenu, profilesMenu, reticleStyleMenu, viewfinderMenu, galleryMenu};
        BinoxItemsSet = new String[]{systemMenu, envMenu, viewfinderMenu, galleryMenu};
        BinoXTItemsSet = new String[]{systemMenu, envMenu, viewfinderMenu, galleryMenu};
        ThORItemsSet = new String[]{systemMenu, envMenu, profilesMenu, reticleStyleMenu, viewfinderMenu, galleryMenu};
        OtsItemsSet = new String[]{systemMenu, viewfinderMenu, galleryMenu};
    }

    private void prepareUI() {
        if (getActivity() != null) {
            boolean isWiFiEnabled = ObsidianModel.getInstance().toWiFiConnected();
            boolean ISBleEnabled = ObsidianModel.getInstance().isBLEConnected();
            // The carousel is built when either link is up; with neither link, the else branch
            // near the end shows the no-connection layout instead.
            boolean readsettings_connected = isWiFiEnabled || ISBleEnabled;
            Log.w(TAG, "-- readsettings_connected:" + readsettings_connected);
            // An unsupported model while connected shows the message in place of the carousel,
            // and no carousel is built.
            if (!Arrays.asList(AppConfig.supportModelsList).contains(ObsidianModel.getInstance().getModel()) && readsettings_connected) {
                ALog.i(TAG, "Model does not support: " + ObsidianModel.getInstance().getModel());
                textNoConnection.setText(getActivity().getResources().getString(R.string.no_connection));
                noConnectionLayout.setVisibility(View.VISIBLE);
                carouselMenuLayout.setVisibility(View.GONE);
                return;
            }

            if (readsettings_connected) {
                noConnectionLayout.setVisibility(View.GONE);
                carouselMenuLayout.setVisibility(View.VISIBLE);

                String modelReceive = ObsidianModel.getInstance().getModel();

                FancyCoverFlow fancyCoverFlow = view.findViewById(R.id.fancyCoverFlow);
                // Wi-Fi is checked first, so when both links are up the model-specific list wins
                // over the two-item BLE list.
                if (isWiFiEnabled) {
                    switchDataObs2(modelReceive);
                } else if (ISBleEnabled) {
                    menuItemsText = new String[GlobalBleItemsSet.length];
                    Log.e(TAG, ">> 2222222222222222222222222222222222222222222");
                    System.arraycopy(GlobalBleItemsSet, 0, menuItemsText, 0, GlobalBleItemsSet.length);
                } else {
                    Log.d(TAG, "error");
                }
                ALog.i(TAG, "Connected model name: " + modelReceive);

                selectedItemTitle = view.findViewById(R.id.system_menu_title);
                try {
                    // Icon ids are built from menuItemsText in the same order, so adapter index i
                    // shows the icon for menuItemsText[i]. For example, "binox" gives four icons:
                    // system, environment, viewfinder and gallery.
                    fancyCoverFlow.setAdapter(new FancyCoverFlowUniversalAdapter(getImagesIdByMenu(menuItemsText)));
                    Log.w(TAG, "ENV_ITEM X: " + ObsidianModel.getInstance().getModel());
                    // Unselected items keep full alpha but lose all saturation and are drawn at
                    // half scale. The carousel uses 50 spacing and no rotation, and
                    // setActionDistance gets Integer.MAX_VALUE.
                    fancyCoverFlow.setUnselectedAlpha(1.0f);
                    fancyCoverFlow.setUnselectedSaturation(0.0f);
                    fancyCoverFlow.setUnselectedScale(0.5f);
                    fancyCoverFlow.setSpacing(50);
                    fancyCoverFlow.setMaxRotation(0);
                    fancyCoverFlow.setScaleDownGravity(0.2f);
                    fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
                    // Selects the restored or default position after the adapter is set, so the
                    // title and selectedItemId are refreshed through the listener below.
                    fancyCoverFlow.setSelection(selectedItemId);

                    fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Log.i(TAG, "selected item position:" + position + " / menuItemsText [" + menuItemsText.length + "]");
                            // readsettings_connected is captured when prepareUI runs and does not
                            // change later. The listener updates the title and selectedItemId only
                            // if a link was up at build time.
                            if (readsettings_connected) {
                                selectedItemTitle.setText(menuItemsText[position]);
                                selectedItemId = position;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Over Wi-Fi the click goes through a device round trip before routing. Over
                    // BLE it indexes GlobalBleItemsSet directly, which matches the carousel
                    // because menuItemsText was copied from that same array.
                    fancyCoverFlow.setOnItemClickListener((parent, view, position, id) -> {
                        Log.i(TAG, "clicked item position:" + position + " for model " + ObsidianModel.getInstance().getModel());
                        if (isWiFiEnabled) {
                            redirectFragment(position);
                            Log.d(TAG, "redirectFragment1");
                        } else if (ISBleEnabled) {
                            openFragmentByMenuTitle(GlobalBleItemsSet[position]);
                            Log.d(TAG, "redirectFragment2");
                        } else {
                            Log.d(TAG, "error");
                        }
                    });

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // With no link, the message layout replaces the carousel. textNoConnection is not
                // changed on this path, so it keeps its current text.
                ALog.e(false, TAG, "Some reason fragment not relates to activity! Error while reading settings, please try again later.");
                noConnectionLayout.setVisibility(View.VISIBLE);
                carouselMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends message id 2181 through DeviceNetworkSocketTask and routes only when the reply carries
     * the same id. Routing also requires position to still equal selectedItemId; if the selection
     * moved while waiting, the click is dropped. Exceptions thrown while starting the task are
     * printed and nothing opens.
     */
    private void redirectFragment(int position) {
        if (getActivity() != null) {
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String jsonResult) {
                        if (DeviceNetwork.getMsgId(jsonResult) == 2181) {
                            if (position == selectedItemId) {
                                switchRedirectObs2(position);
                            }
                        }
                    }
                }.execute(2181);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps upper-case model names to their item lists, including OTS4T. Any other name leaves
     * menuItemsText unchanged.
     */
    private void switchDataObs4(String model) {
        switch (model) {
            case "XSIGHT":
                menuItemsText = new String[XSight2ItemsSet.length];
                Log.e(TAG, ">> 444444444444444444");
                System.arraycopy(XSight2ItemsSet, 0, menuItemsText, 0, XSight2ItemsSet.length);
                break;
            case "BINOX4K":
                menuItemsText = new String[BinoxItemsSet.length];
                System.arraycopy(BinoxItemsSet, 0, menuItemsText, 0, BinoxItemsSet.length);
                break;
            case "BINOX4T":
                menuItemsText = new String[BinoXTItemsSet.length];
                System.arraycopy(BinoXTItemsSet, 0, menuItemsText, 0, BinoXTItemsSet.length);
                break;
            case "THOR4":
                menuItemsText = new String[ThORItemsSet.length];
                System.arraycopy(ThORItemsSet, 0, menuItemsText, 0, ThORItemsSet.length);
                break;
            case "OTS4T":
                menuItemsText = new String[OtsItemsSet.length];
                System.arraycopy(OtsItemsSet, 0, menuItemsText, 0, OtsItemsSet.length);
                break;
        }
    }

    /**
     * Maps lower-case Wi-Fi model names to their item lists; "xsight2" and "xsight2 BLE" share the
     * XSight2 list. Any other name, including an OTS model, leaves menuItemsText unchanged.
     */
    private void switchDataObs2(String model) {
        switch (model) {
            case "xsight2":
            case "xsight2 BLE":
                menuItemsText = new String[XSight2ItemsSet.length];
                Log.e(TAG, ">> 444444444444444444");

                System.arraycopy(XSight2ItemsSet, 0, menuItemsText, 0, XSight2ItemsSet.length);
                break;
            case "binox":
                menuItemsText = new String[BinoxItemsSet.length];
                System.arraycopy(BinoxItemsSet, 0, menuItemsText, 0, BinoxItemsSet.length);
                break;
            case "binoxt":
                menuItemsText = new String[BinoXTItemsSet.length];
                System.arraycopy(BinoXTItemsSet, 0, menuItemsText, 0, BinoXTItemsSet.length);
                break;
            case "thor":
                menuItemsText = new String[ThORItemsSet.length];
                System.arraycopy(ThORItemsSet, 0, menuItemsText, 0, ThORItemsSet.length);
                break;
        }

    }

    /**
     * Resolves a position to a title through the same upper-case model table as switchDataObs4,
     * then opens that title's screen. An unknown model opens nothing.
     */
    private void switchRedirectObs4(int position) {
        String model = ObsidianModel.getInstance().getModel();
        switch (model) {
            case "XSIGHT":
                openFragmentByMenuTitle(XSight2ItemsSet[position]);
                break;
            case "BINOX4K":
                openFragmentByMenuTitle(BinoxItemsSet[position]);
                break;
            case "BINOX4T":
                openFragmentByMenuTitle(BinoXTItemsSet[position]);
                break;
            case "THOR4":
                openFragmentByMenuTitle(ThORItemsSet[position]);
                break;
            case "OTS4T":
                openFragmentByMenuTitle(OtsItemsSet[position]);
                break;
        }
    }

    /**
     * Uses the same model-to-array table as switchDataObs2. The position is therefore in range for
     * the array the carousel was filled from, and the title it picks is the one shown at that
     * position.
     */
    private void switchRedirectObs2(int position) {
        String model = ObsidianModel.getInstance().getModel();
        switch (model) {
            case "xsight2":
            case "xsight2 BLE":
                openFragmentByMenuTitle(XSight2ItemsSet[position]);
                break;
            case "binox":
                openFragmentByMenuTitle(BinoxItemsSet[position]);
                break;
            case "binoxt":
                openFragmentByMenuTitle(BinoXTItemsSet[position]);
                break;
            case "thor":
                openFragmentByMenuTitle(ThORItemsSet[position]);
                break;
        }
    }

    /**
     * Rebuilds the whole menu through prepareUI; wifiConnectEvent and onObsidianDetectionDone call
     * it so the carousel follows connection and model changes.
     */
    private void uiEnabling() {
        ALog.i(DEBUG, TAG, "uiEnabling()");

        if (ObsidianModel.getInstance() != null) {
            ALog.i(DEBUG, TAG, "ObsidianModel not NULL23");
            prepareUI();
        } else Log.w(TAG, "Some reason ObsidianModel is null");
    }

    /**
     * The checks are separate ifs rather than else-if, so every title that equals menuName has its
     * branch run. A name that matches none of the titles does nothing. Reticle style and
     * viewfinder show a toast and return while streaming is enabled. Profiles and reticle style
     * show messageBoxTwo in place of their screen when the OTS spotter flag is set.
     */
    private void openFragmentByMenuTitle(String menuName) {
        Log.i(TAG, "openMenuScreen: " + menuName);

        if (menuName.equals(systemMenu)) {
            Log.i(TAG, "menuName equals > " + systemMenu);
            FragSystemMenuScreen fragSysMenu = new FragSystemMenuScreen();
            redirectFragment(fragSysMenu, AppConfig.EXTRA_FRAG_SETTINGS_VALUE);
        }
        if (menuName.equals(envMenu)) {
            Log.i(TAG, "menuName equals > " + envMenu);
            FragEnvironmentScreen fragEnvironment = new FragEnvironmentScreen();
            redirectFragment(fragEnvironment, AppConfig.EXTRA_FRAG_ENV_VALUE);
        }
        if (menuName.equals(profilesMenu)) {
            Log.i(TAG, "menuName equals > " + profilesMenu);
            if (AppConfig.isOtsSpotter) {
                messageBoxTwo();
            } else {
                redirectFragment(new FragProfilesZero(), AppConfig.EXTRA_FRAG_PROFILES_VALUE);
            }
        }
        if (menuName.equals(reticleStyleMenu)) {
            Log.i(TAG, "menuName equals > " + reticleStyleMenu);
            if (AppConfig.isStreamingEnable) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.streaming_not_supported), Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (AppConfig.isOtsSpotter) {
                messageBoxTwo();
            } else {
                FragReticleStyleScreen screen = new FragReticleStyleScreen();
                redirectFragment(screen, AppConfig.EXTRA_FRAG_RETICLE_STYLE_VALUE);
            }
        }
        if (menuName.equals(viewfinderMenu)) {
            Log.i(TAG, "menuName equals > " + viewfinderMenu);
            if (AppConfig.isStreamingEnable) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.streaming_not_supported), Toast.LENGTH_LONG).show();
                }
                return;
            }
            redirectFragment(new FragViewFinderScreen(), AppConfig.EXTRA_FRAG_VIEW_FINDER_VALUE);
        }
        if (menuName.equals(galleryMenu)) {
            Log.i(TAG, "menuName equals > " + galleryMenu);
            FragGalleryScreenNew fragGallery = new FragGalleryScreenNew();
            redirectFragment(fragGallery, AppConfig.EXTRA_FRAG_GALLERY_VALUE);
        }
        if (menuName.equals(zeroSetupMenu)) {
            Log.i(TAG, "menuName equals > " + zeroSetupMenu);
            redirectFragment(new FragReticleZeroSetup(), AppConfig.EXTRA_FRAG_ZERO_SETUP_VALUE);
        }
    }

    /**
     * Returns -1 for a title that matches none of the eight known titles.
     */
    private int getIdResourceByMenuName(String menuName) {
        if (menuName.equals(systemMenu)) {
            return R.drawable.ico_system;
        }
        if (menuName.equals(envMenu)) {
            return R.drawable.ico_environment;
        }
        if (menuName.equals(profilesMenu)) {
            return R.drawable.ico_profiles;
        }
        if (menuName.equals(reticleStyleMenu)) {
            return R.drawable.ico_reticle_styles;
        }
        if (menuName.equals(viewfinderMenu)) {
            return R.drawable.ico_viewfinder;
        }
        if (menuName.equals(galleryMenu)) {
            return R.drawable.ico_gallery;
        }
        if (menuName.equals(ballisticMenu)) {
            return R.drawable.ico_ballistic;
        }
        if (menuName.equals(zeroSetupMenu)) {
            return R.drawable.ico_zero_setup;
        }
        return -1;
    }

    /**
     * Returns null for a null or empty list. A title with no icon leaves its slot at the int
     * default of 0. For {systemMenu, envMenu} the result is {ico_system, ico_environment}.
     */
    private int[] getImagesIdByMenu(String[] menuItems) {
        if (menuItems != null && menuItems.length > 0) {
            int[] imgIdArray = new int[menuItems.length];
            for (int i = 0; i < menuItems.length; i++) {
                if (getIdResourceByMenuName(menuItems[i]) != -1) {
                    imgIdArray[i] = getIdResourceByMenuName(menuItems[i]);
                }
            }
            return imgIdArray;
        } else {
            return null;
        }
    }

    @Override
    public void wifiConnectEvent() {
        super.wifiConnectEvent();
        Log.w(TAG, "[start] wifiConnectEvent");
        uiEnabling();
    }

    @Override
    public void onObsidianDetectionDone() {
        super.onObsidianDetectionDone();
        Log.e(TAG, "--ObsidianDetected START_FRAG");
        uiEnabling();
    }

    /**
     * Requests message 3 only when attached to an activity and connected over Wi-Fi, and hands the
     * reply to parser. The log line after the if runs in every case.
     */
    private void readAllSettings() {
        if (getActivity() != null && ObsidianModel.getInstance().toWiFiConnected()) {
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String jsonResult) {
                        parser(jsonResult);
                    }
                }.execute(3);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        ALog.w(TAG, "after execute get all settings");
    }

    /**
     * Same request as readAllSettings with the "thermal" argument set on the task, and the reply
     * goes to parseThermal.
     */
    private void readAllThermalSettings() {
        if (getActivity() != null && ObsidianModel.getInstance().toWiFiConnected()) {
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String jsonResult) {
                        parseThermal(jsonResult);
                    }
                }.setArgument("thermal").execute(3);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        ALog.w(TAG, "after execute get all settings");
    }

    /**
     * The reply is stored in settingsData before the flags are computed, because both flags read
     * back from settingsData. isStreamingEnable becomes true exactly when the video quality string
     * contains "120fps".
     */
    private void parser(String msgData) {

        AppConfig.settingsData.setPhotoVideo(msgData);
        AppConfig.settingsData.setSettings(msgData);

        new Parser(msgData).readSettings();

        AppConfig.isStreamingEnable = AppConfig.settingsData.getPhotoVideo().getVideoQuality().contains("120fps");
        updateOtsSpotter();
    }

    /**
     * Same steps as parser, with the thermal block stored first, so the thermal, photo/video and
     * settings data all come from the same reply.
     */
    private void parseThermal(String msgData) {

        AppConfig.settingsData.setThermal(msgData);
        AppConfig.settingsData.setPhotoVideo(msgData);
        AppConfig.settingsData.setSettings(msgData);

        new Parser(msgData).readSettings();

        AppConfig.isStreamingEnable = AppConfig.settingsData.getPhotoVideo().getVideoQuality().contains("120fps");

        updateOtsSpotter();
    }

    /**
     * Runs after each settings parse. isOtsSpotter is recomputed from the newest lens mode, and
     * openFragmentByMenuTitle reads it to decide whether profiles and reticle style open or show
     * messageBoxTwo.
     */
    private void updateOtsSpotter() {
        // Looks up the lens mode in notSupportRAVByLens_Obsidian2 and uses the same index in
        // notSupportRAVByLensDeviceName_Obsidian2, so the two arrays must stay in the same order.
        // When the mode is not listed, otsSpotterDeviceName keeps its previous value.
        AppConfig.isOtsSpotter = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2).contains(AppConfig.settingsData.getSettings().getNewLensMode());
        if (AppConfig.isOtsSpotter) {
            int index = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2).indexOf(AppConfig.settingsData.getSettings().getNewLensMode());
            AppConfig.otsSpotterDeviceName = AppConfig.notSupportRAVByLensDeviceName_Obsidian2[index];
        }
    }
}
