/*
 * Shows an auto-cycling banner slider only when the stored country is exactly "US" and hides it
 * otherwise. addBanner prepares DataHelper, finds the slider in the given view and builds one
 * slide per month phone number. Each slide is paired with the image at the same index and passed
 * through BannerAdapter to the SliderView. If the view is null, nothing is shown or hidden.
 */
package com.braravia.ab.banner.view;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.controller.BannerAdapter;
import com.braravia.ab.banner.helper.DataHelper;
import com.braravia.ab.banner.model.BannerModel;
import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian.R;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;

import static com.braravia.ab.banner.Constants.KEY_COUNTRY_US;

public class BannerView {

    private ArrayList<BannerModel> item;
    private BannerModel bannerModel;
    private FragmentActivity activity;
    private View view;
    private SliderView sliderView;
    private DataHelper dataHelper;
    private String[] phoneNumber;
    private TypedArray image;

    public BannerView(FragmentActivity activity, View view) {
        this.view = view;
        this.activity = activity;
        dataHelper = new DataHelper(activity);
    }

    /**
     * init has to run before addBannerData, because initialize reads both month arrays from
     * DataHelper.
     */
    public void addBanner() {
        dataHelper.init();
        if (view != null) {
            sliderView = view.findViewById(R.id.imageSlider);
            addBannerData();
        }
    }

    private void addBannerData() {
        String location = SettingsStorage.getSettings().getCountryCode();
        // This is case-sensitive, unlike DataHelper, which uppercases first. A stored "us" hides
        // the banner even though DataHelper would map it to index 0.
        boolean bannerVisible = location.equals(KEY_COUNTRY_US);
        if (bannerVisible) {
            Log.d("TAG", "location " + location + " BannerVisible ");
            initialize();
            sliderView.setVisibility(View.VISIBLE);
            item = new ArrayList<>();
            // The phone count sets the slide count. For example, 3 numbers give slides 0 to 2,
            // each paired with image index 0 to 2. getResourceId gives 0 for an entry that is not
            // a resource.
            for (int i = 0; i < phoneNumber.length; i++) {
                bannerModel = new BannerModel();
                bannerModel.setImageData(image.getResourceId(i, 0));
                // true makes BannerAdapter load the image as a static bitmap rather than a GIF.
                bannerModel.setImageValue(true);
                bannerModel.setPhoneNumber(phoneNumber[i]);
                // Every slide gets 4 seconds, and addController reads this value for the whole
                // slider.
                bannerModel.setScrollTime(4);
                item.add(bannerModel);
            }

            addController();
        } else {
            Log.d("TAG", "location " + location + " BannerVisibleGONE ");
            // sliderView was found in addBanner, which only calls this method when view is
            // non-null.
            sliderView.setVisibility(View.GONE);
        }
    }

    private void addController() {
        BannerAdapter adapter = new BannerAdapter(activity, item);
        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(0);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        // Uses the last model built in the loop. Every model holds 4, so slides change every 4
        // seconds.
        sliderView.setScrollTimeInSec(bannerModel.getScrollTime());
        sliderView.startAutoCycle();
    }

    /**
     * Phones and images both come from the same country and month selection, so their indexes
     * correspond.
     */
    private void initialize() {
        phoneNumber = dataHelper.getPhoneByMonth();
        image = dataHelper.getImageByMonth();

    }
}
