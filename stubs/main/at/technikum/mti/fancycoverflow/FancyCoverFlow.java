// Stand-in for the FancyCoverFlow library (not served by any registry): a carousel on
// android.widget.Gallery that scales, fades and greys the items that are not selected.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private int maxRotation;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = Integer.MAX_VALUE;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float alpha) {
        super.setUnselectedAlpha(alpha);
        unselectedAlpha = alpha;
    }

    public void setUnselectedSaturation(float saturation) { unselectedSaturation = saturation; }

    public void setUnselectedScale(float scale) { unselectedScale = scale; }

    public void setMaxRotation(int degrees) { maxRotation = degrees; }

    public void setScaleDownGravity(float gravity) { scaleDownGravity = gravity; }

    public void setActionDistance(int distance) { actionDistance = distance; }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean selected = child == getSelectedView();
        float scale = selected ? 1f : unselectedScale;
        child.setPivotX(child.getWidth() / 2f);
        child.setPivotY(child.getHeight() * scaleDownGravity);
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Every unselected child gets the same scale, alpha, saturation and a rotation of
        // min(maxRotation, actionDistance) degrees, whatever its distance from the centre.
        // FancyCoverFlow itself grades these effects by each child's distance from the centre over
        // actionDistance.
        child.setRotationY(selected ? 0 : Math.min(maxRotation, actionDistance));
        child.setAlpha(selected ? 1f : unselectedAlpha);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(selected ? 1f : unselectedSaturation);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        return super.drawChild(canvas, child, drawingTime);
    }
}
