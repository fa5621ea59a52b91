/*
 * Converts a GIF drawable resource into a byte resource that holds the contents of the drawable's
 * buffer as ByteBufferUtil.toBytes extracts them; the input resource is not recycled.
 */
package app.transcode;

import app.util.ByteBufferUtil;

import app.load.Options;

import app.resource.Resource;

import app.bytes.BytesResource;

import java.nio.ByteBuffer;

import app.gif.GifDrawable;

public class GifDrawableBytesTranscoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource resource, Options options) {
        GifDrawable gifData = (GifDrawable) resource.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
