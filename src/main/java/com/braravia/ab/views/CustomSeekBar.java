/*
 * Paints coloured spans along the track, then lets the seek bar draw its own progress and thumb on
 * top. initData must run before a draw for any span to appear.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/** A seek bar whose track is drawn as consecutive coloured spans. */
public class CustomSeekBar extends AppCompatSeekBar {
    private final Paint paint = new Paint();
    private ArrayList<ProgressItem> progressItems = new ArrayList<>();

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(ArrayList<ProgressItem> progressItems) {
        this.progressItems = progressItems;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        // The usable width excludes the left and right padding, so the spans line up with the
        // thumb's travel.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = left;
        for (ProgressItem item : progressItems) {
            // Each span takes its percentage of that width. For example, a width of 400 and 25%
            // gives a span of 100 px, starting where the previous span ended.
            float spanWidth = width * item.progressItemPercentage / 100f;
            // color is a colour resource id, resolved again on every draw.
            paint.setColor(ContextCompat.getColor(getContext(), item.color));
            canvas.drawRect(x, getPaddingTop(), x + spanWidth, getHeight() - getPaddingBottom(), paint);
            x += spanWidth;
        }
        // Called last, so the standard progress and thumb cover the spans.
        super.onDraw(canvas);
    }
}
