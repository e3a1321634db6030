/*
 * Hands each request to one shared cached thread pool, which reuses idle threads and creates new
 * ones with no upper bound when all of them are busy.
 */
package com.talleno.talkback.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the intercom's server requests off the main thread.
 */
public class TaskExecutor {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
