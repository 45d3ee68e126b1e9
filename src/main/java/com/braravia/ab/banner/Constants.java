/*
 * Shared constants for the banner code. The stored country code is compared with KEY_COUNTRY_US,
 * KEY_STORAGE_NAME and the other KEY_RATE and KEY_COUNTRY names are the SharedPreferences file and
 * its keys, and the permission values are request codes. Each country also has a
 * latitude/longitude rectangle, and there is a base URL for an IP lookup service.
 */
package com.braravia.ab.banner;

public class Constants {

    public static final String UA_COUNTRY_CODE = "UA";
    public static final String DE_COUNTRY_CODE = "DE";
    public static final String USA_COUNTRY_CODE = "USA";
    /**
     * Decimal degrees, as min and max pairs per axis. Longitudes west of Greenwich are negative,
     * which is why both USA longitude bounds are below zero.
     */
    public static final double UA_LATITUDE_MIN = 44.41886;
    public static final double UA_LATITUDE_MAX = 52.18903;
    public static final double UA_LONGITUDE_MIN = 22.20555;
    public static final double UA_LONGITUDE_MAX = 40.13222;

    public static final double DE_LATITUDE_MIN = 47.407240;
    public static final double DE_LATITUDE_MAX = 54.90790;
    public static final double DE_LONGITUDE_MIN = 5.98815;
    public static final double DE_LONGITUDE_MAX = 14.98853;

    public static final double USA_LATITUDE_MIN = 19.50139;
    public static final double USA_LATITUDE_MAX = 64.856940;
    public static final double USA_LONGITUDE_MIN = -161.75583;
    public static final double USA_LONGITUDE_MAX = -68.011970;

    public static final String URL = "http://ip-api.com/";
    /**
     * SettingsStorage opens this private preferences file. The KEY_RATE and KEY_COUNTRY names
     * after it are keys inside that file.
     */
    public static final String KEY_STORAGE_NAME = "KEY_STORAGE_NAME";
    public static final String KEY_BANNER_VISIBLE = "KEY_BANNER_VISIBLE";
    public static final String KEY_RATE_LAST_PROMPT = "KEY_RATE_LAST_PROMPT";
    public static final String KEY_RATE_LAUNCHES = "KEY_RATE_LAUNCHES";
    public static final String KEY_RATE_DISABLE = "KEY_RATE_DISABLE";
    public static final String KEY_COUNTRY = "KEY_COUNTRY";
    /**
     * BannerView compares the stored code with KEY_COUNTRY_US using equals, so case matters there:
     * a stored "us" does not match.
     */
    public static final String KEY_COUNTRY_RU = "RU";
    public static final String KEY_COUNTRY_UA = "UA";
    public static final String KEY_COUNTRY_US = "US";
    public static final int APP_RATE_LAUNCHES_UNTIL_PROMPT = 1;
    public static final int APP_RATE_HOURS_UNTIL_PROMPT = 0;
    /**
     * Passed as the request code to requestPermissions. BannerAdapter uses the CALL_PHONE code
     * before dialing.
     */
    public static final int KEY_PERMISSION_CALL_PHONE = 1;
    public static final int KEY_PERMISSION_MOBILE_LOCATION = 2;
    public static final int KEY_PERMISSION_EXTERNAL_STORAGE = 3;
    public static final int KEY_PERMISSION_BLUETOOTH = 4;
    public static final int KEY_PERMISSION_LOCATION = 200;

}
