package com.quarelia.filex;

import android.content.Context;

import app.util.AppUtils2;
import app.model.FileItem;

import java.io.InputStream;

import t6.q_2;
import t6.s_2;

/**
 * Glide module that registers a {@link FileItem} → {@link InputStream} loader factory.
 */
public final class MyGlideModule extends c7.a_2 {

    @Override
    public final void b(Context context,
                  com.bumptech.glide.c_2 glide,
                  com.bumptech.glide.j registry) {

        // Instantiate the custom loader factory that resolves FileItem -> InputStream
        AppUtils2 myGlideUrlLoader = new AppUtils2();

        // Adds the loader under the registry locks and then clears its cache, so earlier lookups
        // do not hide the new FileItem to InputStream loader.
        q_2 modelLoaderRegistry = registry.a;

        // Register our factory so that FileItem load requests use it.
        synchronized (modelLoaderRegistry) {
            s_2 modelLoadersRegistry = modelLoaderRegistry.a;

            synchronized (modelLoadersRegistry) {
                modelLoadersRegistry.a(FileItem.class, InputStream.class, myGlideUrlLoader, false);
            }
            modelLoaderRegistry.b.a.clear();
        }
    }
}
