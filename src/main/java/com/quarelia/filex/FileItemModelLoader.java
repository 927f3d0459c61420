package com.quarelia.filex;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import app.model.FileItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide loader for {@link FileItem} models (registered by {@link MyGlideModule}): the image bytes are
 * the item's content stream, so local, vault, SMB and cloud items (and the preview streams of
 * DelegatingFileItem wrappers) all load the same way. The cache key is the item's type, id, size and
 * modification time, so a changed file is loaded again.
 */
public final class FileItemModelLoader implements ModelLoader<FileItem, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(FileItem model, int width, int height, Options options) {
        // Items that agree on type, id, size and time share one cache entry. A file whose size or
        // modification time changes gets a new key and is loaded again.
        String key = model.getType() + ":" + model.getId2() + ":" + model.getSize() + ":" + model.getUpdatedTime();
        return new LoadData<>(new ObjectKey(key), new FileItemFetcher(model));
    }

    @Override
    public boolean handles(FileItem model) {
        // Every FileItem is accepted, so all FileItem models are loaded by this loader.
        return true;
    }

    /** Opens the item's stream on Glide's worker thread. */
    static final class FileItemFetcher implements DataFetcher<InputStream> {
        private final FileItem item;
        private InputStream stream;

        FileItemFetcher(FileItem item) {
            this.item = item;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                // The stream is kept in a field so cleanup can close it after Glide has decoded
                // it.
                stream = item.openContentStream();
                // A null stream is reported as a failure instead of being handed on to Glide.
                if (stream == null) {
                    callback.onLoadFailed(new IOException("No stream for " + item.getName2()));
                    return;
                }
                callback.onDataReady(stream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // The stream can be null here when loadData failed before opening it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // Glide's disk cache strategy uses this value to decide whether to keep the raw bytes.
            // Every item that is not local counts as remote.
            return item.isLocal() ? DataSource.LOCAL : DataSource.REMOTE;
        }
    }

    /** Builds the loader for Glide's registry. */
    public static final class Factory implements ModelLoaderFactory<FileItem, InputStream> {
        @Override
        public ModelLoader<FileItem, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new FileItemModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
