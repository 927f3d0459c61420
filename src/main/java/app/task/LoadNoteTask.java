package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.quarelia.filex.NotePad;
import com.quarelia.filex.R;

import app.model.FileItem;
import app.util.EditorState;
import app.util.MemoryException;

/**
 * Reads one segment of the note pad's file (EditorState) in the background and shows it.
 * mode: 0 first, 1 next, 2 previous, 3 last, 4 the given segment. With searchPosInSegment >= 0
 * the search hit of that index is selected once the segment is shown.
 */
public final class LoadNoteTask extends AsyncTask<FileItem, Integer, String> {
    public interface LoadListener {
    }

    public static final String TAG = "LoadNoteTask";

    public LoadListener listener;
    public String charset;
    public int mode;
    public EditorState editorState;
    public int segment = -1;
    public int searchPosInSegment = -1;
    public FileItem fileToOpen;
    public String text;
    public int loadedSegment;
    public Exception error;

    @Override
    public String doInBackground(FileItem... params) {
        try {
            EditorState state = editorState;
            state.file = fileToOpen;
            state.charset = charset;
            int current = state.currentSegment;
            int target;
            switch (mode) {
                case 1:
                    // Next past the last segment shows the last one again, because the walk stops
                    // at null.
                    target = current + 1;
                    break;
                case 2:
                    // Previous from segment 0 stays at 0.
                    target = Math.max(0, current - 1);
                    break;
                case 3:
                    // No segment has this index, so the walk runs to the end and the last segment
                    // is shown.
                    target = Integer.MAX_VALUE;
                    break;
                case 4:
                    target = Math.max(0, segment);
                    break;
                default:
                    target = 0;
                    break;
            }
            // walk to the target; past the end, the last segment is shown
            EditorState.Segment found = state.firstSegment();
            // The walk always restarts from the first segment, so reaching segment n reads n+1
            // segments. A cancel loads the segment reached so far.
            while (found.index < target && !isCancelled()) {
                EditorState.Segment next = state.nextSegment();
                if (next == null) {
                    break;
                }
                found = next;
            }
            state.close();
            text = found.getText();
            loadedSegment = found.index;
        } catch (OutOfMemoryError e) {
            error = new MemoryException(e);
        } catch (Exception e) {
            error = e;
        }
        return "";
    }

    @Override
    public void onPostExecute(String result) {
        if (listener == null) {
            return;
        }
        // The listener must be a NotePad; any other LoadListener throws ClassCastException here.
        NotePad pad = (NotePad) listener;
        pad.loadTask = null;
        pad.findViewById(R.id.progressNotepadScreenBusy).setVisibility(View.INVISIBLE);
        if (error != null) {
            Log.e(TAG, "load failed", error);
            pad.showErrorAndFinish(error);
            return;
        }
        // The position moves only after a successful load, so a failed load keeps the previous
        // segment.
        editorState.currentSegment = loadedSegment;
        pad.pendingSegment = -1;
        EditText display = pad.findViewById(R.id.edtNoteDisplay);
        display.setText(text);
        pad.currentContent = text;
        // Selects the hit only when the index is still within the current search results.
        if (searchPosInSegment >= 0 && pad.searchResults != null && searchPosInSegment < pad.searchResults.size()) {
            pad.jumpToSearchResult(searchPosInSegment);
        }
    }
}
