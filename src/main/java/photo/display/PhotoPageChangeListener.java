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
    public void a(int state) {

    }

    @Override
    public void b(int position) {
        // Only page selection is forwarded; scroll and state changes are ignored.
        activity.onPageChanged(position);

    }

    @Override
    public void c(int position, float positionOffset) {

    }
}
