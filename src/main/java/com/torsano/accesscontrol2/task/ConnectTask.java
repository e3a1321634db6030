/*
 * Drives one access attempt on its own thread as a sequence of numbered actions posted by its
 * sessions. Action 0 starts or restarts a scan, 1 stops scanning and connects, 4 runs the
 * exchange, and 2, 5, 6, 7 and 8 end the task. One session is held at a time. Each obtain method
 * reuses the held session when it is already of the wanted kind; otherwise it releases it and asks
 * SessionFactory for a new one. The static lastConnectTime spaces out back-to-back attempts, and
 * ScanSwitch tells the paired ScanTask whether to keep scanning. The task stops itself after five
 * minutes.
 */
package com.torsano.accesscontrol2.task;

import android.content.Context;
import android.os.SystemClock;

import com.torsano.accesscontrol2.ScanSwitch;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;

/**
 * 连接任务线程。
 */

public class ConnectTask extends TaskThread {

    /**
     * Shared by all ConnectTask instances; it stays 0 until the first task finishes, so the first
     * scan never waits.
     */
    private static long lastConnectTime = 0;
    private AccessRequest request3;
    private ScanTask scanTask;
    /**
     * Counts scan starts; after the first, new scan sessions get lookRssi true, and connect
     * sessions get it after the second.
     */
    private int attempts = 0;

    private int lastAction = -1;

    public ConnectTask(Context context, AccessRequest request, ScanRecorder config, ScanTask scanTask) {
        super(context, request, config);
        this.request3 = request;
        this.scanTask = scanTask;
    }

    /**
     * Returns the held session if it is already a ScanSession; otherwise releases the held one and
     * creates, attaches and stores a new one.
     */
    private ScanSession obtainScanSession(Object payload) {

        TaskSession session = getSession();
        if (session != null && session instanceof ScanSession) {
            return (ScanSession) session;
        }

        releaseSession();

        session = SessionFactory.createOpenSession(request3, payload, attempts > 0, this);
        session.attach(this);
        setSession(session);

        return (ScanSession) session;
    }

    private ConnectSession obtainConnectSession(Object payload) {

        TaskSession session = getSession();
        if (session != null && session instanceof ConnectSession) {
            return (ConnectSession) session;
        }

        releaseSession();

        session = SessionFactory.createConnectSession(request3, payload, this, attempts > 1);
        session.attach(this);
        setSession(session);

        return (ConnectSession) session;
    }

    private ExchangeSession obtainExchangeSession(Object payload) {

        TaskSession session = getSession();
        if (session != null && session instanceof ExchangeSession) {
            return (ExchangeSession) session;
        }

        releaseSession();

        session = SessionFactory.createExchangeSession(request3, payload, this);
        session.attach(this);
        setSession(session);

        return (ExchangeSession) session;
    }

    private void finishTask() {
        stopTask();
    }

    @Override
    protected long getTimeout() {
        // 300000 ms, five minutes; TaskThread.shouldStop ends the task once elapsed time exceeds
        // it.
        return 300000L;
    }

    @Override
    protected void handleAction(int action, Object payload) {

        log("handleDefaultAction " + action);

        lastAction = action;

        // The notifier sees every action, including those that end the task, before it is acted
        // on.
        getNotifier().onEvent(this, action);

        switch (action) {
            case 0: {
                // 扫描处理事件。
                ScanSession scanSession = obtainScanSession(payload);
                recordTimestamp();
                // 扫描前，确保开启ScanSwitch。
                ScanSwitch.enabled = true;
                // 扫描前，判断距上次结束的时间是否在间隔之内。
                long time = System.currentTimeMillis() - lastConnectTime;
                // Waits only if the previous task ended less than a second ago, and sleeps for
                // that elapsed gap, e.g. 300 ms when it ended 300 ms ago.
                if (time > 0 && time < 1000) {
                    log("waitTime " + time);
                    SystemClock.sleep(time);
                }
                // 重试扫描前加一点延时时间。
                if (attempts > 0) {
                    // Applies to retries only: 300 ms in mode 2, 200 ms otherwise.
                    SystemClock.sleep(request3.getMode() == 2 ? 300 : 200);
                }
                scanSession.start();
                attempts += 1;
                break;
            }

            // The switch is cleared before the direct call into scanTask, so ScanTask takes its
            // switch-off branch and releases its scan session instead of starting a new scan; this
            // call runs on this thread, not through ScanTask's queue.
            case 1: {
                // 首先关闭扫描开关
                ScanSwitch.enabled = false;
                // 停止扫描会话。
                scanTask.handleAction(0, null);
                // 创建连接会话对象，并启动连接会话。
                ConnectSession connectSession = obtainConnectSession(payload);
                recordTimestamp();
                SystemClock.sleep(40);
                connectSession.start();
                break;
            }

            // Action 2 also clears the scan switch before finishing; onFinish then leaves
            // lastConnectTime untouched, so the next task does not wait.
            case 2:
                ScanSwitch.enabled = false;
                // fall through
            case 5:
            case 7:
                finishTask();
                break;

            // The exchange follows a connection; SessionFactory picks the session by request
            // channel and mode.
            case 4: {
                ExchangeSession exchangeSession = obtainExchangeSession(payload);
                recordTimestamp();
                exchangeSession.start();
                break;
            }

            // Stops directly; finishTask does the same, so actions 2, 5, 6, 7 and 8 differ only in
            // action 2 clearing the switch.
            case 6:
            case 8:
                stopTask();
                break;
        }
    }

    @Override
    public void notifyResult(Notice notice) {
        // 值为4时只回调成功结果。
        boolean onceOpen = getScanCount() == 4;
        // With a scan count of 4, only SUCCESS reaches the notifier, so a failure notice is
        // dropped; with a count of 1, every notice passes.
        if (onceOpen && notice != Notice.SUCCESS) {
            return;
        }
        super.notifyResult(notice);
    }

    @Override
    public void setNotifier(AbstractMatcher notifier) {
        // Registers this task as the notifier's handler; the notifier must not be null.
        super.setNotifier(notifier);
        notifier.setHandler(this);
    }

    @Override
    public void onError(Throwable t) {
        // Drops queued actions, rescans from action 0 and re-enters run() on the current thread,
        // which resets startTime so the five-minute timeout restarts.
        taskQueue.clear();
        handleAction(0, null);
        run();
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // Pauses 30 ms after the base finish work before announcing event 8 to the notifier.
        SystemClock.sleep(30);

        // 通知访问结束事件。
        getNotifier().onEvent(this, 8);
        // Only tasks not ended by action 2 stamp the finish time used to space the next scan.
        if (getLastAction() != 2) {
            lastConnectTime = System.currentTimeMillis();
        }
    }

    public int getScanCount() {
        // A null request counts as a scan count of 1.
        return request3 != null ? request3.getScanCount() : 1;
    }

    public int getLastAction() {
        return lastAction;
    }
}
