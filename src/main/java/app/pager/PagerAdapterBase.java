/*
 * Base for pager adapters that leaves page count, page creation, view matching and page removal to
 * subclasses and gives empty defaults for the other hooks.
 */
package app.pager;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase extends androidx.viewpager.widget.PagerAdapter {

    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * -1 equals PagerAdapter.POSITION_UNCHANGED, so a data change never moves or drops a page.
     */
    public int getItemPosition(Object object) {
        // position unchanged
        return -1;
    }

    public void startUpdate() {

    }

    public void finishUpdate(ViewGroup container) {

    }


    public void setPrimaryItem(Object primaryItem) {

    }


    public void notifyChanged() {

    }


    public void notifyContainerUpdate() {

    }

}
