/*
 * Scrolls the display's table list to savedScrollPosition once a layout pass has run. The listener
 * first unregisters itself, so later layout passes, which keep firing, do not jump the list back
 * there.
 */
package app.filebrowser;

import android.util.Log;
import android.view.ViewTreeObserver;

import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;

public final class ScrollRestoreListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final DataBaseDisplay display;

	public ScrollRestoreListener(DataBaseDisplay display) {
		this.display = display;
	}

	public void onGlobalLayout() {
			/* Remove our listener and then scroll */
		display.tableRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		display.tableRecycler.scrollToPosition(display.savedScrollPosition);
		Log.i("DataBaseDisplay", "current scroll position=" + display.savedScrollPosition);
	}
}
