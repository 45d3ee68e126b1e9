/*
 * The start (run with `mvn -q test -Dtest=AppLauncher`): plays the phone under Robolectric with the
 * device stand-in on loopback, starts the launcher activity, prints the home screen's view tree
 * and writes target/launcher-home.png; then taps "connect your device" and does the same for the
 * screen that opens (target/launcher-connect.png). -Ddevice.model=thor picks another model;
 * -Ddevice.model=none runs without a device.
 */
package com.braravia.standin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravia.ab.screens.WorkflowActivity;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        String model = System.getProperty("device.model", "xsight2");
        ScopeDevice device = null;
        if (!model.equals("none")) {
            device = new ScopeDevice(model, Files.createTempDirectory("media").toFile(), 7878, 80).start();
        }
        Host.pointWifiAtLoopback();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WorkflowActivity activity = Robolectric.buildActivity(WorkflowActivity.class, launch).setup().get();
        Host.loopUntil(() -> ObsidianModel.getInstance().toWiFiConnected(), 5000);
        show(activity, "home");
        activity.findViewById(R.id.connect_your_device_button).performClick();
        Host.loopFor(2000);
        show(activity, "connect");
        if (device != null) device.close();
    }

    private static void show(WorkflowActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (device " + (ObsidianModel.getInstance().toWiFiConnected()
                ? ObsidianModel.getInstance().getModel() : "not connected") + ")");
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
