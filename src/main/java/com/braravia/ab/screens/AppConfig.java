/*
 * Holds the app's shared constants and mutable global state as static fields of one class: device
 * model names, firmware version thresholds, media paths, protocol prefixes, key strings, lens code
 * tables, character sets for names and passwords, and screen flags. Several values are fixed at
 * class load by passing two variants to checkString, which returns its second argument, so that
 * method alone decides the chosen paths and extensions. Static initializers run top to bottom, so
 * fields built from others, such as PROTOCOL_TYPE and AMBA_MEDIA_PATH, must stay below their
 * inputs.
 */
package com.braravia.ab.screens;

import com.braravia.ab.settings.SettingsData;

import java.io.File;

public class AppConfig {
    /**
     * Created once at class load and shared by every reader of AppConfig.settingsData; assigning a
     * new object replaces it for all callers at once.
     */
    public static SettingsData settingsData = new SettingsData();

    public static final boolean FIRMWARE_VERSION_REQUIRED = true;
    /**
     * Firmware thresholds share a four-part dotted form with zero-padded leading fields; as
     * listed, MIN (4.329) is lowest, then HTTP (6.396), custom SSID (6.402), mil-dot (8.435) and
     * the binox mil-dot variant (8.442).
     */
    public static final String FIRMWARE_MIL_DOT_SUPPORT_VERSION = "000.000.8.435";
    public static final String FIRMWARE_BINOX_MIL_DOT_SUPPORT_VERSION = "000.000.8.442";
    public static final String FIRMWARE_HTTP_SUPPORT_VERSION = "000.000.6.396";
    public static final String FIRMWARE_CUSTOM_SSID_SUPPORT_VERSION = "000.000.6.402";
    public static final String FIRMWARE_MIN_VERSION = "000.000.4.329";

    public static final String MOBILE_BRAND_HUAWEI = "HUAWEI";


    /**
     * Model names differ in case and spacing (thor versus THOR4, xsight2 BLE), so an exact
     * comparison must use the spelling shown here.
     */
    public static final String modelThor = "thor";
    public static final String modelThor4 = "THOR4";
    public static final String modelBinox4T = "BINOX4T";
    public static final String modelBleDevice = "ATN BLE device";
    public static final String modelXSight = "xsight";
    public static final String modelXSight2 = "xsight2";
    public static final String modelXSight2Ble = "xsight2 BLE";
    public static final String modelBinox4 = "BINOX4K";
    public static final String modelXSight4K = "XSIGHT";
    public static final String modelOts4T = "OTS4T";
    public static final String modelSpotter = "spotter";
    public static final String modelBinoX = "binox";
    public static final String modelBinoXT = "binoxt";
    /**
     * checkString returns its second argument, so this is lowercase jpg.
     */
    public static final String IMAGE_EXT = checkString("JPG", "jpg");// "JPG", "jpg"

    public static boolean isOtsSpotter = false;
    public static String otsSpotterDeviceName = "";
    /**
     * Title indices run 0 to 4 without gaps.
     */
    public static final int TITLE_THERMAL_VISION = 0;
    public static final int TITLE_NIGHT_VISION = 1;
    public static final int TITLE_DISPLAY = 2;
    public static final int TITLE_PHOTO_VIDEO = 3;
    public final static int TITLE_SETTINGS = 4;


    public static final String VIDEO_EXT_MP4 = "MP4";
    public static final String VIDEO_EXT_MOV = "MOV";

    /**
     * Nine constants with unknown last at ordinal 8; inserting a region before it shifts that
     * ordinal.
     */
    public enum RegionType {
        en,
        de,
        es,
        it,
        ru,
        pl,
        bg,
        cn,
        unknown
    }

    public static final int REQUEST_ENABLE_SHOWING_BLE_DEVICE = 404;
    public static String HTTP_PREF = "http://";
    public static String RTSP_PREF = "rtsp://";
    /**
     * Built from the two prefixes above, so they must be declared first; index 0 is http and index
     * 1 is rtsp, matching HTTP and RTSP.
     */
    public static String[] PROTOCOLS = {HTTP_PREF, RTSP_PREF};
    public static int HTTP = 0;
    private static int RTSP = 1;
    private static int PROTOCOL_NAME = RTSP;
    static String PROTOCOL_TYPE = PROTOCOLS[PROTOCOL_NAME];

    // CALCULATION CONSTANTS
    static final int VALUE_LENGTH_MAX = 10;
    static final int NAME_LENGTH_MAX = 28;

    public static final String FORMAT_PARAM = "C:";

    public static int ZOOM_IN_STEP = 1;
    public static int ZOOM_OUT_STEP = -1;

    /**
     * Aspect ratios as width over height, truncated to four decimals; for example a height of 720
     * times coef_16_9 gives about 1279.9, not 1280.
     */
    static float coef_16_9 = 1.7777f; // 16/9;
    static float coef_4_3 = 1.3333f;   //4/3;

