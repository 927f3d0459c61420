/*
 * Orders MediaStoreFolder objects by position, descending: for positions 5 and 3, compare returns
 * -1, so 5 comes first. Any other object type fails the cast with ClassCastException.
 */
package app.mediastore;

import java.util.Comparator;

import app.localstore.MediaStoreFolder;

public final class RootItemComparator implements Comparator
{
    @Override
    public int compare(Object obj1, Object obj2)
    {
        MediaStoreFolder castObj1 = (MediaStoreFolder) obj1;
        MediaStoreFolder castObj2 = (MediaStoreFolder) obj2;

        int position1 = castObj1.position;
        int position2 = castObj2.position;

        if (position1 == position2) {
            return 0;
        } else if (position1 < position2) {
            return 1;
        } else {
            return -1;
        }
    }
}
