package com.braravia.ab.banner.helper;

class LocationHelper {

    // Only the US has a banner index; every other country maps to -1
    int getLocation(String country) {
        // A null country throws NullPointerException from the string switch.
        switch (country) {
            case "US":
                return 0;
            default:
        }
        return -1;
    }
}
