/*
 * Provides a shared base for request-driven scan sessions: it holds the AccessRequest and the
 * TaskHost set by attach. attach must precede the getters and onTimeout, which all dereference the
 * host. The lifecycle methods do nothing and isReady always returns false, so subclasses override
 * only what they need.
 */
package com.torsano.accesscontrol2.scan;

import com.torsano.accesscontrol2.bluetooth.ScanResultFilter;
import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.callback.Notice;
import com.torsano.accesscontrol2.matcher.AbstractMatcher;
import com.torsano.accesscontrol2.task.ScanRecorder;
import com.torsano.accesscontrol2.task.ScanSession;
import com.torsano.accesscontrol2.task.TaskHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ScanBase<T extends ScanResultFilter.Sample> implements ScanSession {
    protected AccessRequest context;
    private TaskHost owner = null;

    public ScanBase(AccessRequest context) {
        this.context = context;
    }

    public String formatTime(long time) {
        // Builds a new formatter on each call, with millisecond precision, as used in scan-result
        // logs.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        Date date = new Date(time);
        return formatter.format(date);
    }

    @Override
    public void attach(TaskHost owner) {
        this.owner = owner;
    }

    public void onTimeout(boolean connect) {
        // The default timeout posts action 2 and reports OPERATE_OVERTIME. ProximityScan relies on
        // this when not in trigger-only mode.
        owner.postAction(2);
        owner.notifyResult(Notice.OPERATE_OVERTIME);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public void execute() {

    }


    public TaskHost getOwner() {
        return owner;
    }

    public AbstractMatcher getSettings() {
        return owner.getNotifier();
    }

    public ScanRecorder getHostService() {
        return owner.getConfig();
    }

}
