/*
 * Orders app entries by install time, name or combined size, according to the sortMode string.
 * compare casts each argument to AppFileItem and reads the AppInfo in its options field, so every
 * item sorted with it must be an AppFileItem. Names still come from the FileItem JSON through
 * getName2.
 */
package app.model;

import app.localstore.AppFileItem;
import app.apps.AppInfo;

import java.util.Comparator;

public final class DocumentSortComparator implements Comparator {
    // One of the SORT_BY_* modes; type sorting is not supported here
    public String sortMode = "SORT_BY_NAME_ASC";

    /**
     * Compares appBytes plus dataBytes; for example, 10+5 against 12+0 gives 15 > 12, so the
     * result is 1.
     */
    public final int compareByTotalSize(AppInfo fileA, AppInfo fileB) {
        if (fileA.appBytes + fileA.dataBytes == fileB.appBytes + fileB.dataBytes) {
            return 0;
        }
        if (fileA.appBytes + fileA.dataBytes < fileB.appBytes + fileB.dataBytes) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public final int compare(Object o, Object t) {
        FileItem dataA = (FileItem) o;
        FileItem dataB = (FileItem) t;

        AppInfo fileA = ((AppFileItem) dataA).options;
        AppInfo fileB = ((AppFileItem) dataB).options;

        // The DSC branches invert the ASC result. A sortMode that matches no branch makes every
        // pair equal, which keeps the input order in a stable sort.
        if (sortMode.equals("SORT_BY_DATE_ASC")) {
            if (fileA.firstInstallTime == fileB.firstInstallTime) {
                return 0;
            }
            if (fileA.firstInstallTime < fileB.firstInstallTime) {
                return -1;
            } else {
                return 1;
            }
        }
        if (sortMode.equals("SORT_BY_DATE_DSC")) {
            if (fileA.firstInstallTime == fileB.firstInstallTime) {
                return 0;
            }
            if (fileA.firstInstallTime < fileB.firstInstallTime) {
                return 1;
            } else {
                return -1;
            }
        }
        if (sortMode.equals("SORT_BY_NAME_ASC")) {
            // The comparison ignores case, so "apple" and "Apple" compare equal.
            return (dataA.getName2().compareToIgnoreCase(dataB.getName2()));
        }
        if (sortMode.equals("SORT_BY_NAME_DSC")) {
            return (dataA.getName2().compareToIgnoreCase(dataB.getName2())) * -1;
        }
        if (sortMode.equals("SORT_BY_SIZE_ASC")) {
            return compareByTotalSize(fileA, fileB);
        }
        if (sortMode.equals("SORT_BY_SIZE_DSC")) {
            return (compareByTotalSize(fileA, fileB)) * -1;
        }
        return 0;
    }
}
