package app.model;

import app.appmanager.AppFileItem;
import app.apps.AppInfo;

import java.util.Comparator;

/**
 * Sorts app entries; every element must be an AppFileItem.
 */
public final class DocumentSortComparator implements Comparator {
    // One of the SORT_BY_* modes; type sorting is not supported here
    public String sortMode = "SORT_BY_NAME_ASC";

    public final int compareByTotalSize(AppInfo fileA, AppInfo fileB) {
        // Size here means app size plus data size.
        if (fileA.appSize + fileA.dataSize == fileB.appSize + fileB.dataSize) {
            return 0;
        }
        if (fileA.appSize + fileA.dataSize < fileB.appSize + fileB.dataSize) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public final int compare(Object o, Object t) {
        FileItem dataA = (FileItem) o;
        FileItem dataB = (FileItem) t;

        AppInfo fileA = ((AppFileItem) dataA).appInfo;
        AppInfo fileB = ((AppFileItem) dataB).appInfo;

        if (sortMode.equals("SORT_BY_DATE_ASC")) {
            if (fileA.lastModified == fileB.lastModified) {
                return 0;
            }
            if (fileA.lastModified < fileB.lastModified) {
                return -1;
            } else {
                return 1;
            }
        }
        // Descending date reverses the comparison directly rather than negating it.
        if (sortMode.equals("SORT_BY_DATE_DSC")) {
            if (fileA.lastModified == fileB.lastModified) {
                return 0;
            }
            if (fileA.lastModified < fileB.lastModified) {
                return 1;
            } else {
                return -1;
            }
        }
        if (sortMode.equals("SORT_BY_NAME_ASC")) {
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
        // Type modes and unknown modes leave all pairs equal.
        return 0;
    }
}
