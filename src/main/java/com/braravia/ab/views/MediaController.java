package com.braravia.ab.views;

import android.content.Context;

/** Play/pause and seek bar over a VideoView. */
public class MediaController extends android.widget.MediaController {
    public MediaController(Context context) {
        super(context);
    }
}
