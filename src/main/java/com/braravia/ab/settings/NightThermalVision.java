/*
 * Fills display, sensor and reticle fields from one device reply held by a Parser. The Parser
 * reads the JSON once, on the first key lookup, and keeps the map for every later lookup.
 * readSettings sets the fixed values and then calls readReticle, so one call fills every field.
 * readReticle alone refreshes only the moving values from a polling reply.
 */
package com.braravia.ab.settings;

/**
 * Display, sensor and reticle values of a device reply: readSettings takes them from the
 * all-settings reply, readReticle only the reticle state of the polling reply (2089). Numbers
 * that are missing or unreadable read as 0.
 */
public class NightThermalVision {
    private final Parser parser;
    private String fwVersion = "";
    private int sensorType;
    private int dispayWidth, dispayHeight;
    private int reticleWidth, reticleHeight, reticleStepX;
    private int reticleShapeColor;
    /**
     * Stays ON until readSettings runs. After that, only "on" in any letter case gives ON.
     */
    private ItemStates.OnOffState showReticle = ItemStates.OnOffState.ON;
    private int reticlePosX, reticlePosY, absPositionX, absPositionY, cropWinX, cropWinY;
    /**
     * This starting value is kept whenever a reply has no zoom key.
     */
    private int zoom = 65536;
    private int compassDegree;
    private String zoomViewfinder = "";
    /**
     * These starting values hold only until readReticle runs. A reply without the key then sets
     * the angle to "", since the Parser returns "" for missing keys.
     */
    private String horizontalAngle = "0";
    private String verticalAngle = "0";

    /**
     * Nothing is parsed here. The Parser reads the JSON on the first lookup, and a reply it cannot
     * read gives an empty map, so every field becomes 0 or "".
     */
    public NightThermalVision(String json) {
        parser = new Parser(json);
    }

    public void readSettings() {
        fwVersion = parser.readSettings("fw_ver");
        sensorType = number("sensor_type");
        dispayWidth = number("display_w");
        dispayHeight = number("display_h");
        reticleWidth = number("reticle_w");
        reticleHeight = number("reticle_h");
        reticleStepX = number("reticle_step");
        reticleShapeColor = number("reticle_type");
        showReticle = ItemStates.OnOffState.of(parser.readSettings("show_reticle"));
        // Called last, so one readSettings also fills the reticle position, crop, zoom and angle
        // fields.
        readReticle();
    }

    public void readReticle() {
        reticlePosX = number("reticle_x");
        reticlePosY = number("reticle_y");
        absPositionX = number("reticle_abs_x");
        absPositionY = number("reticle_abs_y");
        cropWinX = number("crop_x");
        cropWinY = number("crop_y");
        // A missing or empty zoom keeps the previous value. A present but non-numeric zoom gives 0
        // through number().
        zoom = parser.readSettings("zoom").isEmpty() ? zoom : number("zoom");
        compassDegree = number("compass");
        zoomViewfinder = parser.readSettings("zoom_vf");
        horizontalAngle = parser.readSettings("h_angle");
        verticalAngle = parser.readSettings("v_angle");
    }

    /**
     * A missing key gives "", which parseInt rejects, so the result is 0. "12a" also gives 0,
     * while "-5" gives -5.
     */
    private int number(String key) {
        try {
            return Integer.parseInt(parser.readSettings(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFwVersion() { return fwVersion; }

    public int getSensorType() { return sensorType; }

    public int getDispayWidth() { return dispayWidth; }

    public int getDispayHeight() { return dispayHeight; }

    public int getReticleWidth() { return reticleWidth; }

    public int getReticleHeight() { return reticleHeight; }

    public int getReticleStepX() { return reticleStepX; }

    public int getReticleShapeColor() { return reticleShapeColor; }

    public ItemStates.OnOffState getShowReticle() { return showReticle; }

    public int getReticlePosX() { return reticlePosX; }

    public int getReticlePosY() { return reticlePosY; }

    public int getAbsPositionX() { return absPositionX; }

    public int getAbsPositionY() { return absPositionY; }

    public int getCropWinX() { return cropWinX; }

    public int getCropWinY() { return cropWinY; }

    public int getZoom() { return zoom; }

    public int getCompassDegree() { return compassDegree; }

    public String getZoomViewfinder() { return zoomViewfinder; }

    public String getHorizontalAngle() { return horizontalAngle; }

    public String getVerticalAngle() { return verticalAngle; }
}
