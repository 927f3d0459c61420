/*
 * Produces thumbnail load data for MediaStore video URIs. The fetcher is built by ThumbnailFetcher
 * with a video query on the content resolver and keyed by an ObjectKey of the URI. Load data is
 * returned only for small requested sizes, and only when the VideoDecoder.FRAME_TIME option is
 * explicitly -1. Every other request gets null.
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

import decode.VideoDecoder;

public final class VideoUriLoader implements ModelLoader {
    public final Context context;

    public VideoUriLoader(Context context) {
        super();
        // Keeps the application context, so no shorter-lived context passed in is retained.
        this.context = context.getApplicationContext();
    }

    public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public Factory(Context context) {
            super();
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(LoaderRegistry multiFactory) {
            return new VideoUriLoader(context);
        }
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, ConnectionParams options) {
        Uri uri = (Uri) model;
        // Uses the same bound as ImageUriLoader. An Integer.MIN_VALUE dimension, or a size above
        // 512 by 384, falls through to the null return.
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512
                && height <= 384) {
            Long frameTimeMicros = options.get(VideoDecoder.FRAME_TIME);
            // A missing FRAME_TIME option returns null, and so does any other value. For example,
            // null gives null, 0 gives null, and only -1 builds the fetcher.
            if (frameTimeMicros != null && frameTimeMicros.longValue() == -1L) {
                return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbnailFetcher
                        .build(context, uri, new ThumbnailFetcher.VideoThumbnailQuery(context.getContentResolver())));
            }
        }
        return null;
    }

    @Override
    public boolean handles(Object model) {
        Uri uri = (Uri) model;
        // Claims a MediaStore URI only when one of its path segments equals "video" exactly.
        return StreamCopier.isMediaStoreUri(uri) && uri.getPathSegments().contains("video");
    }
}
