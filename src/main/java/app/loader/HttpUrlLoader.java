/*
 * Wraps a UrlModel in load data whose fetcher, of class j, is built from the model and a timeout
 * read from the options. Before that, the model is checked against a ModelCache. A lookup key is
 * taken from a shared pool, used for one get, and then returned. On a miss, the current model is
 * stored. On a hit, the stored instance replaces it, so later requests with a matching key reuse
 * the first model stored. The Factory owns one cache and passes it to every loader it builds.
 */
package app.loader;

import com.bumptech.glide.load.data.j;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Objects;

import options.ConnectionParams;
import options.OptionKey;

import model.UrlModel;
import model.ModelCache;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.LoaderRegistry;

public final class HttpUrlLoader implements ModelLoader {
    public final ModelCache<UrlModel, UrlModel> modelCache;
    /**
     * Option read as an int in buildLoadData, with a default value of 2500.
     */
    public static final OptionKey<Integer> TIMEOUT = OptionKey.create(
            "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", Integer.valueOf(2500));

    public HttpUrlLoader(ModelCache<UrlModel, UrlModel> modelCache) {
        super();
        this.modelCache = modelCache;
    }

    public static final class Factory implements ModelLoaderFactory<UrlModel, InputStream> {
        /**
         * Created once per factory, so every loader from the same factory shares this cache.
         */
        public final ModelCache<UrlModel, UrlModel> modelCache = new ModelCache<UrlModel, UrlModel>();

        @Override
        public ModelLoader<UrlModel, InputStream> build(LoaderRegistry multiFactory) {
            return new HttpUrlLoader(modelCache);
        }
    }

    @Override
    public ModelLoader.LoadData buildLoadData(final Object model, int width, int height, final ConnectionParams options) {
        UrlModel url = (UrlModel) model;
        // A null cache skips the lookup, and the incoming model is used as it is.
        if (modelCache != null) {
            ModelCache.Key key = ModelCache.Key.obtain(url);
            final Object cachedValue = modelCache.cache.get(key);
            // hand the lookup key back to the shared pool
            ArrayDeque pool = ModelCache.Key.POOL;
            // The pool is a static deque, so returning the key is done under its lock.
            synchronized (pool) {
                pool.offer(key);
            }
            final UrlModel cached = (UrlModel) cachedValue;
            if (cached == null) {
                ModelCache<UrlModel, UrlModel> cache = modelCache;
                Objects.requireNonNull(cache);
                // A fresh key is obtained here because the lookup key has already gone back to the
                // pool and may be handed out again.
                cache.cache.put(ModelCache.Key.obtain(url), url);
            } else {
                url = cached;
            }
        }

        final int intValue = options.get(TIMEOUT).intValue();
        return new ModelLoader.LoadData<>(url, new j(url, intValue));
    }

    @Override
    public boolean handles(Object model) {
        UrlModel url = (UrlModel) model;
        // Accepts every model, so this loader never declines a UrlModel.
        return true;
    }
}
