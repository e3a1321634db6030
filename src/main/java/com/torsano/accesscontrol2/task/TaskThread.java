/*
 * Base class for task threads that process numbered actions from a queue. run() records the start
 * time, handles action 0 directly, then loops: check whether to stop, drain and run every queued
 * action with a check after each, and sleep 30 ms. The loop ends when stopTask has run or the
 * subclass timeout is exceeded. It also ends when the held session reports ready, and that session
 * is executed first. stopTask runs once: it marks the task stopped, releases the session,
 * interrupts the thread, then calls the finish listener and onFinish. Any throwable escaping the
 * loop goes to onError unless the task has already stopped.
 */
package com.torsano.accesscontrol2.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 抽象的任务线程 作为特定任务线程的通用基类。
 */

public abstract class TaskThread extends Thread implements TaskHost {

    private ScanRecorder config;

    private AbstractMatcher notifier;

    /**
     * Package-visible so subclasses can clear it in onError; add and poll lock on this thread
     * object.
     */
    LinkedList<TaskAction> taskQueue = new LinkedList<>();

    // 标识任务停止的变量。
    private boolean stopped = false;
    /**
     * Set when run() begins; getElapsedTime and the timeout are measured from it.
     */
    private long startTime;
    private Object lock = new Object();
    private Context context;

    private AccessRequest request;
    private Handler handler;
    private List<Long> timestamps = new ArrayList<>();

    private TaskSession session;
    private SessionFinishListener finishListener;

    public TaskThread(Context context, AccessRequest request, ScanRecorder config) {
        this.context = context;
        this.request = request;
        this.config = config;
    }

    /**
     * Order matters: a ready session is executed before the timeout is checked. A timeout of -1
     * disables the limit, while ConnectTask's 300000 ends the task at 300001 ms.
     */
    private boolean shouldStop() {

        if (stopped) {
            return true;
        }

        // The stopTask call right after execute releases the session and sets stopped, so a
        // session is executed at most once.
        if (session != null && session.isReady()) {
            session.execute();
            stopTask();
            return true;
        }

        long time = getTimeout();
        if (time == -1) {
            return false;
        }

        // 超时则结束任务。
        if (getElapsedTime() > time) {
            stopTask();
            return true;
        }
        return false;
    }

    protected long getTimeout() {
        return -1;
    }

    /**
     * 向主任务中添加一个事件。并标识该事件不需要携带延时参数消息。
     *
     * @param action
     */
    public void postAction(int action) {
        postActionDelayed(action, 0);
    }

    /**
     * 向主任务中添加一个事件。并标识该事件需要携带延时参数消息。
     *
     * @param action
     * @param delay  消息延时处理时间。
     */
    public void postActionDelayed(int action, int delay) {
        scheduleAction(action, null, delay);
    }

    protected abstract void handleAction(int action, Object payload);

    public void scheduleAction(final int action, Object payload, final int delay) {

        TaskAction act = new TaskAction() {

            @Override
            public void run() {
                // The delay is slept on this thread when the action runs, so it also holds back
                // every action queued behind it.
                if (delay > 0) {
                    SystemClock.sleep(delay);
                }
                // Actions still queued when the task stops are skipped.
                if (!stopped) {
                    handleAction(action, getPayload());
                }
            }
        };
        act.setPayload(payload);
        enqueue(act);
    }

    @Override
    public void postTask(TaskAction task) {
        enqueue(task);
    }

    public void setSession(TaskSession session) {
        this.session = session;
    }

    public void setFinishListener(SessionFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 回调调用者的结果回调。
     *
     * @param notice
     */
    public void notifyResult(Notice notice) {
        // Requires a notifier; results go to its start method along with this context.
        getNotifier().start(getContext(), notice);
    }

    public void setNotifier(AbstractMatcher notifier) {
        this.notifier = notifier;
    }

    public void log(String msg) {
        Log.i("haha", msg + "  " + getElapsedTime());
    }

    /**
     * By default, any error ends the task.
     */
    public void onError(Throwable t) {
        stopTask();
    }

    public void onTick(int currentSeconds) {
    }

    public void onFinish() {
    }

    public void enqueue(TaskAction action) {
        synchronized (this) {
            taskQueue.add(action);
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public TaskAction dequeue() {
        TaskAction task = null;
        synchronized (this) {
            try {
                if (taskQueue.isEmpty()) {
                    return null;
                }
                task = taskQueue.pollFirst();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return task;
    }

    /**
     * Clearing the field lets the next obtain call build a fresh session.
     */
    protected void releaseSession() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    /**
     * Later calls only log and return, because the stopped check and the set happen under the same
     * lock.
     */
    public void stopTask() {
        log("endMainTask");

        synchronized (this) {
            if (isStopped()) {
                return;
            }
            stopped = true;
        }

        // The session is released and the thread interrupted only when no interrupt is already
        // pending.
        if (!isInterrupted()) {
            releaseSession();
            this.interrupt();
        }

        // The listener and onFinish run on whichever thread called stopTask.
        if (finishListener != null) {
            finishListener.onFinished();
        }

        onFinish();
    }

    public TaskSession getSession() {
        return session;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public long getElapsedTime() {
        return System.currentTimeMillis() - this.startTime;
    }

    @Override
    public Handler getHandler() {
        // Created lazily on the main looper, so posted work runs on the main thread, not this one.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void recordTimestamp() {
        timestamps.add(System.currentTimeMillis());
    }

    @Override
    public AbstractMatcher getNotifier() {
        return notifier;
    }

    @Override
    public ScanRecorder getConfig() {
        return config;
    }

    @Override
    public AccessRequest getRequest() {
        return request;
    }

    public void run() {
        // Does nothing here, since the thread is built without a Runnable target.
        super.run();

        log("--------------------------------------------------------");

        try {
            startTime = System.currentTimeMillis();

            // 0：开始任务。
            handleAction(0, null);

            while (!stopped) {
                if (shouldStop()) {
                    return;
                }

                TaskAction task = dequeue();
                while (task != null) {
                    task.run();
                    if (shouldStop()) {
                        return;
                    }
                    task = dequeue();
                }

                // Idle poll; newly posted actions are picked up on the next pass.
                SystemClock.sleep(30);
            }
        } catch (Throwable e) {
            log("throwable:" + e.getMessage());
            e.printStackTrace();
            // Errors after a stop are only logged and printed.
            if (!stopped) {
                onError(e);
            }
        }
    }
}
