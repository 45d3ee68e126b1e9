package com.braravia.ab.settings.adjustment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Draws the reticle image with its top left corner at (x, y). The reticle is built with its device
 * size; the margins that Transformation gives (half the difference between the size on the phone
 * and the device size) grow it to its size on the phone.
 */
public class MoveReticle extends View {
    private Drawable reticle;
    private final int reticleWidth;
    private final int reticleHeight;
    private int x;
    private int y;
    private int horMargin;
    private int verMargin;

    public MoveReticle(Context context, int imageRes, int x, int y, int reticleWidth, int reticleHeight) {
        super(context);
        this.reticleWidth = reticleWidth;
        this.reticleHeight = reticleHeight;
        this.x = x;
        this.y = y;
        setReticleImage(imageRes);
    }

    public void setReticleImage(int imageRes) {
        reticle = imageRes == 0 ? null : ContextCompat.getDrawable(getContext(), imageRes);
        invalidate();
    }

    public int getReticleWidth() {
        return reticleWidth;
    }

    public int getReticleHeight() {
        return reticleHeight;
    }

    /** The pad moves the reticle on the device and polling redraws it here, so no step is kept. */
    public void setStep(float stepX, float stepY) {
    }

    public void setMargins(int horMargin, int verMargin) {
        this.horMargin = horMargin;
        this.verMargin = verMargin;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (reticle != null) {
            reticle.setBounds(x, y, x + reticleWidth + 2 * horMargin, y + reticleHeight + 2 * verMargin);
            reticle.draw(canvas);
        }
    }
}
