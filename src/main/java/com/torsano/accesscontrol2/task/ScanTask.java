/*
 * Keeps a scan session running on its own thread and restarts it after each reported outcome:
 * action 0 starts, 1 reports success, 2 failure and 3 timeout. After a success, the next five
 * starts are quick retries. Failures wait 500 ms in mode 2 or 200 ms otherwise. It has no timeout
 * of its own and pauses scanning while the shared ScanSwitch is cleared, releasing its session.
 */
package com.torsano.accesscontrol2.task;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.torsano.accesscontrol2.ScanSwitch;
import com.torsano.accesscontrol2.model.AccessRequest;

/**
 * 扫描任务线程。
 */

public class ScanTask extends TaskThread {

    /**
     * Quick retries left: set to 5 after a success, reset to 0 by action 0, and one is used per
     * start.
     */
    private int retryCount = 0;
    private AccessRequest request2;

    public ScanTask(Context context, AccessRequest request, ScanRecorder config) {
        super(context, request, config);
        this.request2 = request;
    }

    private ScanSession obtainScanSession(boolean lookRssi) {

        TaskSession session = getSession();
        if (session != null && session instanceof ScanSession) {
            return (ScanSession) session;
        }

        releaseSession();

        session = SessionFactory.createScanSession(request2, null, this);
        session.attach(this);
        setSession((ScanSession) session);

        return (ScanSession) session;
    }

    @Override
    protected void handleAction(int action, Object payload) {

        // 首次扫描前，可以先加一个延时时间。
        long time = 0;
        boolean lookRssi = false;

        // 如果扫描开关关闭，则不进行扫描，同时清空扫描会话。
        if (!ScanSwitch.enabled) {
            // Re-posting action 0 makes the thread recheck the switch on each loop pass, so
            // scanning resumes, with retries reset, once the switch is set again.
            postAction(0);
            if (getSession() != null) {
                Log.i("haha", "endScan");
                getSession().release();
                setSession(null);
            }
            return;
        }

        switch (action) {

            case 0:
                retryCount = 0;
                log("scaning startScan");
                break;

            case 1:
                retryCount = 5;
                log("scaning successful");
                lookRssi = true;
                break;

            case 2:
                time = request2.getMode() == 2 ? 500 : 200;
                log("scaning failure");
                break;

            case 3:
                log("scaning overtime");
                break;
        }

        // 扫描成功后的若干次快速重试。
        if (retryCount > 0) {
            log("scaning quickRetry");
            retryCount -= 1;
            time = request2.getMode() == 1 ? 100 : 0;
        }

        // 睡眠一段时间之后，创建并开始扫描任务。
        if (time > 0) {
            SystemClock.sleep(time);
        }
        obtainScanSession(lookRssi).start();
    }

    @Override
    public void log(String msg) {
        super.log(msg);
    }

    @Override
    public void onError(Throwable t) {
        taskQueue.clear();
        handleAction(0, null);
        run();
    }
}
