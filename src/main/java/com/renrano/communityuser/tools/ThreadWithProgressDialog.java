/*
 * Couples a cancellable LoadDialog with a worker thread and a main-thread handler; the cancel
 * listener and the completion runnable share a one-element flag array, and because both run on the
 * main thread the flag needs no locking.
 */
package com.renrano.communityuser.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.renrano.communityuser.im.server.widget.LoadDialog;

/**
 * Shows a progress dialog, runs the task's TaskMain on a worker thread, then closes the dialog and
 * runs OnTaskDone on the main thread. OnTaskDone may start another Run. If the user cancels the
 * dialog first, OnTaskDismissed runs instead of OnTaskDone.
 */
public class ThreadWithProgressDialog {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ThreadWithProgressDialog() {
    }

    public void Run(final Activity act, final ThreadWithProgressDialogTask task, String message) {
        // one flag per run, so a run started from OnTaskDone has its own
        final boolean[] dismissed = {false};
        LoadDialog.show(act, message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissed[0] = true;
                task.OnTaskDismissed();
            }
        });
        new Thread() {
            @Override
            public void run() {
                // TaskMain runs to its end even after a cancel; only the main-thread callbacks are
                // skipped.
                task.TaskMain();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismissed[0]) {
                            return;
                        }
                        // The dialog is closed before OnTaskDone, so a new Run started there can
                        // show its own.
                        LoadDialog.dismiss(act);
                        task.OnTaskDone();
                    }
                });
            }
        }.start();
    }
}
