// Stand-in for PhotoView's tap callback (com.github.chrisbanes.photoview.OnPhotoTapListener, artifact
// com.github.chrisbanes:PhotoView, not served by any registry): told of a tap on the photo, with the tap point
// as fractions (0..1) of the photo's width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
