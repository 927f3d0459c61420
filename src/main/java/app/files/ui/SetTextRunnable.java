/*
 * Runnable that writes prepared text into the premium screen's priceView; ProductDetailsCallback
 * posts it through runOnUiThread.
 */
package app.files.ui;

public final class SetTextRunnable implements Runnable {
    public final ProductDetailsCallback holder;
    public final String text;

    public SetTextRunnable(ProductDetailsCallback holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public final void run() {
        holder.premium.priceView.setText(text);
    }
}
