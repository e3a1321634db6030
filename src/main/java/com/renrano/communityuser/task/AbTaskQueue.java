/*
 * Runs queued tasks one at a time on a single daemon thread: execute appends under the list's lock
 * and wakes the worker, which takes items first-in first-out, runs get(), posts update() to the
 * main looper and waits for it before taking the next. Callers share the instance from
 * getInstance.
 */
package com.renrano.communityuser.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述:任务队列. One background thread takes the items in the order they were added, runs
 * listener.get() there, then listener.update() on the main thread, before the next item's get().
 * AbThread is the single-item version of this.
 */
public class AbTaskQueue extends Thread {

    private static String TAG = "AbTaskQueue";

    private static AbTaskQueue mAbTaskQueue = null;

    // 等待执行的任务
    private final LinkedList<AbTaskItem> mTaskItemList = new LinkedList<AbTaskItem>();

    /**
     * 获取单例, and starts its thread the first time.
     */
    public static synchronized AbTaskQueue getInstance() {
        // A thread that has ended, such as after an interrupt, is replaced with a new started one;
        // daemon status keeps it from holding the process open.
        if (mAbTaskQueue == null || !mAbTaskQueue.isAlive()) {
            mAbTaskQueue = new AbTaskQueue();
            mAbTaskQueue.setDaemon(true);
            mAbTaskQueue.start();
        }
        return mAbTaskQueue;
    }

    private AbTaskQueue() {
        super("AbTaskQueue");
    }

    /**
     * 加入一个任务.
     *
     * @param item the item
     */
    public void execute(AbTaskItem item) {
        synchronized (mTaskItemList) {
            mTaskItemList.add(item);
            // Wakes the worker if it is waiting on the empty list; there is only one waiter, so
            // notify is enough.
            mTaskItemList.notify();
        }
    }

    @Override
    public void run() {
        while (true) {
            AbTaskItem item;
            synchronized (mTaskItemList) {
                // Rechecks emptiness after each wakeup, covering spurious wakeups; an interrupt
                // ends the thread.
                while (mTaskItemList.isEmpty()) {
                    try {
                        mTaskItemList.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                item = mTaskItemList.removeFirst();
            }
            // Such items get neither get() nor update().
            if (item == null || item.listener == null) {
                continue;
            }
            try {
                item.listener.get();
            } catch (Exception e) {
                // one failing task must not stop the queue; its update() still runs
                Log.e(TAG, "get() failed", e);
            }
            final AbTaskItem done = item;
            final CountDownLatch updated = new CountDownLatch(1);
            // update() runs on the main thread; countDown sits in finally so the worker is
            // released even if update() throws.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        done.listener.update();
                    } finally {
                        updated.countDown();
                    }
                }
            });
            // the screens keep a task's result in fields that the next task's get() fills again,
            // so the next get() waits for this update() (bounded, should the main thread never run it)
            try {
                // If update() has not finished within 10 s, the next get() starts anyway.
                updated.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
