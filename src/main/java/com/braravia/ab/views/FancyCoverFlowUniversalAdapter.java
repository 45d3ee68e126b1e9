/*
 * Serves fixed image resources to a FancyCoverFlow. getItem returns the resource id and getItemId
 * the position. Each cell is a square ImageView, reused when possible. Its size is the given pixel
 * size, or 160dp converted with the screen density.
 */
package com.braravia.ab.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

/** Cover flow of images, 160dp each unless a size is given. */
public class FancyCoverFlowUniversalAdapter extends FancyCoverFlowAdapter {
    private final int[] images;
    private final int sizePx;

    public FancyCoverFlowUniversalAdapter(int[] images) {
        // A size of 0 selects the 160dp default.
        this(images, 0);
    }

    protected FancyCoverFlowUniversalAdapter(int[] images, int sizePx) {
        this.images = images;
        this.sizePx = sizePx;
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
        // A recycled view that is not an ImageView is dropped and a new one is made.
        ImageView imageView = reusableView instanceof ImageView ? (ImageView) reusableView : new ImageView(parent.getContext());
        // For example, at a density of 2.0 the default cell is 320 px.
        int size = sizePx > 0 ? sizePx : (int) (160 * parent.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(size, size));
        // CENTER_INSIDE scales only down, keeping the image's aspect ratio inside the square.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(getItem(position));
        return imageView;
    }
}
