/*
 * Wraps one settings reply and answers each menu value by looking up its key in a shared Parser.
 * The JSON is parsed once, on the first getter call. Text getters return the device's value as it
 * is, or "" when the key is missing. The switch getters map the text to ON or OFF, so a missing
 * key reads as OFF.
 */
package com.braravia.ab.settings;

/**
 * Values of the all-settings reply that the menus show: the setup, photo/video and extended
 * (recoil activated video, sleep) groups.
 */
public class Settings {
    private final Parser parser;

    public Settings(String json) {
        parser = new Parser(json);
    }

    public String getUnitsFormat() { return parser.readSettings("setup_units"); }

    public String getRemoteKb() { return parser.readSettings("remote_kb"); }

    /**
     * "on" in any letter case is ON; anything else, including a missing key, is OFF.
     */
    public ItemStates.OnOffState getGPS() { return ItemStates.OnOffState.of(parser.readSettings("gps")); }

    public String getNewLensMode() { return parser.readSettings("lens_mode"); }

    public String getZoomMode() { return parser.readSettings("zoom_mode"); }

    /** ON for the 24-hour clock. */
    public ItemStates.OnOffState getTimeFormat() {
        // The match is exact and case-sensitive: only "24h" gives ON, while "24H" or a missing key
        // gives OFF.
        return parser.readSettings("time_format").equals("24h") ? ItemStates.OnOffState.ON : ItemStates.OnOffState.OFF;
    }

    public String getMilDotUnits() { return parser.readSettings("mil_dot_units"); }

    public String getMilDotInterval() { return parser.readSettings("mil_dot_interval"); }

    public ItemStates.OnOffState getGeoTagRecord() { return ItemStates.OnOffState.of(parser.readSettings("geotag")); }

    public String getVideoQuality() { return parser.readSettings("video_quality"); }

    public ItemStates.OnOffState getRavMode() { return ItemStates.OnOffState.of(parser.readSettings("rav_mode")); }

    public String getBeforeShotValue() { return parser.readSettings("rav_before"); }

    public String getAfterShotValue() { return parser.readSettings("rav_after"); }

    public String getSleepModeValue() { return parser.readSettings("sleep_mode"); }

    public String getSleepTimeValue() { return parser.readSettings("sleep_time"); }
}
