/*
 * Supplies the fixed pages of a ViewPager: storage, history, apps, scheduler and promote fragments
 * at positions 0 to 4. getItem builds a page only when the pager has none. instantiateItem records
 * whichever fragment is shown, so other code can reach the storage page through storageFrag and
 * any page through hf. getCount reports the count passed to the constructor, so passing fewer than
 * five hides the later pages.
 */
package app.filebrowser;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class HistoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Set both in getItem and in instantiateItem, so it also points at a storage fragment that the
     * FragmentManager restored without calling getItem.
     */
    public StorageFragment storageFrag = null;

    public Fragment[] hf = new Fragment[5]; //StorageFragment is [0]

    public HistoryPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        howMany = count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager re-attaches an existing fragment or asks getItem for a new one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof StorageFragment) {
            storageFrag = (StorageFragment) fragment;
        }
        // Only positions 0 to 4 fit this array. That matches the five cases below.
        hf[position] = fragment;
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
            // Positions outside 0 to 4 return null. The local hf in case 1 shadows the array
            // field; the array is filled only in instantiateItem.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    StorageFragment sf = new StorageFragment();
                    fragment = sf;
                    storageFrag = sf;
                    break;
                case 1:
                    HistoryFragment hf = new HistoryFragment();
                    fragment = hf;
                    break;
                case 2:
                    AppsFragment appsf = new AppsFragment();
                    fragment = appsf;
                    break;
                case 3:
                    SchedulerFragment schf = new SchedulerFragment();
                    fragment = schf;
                    break;
                case 4:
                    PromoteFragment sf1 = new PromoteFragment();
                    fragment = sf1;
                    break;

            }
        return fragment;
    }

    /**
     * Page count reported to the pager, set once by the constructor.
     */
    public int howMany = 0;

    @Override
    public int getCount() {
        return howMany;
    }
}
