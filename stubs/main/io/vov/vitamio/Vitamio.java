// Stand-in for the Vitamio player library (not served by any registry): the stand-in player hands
// on to android.media.MediaPlayer, which needs no codec set-up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
