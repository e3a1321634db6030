/*
 * One shared cached pool for all SDK background work: idle threads are reused, and a new thread is
 * created whenever none is free, with no upper bound.
 */
package com.torsano.core2.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK的后台线程池。
 */
public class ThreadUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void executeThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
