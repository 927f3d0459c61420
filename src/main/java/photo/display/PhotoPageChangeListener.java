/*
 * Keeps the full-screen activity's favorite icon in step with the page shown. Each newly selected
 * pager position is passed to updateFavoriteIcon, while the scroll and scroll-state callbacks do
 * nothing.
 */
package photo.display;

import androidx.viewpager.widget.ViewPager;

import com.quarelia.filex.PhotoDisplay.PhotoFullScreenActivity;

/**
 * Code to manage user actions of back and forward moving through the photos
 */

public final class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

    public final PhotoFullScreenActivity activity;


    public PhotoPageChangeListener(PhotoFullScreenActivity activity) {
        this.activity = activity;
    }




    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.updateFavoriteIcon(position);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
