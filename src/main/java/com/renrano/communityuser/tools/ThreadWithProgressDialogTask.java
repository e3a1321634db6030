/*
 * Callbacks for a task's main work, completion and dialog dismissal.
 */
package com.renrano.communityuser.tools;

public interface ThreadWithProgressDialogTask {
    boolean TaskMain();
    
    boolean OnTaskDone();
    
    boolean OnTaskDismissed();
}
