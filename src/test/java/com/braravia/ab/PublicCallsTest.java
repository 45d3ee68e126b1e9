/*
 * Tests the calls that run outside any screen: ballistic unit conversions and clamping, reading a
 * settings reply into a Ballistic, reticle coordinate maths and reticle lookups, the unzip and
 * download tasks, and the custom dialogs. Tests that need an activity call launch() first. The
 * download test that uses the simulated device also calls startDevice before launch(). The two
 * watchdog tests register a static download listener and then poll its flag with Host.loopUntil.
 */
package com.braravia.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.braravia.ab.ballistic.Ballistic;
import com.braravia.ab.ballistic.BallisticUtils;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.adjustment.Transformation;
import com.braravia.ab.settings.reticle.ReticleTypeConfig;
import com.braravia.ab.update.FileDirectDownload;
import com.braravia.ab.update.ZIP;
import com.braravia.ab.views.CustomDialog;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.obsidian.R;
import com.braravia.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The calls that have no screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest extends DeviceSupport {

    @Test
    public void ballisticConversionsAndLimits() {
        // the environment screen runs the conversions it uses; these are the others
        assertEquals(328.08, BallisticUtils.m_per_s_To_ft_per_s(100), 1e-9);
        // The expected factors are rounded, and the tolerance is 1e-9, so the conversions must
        // return exactly these rounded constants.
        assertEquals(3.4377, BallisticUtils.mil_To_Moa(1), 1e-9);
        // checkLimits takes standard units
        assertEquals(-148.0, BallisticUtils.checkLimits(BallisticUtils.Item.TEMPERATURE, -200), 1e-9);
        // Values past a bound are clamped to that bound: -200 becomes the temperature floor
        // -148.0, and 40000 becomes the altitude ceiling 29028.87.
        assertEquals(29028.87, BallisticUtils.checkLimits(BallisticUtils.Item.ALTITUDE, 40000), 1e-9);
        // 360 is clamped to 359 rather than wrapped to 0.
        assertEquals(359, BallisticUtils.checkLimits(BallisticUtils.Item.COMPASS_DIR, 360), 1e-9);
        // A value inside the range comes back unchanged.
        assertEquals(55, BallisticUtils.checkLimits(BallisticUtils.Item.HUMIDITY, 55), 1e-9);
    }

    @Test
    public void ballisticFromTheSettingsReply() {
        // Each param entry is a one-key object. The humidity text "12.5" is not a whole number,
        // and the pressure entry comes after it.
        Ballistic ballistic = new Ballistic("{\"rval\":0,\"param\":[{\"wind_vel\":\"4.5\"},{\"wind_dir\":\"270\"},"
                + "{\"setup_units\":\"imperial\"},{\"blsc\":\"off\"},{\"humidity\":\"12.5\"},{\"pressure\":\"700\"}]}");
        ballistic.readBallistic();
        // wind_dir comes before the failing entry, so its value is kept.
        assertEquals(270, ballistic.getWindDegree());
        // the malformed humidity stops the reading: pressure keeps its default
        assertEquals(0, ballistic.getHumidity());
        // Pressure is read only after humidity, so it stays at 0.0.
        assertEquals(0.0, ballistic.getPressure(), 1e-9);

        // With a reply that is not JSON, nothing is read and the defaults remain: imperial units
        // and the switch ON.
        Ballistic unread = new Ballistic("not json");
        unread.readBallistic();
        assertFalse(unread.getMetricUnits());
        assertEquals(ItemStates.OnOffState.ON, unread.getSwitch());
    }

    @Test
    public void reticleMaths() {
        // With a 1280x720 frame and a 640x360 area, mobile and device X coordinates convert by a
        // factor of two each way: 640 gives 320, and 320 gives 640.
        Transformation transformation = new Transformation(1280, 720);
        transformation.setAreaDimen(640, 360, 0);
        assertEquals(320.0, transformation.getMobileX(640), 1e-6);
        assertEquals(640.0, transformation.getObsidianX(320), 1e-6);
        transformation.prepareReticle(480, 480);
        // A negative margin is accepted as a result.
        assertEquals(-120, transformation.getReticleHorMargin());
        transformation.prepareStepSize(5, 5);
        assertEquals(3.0f, transformation.getStepX(), 1e-6);
        // A centred coordinate of 0 maps to 200 from the left edge of the area.
        assertEquals(200.0, transformation.MobileCenteredToMobileLeft(0), 1e-6);
        // 360 * 9 / 16 = 202.5, which comes back as 202, so the fraction is dropped rather than
        // rounded up.
        assertEquals(202, transformation.getAspectRatioHeight(16, 9, 360));

        // A single reticle type number holds both the colour and the shape, and each getter
        // extracts its own part.
        assertEquals(3, ReticleTypeConfig.getReticleColor(35));
        assertEquals(5, ReticleTypeConfig.getReticleShape(35));
        assertEquals(0, ReticleTypeConfig.getReticleShape(7));
        // getReticleImageId maps a type number to its drawable, and the plain types such as 5 get
        // their own images.
        assertEquals(R.drawable.reticle4_color3, ReticleTypeConfig.getReticleImageId(34));
        assertEquals(R.drawable.reticle_hollow_green, ReticleTypeConfig.getReticleImageId(5));
    }

    @Test
    public void unzipsIntoAFolderAndRefusesAnEntryOutsideIt() throws Exception {
        // The unzip task takes the activity as its context, so the activity must exist first.
        launch();
        File archive = folder.newFile("update.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("fw/readme.txt"));
            zip.write("version 8".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        File target = folder.newFolder("out");
        ZIP.UnzipTask unzip = new ZIP.UnzipTask();
        unzip.setContext(activity);
        unzip.execute(archive.getPath(), target.getPath());
        // get() blocks until the task ends, and it returns true only when every entry was written.
        assertTrue(unzip.get());
        // The entry's subfolder fw is created under the target folder.
        assertEquals("version 8", new String(Files.readAllBytes(new File(target, "fw/readme.txt").toPath()), StandardCharsets.UTF_8));

        File evil = folder.newFile("evil.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil))) {
            // This entry name resolves to the target's parent folder, outside the target.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
            zip.closeEntry();
        }
        ZIP.UnzipTask refused = new ZIP.UnzipTask();
        refused.setContext(activity);
        refused.execute(evil.getPath(), target.getPath());
        // The task reports failure, and the following check proves nothing was written outside the
        // target.
        assertFalse(refused.get());
        assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void aDownloadIntoAMissingFolderFails() throws Exception {
        // The device serves a 30000-byte file, so only the missing output folder can make the
        // download fail.
        startDevice("xsight2");
        Files.write(new File(device.mediaFolder, "fw.bin").toPath(), new byte[30000]);
        launch();
        File target = folder.newFolder("download");
        FileDirectDownload.DownloadFile missing = new FileDirectDownload.DownloadFile().setContext(activity);
        // The folder "none" does not exist under target, so the output cannot be opened and get()
        // yields null.
        missing.execute("http://127.0.0.1/DCIM/100MEDIA/fw.bin", new File(target, "none").getPath(), "fw.bin");
        assertNull(missing.get());
    }

    @Test
    public void aStalledDownloadIsReportedByTheWatchdog() throws Exception {
        launch();
        // The server binds to loopback on a free port (0) with a backlog of one.
        com.sun.net.httpserver.HttpServer stalling = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 1);
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        stalling.createContext("/", exchange -> {
            // The reply announces 100000 bytes but sends 20000, then holds the connection open
            // until the latch is released, so the download stalls mid-body.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[20000]);
            exchange.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        // Each exchange runs on a pool thread, so the blocked handler does not hold the server's
        // own dispatcher thread.
        stalling.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        stalling.start();
        boolean[] interrupted = {false};
        // The listener is static, and the flag flips only when the download reports an
        // interruption.
        FileDirectDownload.setOnDownloadListener(() -> interrupted[0] = true);
        new FileDirectDownload.DownloadFile().execute("http://127.0.0.1:" + stalling.getAddress().getPort() + "/fw.bin",
                folder.getRoot().getPath(), "fw.bin");
        try {
            // Host.loopUntil returns whether the condition became true before the 20000 limit.
            assertTrue(Host.loopUntil(() -> interrupted[0], 20000));
        } finally {
            // This runs even when the assertion fails, so the handler thread can end and the port
            // is freed.
            release.countDown();
            stalling.stop(0);
        }
    }

    @Test
    public void aBrokenDownloadLeavesNoWatchdogRunning() throws Exception {
        launch();
        // each connection gets one chunk of a chunked reply and then ends
        java.net.ServerSocket breaking = new java.net.ServerSocket(0, 4, java.net.InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            while (true) {
                try (java.net.Socket client = breaking.accept()) {
                    // One read takes in the request; it is not parsed.
                    client.getInputStream().read(new byte[4096]);
                    // 4e20 in hex is 20000, the size of the single chunk that follows. The socket
                    // then closes without the terminating zero-size chunk, so the body ends early.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4e20\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    client.getOutputStream().write(new byte[20000]);
                } catch (java.io.IOException closed) {
                    return;
                }
            }
        });
        // As a daemon thread, the server cannot keep the test JVM alive.
        server.setDaemon(true);
        server.start();
        boolean[] interrupted = {false};
        FileDirectDownload.setOnDownloadListener(() -> interrupted[0] = true);
        FileDirectDownload.DownloadFile broken = new FileDirectDownload.DownloadFile();
        broken.execute("http://127.0.0.1:" + breaking.getLocalPort() + "/fw.bin", folder.getRoot().getPath(), "fw.bin");
        // An early end of the body makes the task return null.
        assertNull(broken.get());
        breaking.close();
        // No interruption may be reported during the next 16000, so the watchdog must have stopped
        // with the failed download.
        assertFalse(Host.loopUntil(() -> interrupted[0], 16000));
    }

    /**
     * Native graphics and a fixed screen size give real text measurement, so the widths and line
     * counts checked below are meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dialogs() {
        launch();
        CustomDialog dialog = new CustomDialog(activity, "Delete?");
        dialog.show();
        assertEquals("Delete?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
        // Cancel dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancelButton).performClick();
        assertFalse(dialog.isShowing());
        // The static helper builds and shows a dialog in one call, and its confirm label is the
        // default OK string.
        CustomDialog.showDialog(activity, "Format?");
        assertEquals("Format?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
        assertEquals(activity.getString(R.string.custom_dialog_ok_button_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesButtonText)).getText().toString());
        // the dialog is wide enough for its buttons, each label on one line
        Host.loopFor(50);
        // Sizes exist only after a layout pass, which is why the loop runs first.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).getWidth() > 0);
        assertEquals(1, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancelButtonText)).getLineCount());
        assertEquals(1, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesButtonText)).getLineCount());

        CustomMessageBox box = new CustomMessageBox(activity, "Done");
        box.show();
        assertTrue(box.getDialog().isShowing());
        // The OK button dismisses the message box's dialog.
        box.getOkButton().performClick();
        assertFalse(box.getDialog().isShowing());

        CustomProgressDialog progress = new CustomProgressDialog(activity);
        // init() runs before the text is set and before show().
        progress.init();
        progress.setTextDialog("Loading");
        progress.show();
        // The text is read only after the loop has let the dialog lay out.
        Host.loopFor(50);
        assertEquals("Loading", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_text)).getText().toString());
        progress.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
