// Stand-in for PhotoView's outside-tap callback (com.github.chrisbanes.photoview.OnOutsidePhotoTapListener,
// artifact com.github.chrisbanes:PhotoView, not served by any registry): told of a tap on the view outside
// the photo's bounds.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
