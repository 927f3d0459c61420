/*
 * Presents a chainable future as a ScheduledFuture. Delay and ordering come from the scheduled
 * task, and every other call forwards to the future.
 */
package app.ads;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ChainedScheduledFuture extends ForwardingFutureBase implements ScheduledFuture {

    public final futures.ChainableFuture future;
    public final ScheduledFuture scheduled;

    public ChainedScheduledFuture(futures.ChainableFuture future, ScheduledFuture scheduled) {
        this.future = future;
        this.scheduled = scheduled;
    }

    @Override
    public final int compareTo(Object obj) {
        return this.scheduled.compareTo((Delayed) obj);
    }

    @Override
    public final Object delegate() {
        return this.future;
    }

    @Override
    public final long getDelay(TimeUnit timeUnit) {
        return this.scheduled.getDelay(timeUnit);
    }

    @Override
    public final boolean cancel(boolean z) {
        futures.ChainableFuture future = this.future;
        boolean cancelled = future.cancel(z);
        // The timer is cancelled only when the future itself was cancelled, so a future that is
        // already done leaves the timer running and returns false.
        if (cancelled) {
            this.scheduled.cancel(z);
        }
        return cancelled;
    }
}
