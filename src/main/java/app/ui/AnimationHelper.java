package app.ui;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Small view animations of the SQLite home tabs (storage, history, scheduler).
 */
public final class AnimationHelper {
    private AnimationHelper() {
    }

    /** Fades the view in, e.g. a list that has just been filled. */
    public static void animate(View view) {
        if (view == null) {
            return;
        }
        // A null view is skipped above; the fade lasts 500 ms.
        YoYo.with(Techniques.FadeIn).duration(500).playOn(view);
    }

    /** Scrolls the list to its last row once it is laid out. */
    public static void scrollToEnd(final ListView listView) {
        if (listView == null) {
            return;
        }
        // Posted so it runs after pending layout; the row count is read then, so rows added before
        // the post are included.
        listView.post(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }
}
