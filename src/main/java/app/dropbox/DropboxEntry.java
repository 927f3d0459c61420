/*
 * Represents a Dropbox folder or file and carries out the FileItem operations against the Dropbox
 * v2 API, using the client held by the DropboxAccount in info. Paths are built by joining a parent
 * id and a name with "/", with the root "/" handled separately so no double slash appears.
 * Children are listed page by page and turned into new FileItem objects through
 * FileItemFactory.fromJson, each sharing this entry's info and context. Copies within one account
 * run on the server; anything else is streamed in 512 KiB chunks through an upload session, with
 * up to three resumable attempts. Several operations change this object's own id and fields and
 * return this rather than a new item.
 */
package app.dropbox;

import android.util.Log;

import app.factory.FileItemFactory;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RateLimitException;
import com.dropbox.core.util.LangUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.CreateFolderError;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderContinueErrorException;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishError;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupError;
import com.dropbox.core.v2.files.WriteConflictError;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.files.WriteMode;
import com.quarelia.filex.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Pattern;

import app.model.FileItem;
import app.model.SearchFilter;

import org.json.JSONObject;

import app.task.NoteSaveTask;
import app.task.TransferTask;


/**
 * Fields and state live in FileItem; info must be a DropboxAccount, because several methods cast
 * it to one.
 */
