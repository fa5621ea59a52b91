/*
 * Routes a drawable resource to one of two transcoders by its runtime type. A BitmapDrawable's
 * bitmap is wrapped with the bitmap pool and sent to the bitmap transcoder, a GifDrawable resource
 * goes unchanged to the GIF transcoder, and any other drawable gives null.
 */
package app.transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.load.Options;

import app.resource.Resource;

import app.pool.BitmapPool;

import app.bitmap.BitmapResources;

import app.gif.GifDrawable;

public final class DrawableTranscoder implements ResourceTranscoder {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder bitmapTranscoder;
    private final ResourceTranscoder gifTranscoder;

    public DrawableTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder bitmapTranscoder,
            ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    private static Resource passThrough(Resource resource) {
        return resource;
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        Drawable drawable = (Drawable) resource.get();
        if (drawable instanceof BitmapDrawable) {
            // For bitmaps only the new wrapper is passed on; the incoming drawable resource is not
            // recycled in this method.
            Resource result = BitmapResources
                    .obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(result, options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(passThrough(resource), options);
        } else {
            // Callers must handle null for drawables of any other type.
            return null;
        }
    }
}
