package com.braravia.ab;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import androidx.fragment.app.Fragment;

import com.braravia.ab.screens.FragStartScreen;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the device stand-in on loopback and the app the way the launcher does. */
public abstract class DeviceSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ScopeDevice device;
    protected WorkflowActivity activity;
    protected ActivityController<WorkflowActivity> controller;

    protected ScopeDevice startDevice(String model) throws IOException {
        device = new ScopeDevice(model, folder.newFolder(), 7878, 80).start();
        return device;
    }

    /** Starts WorkflowActivity and waits for its device detection to end. */
    protected WorkflowActivity launch() {
        Host.pointWifiAtLoopback();
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(WorkflowActivity.class).setup();
        activity = controller.get();
        drainRequests();
        if (device != null) waitFor(() -> ObsidianModel.getInstance().toWiFiConnected());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the permission requests of the start
        }
        return activity;
    }

    /**
     * Home -> "connect your device" -> the start screen's carousel item at that position, selected
     * (its title shown) and clicked -> the screen it opens.
     */
    protected <T extends Fragment> T openItem(int position, int title, Class<T> type) {
        launch();
        view(R.id.connect_your_device_button).performClick();
        waitForScreen(FragStartScreen.class);
        FancyCoverFlow carousel = (FancyCoverFlow) view(R.id.fancyCoverFlow);
        carousel.setSelection(position);
        waitFor(() -> activity.getString(title).contentEquals(((TextView) view(R.id.system_menu_title)).getText()));
        carousel.performItemClick(carousel.getSelectedView(), position, position);
        return waitForScreen(type);
    }

    protected static void waitFor(BooleanSupplier condition) {
        if (!Host.loopUntil(condition, 10000)) throw new AssertionError("timed out");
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

    /**
     * Stops the app and lets its queued requests finish before the stand-in goes, so that nothing
     * of this test reaches the next one.
     */
    @After
    public void stopDevice() throws IOException {
        if (controller != null) controller.pause().stop().destroy();
        drainRequests();
        if (device != null) device.close();
    }

    /** Waits for the requests queued so far and delivers their replies. */
    private static void drainRequests() {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Host.loopFor(50);
    }
}
