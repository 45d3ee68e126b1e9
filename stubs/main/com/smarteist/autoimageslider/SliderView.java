// Stand-in for the auto image slider library's SliderView (not served by any registry): shows
// one adapter page at a time with a dot indicator, and with auto cycle moves on every few seconds
// (direction 0: right, 1: left).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter;
    private int position;
    private int direction;
    private int scrollTimeInSec = 2;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                int count = adapter.getCount();
                // Any direction other than 1, including the library's back-and-forth value 2,
                // moves one page right here.
                setCurrentPagePosition((position + (direction == 1 ? count - 1 : 1)) % count);
            }
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @SuppressWarnings("unchecked")
    public void setSliderAdapter(SliderViewAdapter<? extends SliderViewAdapter.ViewHolder> adapter) {
        this.adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) adapter;
        setCurrentPagePosition(0);
    }

    public void setCurrentPagePosition(int position) {
        removeAllViews();
        this.position = position;
        if (adapter == null || position >= adapter.getCount()) return;
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView);
        invalidate();
    }

    /** Pages and dots change without animation here. */
    public void setIndicatorAnimation(IndicatorAnimations animation) { }

    /**
     * This stub ignores the transformation, while the library applies it to page changes.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) { }

    public void setAutoCycleDirection(int direction) { this.direction = direction; }

    public void setIndicatorSelectedColor(int color) { selectedColor = color; }

    public void setIndicatorUnselectedColor(int color) { unselectedColor = color; }

    public void setScrollTimeInSec(int seconds) { scrollTimeInSec = Math.max(1, seconds); }

    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    public void stopAutoCycle() { handler.removeCallbacks(cycle); }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoCycle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        float r = 4 * getResources().getDisplayMetrics().density;
        float x = getWidth() / 2f - (count - 1) * 3 * r / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * 3 * r, getHeight() - 2 * r, r, paint);
        }
    }
}
