/*
 * Keeps a list row's root view in a public field for adapters to bind against.
 */
package app.files.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FileViewHolder extends RecyclerView.ViewHolder {
    public View view;

    public FileViewHolder(View view) {
        super(view);
        this.view = view;
    }
}
