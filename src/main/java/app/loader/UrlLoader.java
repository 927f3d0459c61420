/*
 * Adapts java.net.URL models by wrapping each one in a UrlModel and delegating to whichever
 * UrlModel-to-InputStream loader the registry supplies. The delegate therefore decides caching,
 * timeouts and fetching.
 */
package app.loader;

import java.io.InputStream;
import java.net.URL;

import options.ConnectionParams;

import model.UrlModel;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.LoaderRegistry;

public final class UrlLoader implements ModelLoader {
    public final ModelLoader<UrlModel, InputStream> loader;

    public UrlLoader(ModelLoader<UrlModel, InputStream> loader) {
        super();
        this.loader = loader;
    }

    public static final class Factory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public ModelLoader<URL, InputStream> build(LoaderRegistry multiFactory) {
            // The delegate is resolved from the registry each time the factory builds a loader.
            return new UrlLoader(multiFactory.build(UrlModel.class, InputStream.class));
        }
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, ConnectionParams options) {
        URL url = (URL) model;
        return loader.buildLoadData(new UrlModel(url), width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        URL url = (URL) model;
        // Accepts every URL, and any filtering is left to the delegate's buildLoadData.
        return true;
    }
}