    /**
     * The BLE table adds the generic BLE name and spotter and lacks xsight2 BLE, so the two lists
     * are not interchangeable.
     */
    public static final String[] supportModelsList = {"xsight2", "binox", "binoxt", "thor", "xsight2 BLE"};
    public static final String[] bleModelAccordingTable = {"ATN BLE device", "xsight2", "thor", "binox", "binoxt", "spotter"};

    private static final String app_folder = "/.advBook";
    public static final String temp_folder = "/atn.ab.temp";
    static final String app_media_folder = "/.advBook/MEDIA";

    public static final String PHOTO_ALBUM = checkString("ATN/", "DCIM/100MEDIA/");
    private static final String DISK_PATH = checkString("/tmp/SD0/", "/tmp/fuse_d/");
    /**
     * With checkString picking the second value, the album is DCIM/100MEDIA/ and the disk path
     * /tmp/fuse_d/, giving /tmp/fuse_d/DCIM/100MEDIA/.
     */
    public static final String AMBA_MEDIA_PATH = DISK_PATH + PHOTO_ALBUM;
    private static final String AMBA_FW_DIR = "/DCIM";
    public static final String AMBA_PATH = "/tmp/fuse_d/DCIM";

    public static String firmwareFile = null;

    /**
     * The values below are plain mutable statics that start at the defaults shown; the null ones
     * stay null until something assigns them.
     */
    static boolean isSDcardPresent = true;
    public static boolean is24HourFormat = true;

    public static File dir = null;
    public static String app_system_date = null;
    public static String app_system_time = null;
    static String justRenamedProfile = null;

    /**
     * Each key is a distinct string; a value stored under one constant is found only by reading
     * with that same constant.
     */
    static final String EXTRA_FRAG_KEY = "FRAG_KEY";
    static final String EXTRA_FRAG_BALLISTIC_VALUE = "FRAG_BALLISTIC";
    static final String EXTRA_FRAG_CONNECTION_TYPE = "FRAG_CONNECTION_TYPE";
    static final String EXTRA_FRAG_CURRENT_PROFILE_VALUE = "FRAG_CURRENT_PROFILE";
    static final String EXTRA_FRAG_ENV_VALUE = "FRAG_ENV";
    static final String EXTRA_FRAG_GALLERY_VALUE = "FRAG_GALLERY";
    public static final String EXTRA_FRAG_IMAGE_VIEW_VALUE = "FRAG_IMAGE_VIEW";
    public static final String EXTRA_FRAG_PLAY_VIDEO_VALUE = "FRAG_PLAY_VIDEO";
    static final String EXTRA_FRAG_PROFILES_VALUE = "FRAG_PROFILES";
    static final String EXTRA_FRAG_RETICLE_STYLE_VALUE = "FRAG_RETICLE_STYLE";
    static final String EXTRA_FRAG_SELECT_ACTION_VALUE = "FRAG_SELECT_ACTION";
    static final String EXTRA_FRAG_SETTINGS_VALUE = "FRAG_SETTINGS";
    static final String EXTRA_FRAG_START_VALUE = "FRAG_START";
    static final String EXTRA_FRAG_VIEW_FINDER_VALUE = "FRAG_VIEW_FINDER";
    static final String EXTRA_FRAG_ZERO_SETUP_VALUE = "FRAG_ZERO_SETUP";
    static final String EXTRA_MENU_ITEM_NUMBER = "MENU_ITEM_NUMBER";
    static final String EXTRA_TITLE_KEY = "EXTRA_TITLE_KEY";

    public static String EXTRA_GALLERY_MEDIA_FILE_NAME_KEY = "MEDIA_URL";
    static String EXTRA_GALLERY_MEDIA_FILE_DATE_KEY = "MEDIA_DATE";
    static String EXTRA_PROFILE_INDEX_KEY = "PROFILE_INDEX";
    static String EXTRA_PROFILE_NAME_KEY = "PROFILE_NAME";
    static String EXTRA_GALLERY_SELECT_ALL_KEY = "SELECT_ALL";
    static String EXTRA_GALLERY_SELECTION_MEDIA_KEY = "SELECTION_MEDIA";
    static String EXTRA_GALLERY_ACTIVE_MEDIA_TAB_KEY = "ACTIVE_MEDIA_TAB";
    static String EXTRA_GALLERY_MULTI_STATE_BUTTON_KEY = "EXTRA_GALLERY_MULTI_STATE_BUTTON_KEY";
    static String EXTRA_GALLERY_SCROLL_POSITION_DEV = "EXTRA_GALLERY_SCROLL_POSITION_DEV";
    static String EXTRA_GALLERY_SCROLL_POSITION_MOB = "EXTRA_GALLERY_SCROLL_POSITION_MOB";
    static String EXTRA_GALLERY_TRANSFER_MODE_KEY = "EXTRA_GALLERY_TRANSFER_MODE";
    /**
     * Starts at -1, below any valid list index.
     */
    public static int wifiNetworkPosition = -1;
    public static boolean wifiNetworkConnected = false;
    static boolean datetimeSourceWiFiMode = false;

    public static int VIBRO_TIME = 50;
    public static int VISIBLE = 0;
    public static int GONE = 0;

