/*
 * Decides whether a listed entry passes a search. options holds string-keyed choices, and matches
 * copies them into the boolean fields on its first call. It then tests kind, media category, size
 * bucket and name, in that order. Because of the loaded flag, changes to options after the first
 * match are ignored until loaded is set back to false. The per-category limit flags add minimum
 * byte sizes for media matches.
 */
package app.model;

import app.util.FileUtil;

import java.util.HashMap;

public final class SearchFilter {
    public HashMap<String, Boolean> options = new HashMap<>();
    public boolean limitAudiosBySize = false;
    public boolean limitDocsBySize = false;
    public boolean limitImagesBySize = false;
    public boolean limitVideosBySize = false;
    /** Caps small files (under 10 KB) in document and folder listings. */
    public boolean allowSize = false;
    /** Set to stop a running (deep) search early. */
    public volatile boolean stopRequested = false;

    public String nameFilter = "";
    public boolean foldersIncluded;
    public boolean filesIncluded;
    public boolean videosIncluded;
    public boolean documentsIncluded;
    public boolean photosIncluded;
    public boolean audiosIncluded;
    public boolean over1MB;
    public boolean over5MB;
    public boolean over10MB;
    public boolean over20MB;

    /**
     * Every key that matches reads is seeded here. options.get is unboxed to boolean, so each key
     * must stay present.
     */
    public SearchFilter() {
        options.put("DEEP", false);

        options.put("FILES", true);
        options.put("FOLDERS", true);
        options.put("DOCUMENTS", false);
        options.put("PHOTOS", false);
        options.put("VIDEOS", false);
        options.put("AUDIOS", false);
        options.put("gt1MB", false);
        options.put("gt5MB", false);
        options.put("gt10MB", false);
        options.put("gt20MB", false);
    }

    public boolean loaded = false;

    public final boolean matches(String name, boolean isFile, long size) {
        // The options are read once, on the first call
        if (!loaded) {
            filesIncluded = options.get("FILES");
            foldersIncluded = options.get("FOLDERS");

            documentsIncluded = options.get("DOCUMENTS");
            photosIncluded = options.get("PHOTOS");
            videosIncluded = options.get("VIDEOS");
            audiosIncluded = options.get("AUDIOS");
            // Choosing any media category turns files on, because categories only ever match
            // files.
            if (documentsIncluded || photosIncluded || videosIncluded || audiosIncluded) {
                filesIncluded = true;
            }

            over1MB = options.get("gt1MB");
            over5MB = options.get("gt5MB");

            over10MB = options.get("gt10MB");
            over20MB = options.get("gt20MB");

            loaded = true;
        }

        // Kind filtering applies only when files or folders is on. With both off, neither kind is
        // excluded here.
        if (filesIncluded || foldersIncluded) {
            if (!filesIncluded && isFile) {
                return false;
            }
            if ((!foldersIncluded) && (!isFile)) {
                return false;
            }
        }
        if (isFile) {
            boolean mediaFilterMatch = false;
            // A file passes when it fits any selected category. With that category's limit flag
            // set, it must also exceed the category's byte floor; for example, a 20000-byte image
            // fails when limitImagesBySize is true. With no category selected, every file passes.
            if (documentsIncluded || photosIncluded || videosIncluded || audiosIncluded) {
                if ((documentsIncluded) && (FileUtil.isFileTypeDocsL(name)) && ((!limitDocsBySize) || (size > 10L))) {
                    mediaFilterMatch = true;
                }
                if ((photosIncluded) && (FileUtil.isFileTypeImageL(name)) && ((!limitImagesBySize) || (size > 30000L))) {
                    mediaFilterMatch = true;
                }
                if ((videosIncluded) && (FileUtil.isFileTypeVideoL(name)) && ((!limitVideosBySize) || (size > 100000L))) {
                    mediaFilterMatch = true;
                }
                if ((audiosIncluded) && (FileUtil.isFileTypeAudioL(name)) && ((!limitAudiosBySize) || (size > 30000L))) {
                    mediaFilterMatch = true;
                }
            } else {
                mediaFilterMatch = true;
            }
            if (!mediaFilterMatch) {
                return false;
            }
            // Counts whole megabytes by integer division: 4,999,999 bytes gives 4, which passes
            // gt1MB but fails gt5MB.
            long mb = size / 1000000L;
            if ((over1MB) && (mb < 1L)) {
                return false;
            }
            if ((over5MB) && (mb < 5L)) {
                return false;
            }
            if ((over10MB) && (mb < 10L)) {
                return false;
            }
            if ((over20MB) && (mb < 20L)) {
                return false;
            }
        }
        // A case-sensitive substring test; the default empty nameFilter matches every name.
        return name.contains(nameFilter);
    }

}
