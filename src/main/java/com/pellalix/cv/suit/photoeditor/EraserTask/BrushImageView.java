/*
 * Draws a brush preview over the eraser image: an opaque blue dot at (centerX, centerY), where the
 * finger is, and a translucent blue circle of radius brushRadius drawn offsetY pixels above it.
 * EraserActivity sets the public fields and then calls invalidate. The constructor's
 * density-scaled defaults apply only until the activity first sets them.
 */
package com.pellalix.cv.suit.photoeditor.EraserTask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public class BrushImageView extends AppCompatImageView {

    public float centerX, centerY;
    public float brushRadius, dotRadius;
    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
    /** The defaults below are in dp: a 2.75 density scales them by 2.75. */
    float density = displayMetrics.density;
    /**
     * Opacity of the brush circle out of 255, so the picture stays visible through it.
     */
    int alpha = 200;

    public float offsetY = 100 * density;

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerX = 166 * density;
        centerY = 200 * density;
        brushRadius = 33 * density;
        dotRadius = 3 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.e("SAVE_COUNT", "" + canvas.getSaveCount());
        // Its own save is restored at the end of the draw, so the save count stays bounded.
        int saveCount = canvas.save();
        // With zero offset the circle sits right on the finger, so the dot is left out.
        if (offsetY > 0) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(Color.argb(255, 0, 0, 255));
            dotPaint.setAntiAlias(true);

            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        }
        Paint brushPaint = new Paint();
        brushPaint.setColor(Color.argb(alpha, 0, 0, 255));
        brushPaint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY - offsetY, brushRadius, brushPaint);
        canvas.restoreToCount(saveCount);

    }
}
