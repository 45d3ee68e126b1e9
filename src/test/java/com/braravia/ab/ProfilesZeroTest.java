package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.braravia.ab.screens.FragStartScreen;
import com.braravia.ab.screens.FragViewFinderScreen;
import com.braravia.ab.settings.adjustment.MoveReticle;
import com.braravia.ab.settings.reticle.ReticleTypeConfig;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Profiles, current profile, zero setup, reticle style and viewfinder against a thermal device. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesZeroTest extends DeviceSupport {
    private static final String LIVE = "rtsp://127.0.0.1/live";

    private void open(Fragment screen) throws Exception {
        if (device == null) startDevice("thor");
        launch();
        view(R.id.connect_your_device_button).performClick();
        waitForScreen(FragStartScreen.class);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.workflow_content_frame, screen).addToBackStack(null).commit();
        waitForScreen(screen.getClass());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private MoveReticle reticle() {
        ViewGroup area = (ViewGroup) view(R.id.reticle_move_area);
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i) instanceof MoveReticle) return (MoveReticle) area.getChildAt(i);
        }
        return null;
    }

    @Test
    public void profilesListAndSwitchTheActiveOne() throws Exception {
        open(new FragProfilesZero());
        waitFor(() -> "Deer".equals(text(R.id.currentProfile)));
        assertEquals("Deer (100 m)", text(R.id.profile1RadioButton));
        assertEquals("Fox (300 m)", text(R.id.profile3RadioButton));
        assertEquals(View.GONE, view(R.id.profile4RadioButton).getVisibility());
        assertTrue(((RadioButton) view(R.id.profile1RadioButton)).isChecked());

        view(R.id.profile2RadioButton).performClick();
        waitFor(() -> device.activeProfile == 1 && "Boar".equals(text(R.id.currentProfile)));
        assertTrue(((RadioButton) view(R.id.profile2RadioButton)).isChecked());
    }

    @Test
    public void yardsAndAnUnreadableDistance() throws Exception {
        startDevice("thor").set("setup_units", "imperial");
        device.profiles[2] = "Fox_far";
        device.activeProfile = 1;
        open(new FragProfilesZero());
        waitFor(() -> "Boar".equals(text(R.id.currentProfile)));
        assertEquals("Deer (109.36 yd)", text(R.id.profile1RadioButton));
        assertEquals("Boar (218.72 yd)", text(R.id.profile2RadioButton));
        assertTrue(((RadioButton) view(R.id.profile2RadioButton)).isChecked());
    }

    @Test
    public void currentProfileLeadsToZeroSetupWhichFollowsThePad() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(100000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open(new FragProfilesZero());
        waitFor(() -> "Deer".equals(text(R.id.currentProfile)));
        view(R.id.openCurrentProfileButton).performClick();
        waitForScreen(FragCurrentProfile.class);
        assertEquals("Deer", text(R.id.current_profile_name));
        view(R.id.open_zero_setup_button).performClick();
        waitForScreen(FragReticleZeroSetup.class);
        assertEquals("Deer", text(R.id.zero_setup_profile_name));

        waitFor(() -> device.reticleAdjust && device.streaming && "X: 640".equals(text(R.id.adj_reticle_x)));
        assertEquals("Y: 360", text(R.id.adj_reticle_y));
        assertEquals("1.0x", text(R.id.zero_zoom_value));
        assertEquals(R.drawable.widget_sd, shadowOf(((ImageView) view(R.id.widget_sd)).getDrawable()).getCreatedFromResId());
        assertFalse(players.isEmpty());
        waitFor(() -> reticle() != null);
        int before = reticle().getReticleX();

        view(R.id.pad_right).performClick();
        waitFor(() -> device.number("reticle_x") == 645 && "X: 645".equals(text(R.id.adj_reticle_x)));
        assertTrue(reticle().getReticleX() > before);

        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> !device.reticleAdjust && !device.streaming);
    }

    @Test
    public void withoutSdCardTheIconTurnsRed() throws Exception {
        startDevice("thor").sdCard = false;
        open(new FragReticleZeroSetup());
        waitFor(() -> R.drawable.widget_sd_red == shadowOf(((ImageView) view(R.id.widget_sd)).getDrawable()).getCreatedFromResId());
        waitFor(() -> device.streaming);
    }

    @Test
    public void reticleStyleSendsShapeAndColour() throws Exception {
        open(new FragReticleStyleScreen());
        assertEquals(View.VISIBLE, view(R.id.cover_flow_reticle_shape_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.pad_layout).getVisibility());
        waitFor(() -> reticle() != null);
        FancyCoverFlow shapes = (FancyCoverFlow) view(R.id.fancyCoverFlowReticleShape);
        shapes.setSelection(3);
        waitFor(() -> "34".equals(device.get("reticle_type")));
        waitFor(() -> ReticleTypeConfig.imagesHiRes2[34] == reticle().getReticleImage());
    }

    @Test
    public void viewfinderStartsAndStopsTheStream() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(100000, 0));
        open(new FragViewFinderScreen());
        waitFor(() -> device.streaming && ShadowDialog.getLatestDialog() != null);
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> !device.streaming);
    }
}