    /**
     * Resolves to -D through checkString.
     */
    public static String AMBA_LS_ARGUMENT = checkString("-F", "-D");
    public static final String KEY_HASH = "hash";
    public static final String KEY_DATA = "data";

    /**
     * Two-element int arrays, read as {x, y} by their names; they are public and non-final, so any
     * caller can change the values in place.
     */
    public static int[] LIMIT_COORDINAT_X_Y_XSIGHT4K = {1708, 868};
    public static int[] LIMIT_COORDINAT_X_Y_THOR4_640 = {852, 532};
    public static int[] LIMIT_COORDINAT_X_Y_THOR4_384 = {512, 320};
    public static int[] LIMIT_COORDINAT_X_Y_XSIGHT2 = {1420, 580};
    public static int[] LIMIT_COORDINAT_X_Y_THOR_640 = {780, 460};
    public static int[] LIMIT_COORDINAT_X_Y_THOR_384 = {780, 460};

    /**
     * Lens tables hold device type codes as strings; the two OTS tables start with none at index
     * 0, so their four named lenses sit at indices 1 to 4.
     */
    public static final String[] deviceType4IndexMonoNight = {"14", "8", "9", "10"};
    public static final String[] deviceTypeIndexMonoThermal384 = {"14", "0", "1", "2", "3", "19", "20", "21", "22"};
    public static final String[] deviceTypeIndexMonoOTSThermal384 = {"none", "ots4t_1.25_5", "ots4t_2_8", "ots4t_4.5_18", "ots4t_7_28"};
    public static final String[] deviceTypeIndexMonoThermal640 = {"14", "4", "5", "6", "7", "15", "16", "17", "18"};
    public static final String[] deviceTypeIndexMonoOTSThermal640 = {"none", "ots4t_1_10", "ots4t_1.5_15", "ots4t_2.5_25", "ots4t_4_40"};
    public static final String[] deviceTypeIndexBinoNight = {"13"};
    public static final String[] deviceTypeIndexBinoThermal384 = {"12"};
    public static final String[] deviceType4IndexBinoThermal640 = {"11"};


    /**
     * Nine codes paired by position with the nine names below, as their trailing comments mark:
     * code 10 goes with the first name and 15 with the second.
     */
    public static final String[] notSupportRAVByLens_Obsidian2 = {"10", "15", "16", "17", "18", "19", "20", "21", "22"};

    public static final String[] notSupportRAVByLensDeviceName_Obsidian2 = {
            "X-Spotter HD 20-100x",                  //10
            "OTS-HD 640 1-10x",//15
            "OTS-HD 640 1.5-15x",
            "OTS-HD 640 2.5-25x",
            "OTS-HD 640 5-50x",
            "OTS-HD 384 1-10x",
            "OTS-HD 384 1.5-15x",
            "OTS-HD 384 2.5-25x",
            "OTS-HD 384 5-50x"
    };
    public static final String APP_OBSIDIAN2 = "obsidian2";
    public static final String APP_OBSIDIAN4k = "obsidian4k";


    static final CharSequence[] macRangeOfATN = {"00:03:7f", "34:28:f0"};
    /**
     * Seven series names against fourteen MAC values; in order the values rise in pairs, 00:00:00
     * to 07:FF:FF, then 08:00:00 to 0F:FF:FF, and so on up to FF:FF:FF.
     */
    public static final CharSequence[] atnSeries = {"BinoX", "BinoX", "X-Sight", "Unassigned", "Obsidian-T", "TASC", "Unassigned2"};
    public static final CharSequence[] atnSeriesMacs = {"00:00:00", "07:FF:FF", "08:00:00", "0F:FF:FF", "10:00:00", "1F:FF:FF", "20:00:00", "EF:FF:FF", "F0:00:00", "F3:FF:FF", "F4:00:00", "F4:FF:FF", "F5:00:00", "FF:FF:FF"};

    /**
     * 63 allowed characters: upper and lower case letters, digits and underscore; password length
     * is bounded by the two constants below.
     */
    public static final String WIFI_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";
    public static final int WIFI_PASSWORD_LENGTH_MIN = 8;
    public static final int WIFI_PASSWORD_LENGTH_MAX = 20;

    /**
     * Same letters and digits as WIFI_DIGITS, but with period, slash and space in place of
     * underscore, for 65 characters.
     */
    static final String PROFILE_NAME_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789./ ";
    /**
     * These default to 0 until assigned.
     */
    static int VISIBLE_THERMAL_VISION;
    static int VISIBLE_NIGHT_VISION;
    static int VISIBLE_DISPLAY;
    static int VISIBLE_PHOTO_VIDEO;
    static int VISIBLE_SETTINGS;
    static int VISIBLE_TIME_LAPSE;
    static int VISIBLE_DATA_AND_TIME;
    public static boolean isStreamingEnable=true;

    public AppConfig() {
    }

    // Picks between two variant values; this build always uses the second one.
    public static String checkString(String o, String v) {
        return v;
    }

}
