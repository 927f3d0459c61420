/*
 * Wraps one immutable int value as a k_2 implementation.
 */
package app.files;

import com.bumptech.glide.manager.k_2;

public class ListenerKey implements k_2 {
    public final int value;

    public ListenerKey(int value) {
        this.value = value;
    }
}
