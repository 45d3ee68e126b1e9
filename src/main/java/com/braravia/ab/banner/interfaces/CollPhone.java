package com.braravia.ab.banner.interfaces;

/**
 * Keeps the banner page whose call waits for the CALL_PHONE grant; the activity calls
 * onPermissionGranted from its permission result.
 */
public class CollPhone {
    private static CollPhoneInterface waiting;

    public void setCollPhoneListener(CollPhoneInterface listener) {
        waiting = listener;
    }

    public static void onPermissionGranted() {
        if (waiting != null) {
            CollPhoneInterface listener = waiting;
            waiting = null;
            listener.setColl();
        }
    }
}
