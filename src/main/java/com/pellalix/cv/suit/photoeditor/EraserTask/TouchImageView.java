package com.pellalix.cv.suit.photoeditor.EraserTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture is fitted in, centred, then moved by touches: two fingers pinch to
 * zoom and pan; one finger pans too unless setPan(false). The picture maps to the view as
 * zoom * point + translation (getCurrentZoom, getTransForm).
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The single matrix holds zoom and pan together; fitImage overwrites it, discarding both.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array reused for reading the matrix.
     */
    private final float[] values = new float[9];
    private boolean pan = true;
    private float lastX, lastY, lastDistance;
    /**
     * Pointer count of the previous event; a move with a different count is not applied.
     */
    private int lastCount;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        // MSCALE_X is the zoom because every scale here is uniform and nothing rotates.
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new picture is fitted again, dropping the current zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change also refits, dropping zoom and pan.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The focus is the mean of the pointers; with two or more, their spread gives the zoom.
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            // Each coordinate is divided before summing, so fingers at x 100 and 300 give a focus
            // x of 200.
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // Only the first two pointers set the spread; a third finger moves only the focus.
        float distance = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1),
                event.getY(0) - event.getY(1)) : 0;
        // Only a move with the same pointers as the event before moves the picture, so a finger
        // going down or up makes no jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            // lastDistance is 0 when two fingers touched the same point, and dividing by it is
            // avoided.
            if (count > 1 && lastDistance > 0) {
                // Zooms about the focus by the change in spread, e.g. from 100 to 150 pixels gives
                // 1.5×.
                matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            }
            if (count > 1 || pan) {
                // Pans by how far the focus moved since the last event.
                matrix.postTranslate(x - lastX, y - lastY);
            }
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastCount = count;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Scales the picture to fit the view, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Nothing to fit before layout or without a picture; onSizeChanged fits once the view has
        // a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        // For a 1000×500 view and a 2000×2000 picture, scale = min(0.5, 0.25) = 0.25. The picture
        // shows at 500×500, shifted 250 pixels right and 0 down.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }
}
