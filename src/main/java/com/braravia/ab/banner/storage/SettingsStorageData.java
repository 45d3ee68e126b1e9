/*
 * A mutable record of the rating-prompt state and the country code, filled and saved by
 * SettingsStorage. The constructor is package-private, so only the storage package creates it.
 * clean resets every field to the defaults loadSettings uses.
 */
package com.braravia.ab.banner.storage;

public class SettingsStorageData {
    private long rateLastPrompt;
    private int rateLaunch;
    private boolean rateDisable;
    private String countryCode;

    SettingsStorageData() {
    }

    public long getRateLastPrompt() {
        return rateLastPrompt;
    }

    public void setRateLastPrompt(long rateLastPrompt) {
        this.rateLastPrompt = rateLastPrompt;
    }

    public int getRateLaunch() {
        return rateLaunch;
    }

    public void setRateLaunch(int rateLaunch) {
        this.rateLaunch = rateLaunch;
    }

    public boolean getRateDisable() {
        return rateDisable;
    }

    public void setRateDisable(boolean rateDisable) {
        this.rateDisable = rateDisable;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * This leaves countryCode as "" rather than the null a new instance starts with, so callers
     * can call string methods on it.
     */
    void clean() {
        rateLastPrompt = 0;
        rateLaunch = 0;
        rateDisable = false;
        countryCode = "";
    }
}
