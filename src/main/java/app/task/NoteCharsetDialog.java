package app.task;

/**
 * Host side of the note pad's charset / font-size dialog (app.adapters.CharsetPickerDialog).
 * The dialog answers through a fragment result under CharsetPickerDialog.buildRequestKey()
 * ("strCharSetSelected", "strFontSizeSelected"), which NotePad registers for itself, so the
 * listener type only marks the host (like LoadNoteTask.LoadListener and NoteSaveTask.SaveListener).
 */
public final class NoteCharsetDialog {
    /**
     * Never instantiated; it only holds the Listener type.
     */
    private NoteCharsetDialog() {
    }

    public interface Listener {
    }
}
