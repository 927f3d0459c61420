/*
 * Saves the notepad's edited text back to its target item on a background thread. If the target is
 * not a Dropbox file and the editor holds the whole text, the text is encoded and written straight
 * to the target. Otherwise the file is rebuilt in a temporary item from the editor's unedited
 * segments, with the edited text spliced in at the current segment, and that item is then uploaded
 * or copied onto the target. Failures are stored in error instead of thrown. The UI-thread
 * callback then either reports them or confirms the save and reloads the editor at lineCount.
 * target, content and lineSource must be set before execute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quarelia.filex.NotePad;
import com.quarelia.filex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import app.dropbox.DropboxEntry;
import app.factory.FileItemFactory;
import app.model.FileItem;
import app.util.AppUtils;
import app.util.EditorState;
import app.util.MemoryException;
import app.util.AppUtils2;

public final class NoteSaveTask extends AsyncTask {
    public interface SaveListener {
    }

    public final String TAG = NoteSaveTask.class.getSimpleName();

    /**
     * Holds the failure from doInBackground; onPostExecute shows it instead of taking the success
     * path.
     */
    public Exception error;
    public FileItem target;
    public SaveListener listener;
    public Context context;
    public String content;
    public String charset;
    public EditorState lineSource;

    /**
     * Passed to the editor as the position to reload after a successful save; doInBackground may
     * lower it by one.
     */
    public int lineCount;

    public NoteSaveTask() {
        lineSource = null;
        content = null;
        charset = null;
        context = null;
        listener = null;
        target = null;
        error = null;
        new TransferTask();
        lineCount = 0;
    }

    /**
     * Encodes the whole string with charset, which must not be null here because String.getBytes
     * rejects a null charset name, and writes it to the target in one call. Setting os to null
     * after a successful close keeps the finally block from closing it again, so that block only
     * closes after a failure.
     */
    public final void writeString(String content) throws IOException {
        OutputStream os = null;
        try {
            os = target.openOutputStream2();
            Log.i(TAG, "writing string size " + content.length() + " to obj/uri");
            os.write(content.getBytes(charset));
            os.close();
            os = null;
            Log.i(TAG, "writing completed");
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Copies fileToOpen into the target as text, decoding and re-encoding with charset, or with
     * the platform default when charset is null. It reads up to 102400 chars at a time and
     * publishes the running total; for example, 250000 chars give progress 102400, 204800 and
     * 250000. Cancellation is checked after each write and each read, leaving the target with only
     * what was copied so far.
     */
    public final void copyStream(FileItem fileToOpen) throws IOException {
        BufferedReader in = null;
        OutputStreamWriter os = null;
        try {
            InputStream inputStream = fileToOpen.openContentStream();
            OutputStream outputStream = target.openOutputStream2();
            os = (charset == null)
                    ? new OutputStreamWriter(outputStream)
                    : new OutputStreamWriter(outputStream, charset);

            in = new BufferedReader((charset == null)
                    ? new InputStreamReader(inputStream)
                    : new InputStreamReader(inputStream, charset));


            Log.i(TAG, "writing " + fileToOpen.getFilePath() + " to uri");
            char[] buffer = new char[1024 * 100];
            int length = in.read(buffer, 0, buffer.length);
            int char_overall_count = 0;
            while (length != -1) {
                os.write(buffer, 0, length);


                char_overall_count += length;
                publishProgress(new Integer[]{char_overall_count});
                if (isCancelled()) break;
                length = in.read(buffer, 0, buffer.length);
                if (isCancelled()) break;
            }
            in.close();
            in = null;

            os.close();
            os = null;

            Log.i(TAG, "writing completed");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public final Object doInBackground(Object[] myParams) {
        FileItem[] events = (FileItem[]) myParams;
        // Direct writing is chosen only for non-Dropbox targets whose editor is not segmented; a
        // Dropbox target always takes the rebuild path.
        if (!target.getType().equals("DROPBOX_FILE") && !lineSource.isSegmented()) {
            // the whole text is held by the editor, write it straight to the target
            try {
                writeString(content);
            } catch (Exception e) {
                error = e;
            }
        } else {
            // rebuild the file in a temp file from the untouched segments plus the edited text
            OutputStreamWriter writer = null;
            try {
                String name = target.getName2();
                String tmpName = name + ".filex.tmp";
                FileItem tmpFile;
                // URI targets and most others get the temp file in the notepad temp folder; a
                // local non-Dropbox target larger than 10485760 bytes (10 MiB) gets it beside the
                // target, in the same parent.
                if (target.getType().equals("URI")) {
                    tmpFile = FileItemFactory.fromPath(AppUtils2.getNotepadTmpFolder(context).getId2() + "/" + tmpName, "root_name");
                } else if (!target.getType().equals("DROPBOX_FILE") && target.isLocal()
                        && target.getSize() > 10485760L) {
                    tmpFile = FileItemFactory.child(FileItemFactory.getParent(target), tmpName);
                } else {
                    tmpFile = FileItemFactory.fromPath(AppUtils2.getNotepadTmpFolder(context).getId2() + "/" + tmpName, "root_name");
                }
                tmpFile.context = context;
                OutputStream outputStream = tmpFile.openOutputStream2();
                writer = (charset == null)
                        ? new OutputStreamWriter(outputStream)
                        : new OutputStreamWriter(outputStream, charset);

                // Segments before the current one are copied unchanged; segment 0 is read with
                // firstSegment and each later one with nextSegment, so the reads must stay in this
                // order. For current 3, segments 0, 1 and 2 are copied, segment 3 is read and
                // dropped, then the edited content and the remaining segments follow.
                int current = lineSource.currentSegment;
                for (int i = 0; i < current; i++) {
                    EditorState.Segment segment = (i == 0) ? lineSource.firstSegment() : lineSource.nextSegment();
                    if (segment == null) {
                        break;
                    }
                    // Cancelling here closes the writer and the segment source and deletes the
                    // partial temp item before returning.
                    if (isCancelled()) {
                        writer.close();
                        lineSource.close();
                        tmpFile.delete2();
                        return "";
                    }
                    writer.write("" + segment.getText());
                }
                if (current != 0) {
                    // skip the segment replaced by the edited text
                    lineSource.nextSegment();
                    if (isCancelled()) {
                        writer.close();
                        lineSource.close();
                        tmpFile.delete2();
                        return "";
                    }
                }
                // An empty edit writes nothing, so the replaced segment simply disappears from the
                // rebuilt file.
                if (!content.equals("")) {
                    if (isCancelled()) {
                        return "";
                    }
                    writer.write(content);
                }
                while (true) {
                    EditorState.Segment segment = lineSource.nextSegment();
                    if (segment == null) {
                        // When the edit was empty, the current segment was not the first, and the
                        // source's segment index still equals current after reaching the end,
                        // lineCount drops by one before the editor reloads.
                        if (current != 0 && current == lineSource.currentSegment && content.equals("")) {
                            lineCount--;
                        }
                        writer.close();
                        break;
                    }
                    if (isCancelled()) {
                        writer.close();
                        lineSource.close();
                        tmpFile.delete2();
                        return "";
                    }
                    writer.write("" + segment.getText());
                }
                // Nulled so the finally block does not close the writer a second time.
                writer = null;

                FileItem savedFile = tmpFile.getParent();
                savedFile.getSize();
                lineSource.close();
                // When the saved item and the target have the same parent path and the target is
                // not a URI, the method ends after getChild(name), with no copy or upload and
                // without deleting the temp item.
                if (!target.getType().equals("URI") && savedFile.getParentPath().equals(target.getParentPath())) {
                    savedFile.getChild(name);
                    return "";
                }
                // For Dropbox, the rebuilt item is uploaded into the target's parent entry with
                // this task passed along, the old target is deleted, and getChild is then called
                // on the uploaded item with the target's name. Other targets receive the text
                // through copyStream.
                if (target.getType().equals("DROPBOX_FILE")) {
                    FileItem uploaded = ((DropboxEntry) FileItemFactory.getParent(target))
                            .upload(savedFile, savedFile.getName2(), this);
                    target.delete2();
                    uploaded.getChild(target.getName2());
                } else {
                    copyStream(savedFile);
                }
                // A copy cancelled midway leaves the target cut short; the temp file keeps the
                // full text then.
                if (!isCancelled()) savedFile.delete2();
                return "";
            } catch (Exception e) {
                error = e;
            } catch (OutOfMemoryError e) {
                error = new MemoryException(e);
            } catch (Throwable t) {
                error = new Exception(t);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return "";
    }

    @Override
    public final void onPostExecute(Object parent_result) {
        // Without a listener the result is dropped; otherwise the listener must be the NotePad
        // activity, since it is cast below.
        if (null == this.listener) {
            return;
        }
        int pos = lineCount;
        Throwable err = this.error;
        NotePad note = (NotePad) this.listener;

        note.findViewById(R.id.progressNotepadScreenBusy).setVisibility(View.INVISIBLE);
        // Clears the activity's reference to this task.
        note.saveTask = null;
        if (err != null) {
            Toast.makeText(note, err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        } else {
            // On success, a pending save also finishes editing, currentContent is taken from the
            // edit box, and the editor reloads at lineCount; a failure in that reload ends the
            // screen through showErrorAndFinish.
            if (note.pendingSave) {
                note.finishEditing();
                note.pendingSave = false;
            }
            LinearLayout ll = (LinearLayout) note.findViewById(R.id.layoutFramentAudioMain);
            note.currentContent = ((EditText) note.findViewById(R.id.edtNoteDisplay)).getText().toString();
            AppUtils.showSnackbar(note, ll, "Content saved");


            try {
                note.loadSegment(4, pos, -1);
            } catch (Exception e) {
                note.showErrorAndFinish(e);
            }
        }

    }

}
