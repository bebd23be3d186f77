/*
 * Wraps another ThreadFactory, by default the Executors default factory, and renames every thread
 * it returns as prefix-N. N comes from an atomic counter, so concurrent calls still get distinct
 * numbers.
 */
package com.baidu;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(0);

    private final String namePrefix;
    private final ThreadFactory delegate;

    public NamedThreadFactory(final String namePrefix) {
        this(namePrefix, Executors.defaultThreadFactory());
    }

    public NamedThreadFactory(final String namePrefix, ThreadFactory delegate) {
        this.namePrefix = namePrefix;
        this.delegate = delegate;
    }

    private String formatName(final int counter) {
        return String.format("%s-%d", namePrefix, counter);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = this.delegate.newThread(r);
        // getAndIncrement starts at 0, so the first thread is named "prefix-0".
        t.setName(formatName(threadCounter.getAndIncrement()));
        return t;
    }

}