public final class DropboxEntry extends FileItem {
    /**
     * Despite its return type, this renames the entry on the server: it moves the current path to
     * name under the same parent, then updates this object's name and id and returns this. For
     * parent "/" and name "b.txt" the new path is "/b.txt"; for parent "/a" it is "/a/b.txt". A
     * failing move throws DbxException before any local field changes.
     */
    @Override
    public final FileItem getChild(String name) throws DbxException {
        String parentId = getParentId();
        String newId;
        if (parentId.equals("/")) {
            newId = parentId + name;
        } else {
            newId = parentId + "/" + name;
        }
        getClient().files().moveV2(getId2(), newId);
        setName(name);
        setId(newId);
        return this;
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    /**
     * True only when the other item is a Dropbox folder or file whose account id equals this
     * entry's account id. moveInto and upload use this to choose a server-side copy over a
     * streamed upload.
     */
    @Override
    public final boolean isMovableTo(FileItem fileItem) {
        if ((fileItem.getType().equals("DROPBOX_FOLDER") || fileItem.getType().equals("DROPBOX_FILE"))) {
            return ((DropboxAccount) fileItem.getInfo()).id.equals(((DropboxAccount) this.info).id);
        }
        return false;
    }

    /**
     * Fills in this object as the folder it names and returns it, or returns null when no such
     * folder exists. The root and direct children of the root are not checked on the server. In
     * every successful case size, time and hidden are reset to 0.
     */
    @Override
    public final FileItem getParent() {
        if (getName2().equals("/")) {
            setId(getName2());
            setSize(0);
            setUpdatedTime(0);
            setHidden(0);
            return this;
        } else if (getParentId().equals("/")) {
            setId(getParentId() + getName2());
            setSize(0);
            setUpdatedTime(0);
            setHidden(0);
            return this;
        } else {
            // An empty id is derived from parent and name: parent "/a" and name "b" give "/a/b".
            if (getId2().equals("")) {
                setId(getParentId() + "/" + getName2());
            }
            try {
                // fails unless the path is an existing folder
                FolderMetadata folder = (FolderMetadata) getClient().files().getMetadata(getId2());
            } catch (Exception e) {
                // Any failure, including a ClassCastException when the path is a file, gives null.
                return null;
            }
            setId(getId2());
            setSize(0);
            setUpdatedTime(0);
            setHidden(0);
            return this;
        }
    }

    /**
     * Creates the folder parentId/name on the server and returns this, with id set to that path
     * and the updated time set to now.
     */
    @Override
    public final FileItem resolve() throws DbxException {
        String parentId = getParentId();
        String path;
        if (parentId.equals("/")) {
            path = new StringBuilder(parentId).append(getName2()).toString();
        } else {
            path = new StringBuilder(parentId).append("/").append(getName2()).toString();
        }
        try {
            ((DropboxAccount) this.info).client.files().createFolderV2(path);
        } catch (CreateFolderErrorException e) {
            CreateFolderError error = e.errorValue;
            // Only PATH errors are examined; any other tag becomes an IllegalStateException.
            if (error.tag() != CreateFolderError.Tag.PATH) {
                throw new IllegalStateException(new StringBuilder("Invalid tag: required Tag.PATH, but was Tag.")
                        .append(error.tag().name()).toString());
            }
            // an already existing folder at the path is accepted
            WriteError writeError = error.getPathValue();
            WriteError.Tag tag = writeError.tag();
            boolean folderConflict = false;
            if (tag == WriteError.Tag.CONFLICT) {
                if (tag != WriteError.Tag.CONFLICT) {
                    throw new IllegalStateException(new StringBuilder("Invalid tag: required Tag.CONFLICT, but was Tag.")
                            .append(writeError.tag().name()).toString());
                }
                folderConflict = writeError.getConflictValue().compareTo(WriteConflictError.FOLDER) == 0;
            }
            // Any other path error, such as a file already at that path, is rethrown unchanged.
            if (!folderConflict) {
                throw e;
            }
        }
        setId(path);
        setSize(0);
        setUpdatedTime(System.currentTimeMillis());
        setHidden(0);
        return this;
    }

    /**
     * Returns a drawable resource id, which is the same for every entry.
     */
    @Override
    public final int getPriority() {
        return R.drawable.dropbox_file;
    }

    public final DbxClientV2 getClient() {
        return ((DropboxAccount) this.info).client;
    }

    /**
     * Returns the id only when a metadata lookup for it succeeds; any exception, whether not-found
     * or a network failure, gives null.
     */
    @Override
    public final String getFileKey() {
        try {
            getClient().files().getMetadata(getId2());
        } catch (Exception e) {
            return null;
        }
        return getId2();
    }

    /**
     * Places fileItem into this folder under name and returns a new item describing the result.
     * Within the same account it calls copyV2, so the source stays where it is. Otherwise it
     * streams the content and reports each chunk to transferTask. Checked exceptions escape
     * unchecked through sneakyThrow.
     */
    @Override
    public final FileItem moveInto(FileItem fileItem, String name, TransferTask transferTask) {
        try {
            String destination;
            String id2 = getId2();
            // destination and path are built the same way, so the returned id matches where the
            // upload lands.
            if (getId2().equals("/")) {
                destination = id2 + name;
            } else {
                destination = id2 + "/" + name;
            }
            String sourceId = fileItem.getId2();
            if (!isMovableTo(fileItem)) {
                final long size = fileItem.getSize();
                String parentId = getId2();
                String path;
                if (getId2().equals("/")) {
                    path = new StringBuilder(parentId).append(name).toString();
                } else {
                    path = new StringBuilder(parentId).append("/").append(name).toString();
                }
                // offset counts the bytes the server has accepted and survives across attempts, so
                // a retry skips that many bytes of a freshly opened stream.
                long offset = 0;
                String sessionId = null;
                int chunk = 0;
                // set once the upload has finished or was cancelled
                boolean done = false;
                // up to three attempts, each resuming at the last uploaded offset
                for (int attempt = 0; attempt < 3 && !done; attempt++) {
                    InputStream openContentStream = null;
                    try {
                        openContentStream = fileItem.openContentStream();
                        openContentStream.skip(offset);
                        // The session is started only once; a retry after that resumes with
                        // appends. The first chunk is at most 512 KiB, so a 100,000-byte file
                        // sends all of it here and then finishes with 0 bytes.
                        if (sessionId == null) {
                            if (transferTask != null && transferTask.isCancelled()) {
                                done = true;
                                continue;
                            }
                            Log.d("m5.b", "chunk uploading " + chunk);
                            chunk++;
                            long min = Math.min(size, 512L * 1024);
                            sessionId = getClient().files().uploadSessionStart().uploadAndFinish(openContentStream, min).getSessionId();
                            offset += min;
                            if (transferTask != null) {
                                transferTask.addProgress(min);
                            }
                        }
                        UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
                        while (true) {
                            // Example for 1,200,000 bytes: the start sends 524,288 bytes, one
                            // append brings offset to 1,048,576, and the finish sends the last
                            // 151,424.
                            long remaining = size - offset;
                            if (remaining <= 512 * 1024) {
                                if (path == null) {
                                    throw new IllegalArgumentException("Required value for 'path' is null");
                                }
                                if (!Pattern.matches("(/(.|[\\r\\n])*)|(ns:[0-9]+(/.*)?)|(id:.*)", path)) {
                                    throw new IllegalArgumentException("String 'path' does not match pattern");
                                }
                                Date date = LangUtil.truncateMillis(new Date(System.currentTimeMillis()));
                                // Overwrite mode replaces any existing file at path; the
                                // client-modified time is now with its milliseconds dropped.
                                CommitInfo commitInfo = new CommitInfo(path, WriteMode.OVERWRITE, false, date, false, null, false);
                                // A cancel here marks done without committing, so the retry loop
                                // ends and no max-attempt exception is thrown.
                                if (transferTask != null && transferTask.isCancelled()) {
                                    done = true;
                                    break;
                                }
                                FileMetadata uploaded = getClient().files().uploadSessionFinish(cursor, commitInfo).uploadAndFinish(openContentStream, remaining);
                                if (transferTask != null) {
                                    transferTask.addProgress(remaining);
                                }
                                done = true;
                                break;
                            }
                            Log.d("m5.b", "chunk uploading " + chunk);
                            chunk++;
                            if (transferTask != null && transferTask.isCancelled()) {
                                done = true;
                                break;
                            }
                            getClient().files().uploadSessionAppendV2(cursor).uploadAndFinish(openContentStream, 512 * 1024);
                            offset += 512 * 1024;
                            if (transferTask != null) {
                                transferTask.addProgress(512 * 1024);
                            }
                            // The cursor has to carry the new offset, because the server checks
                            // every append against the offset it expects.
                            cursor = new UploadSessionCursor(sessionId, offset);
                        }
                    } catch (RateLimitException e) {
                        // A rate limit waits for the backoff the server gives and then uses up one
                        // of the three attempts.
                        try {
                            Thread.sleep(e.getBackoffMillis());
                        } catch (InterruptedException ignored) {
                        }
                    } catch (NetworkIOException e) {
                        // network failure: try again
                    } catch (UploadSessionFinishErrorException e) {
                        UploadSessionFinishError error = e.errorValue;
                        // When the server reports a different offset, the next attempt resumes
                        // from the offset it expects; every other finish error aborts the whole
                        // method.
                        if (error.tag() == UploadSessionFinishError.Tag.LOOKUP_FAILED && error.getLookupFailedValue().tag() == UploadSessionLookupError.Tag.INCORRECT_OFFSET) {
                            offset = e.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                        } else {
                            throw e;
                        }
                    } finally {
                        // Each attempt opens its own stream, so it is closed here whether the
                        // attempt succeeded or failed.
                        closeStream(openContentStream);
                    }
                }
                // Reached only when all three attempts ended in rate limits, network errors or
                // offset corrections.
                if (!done) {
                    throw new Exception("Upload unsuccessful, Max attempt reached");
                }
            } else {
                getClient().files().copyV2(sourceId, destination);
            }
            // The returned item is built locally from the requested name and the source size
            // rather than from server metadata, and it shares this entry's account and context.
            JSONObject json = new JSONObject();
            json.put("type", "DROPBOX_FILE");
            json.put("root_type", getRootType());
            json.put("name", name);
            json.put("id", destination);
            json.put("parent_id", getId2());
            json.put("size", fileItem.getSize());
            json.put("updated_time", System.currentTimeMillis());
            FileItem item = FileItemFactory.fromJson(json);
            item.info = this.info;
            item.context = this.context;
            return item;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Deletes whatever is at this id on the server, whether it is a file or a folder.
     */
    @Override
    public final void delete2() throws DbxException {
        getClient().files().deleteV2(getId2());
    }

    /**
     * Lists the direct children of this folder, follows the cursor until the server reports no
     * more pages, and builds one FileItem per entry.
     */
    @Override
    public final ArrayList listChildren(boolean flag) {
        try {
            ArrayList arrayList = new ArrayList<>();
            String id2 = getId2();
            // The Dropbox API names the root with an empty path, not "/".
            if (id2.equals("/")) {
                id2 = "";
            }
            DbxUserFilesRequests files = getClient().files();
            Objects.requireNonNull(files);
            ListFolderResult result;
            try {
                // Not recursive, no media info or deleted entries, mounted and non-downloadable
                // files included: the SDK defaults of list_folder.
                result = files.listFolder(id2);
            } catch (ListFolderErrorException e) {
                throw e;
            }
            while (true) {
                for (Metadata entry : result.getEntries()) {
                    System.out.println(entry.getPathDisplay());
                    Log.d("m5.b", entry.getPathDisplay());
                    JSONObject json = new JSONObject();
                    // Child ids join id2 and the name, so with the root as "" a child becomes
                    // "/name", and under "/a" it becomes "/a/name".
                    String childId = new StringBuilder(id2).append("/").append(entry.getName()).toString();
                    boolean folder = entry instanceof FolderMetadata;
                    long size = 0;
                    long time;
                    // Any entry that is not a folder is cast to FileMetadata. Folders get size 0
                    // and time 0; files get their size and client-modified time.
                    if (!folder) {
                        FileMetadata fileMetadata = (FileMetadata) entry;
                        size = fileMetadata.getSize();
                        time = fileMetadata.getClientModified().getTime();
                    } else {
                        time = 0;
                    }
                    json.put("type", folder ? "DROPBOX_FOLDER" : "DROPBOX_FILE");
                    json.put("root_type", getRootType());
                    json.put("size", size);
                    json.put("updated_time", time);
                    json.put("thumbnaillink", "");
                    json.put("name", entry.getName());
                    json.put("hidden", 0);
                    // parent_id keeps the id before the root translation, so children of the root
                    // point at "/".
                    json.put("parent_id", getId2());
                    json.put("id", childId);
                    json.put("auth_id", this.info.getLabel());
                    FileItem item = FileItemFactory.fromJson(json);
                    item.info = this.info;
                    item.context = this.context;
                    arrayList.add(item);
                }
                // Each page after the first is fetched with the cursor from the previous result;
                // the loop returns only once hasMore is false.
                if (!result.getHasMore()) {
                    return arrayList;
                }
                DbxUserFilesRequests continueFiles = getClient().files();
                String cursor = result.getCursor();
                Objects.requireNonNull(continueFiles);
                try {
                    result = continueFiles.listFolderContinue(cursor);
                } catch (ListFolderContinueErrorException e) {
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final FileItem findChild(String name) {
        return null;
    }

    @Override
    public final boolean isFile() {
        return false;
    }

    @Override
    public final ArrayList filterChildren(SearchFilter searchFilter, boolean flag, String text) {
        // Only the children the filter matches are returned; the text is not consulted.
        ArrayList listChildren = listChildren(flag);
        ArrayList arrayList = new ArrayList<>();
        Iterator it = listChildren.iterator();
        while (it.hasNext()) {
            FileItem fileItem = (FileItem) it.next();
            if (fileItem.isFile()) {
                fileItem.getSize();
            }
            // Names are lowercased before matching. Both files and folders go to the filter, and
            // isFile tells them apart.
            if (searchFilter.matches(fileItem.getName2().toLowerCase(), fileItem.isFile(), fileItem.getSize())) {
                arrayList.add(fileItem);
            }
        }
        return arrayList;
    }

    /**
     * Uses the same copy-or-upload logic as moveInto, but checks noteSaveTask for cancellation and
     * reports no progress.
     */
    public final FileItem upload(FileItem fileItem, String name, NoteSaveTask noteSaveTask) {
        try {
            String destination;
            String id2 = getId2();
            if (getId2().equals("/")) {
                destination = id2 + name;
            } else {
                destination = id2 + "/" + name;
            }
            String sourceId = fileItem.getId2();
            if (!isMovableTo(fileItem)) {
                final long size = fileItem.getSize();
                String parentId = getId2();
                String path;
                if (getId2().equals("/")) {
                    path = new StringBuilder(parentId).append(name).toString();
                } else {
                    path = new StringBuilder(parentId).append("/").append(name).toString();
                }
                long offset = 0;
                String sessionId = null;
                int chunk = 0;
                // set once the upload has finished or was cancelled
                boolean done = false;
                // up to three attempts, each resuming at the last uploaded offset
                for (int attempt = 0; attempt < 3 && !done; attempt++) {
                    InputStream openContentStream = null;
                    try {
                        openContentStream = fileItem.openContentStream();
                        // On a retry, this skips the bytes already accepted, so the append or
                        // finish continues from offset.
                        openContentStream.skip(offset);
                        if (sessionId == null) {
                            if (noteSaveTask != null && noteSaveTask.isCancelled()) {
                                done = true;
                                continue;
                            }
                            Log.d("m5.b", "chunk uploading " + chunk);
                            chunk++;
                            long min = Math.min(size, 512L * 1024);
                            sessionId = getClient().files().uploadSessionStart().uploadAndFinish(openContentStream, min).getSessionId();
                            offset += min;
                        }
                        UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
                        while (true) {
                            long remaining = size - offset;
                            if (remaining <= 512 * 1024) {
                                if (path == null) {
                                    throw new IllegalArgumentException("Required value for 'path' is null");
                                }
                                if (!Pattern.matches("(/(.|[\\r\\n])*)|(ns:[0-9]+(/.*)?)|(id:.*)", path)) {
                                    throw new IllegalArgumentException("String 'path' does not match pattern");
                                }
                                Date date = LangUtil.truncateMillis(new Date(System.currentTimeMillis()));
                                CommitInfo commitInfo = new CommitInfo(path, WriteMode.OVERWRITE, false, date, false, null, false);
                                if (noteSaveTask != null && noteSaveTask.isCancelled()) {
                                    done = true;
                                    break;
                                }
                                FileMetadata uploaded = getClient().files().uploadSessionFinish(cursor, commitInfo).uploadAndFinish(openContentStream, remaining);
                                done = true;
                                break;
                            }
                            Log.d("m5.b", "chunk uploading " + chunk);
                            chunk++;
                            if (noteSaveTask != null && noteSaveTask.isCancelled()) {
                                done = true;
                                break;
                            }
                            getClient().files().uploadSessionAppendV2(cursor).uploadAndFinish(openContentStream, 512 * 1024);
                            offset += 512 * 1024;
                            cursor = new UploadSessionCursor(sessionId, offset);
                        }
                    } catch (RateLimitException e) {
                        try {
                            Thread.sleep(e.getBackoffMillis());
                        } catch (InterruptedException ignored) {
                        }
                    } catch (NetworkIOException e) {
                        // network failure: try again
                    } catch (UploadSessionFinishErrorException e) {
                        UploadSessionFinishError error = e.errorValue;
                        if (error.tag() == UploadSessionFinishError.Tag.LOOKUP_FAILED && error.getLookupFailedValue().tag() == UploadSessionLookupError.Tag.INCORRECT_OFFSET) {
                            // The corrected offset is used by the next attempt; a session that
                            // already exists is not started again.
                            offset = e.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                        } else {
                            throw e;
                        }
                    } finally {
                        closeStream(openContentStream);
                    }
                }
                if (!done) {
                    throw new Exception("Upload unsuccessful, Max attempt reached");
                }
            } else {
                getClient().files().copyV2(sourceId, destination);
            }
            JSONObject json = new JSONObject();
            json.put("type", "DROPBOX_FILE");
            json.put("root_type", getRootType());
            json.put("name", name);
            json.put("id", destination);
            json.put("parent_id", getId2());
            json.put("size", fileItem.getSize());
            json.put("updated_time", System.currentTimeMillis());
            FileItem item = FileItemFactory.fromJson(json);
            item.info = this.info;
            item.context = this.context;
            return item;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts null because an attempt can fail before its stream is opened.
     */
    public final void closeStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

    public DropboxEntry(JSONObject json) {
        super(json);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable is rethrown as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" to end a code
        // path.
        throw (T) thrown;
    }
}
