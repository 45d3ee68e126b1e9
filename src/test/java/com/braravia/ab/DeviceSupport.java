package com.braravia.ab;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.braravia.ab.screens.WorkflowActivity;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.braravia.standin.Host;
import com.braravia.standin.ScopeDevice;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the device stand-in on loopback and the app the way the launcher does. */
public abstract class DeviceSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ScopeDevice device;
    protected WorkflowActivity activity;
    private ActivityController<WorkflowActivity> controller;

    protected ScopeDevice startDevice(String model) throws IOException {
        device = new ScopeDevice(model, folder.newFolder(), 7878, 80).start();
        return device;
    }

    /** Starts WorkflowActivity and waits for the device detection to end. */
    protected WorkflowActivity launch() {
        Host.pointWifiAtLoopback();
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(WorkflowActivity.class).setup();
        activity = controller.get();
        if (device != null) {
            waitFor(() -> ObsidianModel.getInstance().toWiFiConnected());
        } else {
            Host.loopFor(300);
        }
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the permission requests of the start
        }
        return activity;
    }

    protected static void waitFor(BooleanSupplier condition) {
        if (!Host.loopUntil(condition, 6000)) throw new AssertionError("timed out");
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.workflow_content_frame);
    }

    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    protected View view(int id) {
        return screen().requireView().findViewById(id);
    }

    /** Stops the app first, so that no screen of this test polls the next test's device. */
    @After
    public void stopDevice() throws IOException {
        if (controller != null) controller.pause().stop().destroy();
        if (device != null) device.close();
    }
}
