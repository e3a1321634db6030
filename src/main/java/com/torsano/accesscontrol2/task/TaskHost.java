/*
 * Lists what a session may call on the task thread that owns it: post actions into its queue,
 * report results, and read the request, recorder, notifier and context. Delays are in
 * milliseconds. TaskThread implements this interface.
 */
package com.torsano.accesscontrol2.task;

import android.content.Context;
import android.os.Handler;

import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;

/**
 * 任务宿主。相串联的多个异步任务之间，互相持有的引用对象。
 */

public interface TaskHost {

    void postAction(int action);

    void postActionDelayed(int action, int delay);

    void postTask(TaskAction taskAction);

    void notifyResult(Notice notice);

    void log(String msg);

    void onTick(int currentSeconds);

    Context getContext();

    long getElapsedTime();

    Handler getHandler();

    void recordTimestamp();

    AbstractMatcher getNotifier();

    ScanRecorder getConfig();

    AccessRequest getRequest();
}
