/*
 * Picks banner images and phone numbers for the stored country and the current month from two
 * typed-array resources. The lookup has two levels: LocationHelper turns the uppercased country
 * code into an index (only "US" gives 0), then TypedArrayParser takes the month index from
 * MonthHelper inside that country's entry. init must run before either public getter, because it
 * creates the helpers and obtains both arrays.
 */
package com.braravia.ab.banner.helper;

import android.content.res.TypedArray;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.parser.TypedArrayParser;
import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian.R;

public class DataHelper {

    private FragmentActivity activity;
    private TypedArray bannerImage;
    private TypedArray bannerPhone;
    private LocationHelper locationHelper;
    private MonthHelper monthHelper;
    private TypedArrayParser parser;


    public DataHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Call once before getImageByMonth or getPhoneByMonth, since until then the parser, helpers
     * and arrays are null.
     */
    public void init() {
        locationHelper = new LocationHelper();
        monthHelper = new MonthHelper();
        parser = new TypedArrayParser();
        bannerImage = this.activity.getResources().obtainTypedArray(R.array.country_banner_image);
        bannerPhone = this.activity.getResources().obtainTypedArray(R.array.country_banner_phone);
    }

    /**
     * Uppercasing lets a stored "us" still map to index 0. Any other code maps to -1.
     */
    private TypedArray getCountryBannerImage() {
        //Return TypedArray from location
        return parser.getTypedArray(bannerImage, locationHelper.getLocation(SettingsStorage.getSettings().getCountryCode().toUpperCase()));
    }

    private TypedArray getCountryBannerPhone() {
        return parser.getTypedArray(bannerPhone, locationHelper.getLocation(SettingsStorage.getSettings().getCountryCode().toUpperCase()));
    }

    /**
     * This is a nested lookup: the country row first, then the month entry inside it. Phones and
     * images use the same two indexes, so their entries line up.
     */
    public TypedArray getImageByMonth() {
        //pass array and get value by index
        return parser.getTypedArray(getCountryBannerImage(), monthHelper.getMonth());
    }

    public String[] getPhoneByMonth() {
        //pass array and get value by index
        return parser.getArrayString(getCountryBannerPhone(), monthHelper.getMonth());
    }

}
