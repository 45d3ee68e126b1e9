package com.braravia.ab.views;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.dprogs.utils.DateTimeUtils;

/**
 * Tells the user, once for each detected firmware, that the device needs a firmware update: when
 * it is connected over Wi-Fi and its build is older than the minimum the app requires.
 */
public class UpdateView {
    private String toldVersion;

    public void setUpdateView() {
        ObsidianModel model = ObsidianModel.getInstance();
        FragmentActivity activity = model.getActivity();
        if (!AppConfig.FIRMWARE_VERSION_REQUIRED || !model.toWiFiConnected() || activity == null) return;
        String version = model.getVersion();
        if (version.equals(toldVersion)) return;
        if (DateTimeUtils.getNumericReleaseBuild(version) < DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_MIN_VERSION)) {
            toldVersion = version;
            Toast.makeText(activity, activity.getString(R.string.update_firmware_required, version), Toast.LENGTH_LONG).show();
        }
    }
}
