package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.braravia.ab.screens.FragGalleryImageViewScreen;
import com.braravia.ab.screens.FragGalleryScreenNew;
import com.braravia.ab.screens.FragGalleryVideoPlayScreen;
import com.braravia.ab.views.VideoView;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The gallery: device and phone media, image view, video play and download. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends DeviceSupport {
    /**
     * The device list's items are expected to be this base URL plus the file name.
     */
    private static final String MEDIA_URL = "http://127.0.0.1/DCIM/100MEDIA/";

    private File media;

    private void startDeviceWithMedia() throws Exception {
        media = startDevice("xsight2").mediaFolder;
        for (String name : new String[]{"AMBA_0001.jpg", "AMBA_0002.jpg"}) {
            File image = new File(media, name);
            // A blank 64x48 RGB image; the resolution shown after download is expected to read
            // 64x48.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", image);
            ExifInterface exif = new ExifInterface(image.getPath());
            // This EXIF date is shown by the image view after download, as date and time separated
            // by a comma.
            exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:17 10:00:00");
            exif.saveAttributes();
        }
        // 2048 zero bytes are not a playable video, so playing this file relies on the media info
        // the test registers for its URL.
        Files.write(new File(media, "AMBA_0003.mp4").toPath(), new byte[2048]);
    }

    private ListView openGallery() {
        launch();
        view(R.id.my_media_library).performClick();
        waitForScreen(FragGalleryScreenNew.class);
        return (ListView) view(R.id.gallery_device_list);
    }

    /**
     * Builds a fresh row view from the adapter, so the name can be read whether or not the list
     * has laid out its children.
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.gallery_item_name)).getText().toString();
    }

    @Test
    public void listsDeviceMediaAndOpensAnImageAndAVideo() throws Exception {
        startDeviceWithMedia();
        ListView deviceList = openGallery();
        // Three rows: both images and the video, with the first image at 0 and the video at 2.
        waitFor(() -> deviceList.getAdapter().getCount() == 3);
        assertEquals("AMBA_0001.jpg", name(deviceList, 0));
        assertEquals("AMBA_0003.mp4", name(deviceList, 2));
        assertEquals(MEDIA_URL + "AMBA_0001.jpg", deviceList.getAdapter().getItem(0));

        deviceList.performItemClick(null, 0, 0);
        waitForScreen(FragGalleryImageViewScreen.class);
        waitFor(() -> view(R.id.gallery_image_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.imageLoadingErrorText).getVisibility());
        // The share button stays hidden for an image opened from the device.
        assertFalse(view(R.id.image_spec_share_button).isShown());

        activity.getSupportFragmentManager().popBackStackImmediate();
        // Duration 5000 ms and preparation delay 200 ms. Registered before the video row is
        // clicked, because ShadowMediaPlayer needs info for a data source in order to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL + "AMBA_0003.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 200));
        ListView again = (ListView) view(R.id.gallery_device_list);
        waitFor(() -> again.getAdapter().getCount() == 3);
        again.performItemClick(null, 2, 2);
        waitForScreen(FragGalleryVideoPlayScreen.class);
        // The buffering dialog is captured while it is still shown, so it can be checked after
        // playback starts.
        Dialog buffering = buffering();
        VideoView video = (VideoView) view(R.id.video_view_play);
        // Idling the main looper for 300 ms passes the 200 ms preparation delay, so the player can
        // report itself prepared and start.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(video::isPlaying);
        assertFalse(buffering.isShowing());
        // Playback hides the action bar, and going back is expected to show it again.
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(FragGalleryScreenNew.class);
        assertTrue(activity.getSupportActionBar().isShowing());
        // Menu item id 1 opens the right drawer.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_drawer).getVisibility());
    }

    private Dialog buffering() {
        // Matches on the progress text, because several dialogs may have been shown during the
        // test; returns null when none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.progress_text);
            if (text != null && text.getText().toString().equals(activity.getString(R.string.galleryBufferingVideo))) return dialog;
        }
        return null;
    }

    @Test
    public void aDownloadedImageShowsItsExif() throws Exception {
        startDeviceWithMedia();
        ListView deviceList = openGallery();
        waitFor(() -> deviceList.getAdapter().getCount() == 3);
        // Row 1 is AMBA_0002.jpg; its download button is clicked on a freshly built row view.
        deviceList.getAdapter().getView(1, null, deviceList).findViewById(R.id.gallery_item_download).performClick();
        ListView phoneList = (ListView) view(R.id.gallery_phone_list);
        waitFor(() -> phoneList.getAdapter().getCount() == 1);
        assertEquals("AMBA_0002.jpg", name(phoneList, 0));
        // The first ProgressDialog shown is taken as the download's progress dialog, which must be
        // closed once the file is listed.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertFalse(progress.isShowing());
        File downloaded = new File(((String) phoneList.getAdapter().getItem(0)).substring("file://".length()));
        assertEquals(new File(media, "AMBA_0002.jpg").length(), downloaded.length());

        phoneList.performItemClick(null, 0, 0);
        waitForScreen(FragGalleryImageViewScreen.class);
        waitFor(() -> ((TextView) view(R.id.image_name)).getText().length() > 0);
        assertEquals("2026:12:17, 10:00:00", ((TextView) view(R.id.image_date)).getText().toString());
        assertEquals("AMBA_0002.jpg", ((TextView) view(R.id.image_name)).getText().toString());
        // A file of a few kilobytes rounds to 0.0 MB.
        assertEquals("0.0 MB", ((TextView) view(R.id.image_size)).getText().toString());
        assertEquals("64x48", ((TextView) view(R.id.image_resolution)).getText().toString());
        // Tapping an image from the phone reveals its share button.
        view(R.id.gallery_image_view).performClick();
        waitFor(() -> view(R.id.image_spec_share_button).isShown());
        view(R.id.image_spec_share_button).performClick();
        // Sharing starts a chooser; its inner intent is expected to carry the image as a content
        // URI rather than a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void withoutADeviceOrSdCardNoDeviceMedia() throws Exception {
        ListView deviceList = openGallery();
        // With no device started, the device title shows no_connection and the list stays empty.
        assertEquals(activity.getString(R.string.no_connection), ((TextView) view(R.id.gallery_device_title)).getText().toString());
        assertEquals(0, deviceList.getAdapter().getCount());

        startDeviceWithMedia();
        // The card is removed after the device starts, and the second openGallery relaunches the
        // app so that detection sees the change.
        device.sdCard = false;
        ListView noCard = openGallery();
        // Waits until DeviceNetwork.rvalValue reaches -23, so the empty list is checked after the
        // device has replied.
        waitFor(() -> DeviceNetwork.rvalValue == -23);
        assertEquals(0, noCard.getAdapter().getCount());
    }

    /**
     * Native graphics make bitmap decoding real, so the 100 zero bytes fail as an image and the
     * error path runs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brokenDeviceMediaAreReported() throws Exception {
        media = startDevice("xsight2").mediaFolder;
        Files.write(new File(media, "AMBA_0004.jpg").toPath(), new byte[100]);
        Files.write(new File(media, "AMBA_0005.mp4").toPath(), new byte[100]);
        ListView deviceList = openGallery();
        // Two rows: the undecodable image and the unplayable video.
        waitFor(() -> deviceList.getAdapter().getCount() == 2);
        deviceList.performItemClick(null, 0, 0);
        waitForScreen(FragGalleryImageViewScreen.class);
        waitFor(() -> view(R.id.imageLoadingErrorText).getVisibility() == View.VISIBLE);
        // The toast names the file that failed to load.
        assertEquals(activity.getString(R.string.galleryImageReadingError) + " AMBA_0004.jpg", ShadowToast.getTextOfLatestToast());

        activity.getOnBackPressedDispatcher().onBackPressed();
        ListView again = (ListView) view(R.id.gallery_device_list);
        waitFor(() -> again.getAdapter().getCount() == 2);
        again.performItemClick(null, 1, 1);
        waitForScreen(FragGalleryVideoPlayScreen.class);
        // The buffering dialog is expected to close even though this video cannot play.
        waitFor(() -> !buffering().isShowing());
    }
}
