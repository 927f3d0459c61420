/*
 * Exercises the note pad editor on real files in mounted storage, always opening it through
 * AppUtils.openNotePad from a throwaway caller and building NotePad from the recorded intent. The
 * first test covers in-text search, the font size setting chosen from a popup list, and saving an
 * edit through the confirm dialog on back. The second writes a text longer than two segments and
 * checks segment navigation, cut points at line ends, search across segments, and that saving one
 * edited segment rewrites the file with every other segment intact.
 */
package com.quarelia.filex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.factory.FileItemFactory;
import app.util.AppUtils;
import app.util.EditorState;

@RunWith(RobolectricTestRunner.class)
public class NotePadTest {

    /** Opens the note pad on a text file the way the app does (AppUtils.openNotePad) and shows it. */
    private static NotePad openNotePad(File file) {
        // A bare FragmentActivity is enough as caller: its startActivity call is only recorded by
        // Robolectric, and the recorded intent must name NotePad.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.openNotePad(FileItemFactory.fromPath(file.getAbsolutePath(), "SDCARD"), caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(NotePad.class.getName(), started.getComponent().getClassName());
        NotePad pad = Robolectric.buildActivity(NotePad.class, started).setup().get();
        AppHarness.settle();
        return pad;
    }

    /**
     * Walks all attached fragments and keeps the last DialogFragment found, so with several
     * dialogs attached the most recently added one is returned; fails the test if there is none.
     */
    private static DialogFragment shownDialog(FragmentActivity activity) {
        DialogFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                shown = (DialogFragment) fragment;
            }
        }
        assertNotNull("a dialog is shown", shown);
        return shown;
    }

    @Test
    public void editSearchFontAndSaveOnBack() throws Exception {
        File storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        File note = new File(storage, "todo.txt");
        Files.write(note.toPath(), "buy milk\ncall bob\n".getBytes(StandardCharsets.UTF_8));

        NotePad pad = openNotePad(note);
        EditText editor = pad.findViewById(R.id.edtNoteDisplay);
        assertEquals("buy milk\ncall bob\n", editor.getText().toString());

        // in-text search finds the word and selects it
        ((EditText) pad.findViewById(R.id.edtNotePadSearchOptionsText)).setText("bob");
        pad.findViewById(R.id.imgNotePadSearchOptionsOK).performClick();
        AppHarness.settle();
        assertEquals("1/1", ((TextView) pad.findViewById(R.id.txtNotepadSearchRes)).getText().toString());
        // In "buy milk\ncall bob\n" the first line and its newline take indices 0 to 8 and "call "
        // takes 9 to 13, so "bob" starts at 14 and the selection ends at 17.
        assertEquals(14, editor.getSelectionStart());
        assertEquals(17, editor.getSelectionEnd());

        // the settings dialog changes the font size
        pad.findViewById(R.id.imgNotepadTopBarSettings).performClick();
        AppHarness.settle();
        DialogFragment settings = shownDialog(pad);
        settings.getView().findViewById(R.id.llNotepadFontSize).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sizes = findList(popup.getContentView());
        // The popup list starts with a default entry and then sizes from 8 up, so size 10 sits at
        // index 10 - 8 + 1 = 3.
        int pos = 10 - 8 + 1; // "default", "8", "9", "10"
        // The clicked view comes from getChildAt(pos), so this relies on the popup list having
        // laid out at least four rows.
        sizes.performItemClick(sizes.getChildAt(pos), pos, sizes.getItemIdAtPosition(pos));
        AppHarness.settle();
        // getTextSize is in pixels; dividing by scaledDensity turns it back into sp for comparison
        // with the chosen 10.
        float sp = editor.getTextSize() / pad.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(10f, sp, 0.01f);

        // an edit, then back: the save-confirm dialog saves it to disk and the screen closes
        editor.setText("buy milk\ncall bob\ncall alice\n");
        // Back with unsaved text must not close the screen directly but show the save-confirm
        // dialog, found next by shownDialog.
        pad.onBackPressed();
        AppHarness.settle();
        DialogFragment confirm = shownDialog(pad);
        confirm.getView().findViewById(R.id.txt_notepad_save_save).performClick();
        AppHarness.settle();
        assertEquals("buy milk\ncall bob\ncall alice\n",
                new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
    }

    /** A text too long to edit at once is shown in segments cut at line ends; saving one keeps the rest. */
    @Test
    public void longTextIsSegmentedAtLineEndsAndSavedWhole() throws Exception {
        File storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        StringBuilder text = new StringBuilder();
        // Keeps appending numbered lines until the text is at least 5000 characters longer than
        // two segments, so there are at least three segments and the last one is not the second.
        for (int i = 0; text.length() < EditorState.SEGMENT_CHARS * 2 + 5000; i++) {
            text.append("line ").append(i).append(" of the long note\n");
        }
        File note = new File(storage, "long.txt");
        Files.write(note.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        NotePad pad = openNotePad(note);
        EditText editor = pad.findViewById(R.id.edtNoteDisplay);
        String first = editor.getText().toString();
        // The first segment holds at least SEGMENT_CHARS characters yet not the whole text, and it
        // is an exact prefix ending in a newline, so the cut falls at a line end.
        assertTrue(first.length() >= EditorState.SEGMENT_CHARS && first.length() < text.length());
        assertTrue(first.endsWith("\n") && text.toString().startsWith(first));

        // next segment continues where the first ended, and the last one ends the text
        pad.findViewById(R.id.txtBrowseNotePadNext).performClick();
        AppHarness.settle();
        String second = editor.getText().toString();
        // Prefix check on first + second shows the second segment starts exactly where the first
        // stopped, with nothing skipped or repeated.
        assertTrue(second.endsWith("\n") && text.toString().startsWith(first + second));
        pad.findViewById(R.id.txtBrowseNotePadLast).performClick();
        AppHarness.settle();
        assertTrue(text.toString().endsWith(editor.getText().toString()));

        // a search from the first segment finds a word in a later one and shows it selected
        pad.findViewById(R.id.txtBrowseNotePadFirst).performClick();
        AppHarness.settle();
        ((EditText) pad.findViewById(R.id.edtNotePadSearchOptionsText)).setText("line 7000 of");
        pad.findViewById(R.id.imgNotePadSearchOptionsOK).performClick();
        AppHarness.settle();
        assertEquals("1/1", ((TextView) pad.findViewById(R.id.txtNotepadSearchRes)).getText().toString());
        assertEquals("line 7000 of", editor.getText().subSequence(editor.getSelectionStart(),
                editor.getSelectionEnd()).toString());

        // the first segment edited and saved: the file keeps every other segment
        pad.findViewById(R.id.txtBrowseNotePadFirst).performClick();
        AppHarness.settle();
        assertEquals(first, editor.getText().toString());
        editor.setText("edited\n" + first);
        pad.findViewById(R.id.llNotePadTopBarSave).performClick();
        AppHarness.settle();
        // Only the first segment was replaced, yet the file equals the prepended line plus the
        // whole original text, so every unchanged segment was written back as it was read.
        assertEquals("edited\n" + text, new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search for the first ListView under view, the view itself included; returns null
     * when there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
