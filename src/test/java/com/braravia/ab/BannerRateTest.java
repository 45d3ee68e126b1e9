/*
 * Robolectric tests of the main screen's banner, rating prompt, support e-mail and right drawer.
 * Each test first prepares state (a last-known location, stored settings or a started device) and
 * only then calls launch, so the screen reads that state as it starts. The assertions then inspect
 * views, stored settings, shown dialogs and the intents the activity started. locate and
 * ratingDialog are helpers shared by several tests.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braravia.ab.banner.Constants;
import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The banner, the rating prompt, the support e-mail and the right drawer. */
@RunWith(RobolectricTestRunner.class)
public class BannerRateTest extends DeviceSupport {

    /**
     * Grants coarse location and installs a network-provider fix as the last known location, so
     * the screen can derive a country from it. It must run before launch.
     */
    private static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Picks the showing dialog that contains R.id.ratingBar, ignoring any other dialogs shown at
     * the same time, and returns null when there is none.
     */
    private static Dialog ratingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ratingBar) != null) return dialog;
        }
        return null;
    }

    @Test
    public void aUsLocationShowsThisMonthsBannerWhosePhoneCalls() {
        locate(40.7, -74.0);
        launch();
        assertEquals(Constants.KEY_COUNTRY_US, SettingsStorage.getSettings().getCountryCode());
        assertEquals(View.VISIBLE, view(R.id.imageSlider).getVisibility());
        TextView phone = (TextView) view(R.id.id_phone);
        // The number ends with the two-digit month. In March, MONTH is 2, plus 1 gives 3, so the
        // expected text is "+1 555 0103".
        String expected = String.format("+1 555 01%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertEquals(expected, phone.getText().toString());

        phone.performClick();
        // The first click asks for CALL_PHONE instead of calling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity(); // the permission request
        // No call intent is started while the permission is still pending.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is fed back by hand under the request code the screen used, and the screen
        // then places the call.
        activity.onRequestPermissionsResult(Constants.KEY_PERMISSION_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + expected, call.getDataString());

        // With the permission already held, a second click calls at once.
        phone.performClick();
        assertEquals("tel:" + expected, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aGermanLocationHasNoBanner() {
        locate(52.5, 13.4);
        launch();
        assertEquals(Constants.DE_COUNTRY_CODE, SettingsStorage.getSettings().getCountryCode());
        assertEquals(View.GONE, view(R.id.imageSlider).getVisibility());
    }

    @Test
    public void theRatingPromptComesOnTheFirstLaunchAndLaterResets() {
        launch();
        Dialog prompt = ratingDialog();
        // The first launch counts as launch 1 and brings up the prompt.
        assertEquals(1, SettingsStorage.getSettings().getRateLaunch());
        ((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(5);
        // Setting the rating opens a second dialog, which the test takes as the latest one shown.
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        store.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click, so the settings are read only after it has finished.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the negative button, the launch count is back to 0 while the prompt stays enabled.
        assertEquals(0, SettingsStorage.getSettings().getRateLaunch());
        assertFalse(SettingsStorage.getSettings().getRateDisable());
    }

    @Test
    public void aDisabledPromptStaysAway() {
        // Saved before launch so the screen reads the disabled flag at startup.
        SettingsStorage.getSettings().setRateDisable(true);
        SettingsStorage.saveSettings();
        launch();
        assertNull(ratingDialog());
    }

    @Test
    public void theDrawerOpensTheRatingAndTheSupportEmail() throws Exception {
        launch();
        ratingDialog().dismiss();
        // Menu item 1 shows the right drawer.
        shadowOf(activity).clickMenuItem(1);
        ListView drawer = activity.findViewById(R.id.right_drawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Drawer position 0 reopens the rating prompt; position 1 builds the support e-mail.
        drawer.performItemClick(null, 0, 0);
        assertTrue(ratingDialog() != null);
        ratingDialog().dismiss();

        drawer.performItemClick(null, 1, 1);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With no device started, the body carries no model line.
        assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.aboutDialogAtnModelTitle)));

        // After startDevice, a relaunched screen puts the model title followed by "thor" into the
        // e-mail body.
        startDevice("thor");
        launch();
        shadowOf(activity).clickMenuItem(1);
        ((ListView) activity.findViewById(R.id.right_drawer)).performItemClick(null, 1, 1);
        String body = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains(activity.getString(R.string.aboutDialogAtnModelTitle) + " thor"));
        assertTrue(body.contains("000.000.8.450"));
    }
}
