/*
 * Checks FileUtil's file-type rules: SQLite detection reads the file's header but accepts it only
 * under a database extension or no extension, and the extension checks compare the last
 * dot-separated segment case-insensitively rather than the end of the name. It also checks which
 * names the note pad opens, the MIME lookup and the icon chosen for a path.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.quarelia.filex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The file-type rules that decide what opens a file (SQLite browser, note pad, players, viewers). */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sqliteIsRecognisedByItsHeaderForDatabaseOrBareNamesOnly() throws Exception {
        File db = tmp.newFile("notes.db");
        // newFile leaves an empty file; removing it lets SQLite create the database file itself.
        db.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        database.execSQL("CREATE TABLE t(a TEXT)");
        database.close();
        File bare = tmp.newFile("contacts");
        // A bare name with a real database's bytes is recognised by its header.
        Files.copy(db.toPath(), bare.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File otherExt = tmp.newFile("notes.txt");
        Files.copy(db.toPath(), otherExt.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File fake = tmp.newFile("fake.sqlite");
        // 600 bytes is past the SQLite header, so the header is read in full and fails to match
        // rather than falling short.
        byte[] text = new byte[600];
        Arrays.fill(text, (byte) 'x');
        Files.write(fake.toPath(), text);

        assertTrue(FileUtil.isFileTypeSqlite(db.getPath()));
        assertTrue(FileUtil.isFileTypeSqlite(bare.getPath()));
        // The same bytes under .txt are rejected, so a matching header is not enough without an
        // allowed name.
        assertFalse(FileUtil.isFileTypeSqlite(otherExt.getPath()));
        assertFalse(FileUtil.isFileTypeSqlite(fake.getPath()));
        assertFalse(FileUtil.isFileTypeSqlite(tmp.getRoot().getPath() + "/missing.db"));
        // A directory is rejected, like a missing file.
        assertFalse(FileUtil.isFileTypeSqlite(tmp.getRoot().getPath()));
    }

    @Test
    public void extensionChecksMatchTheExtensionNotAnyEnding() {
        assertTrue(FileUtil.isFileTypeImage("/sdcard/DCIM/IMG_1.JPG"));
        assertTrue(FileUtil.isFileTypeVideo("/sdcard/clip.mp4"));
        assertTrue(FileUtil.isFileTypeAudio("/sdcard/song.Mp3"));
        assertTrue(FileUtil.isFileTypePdf("/sdcard/a.pdf"));
        assertTrue(FileUtil.isFileTypeApk("/sdcard/app.apk"));
        assertTrue(FileUtil.isFileTypeDatabase("/sdcard/x.sqlite3"));
        assertTrue(FileUtil.isFileTypeDocsL("/sdcard/report.docx"));
        // names that merely end in an extension's letters are not of that type
        assertFalse(FileUtil.isFileTypeVideo("/sdcard/Documents/posts"));
        // The last segment here is "tmpng", which ends in the letters of png but is not png.
        assertFalse(FileUtil.isFileTypeImage("/sdcard/Documents/setup.exe.tmpng"));
        assertFalse(FileUtil.isFileTypeAudio("/sdcard/Downloads/paramid"));
        assertFalse(FileUtil.isFileTypePdf("/sdcard/mypdf"));
        assertFalse(FileUtil.isFileTypeDatabase("/sdcard/mydb"));
        assertFalse(FileUtil.isFileTypeDocsL("/sdcard/catalog"));
    }

    @Test
    public void notePadOpensTextLikeTypesAndIconsIgnoreCase() {
        assertTrue(FileUtil.isFileTypeForMyNotePad("/sdcard/readme.txt"));
        assertTrue(FileUtil.isFileTypeForMyNotePad("/sdcard/app.log"));
        assertTrue(FileUtil.isFileTypeForMyNotePad("/sdcard/data.json"));
        assertTrue(FileUtil.isFileTypeForMyNotePad("/sdcard/page.html"));
        assertTrue(FileUtil.isFileTypeForMyNotePad("/sdcard/export/dump.sql"));
        assertFalse(FileUtil.isFileTypeForMyNotePad("/sdcard/photo.jpg"));
        // A name without any extension is not text to the note pad.
        assertFalse(FileUtil.isFileTypeForMyNotePad("/sdcard/README"));
        // The extension is matched case-insensitively: PHOTO.JPG maps the same as photo.jpg.
        assertEquals("image/jpeg", FileUtil.getMimeType("/sdcard/PHOTO.JPG"));
        // A name that is only a dot and a word gets the catch-all type.
        assertEquals(FileUtil.MIME_TYPE_ALL, FileUtil.getMimeType("/sdcard/.nomedia"));

        // An upper-case PDF extension still gets the PDF icon.
        assertEquals(R.drawable.ic_file_pdf_dark, (int) FileUtil.geDisplayIconInfo("/sdcard/Report.PDF", 0).iconRes);
        // Only the file's own name counts: "file" has no extension, so the ".pdf" of its folder
        // gives it no PDF icon.
        assertEquals(R.drawable.ic_file_sof_dark, (int) FileUtil.geDisplayIconInfo("/sdcard/dir.pdf/file", 0).iconRes);
    }
}
