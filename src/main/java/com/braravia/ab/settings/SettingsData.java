package com.braravia.ab.settings;

/**
 * The device's last settings replies, as the screens stored them. A part stays null until its
 * setter has run.
 */
public class SettingsData {
    private Settings settings;
    private Settings photoVideo;
    private Settings extended;
    private NightThermalVision thermalVision;
    private NightThermalVision nightVision;
    private NightThermalVision display;

    /** Also fills the extended group, which comes in the same reply. */
    public void setSettings(String json) {
        settings = new Settings(json);
        extended = settings;
    }

    public void setPhotoVideo(String json) {
        photoVideo = new Settings(json);
    }

    public void setThermal(String json) {
        thermalVision = new NightThermalVision(json);
        thermalVision.readSettings();
    }

    public void setNightVision(String json) {
        nightVision = new NightThermalVision(json);
        nightVision.readSettings();
    }

    public void setDisplay(String json) {
        display = new NightThermalVision(json);
        display.readSettings();
    }

    public Settings getSettings() { return settings; }

    public Settings getPhotoVideo() { return photoVideo; }

    public Settings getExtended() { return extended; }

    public NightThermalVision getThermalVision() { return thermalVision; }

    public NightThermalVision getNightVision() { return nightVision; }

    public NightThermalVision getDisplay() { return display; }
}
