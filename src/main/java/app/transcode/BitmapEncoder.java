/*
 * Turns a bitmap resource into a byte resource by compressing it with a fixed format and quality,
 * JPEG at 100 by default.
 */
package app.transcode;

import android.graphics.Bitmap;

import app.load.Options;

import app.resource.Resource;

import java.io.ByteArrayOutputStream;

import app.bytes.BytesResource;

public class BitmapEncoder implements ResourceTranscoder {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapEncoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Bitmap bitmap = (Bitmap) resource.get();
        bitmap.compress(format, quality, outputStream);
        // The source resource is recycled once its pixels have been written out, so callers must
        // not use it after transcode returns.
        resource.recycle();
        return new BytesResource(outputStream.toByteArray());
    }


    public BitmapEncoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }
}
