package app.adapters;

/**
 * Holds the charset dialog for the appcompat callback it implements.
 */
public final class ItemSelectCallback implements androidx.appcompat.widget.t0_2.a_2 {

    public final CharsetSelectDialog dialog;

    public ItemSelectCallback(CharsetSelectDialog dialog) {
        this.dialog = dialog;
    }
}
