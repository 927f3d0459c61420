package app.filebrowser;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class HistoryPagerAdapter extends androidx.fragment.app.d0 {

    public StorageFragment storageFrag = null;

    public Fragment[] hf = new Fragment[5]; //StorageFragment is [0]

    public HistoryPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        howMany = count;
    }

    @Override
    public Object e(ViewGroup container, int position) {
        // Created lazily on first use.
        if (d == null) {
            d = new androidx.fragment.app.a_2(b);
        }
        final long itemId = position;
        String name = androidx.fragment.app.d0.k(container.getId(), itemId);
        Fragment fragment = b.I(name);
        if (fragment != null) {
            // attach the existing fragment again
            d.b(new androidx.fragment.app.i0_2.a_2(7, fragment));
        } else {
            fragment = null;
            switch (position) {
                case 0:
                    StorageFragment sf = new StorageFragment();
                    fragment = sf;
                    // The storage fragment is kept for direct access; it is always position 0.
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
            d.d(container.getId(), fragment,
                    androidx.fragment.app.d0.k(container.getId(), itemId), 1);
        }
        if (fragment != e) {
            fragment.setMenuVisibility(false);
            if (c == 1) {
                d.p(fragment, androidx.lifecycle.h_2.c_2.STARTED);
            } else {
                fragment.setUserVisibleHint(false);
            }
        }
        // Only positions 0 to 4 fit this array. That matches the five cases above.
        hf[position] = fragment;
        return fragment;
    }

    /**
     * This is the page count passed to the constructor.
     */
    public int howMany = 0;

    @Override
    public int c() {
        return howMany;
    }
}
