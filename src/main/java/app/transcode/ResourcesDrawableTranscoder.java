/*
 * Turns a resource into a drawable resource through DrawableResourceFactory, using the Resources
 * given at construction; the options argument is ignored.
 */
package app.transcode;

import android.content.res.Resources;

import app.util.Preconditions;

import app.load.Options;

import app.resource.Resource;

import app.bitmap.DrawableResourceFactory;

public class ResourcesDrawableTranscoder implements ResourceTranscoder {
    private final Resources resources;

    public ResourcesDrawableTranscoder(Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        return DrawableResourceFactory.create(resources, resource);
    }
}
