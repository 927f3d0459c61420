package app.ads;

import android.text.TextUtils;

import java.util.List;

/**
 * File-type lists by extension (lower case, without the dot: they feed both name suffix checks
 * and MimeTypeMap lookups) and the text joins the info screens use.
 */
public final class DocumentsFilter {
    private DocumentsFilter() {
    }

    /**
     * Suffix checks are exact, so "IMG.JPG" matches only if the caller lower-cases the name first.
     */
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"};
    public static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "m4v", "ts"};
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "opus", "mid", "wma"};
    public static final String[] PDF_EXTENSIONS = {"pdf"};
    public static final String[] APK_EXTENSIONS = {"apk"};
    public static final String[] DATABASE_EXTENSIONS = {"db", "db3", "sqlite", "sqlite3"};
    /** Office and text documents (the "Docs" category). */
    public static final String[] DOCUMENT_EXTENSIONS = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods",
            "odp", "rtf", "txt", "csv", "html", "htm", "xml", "json", "log"};
    /** Non-media files listed among the recent files: documents, archives and apks. */
    public static final String[] FILTER_EXTENSIONS = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods",
            "odp", "rtf", "txt", "csv", "html", "htm", "xml", "json", "zip", "rar", "7z", "apk"};

    /** The lines joined by newlines. */
    public static String joinLines(List<String> lines) {
        return TextUtils.join("\n", lines);
    }

    /** The entries joined by newlines. */
    public static String join(List<String> entries) {
        // The output is the same as joinLines; an empty list gives "".
        return joinLines(entries);
    }
}
