/*
 * Finds every occurrence of a keyword in the segments of an editor state and reports them to the
 * notepad screen that is its listener. search walks the segments from the first, using currentLine
 * for the segment at searchLine. Each hit is recorded as the reader's line index and a character
 * offset. On completion the notepad shows an error, shows a no-match toast, or moves to the first
 * match at or after its current segment, wrapping to the first match.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import app.model.FileItem;
import app.util.EditorState;
import app.util.MemoryException;
import com.quarelia.filex.NotePad;
import com.quarelia.filex.R;

import java.util.ArrayList;

public final class SearchTask
        extends AsyncTask<FileItem, Integer, String> {

    public final String logTag = SearchTask.class.getSimpleName();
    public Exception error = null;
    public SearchListener listener = null;
    public EditorState reader = new EditorState();
    /**
     * Index of the segment whose text comes from currentLine instead of the stored segment; -1
     * matches no segment.
     */
    public int searchLine = -1;
    public String currentLine = "";
    public String keyword = null;
    /**
     * Pairs of line index and character offset, in segment order and then by ascending offset
     * within a line.
     */
    public ArrayList<Pair<Integer, Integer>> matches = new ArrayList<>();

    /**
     * Returns the start offsets of needle in text, overlapping ones included: "aa" in "aaa" gives
     * 0 and 1. Null or empty input gives an empty list.
     */
    public ArrayList<Integer> indexesOf(String text, String needle) {
        ArrayList<Integer> indices = new ArrayList<>();
        if ((text == null) || (needle == null)) return indices;
        if (text.equals("") || needle.equals("")) return indices;
        int curPos = -1;
        int maxLen = text.length();
        do {
            // The search resumes one character past the last hit, which is what lets overlapping
            // hits be found.
            curPos = text.indexOf(needle, curPos + 1);
            if (curPos != -1) {
                indices.add(curPos);
                // Example: "a" in "ba" is found at 1, the last character, so the loop ends without
                // another lookup.
                if (curPos == (maxLen - 1)) break;        // reached the end
            } else break;
        }
        while (true);
        return indices;
    }

    public void search() throws Exception {
        try {
            int index = 0;
            EditorState.Segment line = reader.firstSegment();
            while (line != null) {
                String text = (this.searchLine == index) ? this.currentLine : line.getText();
                ArrayList<Integer> curMatches = indexesOf(text, this.keyword);
                if (curMatches.size() > 0) {
                    for (int pos : curMatches) {
                        // The pair takes the reader's lineIndex; the local counter index only
                        // drives the searchLine substitution.
                        matches.add(new Pair<Integer, Integer>(reader.lineIndex, pos));
                    }
                    Log.i(logTag, "curMatches size: " + index + "/" + curMatches.size());
                }
                line = reader.nextSegment();
                ++index;
            }
        } catch (OutOfMemoryError ex) {
            // Out-of-memory becomes a MemoryException, so doInBackground's catch of Exception can
            // store it like any other error.
            throw new MemoryException(ex);
        } catch (Throwable ex) {
            throw new Exception(ex);
        }
    }

    @Override
    public String doInBackground(FileItem... arg0) {
        try {
            search();
        } catch (Exception e) {
            error = e;
        }
        return "";
    }

    @Override
    public void onPostExecute(String result) {
        if (listener == null) return;
        Log.i(logTag, "allMatches size: " + this.matches.size());
        ArrayList<Pair<Integer, Integer>> found = this.matches;
        Throwable searchError = this.error;
        NotePad pad = (NotePad) this.listener;
        pad.findViewById(R.id.progressNotepadScreenBusy).setVisibility(View.INVISIBLE);
        pad.searchTask = null;
        // Results are cleared first, so an error or a search with no match leaves none behind.
        pad.searchResults = null;
        if (searchError != null) {
            Toast.makeText(pad, searchError.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            pad.findViewById(R.id.llNotePadSearchResult).setVisibility(View.INVISIBLE);
        } else if (found.size() == 0) {
            Toast.makeText(pad, pad.getApplicationContext().getString(R.string.notepad_search_nomatched), Toast.LENGTH_LONG).show();
            pad.findViewById(R.id.llNotePadSearchResult).setVisibility(View.INVISIBLE);
        } else {
            pad.searchResults = found;
            View view = pad.findViewById(R.id.llNotePadSearchResult);
            int matchIndex = 0;
            view.setVisibility(View.VISIBLE);
            int currentLine = pad.editorState.currentSegment;
            // first match at or after the current line
            for (; matchIndex < pad.searchResults.size() && pad.searchResults.get(matchIndex).first.intValue() < currentLine; matchIndex++) {}
            if (matchIndex == pad.searchResults.size()) {
                matchIndex = 0;
            }
            // A match on the segment already shown is jumped to directly; otherwise loadSegment is
            // asked to bring in that match's segment along with the match index.
            if (pad.searchResults.get(matchIndex).first.intValue() == currentLine) {
                pad.jumpToSearchResult(matchIndex);
            } else {
                try {
                    pad.loadSegment(4, pad.searchResults.get(matchIndex).first.intValue(), matchIndex);
                } catch (Exception e) {
                    // the match stays listed if the jump fails
                }
            }
        }
    }


    public interface SearchListener {
    }
}
