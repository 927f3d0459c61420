package app.dropbox;

import android.util.Log;

import androidx.activity.l_2;
import androidx.activity.m_2;

import factory.FileItemFactory;

import h8.a0_2;
import h8.a2_2;
import h8.b0;
import h8.c0_2;
import h8.d0;
import h8.e0_2;
import h8.f;
import h8.f0_2;
import h8.g0_2;
import h8.i1_2;
import h8.k0_2;
import h8.k1_2;
import h8.l1_2;
import h8.n1_2;
import h8.s1_2;
import h8.y1_2;
import h8.z1_2;

import app.util.r;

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

import v7.j;
import v7.u_2;
import v7.y_2;

public final class DropboxEntry extends FileItem {
    @Override
    public final FileItem getChild(String name) throws j {
        String parentId = getParentId();
        String newId;
        // Under the root the parent already ends in "/", so no separator is added.
        if (parentId.equals("/")) {
            newId = androidx.appcompat.widget.d_2.f(parentId, name);
        } else {
            newId = m_2.b(parentId, "/", name);
        }
        // The entry is moved on the server first. Only then are this object's name and id updated,
        // and the same object is returned.
        getClient().a.e(getId2(), newId);
        setName2(name);
        setId(newId);
        return this;
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    @Override
    public final boolean isMovableTo(FileItem fileItem) {
        if ((fileItem.getType().equals("DROPBOX_FOLDER") || fileItem.getType().equals("DROPBOX_FILE"))) {
            // Both items must belong to the same account, compared by account id.
            return ((DropboxAccount) fileItem.getInfo()).id.equals(((DropboxAccount) this.info).id);
        }
        return false;
    }

    @Override
    public final FileItem getParent() {
        // The root is its own result, with size, time and hidden flag reset.
        if (getName2().equals("/")) {
            setId(getName2());
            setSize(0);
            setUpdatedTime(0);
            setHidden(0);
            return this;
        } else if (getParentId().equals("/")) {
            // A child of the root needs no extra "/" because the parent id already is "/".
            setId(getParentId() + getName2());
            setSize(0);
            setUpdatedTime(0);
            setHidden(0);
            return this;
        } else {
            // An empty id is rebuilt from the parent id and name before the lookup.
            if (getId2().equals("")) {
                setId(getParentId() + "/" + getName2());
            }
            try {
                // fails unless the path is an existing folder
                h8.u_2 folder = (h8.u_2) getClient().a.d(getId2());
            } catch (Exception e) {
                // Any lookup failure, not only a missing folder, yields null.
                return null;
            }
            setId(getId2());
            setSize(0);
            setUpdatedTime(0);
            setHidden(0);
            return this;
        }
    }

    @Override
    public final FileItem resolve() throws j {
        String parentId = getParentId();
        String path;
        if (parentId.equals("/")) {
            path = android.support.v4.media.a_2.b(parentId).append(getName2()).toString();
        } else {
            path = l_2.e(parentId, "/").append(getName2()).toString();
        }
        try {
            ((DropboxAccount) this.info).client.a.b(path);
        } catch (h8.d_2 e) {
            h8.c_2 error = e.m;
            // Only path errors are expected from folder creation. Any other error kind is turned
            // into an IllegalStateException.
            if (error.a != h8.c_2.b_2.PATH) {
                throw new IllegalStateException(android.support.v4.media.a_2.b("Invalid tag: required Tag.PATH, but was Tag.")
                        .append(error.a.name()).toString());
            }
            // an already existing folder at the path is accepted
            z1_2 writeError = error.b;
            z1_2.b_2 tag = writeError.a;
            boolean folderConflict = false;
            if (tag == z1_2.b_2.CONFLICT) {
                if (tag != z1_2.b_2.CONFLICT) {
                    throw new IllegalStateException(android.support.v4.media.a_2.b("Invalid tag: required Tag.CONFLICT, but was Tag.")
                            .append(writeError.a.name()).toString());
                }
                // Only a conflict with an existing folder is tolerated. A conflict with a file
                // still rethrows.
                folderConflict = writeError.c.compareTo(y1_2.FOLDER) == 0;
            }
            if (!folderConflict) {
                throw e;
            }
        }
        setId(path);
        setSize(0);
        // The time is stored in seconds here.
        setUpdatedTime(System.currentTimeMillis() / 1000);
        setHidden(0);
        return this;
    }

    @Override
    public final int getPriority() {
        return R.drawable.dropbox_file;
    }

    public final d8.a_2 getClient() {
        return ((DropboxAccount) this.info).client;
    }

    @Override
    public final String getFileKey() {
        try {
            // Used only as an existence check. The path itself is the key, or null when the lookup
            // throws.
            getClient().a.d(getId2());
        } catch (Exception e) {
            return null;
        }
        return getId2();
    }

    @Override
    public final FileItem moveInto(FileItem fileItem, String name, TransferTask transferTask) {
        try {
            String destination;
            String id2 = getId2();
            if (getId2().equals("/")) {
                destination = androidx.appcompat.widget.d_2.f(id2, name);
            } else {
                destination = m_2.b(id2, "/", name);
            }
            String sourceId = fileItem.getId2();
            // Content is streamed only across accounts or from non-Dropbox items. Within the same
            // account a single call with the source and destination ids is used instead.
            if (!isMovableTo(fileItem)) {
                final long size = fileItem.getSize();
                String parentId = getId2();
                String path;
                if (getId2().equals("/")) {
                    path = android.support.v4.media.a_2.b(parentId).append(fileItem.getName2()).toString();
                } else {
                    path = l_2.e(parentId, "/").append(fileItem.getName2()).toString();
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
                        // Each attempt opens a fresh stream, so it must skip the bytes the server
                        // already holds before sending anything.
                        openContentStream.skip(offset);
                        if (sessionId == null) {
                            if (transferTask != null && transferTask.isCancelled()) {
                                // Cancellation sets done so that no "max attempt" exception
                                // follows, and an item for the destination is still returned.
                                done = true;
                                continue;
                            }
                            Log.d("m5.b", "chunk uploading " + chunk);
                            chunk++;
                            // The first chunk opens the upload session and carries at most 512
                            // KiB. For example, a 1,300,000-byte file sends 524,288 bytes here,
                            // appends one more 524,288-byte chunk to reach offset 1,048,576, and
                            // then commits the last 251,424 bytes. A zero-byte file opens a
                            // session with 0 bytes and commits 0 bytes.
                            long min = Math.min(size, 512L * 1024);
                            // The session id from this first call is kept across attempts, so
                            // later attempts only append or commit.
                            sessionId = ((s1_2) getClient().a.h().c(openContentStream, min)).a;
                            offset += min;
                            if (transferTask != null) {
                                // Progress is added only after the server accepted the chunk, so a
                                // failed chunk is never counted twice.
                                transferTask.addProgress(min);
                            }
                        }
                        // The cursor pairs the session with the byte offset the next chunk must
                        // start at.
                        i1_2 cursor = new i1_2(sessionId, offset);
                        while (true) {
                            long remaining = size - offset;
                            // Whatever is left, up to 512 KiB, is sent together with the commit.
                            // Larger remainders are appended in 512 KiB steps until they fit.
                            if (remaining <= 512 * 1024) {
                                if (path == null) {
                                    throw new IllegalArgumentException("Required value for 'path' is null");
                                }
                                // The destination must start with "/", "ns:" followed by digits,
                                // or "id:". Otherwise the commit is refused before any request is
                                // made.
                                if (!Pattern.matches("(/(.|[\\r\\n])*)|(ns:[0-9]+(/.*)?)|(id:.*)", path)) {
                                    throw new IllegalArgumentException("String 'path' does not match pattern");
                                }
                                Date date = r.D(new Date(System.currentTimeMillis()));
                                // The commit is stamped with the current time as passed through
                                // r.D.
                                h8.a_2 commitInfo = new h8.a_2(path, a2_2.d, false, date, false, null, false);
                                if (transferTask != null && transferTask.isCancelled()) {
                                    done = true;
                                    break;
                                }
                                h8.r uploaded = (h8.r) getClient().a.g(cursor, commitInfo).c(openContentStream, remaining);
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
                            getClient().a.f(cursor).c(openContentStream, 512 * 1024);
                            offset += 512 * 1024;
                            if (transferTask != null) {
                                transferTask.addProgress(512 * 1024);
                            }
                            cursor = new i1_2(sessionId, offset);
                        }
                    } catch (y_2 e) {
                        try {
                            // Waits for the delay carried by the exception before the next
                            // attempt. This also counts as one of the three attempts.
                            Thread.sleep(e.m);
                        } catch (InterruptedException ignored) {
                        }
                    } catch (u_2 e) {
                        // network failure: try again
                    } catch (l1_2 e) {
                        k1_2 error = e.m;
                        if (error.a == k1_2.b_2.LOOKUP_FAILED && error.a().a == n1_2.b_2.INCORRECT_OFFSET) {
                            // The server reports the offset it actually holds. The next attempt
                            // reopens the stream, skips to that offset and rebuilds the cursor
                            // from it. This still uses up one of the three attempts.
                            offset = e.m.a().a().a;
                        } else {
                            // Any other session error ends the upload at once, without further
                            // attempts.
                            throw e;
                        }
                    } finally {
                        closeStream(openContentStream);
                    }
                }
                // Reached only when all three attempts ended in a retryable error.
                if (!done) {
                    throw new Exception("Upload unsuccessful, Max attempt reached");
                }
            } else {
                getClient().a.a(sourceId, destination);
            }
            JSONObject json = new JSONObject();
            json.put("type", "DROPBOX_FILE");
            json.put("root_type", getRootType());
            json.put("name", name);
            json.put("id", destination);
            json.put("parent_id", getId2());
            json.put("size", fileItem.getSize());
            json.put("updated_time", System.currentTimeMillis());
            FileItem item = FileItemFactory.from(json);
            item.info = this.info;
            item.context = this.context;
            return item;
        } catch (Throwable thrown) {
            // Checked exceptions, including the one built above, leave the method unchanged even
            // though they are not declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void delete2() throws j {
        getClient().a.c(getId2());
    }

    @Override
    public final ArrayList listChildren(boolean flag) {
        try {
            ArrayList arrayList = new ArrayList<>();
            String id2 = getId2();
            // The root folder is listed with an empty path rather than "/".
            if (id2.equals("/")) {
                id2 = "";
            }
            f files = getClient().a;
            Objects.requireNonNull(files);
            a0_2 listArg = new a0_2(id2, false, false, false, false, true, null, null, null, true);
            g0_2 result;
            try {
                d8.e_2 transport = files.a;
                result = (g0_2) transport.h(transport.b.a, "2/files/list_folder", listArg, a0_2.a_2.b, g0_2.a_2.b, e0_2.a_2.b);
            } catch (v7.r e) {
                // The transport error is rewrapped with its own fields into the listing-specific
                // exception.
                throw new f0_2(e.n, e.o, (e0_2) e.m);
            }
            while (true) {
                for (k0_2 entry : result.a) {
                    System.out.println(entry.b());
                    Log.d("m5.b", entry.b());
                    JSONObject json = new JSONObject();
                    // With the root mapped to "", this yields "/name" for root children and
                    // "parent/name" otherwise.
                    String childId = l_2.e(id2, "/").append(entry.a()).toString();
                    boolean folder = entry instanceof h8.u_2;
                    long size = 0;
                    long time;
                    if (!folder) {
                        h8.r fileMetadata = (h8.r) entry;
                        size = fileMetadata.j;
                        time = fileMetadata.g.getTime();
                    } else {
                        // Folders carry no size or modification time, so both stay 0.
                        time = 0;
                    }
                    json.put("type", folder ? "DROPBOX_FOLDER" : "DROPBOX_FILE");
                    json.put("root_type", getRootType());
                    json.put("size", size);
                    json.put("updated_time", time);
                    json.put("thumbnaillink", "");
                    json.put("name", entry.a());
                    json.put("hidden", 0);
                    json.put("parent_id", getId2());
                    json.put("id", childId);
                    json.put("auth_id", this.info.getLabel());
                    FileItem item = FileItemFactory.from(json);
                    item.info = this.info;
                    item.context = this.context;
                    arrayList.add(item);
                }
                // The listing is paged. While more entries remain, the returned cursor fetches the
                // next page.
                if (!result.c) {
                    return arrayList;
                }
                f continueFiles = getClient().a;
                String cursor = result.b;
                Objects.requireNonNull(continueFiles);
                b0 continueArg = new b0(cursor);
                try {
                    d8.e_2 continueTransport = continueFiles.a;
                    result = (g0_2) continueTransport.h(continueTransport.b.a, "2/files/list_folder/continue", continueArg, b0.a_2.b, g0_2.a_2.b, c0_2.a_2.b);
                } catch (v7.r e) {
                    // As above, rewrapped for the continue request.
                    throw new d0(e.n, e.o, (c0_2) e.m);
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
    public final boolean isDirectory3() {
        return false;
    }

    @Override
    public final ArrayList filterChildren(SearchFilter searchFilter, boolean flag, String text) {
        // The filter and text are not consulted, so every child is returned.
        ArrayList listChildren = listChildren(flag);
        ArrayList arrayList = new ArrayList<>();
        Iterator it = listChildren.iterator();
        while (it.hasNext()) {
            FileItem fileItem = (FileItem) it.next();
            if (fileItem.isDirectory3()) {
                fileItem.getSize();
            }
            arrayList.add(fileItem);
        }
        return arrayList;
    }

    /**
     * Same upload path as moveInto but reports no progress; only cancellation is checked.
     */
    public final FileItem uploadFile(FileItem fileItem, String name, NoteSaveTask noteSaveTask) {
        try {
            String destination;
            String id2 = getId2();
            if (getId2().equals("/")) {
                destination = androidx.appcompat.widget.d_2.f(id2, name);
            } else {
                destination = m_2.b(id2, "/", name);
            }
            String sourceId = fileItem.getId2();
            if (!isMovableTo(fileItem)) {
                final long size = fileItem.getSize();
                String parentId = getId2();
                String path;
                if (getId2().equals("/")) {
                    path = android.support.v4.media.a_2.b(parentId).append(fileItem.getName2()).toString();
                } else {
                    path = l_2.e(parentId, "/").append(fileItem.getName2()).toString();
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
                        openContentStream.skip(offset);
                        if (sessionId == null) {
                            if (noteSaveTask != null && noteSaveTask.isCancelled()) {
                                done = true;
                                continue;
                            }
                            Log.d("m5.b", "chunk uploading " + chunk);
                            chunk++;
                            long min = Math.min(size, 512L * 1024);
                            sessionId = ((s1_2) getClient().a.h().c(openContentStream, min)).a;
                            // Unlike moveInto, no progress is reported for this or later chunks.
                            offset += min;
                        }
                        i1_2 cursor = new i1_2(sessionId, offset);
                        while (true) {
                            long remaining = size - offset;
                            if (remaining <= 512 * 1024) {
                                if (path == null) {
                                    throw new IllegalArgumentException("Required value for 'path' is null");
                                }
                                if (!Pattern.matches("(/(.|[\\r\\n])*)|(ns:[0-9]+(/.*)?)|(id:.*)", path)) {
                                    throw new IllegalArgumentException("String 'path' does not match pattern");
                                }
                                Date date = r.D(new Date(System.currentTimeMillis()));
                                h8.a_2 commitInfo = new h8.a_2(path, a2_2.d, false, date, false, null, false);
                                if (noteSaveTask != null && noteSaveTask.isCancelled()) {
                                    done = true;
                                    break;
                                }
                                h8.r uploaded = (h8.r) getClient().a.g(cursor, commitInfo).c(openContentStream, remaining);
                                done = true;
                                break;
                            }
                            Log.d("m5.b", "chunk uploading " + chunk);
                            chunk++;
                            if (noteSaveTask != null && noteSaveTask.isCancelled()) {
                                done = true;
                                break;
                            }
                            getClient().a.f(cursor).c(openContentStream, 512 * 1024);
                            offset += 512 * 1024;
                            cursor = new i1_2(sessionId, offset);
                        }
                    } catch (y_2 e) {
                        try {
                            Thread.sleep(e.m);
                        } catch (InterruptedException ignored) {
                        }
                    } catch (u_2 e) {
                        // network failure: try again
                    } catch (l1_2 e) {
                        k1_2 error = e.m;
                        if (error.a == k1_2.b_2.LOOKUP_FAILED && error.a().a == n1_2.b_2.INCORRECT_OFFSET) {
                            offset = e.m.a().a().a;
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
                getClient().a.a(sourceId, destination);
            }
            JSONObject json = new JSONObject();
            json.put("type", "DROPBOX_FILE");
            json.put("root_type", getRootType());
            json.put("name", name);
            json.put("id", destination);
            json.put("parent_id", getId2());
            json.put("size", fileItem.getSize());
            json.put("updated_time", System.currentTimeMillis());
            FileItem item = FileItemFactory.from(json);
            item.info = this.info;
            item.context = this.context;
            return item;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The stream may still be null when opening failed, so null is ignored.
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
        throw (T) thrown;
    }
}
