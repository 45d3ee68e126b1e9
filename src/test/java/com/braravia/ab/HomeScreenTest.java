/*
 * Covers app start and device detection, the home screen's buttons with and without a device, and
 * the start screen's carousel. Most tests first start a device with chosen settings, then launch.
 * They then read what detection filled in ObsidianModel, AppConfig or DeviceNetwork, or click
 * buttons and check the intents, toasts and dialogs that result.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.screens.FragBleWiFiSelection;
import com.braravia.ab.screens.FragGalleryScreenNew;
import com.braravia.ab.screens.FragSelectActionScreen;
import com.braravia.ab.screens.FragStartScreen;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, detection, the home screen and the start screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends DeviceSupport {

    @Test
    public void startShowsTheHomeScreen() {
        launch();
        // No device was started, yet the app still lands on the home screen.
        assertTrue(screen() instanceof FragSelectActionScreen);
        assertEquals("Connect your device", ((Button) view(R.id.connect_your_device_button)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.upgrade_your_device_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.smart_hd_channel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.my_media_library).getVisibility());
        // Back on the home screen leaves it in place.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen() instanceof FragSelectActionScreen);
    }

    @Test
    public void detectionLearnsTheDevice() throws Exception {
        // The region is set on the device before launch, so detection reads it.
        startDevice("xsight2").region = "cn";
        launch();
        ObsidianModel model = ObsidianModel.getInstance();
        assertEquals("xsight2", model.getModel());
        assertEquals("000.000.8.450", model.getVersion());
        assertEquals(AppConfig.RegionType.cn, model.getRegion());
        // DeviceNetwork.token is positive once detection has finished against a device.
        assertTrue(DeviceNetwork.token > 0);
    }

    @Test
    public void withoutADeviceTheHomeScreenOpensConnectionTypeBrowserAndGallery() {
        launch();
        assertFalse(ObsidianModel.getInstance().toWiFiConnected());
        // Without a device, the upgrade button opens a browser intent; with a device, the next
        // test expects a dialog instead.
        view(R.id.upgrade_your_device_button).performClick();
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertTrue(upgrade.getDataString().contains("upgrade-program"));
        view(R.id.smart_hd_channel).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/channel"));
        view(R.id.connect_your_device_button).performClick();
        waitForScreen(FragBleWiFiSelection.class);
        view(R.id.wifi_button).performClick();
        // The Wi-Fi button hands over to the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Pops back to the home screen before the gallery button is tried.
        activity.getSupportFragmentManager().popBackStackImmediate();
        view(R.id.my_media_library).performClick();
        waitForScreen(FragGalleryScreenNew.class);
    }

    @Test
    public void upgradeOverWiFiOnlyInforms() throws Exception {
        startDevice("xsight2");
        launch();
        view(R.id.upgrade_your_device_button).performClick();
        // With a device on Wi-Fi, upgrade only shows the information dialog and starts no
        // activity.
        assertEquals(activity.getString(R.string.upgrade_information_dialog_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oldFirmwareIsReported() throws Exception {
        // An older firmware version is set before launch, so detection reports it.
        startDevice("xsight2").set("fw_ver", "000.000.3.100");
        launch();
        // The toast is posted after detection finishes, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.update_firmware_required, "000.000.3.100"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startScreenReadsSettingsAndSetsTheFlags() throws Exception {
        // The thermal model with its video quality and lens mode set before launch; the start
        // screen derives AppConfig's flags from these settings.
        startDevice("thor").set("video_quality", "720p120fps");
        device.set("lens_mode", "15");
        launch();
        view(R.id.connect_your_device_button).performClick();
        waitForScreen(FragStartScreen.class);
        // Waits for both the thermal settings and the spotter flag, which are static AppConfig
        // fields filled once the start screen has read the settings.
        waitFor(() -> AppConfig.settingsData.getThermalVision() != null && AppConfig.isOtsSpotter);
        assertEquals(640, AppConfig.settingsData.getThermalVision().getSensorType());
        assertTrue(AppConfig.isStreamingEnable);
        assertEquals("OTS-HD 640 1-10x", AppConfig.otsSpotterDeviceName);

        FancyCoverFlow carousel = (FancyCoverFlow) view(R.id.fancyCoverFlow);
        // Selects position 4 and confirms the shown title before clicking, so the click hits the
        // intended item.
        carousel.setSelection(4);
        waitFor(() -> "Viewfinder".contentEquals(((TextView) view(R.id.system_menu_title)).getText()));
        carousel.performItemClick(carousel.getSelectedView(), 4, 4);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With these settings, the viewfinder item only gives the not-supported toast and opens
        // nothing.
        assertEquals(activity.getString(R.string.streaming_not_supported), ShadowToast.getTextOfLatestToast());

        carousel.setSelection(2);
        waitFor(() -> "Profiles".contentEquals(((TextView) view(R.id.system_menu_title)).getText()));
        // Position 2 is the profiles item; clicking it is expected to show a message dialog
        // instead of opening the screen.
        carousel.performItemClick(carousel.getSelectedView(), 2, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxText) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxText);
        // The message names the device.
        assertEquals("Not available for OTS-HD 640 1-10x", message.getText().toString());
        assertTrue(screen() instanceof FragStartScreen);
    }

    @Test
    public void anUnsupportedModelIsNotOpened() throws Exception {
        // A model string the app does not open.
        startDevice("xsight");
        launch();
        view(R.id.connect_your_device_button).performClick();
        // There is no screen change to wait for, so the test sleeps and loops the main thread to
        // let the click's work finish before checking that nothing opened.
        Thread.sleep(200);
        com.braravia.standin.Host.loopFor(300);
        assertTrue(screen() instanceof FragSelectActionScreen);
        assertEquals("xsight", ObsidianModel.getInstance().getModel());
    }

    @Test
    public void anUnsupportedModelOnTheStartScreenShowsTheMessage() throws Exception {
        startDevice("xsight2");
        launch();
        view(R.id.connect_your_device_button).performClick();
        waitForScreen(FragStartScreen.class);
        // The model changes after the start screen has opened; pause and resume make the screen
        // read the device again.
        device.model = "xsight";
        controller.pause().resume();
        waitFor(() -> view(R.id.settings_no_connection).getVisibility() == View.VISIBLE);
        // The main menu is hidden while the no-connection view shows.
        assertEquals(View.GONE, view(R.id.layoutMainMenu).getVisibility());
    }
}
