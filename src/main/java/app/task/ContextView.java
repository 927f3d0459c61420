/*
 * Pairs a context with a view so both travel as one value.
 */
package app.task;

import android.content.Context;
import android.view.View;

public final class ContextView {
    public Context context;
    public View view;

    public ContextView(Context context, View view){
        this.context = context;
        this.view = view;
    }
}
