/*
 * Plays the device's live stream on the surface view. A viewfinder session started on resume and
 * stopped on pause drives the player through its state events.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braravia.ab.viewfinder.StreamPlayer;
import com.braravia.ab.viewfinder.ViewFinder;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.obsidian.R;

/** The device's live stream: the viewfinder is started on resume and stopped on pause. */
public class FragViewFinderScreen extends ParentFragment {
    private StreamPlayer streamPlayer;
    private ViewFinder viewFinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_view_finder, container, false);
        // The host is read once when the view is created, so a later change of device address
        // needs the view to be created again.
        String url = AppConfig.PROTOCOL_TYPE + DeviceNetwork.getIpHost(requireActivity()) + "/live";
        streamPlayer = new StreamPlayer(requireActivity(), view, url, R.id.surface_view);
        streamPlayer.setTimeout(15);
        viewFinder = new ViewFinder(requireActivity(), false) {
            @Override
            public void onSessionStateChangedEvent() {
                // A stop request releases the player; any other state change starts it only when
                // it is not already streaming, so repeated events do not reopen the stream.
                if (getRequestCode() == REQUEST_STOP) {
                    streamPlayer.releaseMediaPlayer();
                } else if (!streamPlayer.isStreaming()) {
                    streamPlayer.playerInit(url);
                }
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewFinder.startVF();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewFinder.stopVF();
    }
}
