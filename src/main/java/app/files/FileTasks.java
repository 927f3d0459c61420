/*
 * Zips FileItem trees into an archive, extracts archives into FileItem folders, and builds root
 * FileItems from a root-type string. zipEntries opens the destination stream and hands each
 * top-level item to addToZip, which recurses through folders. It checks the optional ZipTask for
 * cancellation and deletes the destination on any failure. unzipEntries walks the archive entries
 * and calls ensureFolderPath for each entry name, which creates or resolves one item per path
 * segment under the target folder, then copies file entries into it. createRootFolder fills a JSON
 * object per root type and turns it into a FileItem through FileItemFactory.fromJson.
 */
package app.files;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.dropbox.core.DbxException;

import app.factory.FileItemFactory;
import app.model.FileItem;
import app.model.ItemLabel;
import app.model.SearchFilter;
import app.stream.StreamCopier;
import app.task.ZipTask;
import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTasks {

    /**
     * str is the entry-name prefix, either "" or ending in "/"; with prefix "docs/", file "a.txt"
     * becomes entry "docs/a.txt" and folder "img" becomes "docs/img/". A null zipTask means no
     * cancellation; a task already cancelled on entry makes the call return without writing
     * anything.
     */
    public static void addToZip(String str, FileItem fileItem, ZipOutputStream zipOutputStream, ZipTask zipTask) throws IOException, JSONException {
        if (zipTask == null || !zipTask.isCancelled()) {
            String sb2;
            // The branch taken on isFile() true streams content as a file entry, and the
            // other branch writes a folder entry. Any swap of the branches changes which items are
            // recursed into.
            if (fileItem.isFile()) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(str);
                sb3.append(fileItem.getName2());
                sb2 = sb3.toString();
                zipOutputStream.putNextEntry(new ZipEntry(sb2));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileItem.openContentStream());
                // Each read may fill less than the buffer, so only the first `read` bytes are
                // written.
                byte[] bArr = new byte[8024];
                while (true) {
                    int read = bufferedInputStream.read(bArr);
                    if (-1 != read) {
                        if (zipTask == null || !zipTask.isCancelled()) {
                            zipOutputStream.write(bArr, 0, read);
                        } else {
                            // Throwing rather than returning lets zipEntries catch it and delete
                            // the partially written archive.
                            throw new IOException("Operation cancelled");
                        }
                    } else {
                        break;
                    }
                }
                bufferedInputStream.close();
                zipOutputStream.closeEntry();
                return;
            }
            StringBuilder sb4 = new StringBuilder();
            sb4.append(str);
            sb4.append(fileItem.getName2());
            sb4.append("/");
            sb2 = sb4.toString();
            // A folder entry carries no data, so it is closed at once; writing it keeps empty
            // folders in the archive.
            zipOutputStream.putNextEntry(new ZipEntry(sb2));
            zipOutputStream.closeEntry();
            // Children are listed oldest first, which fixes the entry order in the archive; each
            // child is zipped with this folder's path as its prefix.
            List filterChildren = fileItem.filterChildren(new SearchFilter(), true, "SORT_BY_DATE_ASC");
            for (int i = 0; i < filterChildren.size(); i++) {
                addToZip(sb2, (FileItem) filterChildren.get(i), zipOutputStream, zipTask);
            }
        }
    }

    /**
     * Every segment is checked for ".." before any item is created, so a name like "a/../b" fails
     * with no side effects. String.split drops trailing empty segments, so "a/b/" gives two
     * segments, and "/" gives none, which returns fileItem unchanged.
     */
    public static FileItem ensureFolderPath(String str, FileItem fileItem) throws IOException, JSONException, DbxException {
        String[] split = str.split("/");
        for (String segment : split) {
            if (segment.equals("..")) {
                throw new IOException("Invalid entry name: " + str);
            }
        }
        int i = 0;
        FileItem fileItem2 = fileItem;
        while (i < split.length) {
            JSONObject jSONObject = new JSONObject();
            // Segments before the last, and every segment of a name ending in "/", get the
            // parent's own type. Only the final segment of a file name gets
            // FileItemFactory.fileTypeFor(parent). For "a/b/c.txt", segments "a" and "b" take the
            // folder type and "c.txt" the file type.
            jSONObject.put("type", (str.endsWith("/") || i < split.length - 1) ? fileItem2.getType() : FileItemFactory.fileTypeFor(fileItem2));
            jSONObject.put("name", split[i]);
            jSONObject.put("parent_id", fileItem2.getId2());
            jSONObject.put("auth_id", fileItem2.getAuthId());
            FileItem created = FileItemFactory.fromJson(jSONObject);
            // The new item takes the parent's info and context so it can reach the same storage as
            // the folder it sits in.
            created.info = fileItem2.info;
            created.context = fileItem2.context;
            // getParent() is used when it yields an item, and resolve() otherwise; the result
            // becomes the parent for the next segment.
            FileItem parent = created.getParent();
            if (parent == null) {
                parent = created.resolve();
            }
            // The item for the last segment is returned, so callers get the file or innermost
            // folder named by the entry.
            if (i == split.length - 1) {
                return parent;
            }
            i++;
            fileItem2 = parent;
        }
        // Reached only when the name split into no segments.
        return fileItem2;
    }

    /**
     * str is the root type, str2 the root path or tree URI, and str3 the item's path, id or tree
     * URI. An unmatched root type leaves only root_type in the JSON. The SMB and DROPBOX branches
     * call itemLabel.getLabel() directly, so they need a non-null itemLabel.
     */
    public static FileItem createRootFolder(String str, String str2, String str3, ItemLabel itemLabel, Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("root_type", str);
            // Local storage derives name and parent_id from the path str3 itself, and ignores str2
            // here.
            if (str.equals("Storage")) {
                jSONObject.put("root_name", "Storage");
                jSONObject.put("type", "SKY_LOCAL_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", AppUtils.getParentPath(str3));
                jSONObject.put("id", str3);
            } else if (str.equals("SDCardO") || str.equals("USBO") || str.equals("ODDO")) {
                if (str.equals("SDCardO")) {
                    jSONObject.put("root_name", "SDCARD");
                    jSONObject.put("type", "SDCardO");
                } else if (str.equals("USBO")) {
                    jSONObject.put("root_name", "USB");
                    jSONObject.put("type", "USBO");
                } else if (str.equals("ODDO")) {
                    jSONObject.put("root_name", "CD");
                    jSONObject.put("type", "ODDO");
                }
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", AppUtils.getParentPath(str3));
                jSONObject.put("id", str3);
            } else if (str.equals("SDCardDoc") || str.equals("USBDoc") || str.equals("ODDDoc")) {
                // If the decoded URI contains no separator, the root name stays "SDCARD".
                String rootName = "SDCARD";
                // The root name is the last segment of the decoded tree URI, without a trailing ':'
                String decode = Uri.decode(str2);
                int lastIndexOf = decode.lastIndexOf(File.separator);
                if (lastIndexOf >= 0) {
                    String substring = decode.substring(lastIndexOf + 1);
                    if (substring.endsWith(":")) {
                        substring = substring.substring(0, substring.length() - 1);
                    }
                    rootName = substring;
                }
                jSONObject.put("root_name", rootName);
                if (str.equals("SDCardDoc")) {
                    jSONObject.put("type", "SDCardDoc");
                } else if (str.equals("USBDoc")) {
                    jSONObject.put("type", "USBDoc");
                } else if (str.equals("ODDDoc")) {
                    jSONObject.put("type", "ODDDoc");
                }
                DocumentFile rootDocument = DocumentFile.fromTreeUri(context, Uri.parse(str2));
                DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(str3));
                jSONObject.put("name", document.getName());
                Uri rootUri = rootDocument.getUri();
                DocumentFile treeDocument = document;
                // Ids are set only when str3 names the same tree as str2; for any other tree a
                // NullPointerException is thrown.
                if (rootUri.equals(treeDocument.getUri())) {
                    jSONObject.put("parent_id", treeDocument.getUri().toString());
                    jSONObject.put("id", treeDocument.getUri().toString());
                } else {
                    throw null;
                }
            } else if (str.equals("SMB")) {
                jSONObject.put("root_name", "Smb");
                jSONObject.put("type", "SKY_SMB_FOLDER2");
                jSONObject.put("name", "/");
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
                jSONObject.put("auth_id", itemLabel.getLabel());
            } else if (str.equals("GDRIVE")) {
                jSONObject.put("root_name", "GDrive");
                jSONObject.put("type", "GOOGLEDRIVE_FOLDER");
                jSONObject.put("name", "/");
                jSONObject.put("file_path_parent", "/");
                jSONObject.put("file_path", "/");
                if (str2.equals("/")) {
                    jSONObject.put("parent_id", "root");
                } else {
                    jSONObject.put("parent_id", str2);
                }
                if (str3.equals("/")) {
                    jSONObject.put("id", "root");
                } else {
                    jSONObject.put("id", str3);
                }
            } else if (str.equals("DROPBOX")) {
                jSONObject.put("root_name", "DropBox");
                jSONObject.put("type", "DROPBOX_FOLDER");
                jSONObject.put("name", "/");
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
                jSONObject.put("auth_id", itemLabel.getLabel());
            } else if (str.equals("RECYCLE BIN")) {
                jSONObject.put("root_name", "Recycle Bin");
                jSONObject.put("type", "SKY_LOCAL_RECYCLE_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            } else if (str.equals("ZIP")) {
                jSONObject.put("root_name", "UnZip");
                jSONObject.put("type", "SKY_LOCAL_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            } else if (str.equals("DOWNLOADS")) {
                jSONObject.put("root_name", "Downloads");
                jSONObject.put("type", "SKY_LOCAL_FOLDER");
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            } else if (str.equals("VAULT")) {
                jSONObject.put("root_name", "Vault");
                // A path that does not exist, or is a plain file, counts as not a directory and
                // gets the file type.
                if (new File(str3).isDirectory()) {
                    jSONObject.put("type", "SKY_LOCAL_VAULT_FOLDER");
                } else {
                    jSONObject.put("type", "LOCAL_VAULT_FILE");
                }
                jSONObject.put("name", AppUtils.getFileName(str3));
                jSONObject.put("parent_id", AppUtils.getParentPath(str3));
                // This second put replaces the parent_id set on the line before, so the parent
                // ends up as str2.
                jSONObject.put("parent_id", str2);
                jSONObject.put("id", str3);
            }
            // These steps run for every root type: the auth id is "" when itemLabel is null, and
            // the root path and type are kept on the item.
            FileItem item = FileItemFactory.fromJson(jSONObject);
            item.info = itemLabel;
            String str7 = "";
            if (itemLabel != null) {
                str7 = itemLabel.getLabel();
            }
            item.setAuthId(str7);
            item.context = context;
            item.setRootPath(str2);
            item.setRootType(str);
            return item;
        } catch (JSONException e) {
            // The JSONException passes through unchecked, so the method declares no checked
            // exception; the throw form only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * Extracts the archive in fileItem under the folder fileItem2 and returns the created file
     * items. Folder entries, whose names end in "/", create items but are left out of the list.
     */
    public static ArrayList unzipEntries(FileItem fileItem, FileItem fileItem2) throws IOException, JSONException, DbxException {
        InputStream inputStream = null;
        ArrayList arrayList = new ArrayList();
        try {
            inputStream = fileItem.openContentStream();
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    // Every entry name, including folders, goes through ensureFolderPath, so any
                    // name with a ".." segment stops the whole extraction with an IOException.
                    FileItem ensureFolderPath = ensureFolderPath(nextEntry.toString(), fileItem2);
                    if (!nextEntry.toString().endsWith("/")) {
                        OutputStream openOutputStream2 = ensureFolderPath.openOutputStream2();
                        try {
                            // Copies only the current entry, because ZipInputStream signals end of
                            // stream at each entry boundary.
                            StreamCopier.copy(zipInputStream, openOutputStream2);
                            openOutputStream2.close();
                        } catch (Exception e) {
                            // The output is closed before rethrowing; the outer handler then
                            // closes the archive's input stream.
                            if (openOutputStream2 != null) {
                                openOutputStream2.close();
                            }
                            throw e;
                        }
                        arrayList.add(ensureFolderPath);
                    }
                } else {
                    // Closing the zip stream also closes the buffered and raw streams it wraps.
                    zipInputStream.close();
                    return arrayList;
                }
            }
        } catch (Exception e2) {
            if (inputStream != null) {
                inputStream.close();
            }
            throw e2;
        }
    }

    /**
     * Writes each item of arrayList as a top-level archive entry in fileItem. A null zipTask runs
     * with no cancellation checks; a task cancelled before the start returns without opening or
     * creating the destination.
     */
    public static void zipEntries(ArrayList arrayList, FileItem fileItem, ZipTask zipTask) throws Exception {
        OutputStream openOutputStream2 = null;
        try {
            if (zipTask == null) {
                openOutputStream2 = fileItem.openOutputStream2();
                ZipOutputStream zipOutputStream = new ZipOutputStream(openOutputStream2);
                for (int i = 0; i < arrayList.size(); i++) {
                    addToZip("", (FileItem) arrayList.get(i), zipOutputStream, zipTask);
                }
                // Closing the ZipOutputStream finishes the archive by writing its central
                // directory, and closes the wrapped stream.
                zipOutputStream.close();
                openOutputStream2.close();
                return;
            }
            if (zipTask.isCancelled()) {
                return;
            }

            openOutputStream2 = fileItem.openOutputStream2();
            ZipOutputStream zipOutputStream = new ZipOutputStream(openOutputStream2);
            for (int i = 0; i < arrayList.size(); i++) {
                addToZip("", (FileItem) arrayList.get(i), zipOutputStream, zipTask);
            }
            zipOutputStream.close();
            openOutputStream2.close();
        } catch (Exception e) {
            if (openOutputStream2 != null) {
                openOutputStream2.close();
            }
            // Any failure, including a cancellation thrown mid-copy by addToZip, deletes the
            // destination so no incomplete archive remains; the exception is then rethrown.
            fileItem.delete2();
            throw e;
        }
    }


    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
