/*
 * Handles a tap on a photo grid cell's favorite control. It reads the FileItem from the view's tag
 * and asks the adapter's favorite store whether that item is already a favorite. It then calls
 * refreshFavorite for a favorite or addFavorite otherwise, and redraws that item's cell if the
 * adapter still holds it.
 */
package com.quarelia.filex.PhotoDisplay;

import android.view.View;

import app.model.FileItem;

public final class PhotoFavoriteClickListener implements View.OnClickListener {

    public final PhotoGridAdapter adapter;

    public PhotoFavoriteClickListener(PhotoGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick (View v)
    {

        // The clicked view must carry its FileItem as its tag. Any other tag type throws
        // ClassCastException here, before the try block.
        final FileItem item = (FileItem)v.getTag();
        boolean isFavorite = adapter.favoriteStore.isFavorite(item);

        try
        {
            if (isFavorite)
            {
                adapter.activity.getApplicationContext();
                adapter.favoriteStore.refreshFavorite(item);
                int index = adapter.indexOfItem(item);
                // Only a non-negative index leads to a redraw, so an item that indexOfItem cannot
                // find changes no cell.
                if(index >= 0)
                    adapter.refreshItem(index);
            }
            else
            {
                adapter.activity.getApplicationContext();
                adapter.favoriteStore.addFavorite(item);
                int index = adapter.indexOfItem(item);
                if(index >= 0)
                    adapter.refreshItem(index);
            }
        }
        catch (Exception e) {}
    }
}
