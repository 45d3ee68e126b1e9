package com.braravia.ab.banner.controller;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.Constants;
import com.braravia.ab.banner.interfaces.CollPhone;
import com.braravia.ab.banner.interfaces.CollPhoneInterface;
import com.braravia.ab.banner.model.BannerModel;
import com.braravia.obsidian.R;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

/**
 * One slider page per BannerModel. Tapping the phone text starts a call, asking for CALL_PHONE
 * first where runtime permissions exist.
 */
public class BannerAdapter extends SliderViewAdapter<BannerAdapter.ViewHolder> implements CollPhoneInterface {

    private List<BannerModel> data;
    /**
     * Holds the number from the last tap, so it is still there when the call is placed later
     * through setColl.
     */
    private CharSequence phone;
    private FragmentActivity activity;
    private CollPhone collPhone;


    public BannerAdapter(FragmentActivity activity, List<BannerModel> data) {
        this.activity = activity;
        this.data = data;
        collPhone = new CollPhone();
    }

    // We are inflating the banner_layout_item
    // and passing it to return
    // the ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(
                parent.getContext()).inflate(
                R.layout.banner_layout_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    // We are creating a new method
    // onBindViewHolder which is set
    // the image and text for our item
    // in slider layout here.
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BannerModel data = this.data.get(position);
        // True loads a static bitmap and false an animated GIF. BannerView always sets true.
        if (data.getImageValue()) {
            Glide.with(activity).asBitmap().load(data.getImageData()).into(viewHolder.imageView);
        } else {
            Glide.with(activity).asGif().load(data.getImageData()).into(viewHolder.imageView);
        }

        viewHolder.textView.setText(data.getPhoneNumber());
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is captured at tap time because the call may only happen after the
                // permission result arrives.
                phone = viewHolder.textView.getText();
                checkPermission();
            }
        });
    }

    @Override
    // Counting the size of the slider images
    // that will be shown into the Slider
    // by using data size
    public int getCount() {
        // data is the list of BannerModel items
        // which we have passed into the
        // adapter class
        return data.size();
    }

    /**
     * If the call can't start because there is no dialer or the permission is missing, the error
     * is only printed and the user sees nothing.
     */
    private void setCollPhone() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // For example, phone "5551234" becomes "tel:5551234".
            intent.setData(Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * CollPhoneInterface entry point. It dials whatever number was stored at the last tap.
     */
    @Override
    public void setColl() {
        setCollPhone();
    }

    // Initializing the ViewHolder Class
    // extending the ViewHolder Class
    // as we are using the
    // ViewHolder of banner_layout_item.
    class ViewHolder extends SliderViewAdapter.ViewHolder {

        ImageView imageView;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            textView = itemView.findViewById(R.id.id_phone);
        }
    }

    private void checkPermission() {
        // checkSelfPermission exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so no call is placed here.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CALL_PHONE},
                        Constants.KEY_PERMISSION_CALL_PHONE);
                // Registers this adapter on collPhone, and dialing waits for setColl.
                collPhone.setCollPhoneListener(this);
            } else {
                setCollPhone();
            }
        } else {
            // Runtime permissions don't exist here; the permission is granted at install
            setCollPhone();
        }
    }
}
