/*
 * Carries out the AtomicHelper operations on AggregateState through field updaters: one decrements
 * a remaining count, and the other installs a seen set only while none is stored.
 */
package app.ads;

import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldAccessor extends concurrent.AtomicHelper {

    public final AtomicReferenceFieldUpdater seenUpdater;

    public final AtomicIntegerFieldUpdater remainingUpdater;

    public AtomicFieldAccessor(AtomicReferenceFieldUpdater seenUpdater, AtomicIntegerFieldUpdater remainingUpdater) {
        this.seenUpdater = seenUpdater;
        this.remainingUpdater = remainingUpdater;
    }

    @Override
    public final int decrementAndGetRemaining(AggregateState state) {
        // Returns the value after the decrement, so the caller that moves it from 1 to 0 sees 0.
        return this.remainingUpdater.decrementAndGet(state);
    }

    @Override
    public final void compareAndSetSeen(AggregateState state, Set set) {
        // Retries until the set is stored or another thread has stored one
        while (true) {
            AtomicReferenceFieldUpdater updater = this.seenUpdater;
            boolean swapped;
            if (updater.compareAndSet(state, null, set)) {
                swapped = true;
            } else {
                // If the swap failed but the field now reads null, the loop tries again; a
                // non-null value means another set is already stored, and this one is discarded.
                if (updater.get(state) == null) {
                    continue;
                }
                swapped = false;
            }
            if (swapped || updater.get(state) != null) {
                return;
            }
        }
    }
}
