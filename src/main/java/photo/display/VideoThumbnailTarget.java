/*
 * Glide target that puts a loaded video thumbnail bitmap into its ImageView. It hides the page's
 * progress bar whether the load succeeds or fails, and logs the file path in both cases.
 */
package photo.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.model.FileItem;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public final class VideoThumbnailTarget extends BitmapImageViewTarget {

    public final FileItem item;
    public final ProgressBar progressBar;

    public VideoThumbnailTarget(ImageView imageView, FileItem item, ProgressBar progressBar) {
        super(imageView);
        this.item = item;
        this.progressBar = progressBar;
    }


    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmap = resource;
        // The transition argument is ignored and the bitmap is set directly, so no cross-fade
        // plays.
        setResource(bitmap);
        Log.v("Sky PhotoAdapter", "ready file video = " + item.getFilePath());
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // The superclass shows the error drawable, and the progress bar is hidden afterwards so
        // the spinner does not stay over a failed page.
        super.onLoadFailed(errorDrawable);
        Log.v("Sky PhotoAdapter", "error file video =  " + item.getFilePath());
        progressBar.setVisibility(View.GONE);
    }
}
