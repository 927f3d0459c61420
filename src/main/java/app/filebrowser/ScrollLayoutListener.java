/*
 * One-shot layout callback that unregisters itself and then scrolls the fragment's nodeScrollView
 * right by the node container's width, which is only known after layout.
 */
package app.filebrowser;

import android.view.ViewTreeObserver;

public final class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final StorageFragment owner;

    public ScrollLayoutListener(StorageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.nodeScrollView
                .getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
        owner.nodeScrollView.scrollTo(owner.nodeContainer.getWidth(), 0);
    }
}
