/*
 * Data for one slider slide: the image resource id, how to load it, the auto-scroll interval in
 * seconds and the phone number shown and dialed on tap.
 */
package com.braravia.ab.banner.model;

public class BannerModel {

    private int imageData;
    /**
     * When true, BannerAdapter loads the image as a bitmap; when false, it loads it as a GIF.
     */
    private boolean imageValue;
    /**
     * Seconds between slides. BannerView reads it from one model to set the slider's interval.
     */
    private int scrollTime;
    private String phoneNumber;


    public int getImageData() {
        return imageData;
    }

    public void setImageData(int imageData) {
        this.imageData = imageData;
    }

    public boolean getImageValue() {
        return imageValue;
    }

    public void setImageValue(boolean imageValue) {
        this.imageValue = imageValue;
    }

    public int getScrollTime() {
        return scrollTime;
    }

    public void setScrollTime(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
