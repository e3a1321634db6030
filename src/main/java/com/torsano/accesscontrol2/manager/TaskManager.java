/*
 * Runs one Bluetooth access attempt at a time for the whole process. submit takes the instance
 * lock and calls startTask. startTask rejects the request with TASK_ALREADY_START while the
 * current ConnectTask is still running. Otherwise it builds a fresh ScanRecorder shared by a new
 * ScanTask and ConnectTask, gives both the same matcher, and starts the scan before the connect.
 * The ConnectTask is kept in currentWorker so that a later submit or stopTask can see it or stop
 * it, and its finish listener stops the paired scan.
 */
package com.torsano.accesscontrol2.manager;

import android.content.Context;

import com.torsano.accesscontrol2.bluetooth.NoticeSender;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.model.BleRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.matcher.BleMatcher;
import com.torsano.accesscontrol2.task.ConnectTask;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.ScanTask;
import com.torsano.accesscontrol2.task.SessionFinishListener;

public class TaskManager {

	private ConnectTask currentWorker;

	private static TaskManager instance;
	private Context context;

	private TaskManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The singleton keeps the application context rather than the Activity or Service passed in,
	 * and later calls ignore their context argument.
	 */
	public synchronized static TaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new TaskManager(context.getApplicationContext());
		}
		return instance;
	}


	private void startTask(int taskIndex, final AccessRequest request) {
		if (request == null) {
			return;
		}

		if (currentWorker != null && !currentWorker.isStopped()) {
			NoticeSender.sendNotice(Notice.TASK_ALREADY_START, null, request);
			return;
		}

		BleMatcher notifier = null;
		// Only channel 1 gets a BleMatcher; any other channel leaves the notifier null for both
		// tasks.
		switch (request.getChannel()) {
		case 1:
			notifier = new BleMatcher((BleRequest) request);
			break;
		}

		// Reached only when the previous worker already reports stopped; stopTask is still called
		// on it before it is dropped.
		if (currentWorker != null) {
			currentWorker.stopTask();
			currentWorker = null;
		}
		// submit always passes 1, so AbstractMatcher.computeSignal treats this as the first scan
		// pass.
		request.setScanCount(taskIndex);
		final ScanTask scanTask;
		ScanRecorder set = new ScanRecorder();
		scanTask = new ScanTask(context, request, set);
		scanTask.setNotifier(notifier);
		currentWorker = new ConnectTask(context, request, set, scanTask);
		currentWorker.setNotifier(notifier);
		// When the connect session finishes, the scan task started alongside it is stopped too.
		currentWorker.setFinishListener(new SessionFinishListener() {

			@Override
			public void onFinished() {
				scanTask.stopTask();
			}

		});
		// The scan starts before the connect, and both share the ScanRecorder created above.
		scanTask.start();
		currentWorker.start();
	}


	/**
	 * Does nothing if no worker exists or it already reports stopped; unlike submit, this method
	 * does not take the instance lock.
	 */
	public void stopTask() {
		if ((currentWorker != null) && !currentWorker.isStopped()) {
			currentWorker.stopTask();
			currentWorker = null;
		}
	}

	public void submit(AccessRequest request) {
		synchronized (this) {
			startTask(1, request);
		}
	}

}
