package com.quarelia.filex;

import android.content.Context;

import app.model.FileItem;

import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module that registers a {@link FileItem} → {@link InputStream} loader factory.
 */
public final class MyGlideModule extends AppGlideModule {

    @Override
    public final void registerComponents(Context context,
                  Glide glide,
                  Registry registry) {

        // Instantiate the custom loader factory that resolves FileItem -> InputStream
        FileItemModelLoader.Factory myGlideUrlLoader = new FileItemModelLoader.Factory();

        // Registry.append adds the loader under the registry locks and then clears its cache, so
        // earlier lookups do not hide the new FileItem to InputStream loader.
        // Register our factory so that FileItem load requests use it.
        registry.append(FileItem.class, InputStream.class, myGlideUrlLoader);
    }
}
