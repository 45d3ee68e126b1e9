package com.braravia.ab.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

/** Cover flow of the start screen: one icon a menu item (none for a null list). */
public class FancyCoverFlowUniversalAdapter extends FancyCoverFlowAdapter {
    private final int[] images;

    public FancyCoverFlowUniversalAdapter(int[] images) {
        this.images = images == null ? new int[0] : images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Integer getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        ImageView imageView = reusableView instanceof ImageView ? (ImageView) reusableView : new ImageView(parent.getContext());
        int size = (int) (160 * parent.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(getItem(position));
        return imageView;
    }
}
