/*
 * Produces thumbnail load data for MediaStore image URIs. The cache key is an ObjectKey of the
 * URI, and the fetcher is built by ThumbnailFetcher with an image query on the content resolver.
 * Requests for sizes above a small thumbnail bound get no load data at all.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import app.key.ObjectKey;

import util.StreamCopier;

import java.io.InputStream;

import options.ConnectionParams;

import model.ModelLoader;
import model.ModelLoaderFactory;
import model.LoaderRegistry;

import thumbnail.ThumbnailFetcher;

public final class ImageUriLoader implements ModelLoader {
    public final Context context;

    public ImageUriLoader(Context context) {
        super();
        // Stores the application context rather than the one passed in, so the loader holds no
        // reference to a short-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(LoaderRegistry multiFactory) {
            return new ImageUriLoader(context);
        }
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, ConnectionParams options) {
        Uri uri = (Uri) model;
        // Returns null when either dimension is Integer.MIN_VALUE, or when the size exceeds 512 by
        // 384. For example, 512x384 gets a thumbnail fetcher, while 513x100 or 100x385 gets null.
        return width == Integer.MIN_VALUE || height == Integer.MIN_VALUE || width > 512 || height > 384 ?
                null :
                new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbnailFetcher.build(context, uri,
                        new ThumbnailFetcher.ImageThumbnailQuery(context.getContentResolver())));
    }

    @Override
    public boolean handles(Object model) {
        Uri uri = (Uri) model;
        // Claims MediaStore URIs with no path segment equal to "video", leaving those URIs to
        // VideoUriLoader.
        return StreamCopier.isMediaStoreUri(uri) && !uri.getPathSegments().contains("video");
    }
}
