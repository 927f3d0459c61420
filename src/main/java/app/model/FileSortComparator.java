/*
 * Orders FileItems for a listing. Items are first separated by isFile, and only two items of the
 * same kind are compared by the sortMode string: by update time, name, size or extension.
 * Descending modes negate the ascending result. An unknown mode returns 0 for same-kind pairs.
 */
package app.model;

import java.util.Comparator;

public final class FileSortComparator implements Comparator {
    // One of the SORT_BY_* modes; folders always come before files
    public String sortMode = "SORT_BY_DATE_ASC";

    @Override
    public final int compare(Object o, Object t) {
        FileItem fileA = (FileItem) o;
        FileItem fileB = (FileItem) t;
        // The branch is entered unless A is a folder and B a file; that case falls through to -1.
        // Inside, a file against a folder returns 1, so only same-kind pairs reach the mode
        // checks.
        if (fileA.isFile() || !fileB.isFile()) {
            if (fileA.isFile() && !fileB.isFile()) {
                return 1;
            }
            if (sortMode.equals("SORT_BY_DATE_ASC")) {
                return compareByDate(fileA,fileB);
            }
            if (sortMode.equals("SORT_BY_DATE_DSC")) {
                return (compareByDate(fileA, fileB)) * -1;
            }
            if (sortMode.equals("SORT_BY_NAME_ASC")) {
                return (fileA.getName2().compareToIgnoreCase(fileB.getName2()));
            }
            if (sortMode.equals("SORT_BY_NAME_DSC")) {
                return (fileA.getName2().compareToIgnoreCase(fileB.getName2())) * -1;
            }
            if (sortMode.equals("SORT_BY_SIZE_ASC")) {
                return compareBySize(fileA,fileB);
            }
            if (sortMode.equals("SORT_BY_SIZE_DSC")) {
                return (compareBySize(fileA,fileB)) * -1;
            }
            if (sortMode.equals("SORT_BY_TYPE_ASC")) {
                return (compareByType(fileA,fileB));
            }
            if (sortMode.equals("SORT_BY_TYPE_DSC")) {
                return (compareByType(fileA,fileB)) * -1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Uses getUpdatedTime, which in the base class is 0 when updated_time is missing, so such
     * items sort first in ascending order.
     */
    public final int compareByDate(FileItem fileA, FileItem fileB) {
        if (fileA.getUpdatedTime() == fileB.getUpdatedTime()) {
            return 0;
        }
        if (fileA.getUpdatedTime() < fileB.getUpdatedTime()) {
            return -1;
        } else {
            return 1;
        }
    }

    public final int compareBySize(FileItem fileA, FileItem fileB) {
        if (fileA.getSize() == fileB.getSize()) {
            return 0;
        }
        if (fileA.getSize() < fileB.getSize()) {
            return -1;
        } else {
            return 1;
        }
    }

    public final int compareByType(FileItem fileA, FileItem fileB) {
        // When a file is involved, this compares the text after the last dot, ignoring case. A dot
        // at index 0 gives no extension, so ".profile" has "". For example, "b.TXT" against
        // "a.pdf" compares "TXT" with "pdf", giving a positive result. Two folders compare by name
        // instead.
        if (fileA.isFile() || fileB.isFile()) {
            String extA = "";
            int idxA = fileA.getName2().lastIndexOf('.');
            if (idxA > 0) {
                extA = fileA.getName2().substring(idxA + 1);
            }
            String extB = "";
            int idxB = fileB.getName2().lastIndexOf('.');
            if (idxB > 0) {
                extB = fileB.getName2().substring(idxB + 1);
            }
            return extA.compareToIgnoreCase(extB);
        }
        return fileA.getName2().compareToIgnoreCase(fileB.getName2());
    }
}
