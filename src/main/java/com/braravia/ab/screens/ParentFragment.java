package com.braravia.ab.screens;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.views.CustomMessageBox;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;

/**
 * Base of the screens: navigation inside WorkflowActivity, orientation lock, and the device events
 * (no-ops here) that ObsidianModel delivers to the screen on show, registered when it resumes.
 */
public class ParentFragment extends Fragment implements ObsidianModel.DeviceListener {

    /** Replaces the current screen and keeps it on the back stack. */
    public void redirectFragment(Fragment fragment, String tag) {
        if (getActivity() == null) return;
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.workflow_content_frame, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    public void lockScreenOrientation() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockScreenOrientation() {
        if (getActivity() != null) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Tells that the spotter lens in use has no such screen. */
    public void messageBoxTwo() {
        if (getActivity() != null) {
            new CustomMessageBox(getActivity(), getString(R.string.spotter_not_supported, AppConfig.otsSpotterDeviceName)).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ObsidianModel.getInstance().setDeviceListener(this);
    }

    @Override
    public void onObsidianDetectionDone() {
    }

    @Override
    public void wifiConnectEvent() {
    }

    @Override
    public void onSessionStateChangedEvent() {
    }
}
