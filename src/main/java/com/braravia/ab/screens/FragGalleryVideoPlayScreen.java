/*
 * Plays one video full-screen. onCreateView hides the activity's action bar, locks the
 * orientation, shows a non-cancelable buffering dialog and points the VideoView at the path from
 * the arguments. The prepared listener closes the dialog, keeps the MediaPlayer and shows the
 * controller, while the error listener only closes the dialog. onDestroyView undoes this: it shows
 * the action bar again, stops and releases the player, and detaches the controller and listeners.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.ab.views.MediaController;
import com.braravia.ab.views.VideoView;
import com.braravia.obsidian.R;

import io.vov.vitamio.MediaPlayer;

public class FragGalleryVideoPlayScreen extends ParentFragment
{
    private final String TAG = ".GalleryPlayVideo";

    private VideoView		    	    mVideoView;
    private MediaController 	        mediacontroller;
    /**
     * Stored only when preparation finishes while the dialog is still showing, so onDestroyView
     * stops and releases only a player that reached that point.
     */
    private MediaPlayer					mediaPlayer;
    private CustomProgressDialog 		pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_layout_gallery_video_play, container, false);
        if (getActivity() != null) {
            // Hidden for full-screen playback; onDestroyView shows it again.
            ActionBar actionBar = ((WorkflowActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            lockScreenOrientation();

            pDialog = new CustomProgressDialog(getActivity());
            pDialog.init();
            pDialog.setTextDialog(getActivity().getResources().getString(R.string.galleryBufferingVideo));
            // Not cancelable, so the dialog stays up until the prepared or error callback, or
            // onDestroyView, closes it.
            pDialog.setCancelable(false);

            try {
                // Without arguments the video view is never set up and the dialog is never shown.
                if (getArguments() != null) {
                    String newVideoPath = getArguments().getString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, "");
                    Log.w(TAG, "The filename to view is " + newVideoPath);

                    mVideoView = view.findViewById(R.id.video_view_play);
                    mediacontroller = new MediaController(getActivity());

                    mVideoView.setVideoPath(newVideoPath);
                    mVideoView.setMediaController(mediacontroller);
                    mVideoView.requestFocus();
                    // Only closes the dialog; the false result is handed back to the VideoView.
                    mVideoView.setOnErrorListener((mp, what, extra) -> {
                        Log.i(TAG, "zxc onEror");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        return false;
                    });
                    mVideoView.setOnPreparedListener(mp -> {
                        // Because of this check, a prepare that arrives after the dialog has
                        // closed neither stores the player nor shows the controller.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                            mediaPlayer = mp;
                            mediacontroller.show();
                        }
                    });
                    pDialog.show();
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            // Shows again the action bar that onCreateView hid.
            ActionBar actionBar = ((WorkflowActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            // Stopped, released and nulled so that a repeated call skips it.
            if(mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                Log.d(TAG, "_onDestroyView()mediaPlayer");
            }
            // Leaving while the video still buffers closes the buffering dialog with the screen.
            if(pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            if(mediacontroller != null)
            {
                mediacontroller.hide();
                mediacontroller = null;
                Log.d(TAG, "_onDestroyView()_mediacontroller");
            }

            if(mVideoView != null)
            {
                mVideoView.setOnErrorListener(null);
                mVideoView.setOnPreparedListener(null);
                mVideoView = null;
                Log.d(TAG, "_onDestroyView()_mVideoView");
            }
        }
        catch (Exception e) {e.printStackTrace();}
        // Always reached, because the catch above swallows any Exception thrown during teardown.
        super.onDestroyView();
    }
}
