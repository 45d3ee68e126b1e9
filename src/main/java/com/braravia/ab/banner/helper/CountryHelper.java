/*
 * Works out a country code from the phone's position and stores it in the shared settings.
 * updateCountry has two outcomes. Without the coarse-location grant it only asks for it and
 * returns, so it must be called again once the grant arrives. With the grant it takes the newest
 * last-known fix among the enabled providers and maps it through getCountry, which tests the boxes
 * in a fixed order.
 */
package com.braravia.ab.banner.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braravia.ab.banner.Constants;
import com.braravia.ab.banner.storage.SettingsStorage;

/**
 * Sets the stored country from the phone's last known location and the bounding boxes of
 * Constants; asks for the location permission first.
 */
public class CountryHelper {

    public static void updateCountry(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    Constants.KEY_PERMISSION_LOCATION);
            // Nothing is read or saved on this pass; the stored country stays as it was until a
            // later call finds the grant.
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            // Keeps the newest fix across providers. For example, a fix timed 1000 from one
            // provider loses to a fix timed 2000 from another, whichever order the providers are
            // listed in.
            if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
        }
        // When no enabled provider has any fix, the stored code is left untouched and nothing is
        // saved.
        if (location != null) {
            // A position outside every box still stores the empty string, replacing any earlier
            // code.
            SettingsStorage.getSettings().setCountryCode(getCountry(location.getLatitude(), location.getLongitude()));
            SettingsStorage.saveSettings();
        }
    }

    /** The country code stored for a position, "" outside the known boxes. */
    public static String getCountry(double latitude, double longitude) {
        // The boxes are tested US, then DE, then UA, so where boxes overlap the earlier test wins.
        if (inside(latitude, longitude, Constants.USA_LATITUDE_MIN, Constants.USA_LATITUDE_MAX, Constants.USA_LONGITUDE_MIN, Constants.USA_LONGITUDE_MAX)) {
            return Constants.KEY_COUNTRY_US;
        }
        if (inside(latitude, longitude, Constants.DE_LATITUDE_MIN, Constants.DE_LATITUDE_MAX, Constants.DE_LONGITUDE_MIN, Constants.DE_LONGITUDE_MAX)) {
            return Constants.DE_COUNTRY_CODE;
        }
        if (inside(latitude, longitude, Constants.UA_LATITUDE_MIN, Constants.UA_LATITUDE_MAX, Constants.UA_LONGITUDE_MIN, Constants.UA_LONGITUDE_MAX)) {
            return Constants.UA_COUNTRY_CODE;
        }
        return "";
    }

    private static boolean inside(double lat, double lon, double latMin, double latMax, double lonMin, double lonMax) {
        // All four bounds are inclusive, so a point exactly on an edge counts as inside.
        return lat >= latMin && lat <= latMax && lon >= lonMin && lon <= lonMax;
    }
}
