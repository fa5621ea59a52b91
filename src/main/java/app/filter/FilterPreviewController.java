/*
 * Binds an EffectController to one ImageGLSurfaceView so callers pass only a position or an
 * intensity; each method forwards to the matching inherited method with the stored view and the
 * caller's completion listener.
 */
package app.filter;

import android.content.Context;

import org.wysaid.view.ImageGLSurfaceView;

public class FilterPreviewController extends EffectController {
    private ImageGLSurfaceView glView;

    public FilterPreviewController(Context context, ImageGLSurfaceView glView) {
        super(context);
        this.glView = glView;
    }

    public void selectFilter(int position, OnFilterApplyListener listener) {
        super.applyFilterAt(this.glView, position, listener);
    }

    public void applyIntensity(float intensity, OnIntensityApplyListener listener) {
        super.applyIntensityValue(this.glView, intensity, listener);
    }

}
