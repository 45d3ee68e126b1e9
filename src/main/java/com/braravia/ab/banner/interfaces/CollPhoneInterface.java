package com.braravia.ab.banner.interfaces;

/** Places the call that waited for the CALL_PHONE grant. */
public interface CollPhoneInterface {
    void setColl();
}
