package com.braravia.ab.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.braravia.ab.settings.reticle.ReticleTypeConfig;

/**
 * The reticle shapes 1 to 7 in the first colour; position p is shape p + 1, as the reticle screens
 * send it.
 */
public class FancyCoverFlowReticleShapeAdapter extends FancyCoverFlowAdapter {
    private static final int SHAPES = 7;
    private final int layoutSize;

    public FancyCoverFlowReticleShapeAdapter(int layoutSize) {
        this.layoutSize = layoutSize;
    }

    @Override
    public int getCount() {
        return SHAPES;
    }

    @Override
    public Integer getItem(int position) {
        return ReticleTypeConfig.imagesHiRes2[10 + position + 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        ImageView imageView = reusableView instanceof ImageView ? (ImageView) reusableView : new ImageView(parent.getContext());
        imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(layoutSize, layoutSize));
        imageView.setImageResource(getItem(position));
        return imageView;
    }
}
