package com.braravia.ab.views;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.core.SocketCore;
import com.braravia.obsidian.R;

/**
 * The zero-setup pad: each arrow moves the reticle one device step (2091 with the direction),
 * save keeps the position (2092) and reset brings it back to the saved one (2093). The screen's
 * polling redraws the reticle.
 */
public class ReticleControlPad {
    public static final int MSG_MOVE = 2091;
    public static final int MSG_SAVE = 2092;
    public static final int MSG_RESET = 2093;
    private static final String TAG = ".ReticleControlPad";
    private final FragmentActivity activity;

    public ReticleControlPad(FragmentActivity activity, View view, int x, int y) {
        this.activity = activity;
        Log.i(TAG, "pad for the reticle at " + x + "," + y);
        bind(view, R.id.pad_up, MSG_MOVE, "up");
        bind(view, R.id.pad_down, MSG_MOVE, "down");
        bind(view, R.id.pad_left, MSG_MOVE, "left");
        bind(view, R.id.pad_right, MSG_MOVE, "right");
        bind(view, R.id.pad_save, MSG_SAVE, null);
        bind(view, R.id.pad_reset, MSG_RESET, null);
    }

    private void bind(View view, int id, int msgId, String direction) {
        view.findViewById(id).setOnClickListener(v ->
                new SocketCore.DeviceNetworkSocketTask(activity).setArgument(direction).execute(msgId));
    }
}
