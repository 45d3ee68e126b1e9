/*
 * Socket task whose reply is read with DeviceNetwork.getParam and written into FragProfilesZero's
 * shotCountValue, or a no-data string when the value is missing or empty.
 */
package com.braravia.ab.screens;

import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.obsidian.R;

import org.json.JSONException;

class ShotCountTask extends SocketCore.AmbaSocketTask {
    final FragProfilesZero fragment;

    ShotCountTask(FragProfilesZero fragment, String ip, int port) {
        super(ip, port);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(String result) {
        String shotCount = null;
        try {
            shotCount = DeviceNetwork.getParam(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON error leaves shotCount null, which shows the no-data text; nothing is set once
        // the fragment has no activity.
        if (fragment.getActivity() != null)
            fragment.shotCountValue.setText((shotCount == null || shotCount.isEmpty()) ? fragment.getActivity().getResources().getString(R.string.profileZeroShotCountNoData) : shotCount);
    }
}
