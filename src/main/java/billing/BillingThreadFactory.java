/*
 * Creates threads through the platform default factory and renames each one from a shared counter,
 * so they appear as PlayBillingLibrary-1, PlayBillingLibrary-2 and so on.
 */
package billing;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {

    public final ThreadFactory defaultFactory;
    public final AtomicInteger threadCounter;


    public BillingThreadFactory() {
        defaultFactory = Executors.defaultThreadFactory();
        // The counter starts at 1, so the first thread is numbered 1. getAndIncrement is atomic,
        // so concurrent calls never get the same number.
        threadCounter = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        AtomicInteger atomicint = threadCounter;
        Thread thread = defaultFactory.newThread(runnable);
        StringBuilder stringbuilder = new StringBuilder("PlayBillingLibrary-");
        stringbuilder.append(atomicint.getAndIncrement());
        thread.setName(stringbuilder.toString());
        return thread;
    }
}
