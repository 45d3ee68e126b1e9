/*
 * Drives the profiles, current profile, zero setup, reticle style and viewfinder screens against a
 * thermal device. open starts the device only if a test has not already configured one, then opens
 * a carousel item; openZeroSetup goes on from profiles to the current profile and its zero setup.
 * reticle finds the MoveReticle view. drawn measures its pixels under native graphics, and
 * drawnImage reads the legacy canvas description, so each test uses the helper that matches its
 * graphics mode. The live stream at LIVE plays through ShadowMediaPlayer, with media info or an
 * exception registered for it first.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.braravia.ab.screens.FragCurrentProfile;
import com.braravia.ab.screens.FragProfilesZero;
import com.braravia.ab.screens.FragReticleStyleScreen;
import com.braravia.ab.screens.FragReticleZeroSetup;
import com.braravia.ab.screens.FragViewFinderScreen;
import com.braravia.ab.settings.adjustment.MoveReticle;
import com.braravia.amba.core.SessionControl;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Profiles, current profile, zero setup, reticle style and viewfinder against a thermal device. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesZeroTest extends DeviceSupport {
    /**
     * The stream URL the zero setup and viewfinder screens play; tests register ShadowMediaPlayer
     * info or an exception for it.
     */
    private static final String LIVE = "rtsp://127.0.0.1/live";

    private void open(int item, int title, Class<? extends Fragment> screen) throws Exception {
        // Skips the start when a test has already started and configured the device, so its
        // settings are kept.
        if (device == null) startDevice("thor");
        openItem(item, title, screen);
    }

    /** Profiles -> current profile -> its zero setup. */
    private void openZeroSetup() throws Exception {
        open(2, R.string.titleProfilesZero, FragProfilesZero.class);
        // The current profile label fills once the profiles have been read.
        waitFor(() -> "Deer".equals(text(R.id.currentProfile)));
        view(R.id.openCurrentProfileButton).performClick();
        waitForScreen(FragCurrentProfile.class);
        assertEquals("Deer", text(R.id.current_profile_name));
        view(R.id.open_zero_setup_button).performClick();
        waitForScreen(FragReticleZeroSetup.class);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private MoveReticle reticle() {
        // The reticle is a child of the move area; until it is added this returns null, which the
        // reticle style test waits out.
        ViewGroup area = (ViewGroup) view(R.id.reticle_move_area);
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i) instanceof MoveReticle) return (MoveReticle) area.getChildAt(i);
        }
        return null;
    }

    /** The box of the pixels the reticle draws (native graphics). */
    private Rect drawn() {
        View reticle = reticle();
        int width = reticle.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, reticle.getHeight(), Bitmap.Config.ARGB_8888);
        reticle.draw(new Canvas(bitmap));
        int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        // The box starts inverted, with left at width and top at height, so drawn pixels pull its
        // edges in; if nothing is drawn it stays inverted.
        Rect box = new Rect(width, bitmap.getHeight(), 0, 0);
        for (int i = 0; i < pixels.length; i++) {
            // Pixel index i maps to column i % width and row i / width; for example, with width
            // 100, i = 250 gives (50, 2).
            if (Color.alpha(pixels[i]) > 0) box.union(i % width, i / width);
        }
        return box;
    }

    /** The image the reticle draws, as the legacy canvas names it. */
    private String drawnImage() {
        // A 1x1 bitmap is enough because only the shadow canvas's text description is read, not
        // the pixels; this description exists in legacy graphics mode.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        reticle().draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void profilesListAndSwitchTheActiveOne() throws Exception {
        open(2, R.string.titleProfilesZero, FragProfilesZero.class);
        waitFor(() -> "Deer".equals(text(R.id.currentProfile)));
        // Each row shows the profile name and its distance in metres.
        assertEquals("Deer (100 m)", text(R.id.profile1RadioButton));
        assertEquals("Fox (300 m)", text(R.id.profile3RadioButton));
        // Only three profiles exist, so the fourth row is hidden.
        assertEquals(View.GONE, view(R.id.profile4RadioButton).getVisibility());
        assertTrue(((RadioButton) view(R.id.profile1RadioButton)).isChecked());

        view(R.id.profile2RadioButton).performClick();
        // Clicking the second row makes profile index 1 active on the device, as indexes start at
        // zero, and shows Boar as the current profile.
        waitFor(() -> device.activeProfile == 1 && "Boar".equals(text(R.id.currentProfile)));
        assertTrue(((RadioButton) view(R.id.profile2RadioButton)).isChecked());
    }

    @Test
    public void yardsAndAnUnreadableDistance() throws Exception {
        startDevice("thor").set("setup_units", "imperial");
        // Profiles are stored as name_distance; "far" is not a number, so that row is expected to
        // stay empty.
        device.profiles[2] = "Fox_far";
        device.profiles[3] = "Elk_300";
        // Index 1 is the second row, which the check below expects to be ticked.
        device.activeProfile = 1;
        open(2, R.string.titleProfilesZero, FragProfilesZero.class);
        waitFor(() -> "Boar".equals(text(R.id.currentProfile)));
        // Metres are shown as yards: 100 m / 0.9144 = 109.36 yd, and Elk's 300 gives 328.08 yd.
        assertEquals("Deer (109.36 yd)", text(R.id.profile1RadioButton));
        assertEquals("Boar (218.72 yd)", text(R.id.profile2RadioButton));
        assertEquals("", text(R.id.profile3RadioButton));
        // the rows after an unreadable one are still filled
        assertEquals("Elk (328.08 yd)", text(R.id.profile4RadioButton));
        assertTrue(((RadioButton) view(R.id.profile2RadioButton)).isChecked());
    }

    /**
     * Native graphics give real pixels for drawn(), and fixed screen qualifiers keep the move area
     * the same size on every run.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void currentProfileLeadsToZeroSetupWhichFollowsThePad() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(100000, 0));
        // Records every MediaPlayer created, so the count shows how many times the stream was
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The angles the zero setup screen should show, set before opening.
        startDevice("thor").set("h_angle", "7");
        device.set("v_angle", "-2");
        openZeroSetup();
        assertEquals("Deer", text(R.id.zero_setup_profile_name));

        // The device reports reticle adjust and streaming on, and the shown offset starts at 0.
        waitFor(() -> device.reticleAdjust && device.streaming && "X: 0".equals(text(R.id.adj_reticle_x)));
        assertEquals("Y: 0", text(R.id.adj_reticle_y));
        assertEquals("1.0x", text(R.id.zero_zoom_value));
        assertEquals("7", text(R.id.zero_horizontal_angle_value));
        assertEquals("-2", text(R.id.zero_vertical_angle_value));
        // With the SD card present, the normal icon is shown.
        assertEquals(R.drawable.widget_sd, shadowOf(((ImageView) view(R.id.widget_sd)).getDrawable()).getCreatedFromResId());
        assertEquals(1, players.size());
        View area = view(R.id.reticle_move_area);
        Rect start = drawn();
        // The reticle starts centred in the move area, within a 2 px tolerance.
        assertEquals(area.getWidth() / 2, start.centerX(), 2);
        assertEquals(area.getHeight() / 2, start.centerY(), 2);

        // The step size is read from the device, so the expected offsets follow whatever it
        // reports.
        int step = device.number("reticle_step");
        view(R.id.pad_right).performClick();
        // pad_right adds one step to x.
        waitFor(() -> device.number("reticle_x") == step && ("X: " + step).equals(text(R.id.adj_reticle_x)));
        view(R.id.pad_up).performClick();
        // pad_up subtracts one step from y, since y grows downwards.
        waitFor(() -> device.number("reticle_y") == -step && ("Y: " + -step).equals(text(R.id.adj_reticle_y)));
        Rect moved = drawn();
        // A move of step device units becomes step × area width ÷ display_w pixels with integer
        // division; for example, step 10, width 720 and display_w 640 give 7200 / 640 = 11 px.
        assertEquals(start.left + step * area.getWidth() / device.number("display_w"), moved.left);
        assertEquals(start.top - step * area.getHeight() / device.number("display_h"), moved.top);

        // The device goes and comes back while the screen is paused: the stream restarts once,
        // through the session event.
        controller.pause();
        // Pausing turns off both streaming and reticle adjust on the device.
        waitFor(() -> !device.streaming && !device.reticleAdjust);
        device.close();
        controller.resume();
        // Resuming while the device is gone leaves the session closed.
        waitFor(() -> !SessionControl.isSessionOpened());
        controller.pause();
        device.start();
        controller.resume();
        // After the device restarts, resuming restores both streaming and reticle adjust.
        waitFor(() -> device.streaming && device.reticleAdjust);
        // players counts creations across the whole test, so 2 means one player for the first
        // stream and one for the second.
        assertEquals(2, players.size());

        // Leaving the screen turns both off again.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> !device.reticleAdjust && !device.streaming);
    }

    @Test
    public void withoutSdCardTheIconTurnsRed() throws Exception {
        // The card is removed before opening, so the first status read already reports it missing.
        startDevice("thor").sdCard = false;
        openZeroSetup();
        waitFor(() -> R.drawable.widget_sd_red == shadowOf(((ImageView) view(R.id.widget_sd)).getDrawable()).getCreatedFromResId());
        // The stream still starts without a card.
        waitFor(() -> device.streaming);
    }

    @Test
    public void reticleStyleSendsShapeAndColour() throws Exception {
        open(3, R.string.titleReticleStyle, FragReticleStyleScreen.class);
        // The style screen shows the shape carousel and hides the movement pad.
        assertEquals(View.VISIBLE, view(R.id.cover_flow_reticle_shape_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.pad_layout).getVisibility());
        waitFor(() -> reticle() != null);
        FancyCoverFlow shapes = (FancyCoverFlow) view(R.id.fancyCoverFlowReticleShape);
        // Selecting shape position 3 is expected to send "34" as reticle_type and to draw the
        // reticle4_color3 resource.
        shapes.setSelection(3);
        waitFor(() -> "34".equals(device.get("reticle_type")));
        // drawnImage works here because this test stays on legacy graphics.
        waitFor(() -> drawnImage().endsWith("drawable/reticle4_color3"));
    }

    @Test
    public void viewfinderStartsAndStopsTheStream() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(100000, 0));
        open(4, R.string.titleViewfinder, FragViewFinderScreen.class);
        // The device reports streaming, and a dialog has been shown while the stream starts.
        waitFor(() -> device.streaming && ShadowDialog.getLatestDialog() != null);
        activity.getSupportFragmentManager().popBackStack();
        // Popping the screen stops the stream on the device.
        waitFor(() -> !device.streaming);
    }

    @Test
    public void anUnreachableStreamClosesTheBufferingDialog() throws Exception {
        // The registered IOException makes setting LIVE as the player's source fail, so playback
        // never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE), new IOException("unreachable"));
        open(4, R.string.titleViewfinder, FragViewFinderScreen.class);
        // The device still reports streaming, but the latest dialog must be closed.
        waitFor(() -> device.streaming && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }
}
