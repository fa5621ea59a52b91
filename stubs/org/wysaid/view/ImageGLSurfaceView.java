package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-gpuimage-plus's ImageGLSurfaceView (org.wysaid), a GL filter renderer.
 * This one renders nothing: it shows the bitmap it is given, keeps the filter config and
 * intensity (readable for tests), calls the surface-created callback once attached to a window,
 * and hands back the shown bitmap as the "rendered" result.
 */
public class ImageGLSurfaceView extends ImageView {

    /** Display modes; only the one the app uses. */
    public enum DisplayMode {
        DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private Bitmap bitmap;
    private String filterConfig = "";
    private float filterIntensity = 1f;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;

    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayMode(DisplayMode mode) {
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
        if (callback != null && isAttachedToWindow()) post(callback::surfaceCreated);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The real surface is created on the GL thread after attach; posted to mimic that.
        if (surfaceCreatedCallback != null) post(surfaceCreatedCallback::surfaceCreated);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public String getFilterConfig() {
        return filterConfig;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    /** Hands a copy of the shown bitmap to the callback (the real view reads back the GL frame). */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        // Calls back at once on the caller's thread, unlike the library's view, which calls back
        // later from its GL thread.
        callback.get(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }
}
