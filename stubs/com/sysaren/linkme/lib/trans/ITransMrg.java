// Stand-in for the host's download task manager.
package com.sysaren.linkme.lib.trans;

import com.sysaren.linkme.lib.trans.entity.TransNode;

/**
 * Downloads each task's url into its local path + ".tmp" and renames it to the local path on
 * success. Every id may be null or unknown: then the calls do nothing and getTransNode gives null.
 */
public interface ITransMrg {

    TransNode getTransNode(String id);

    /** Registers the task; it starts at once when start is true, else it stays Pending. */
    void add(TransNode node, TransCallback callback, boolean start);

    /** Starts or resumes the task unless it is already waiting, running or done. */
    void start(String id);

    /** Pauses the task (Paused); the .tmp file is kept for a resume. */
    void stop(String id);

    /** Drops the task and its .tmp file. */
    void remove(String id);

    /** Suspends the task (Pending) so that it can be started again later. */
    void hangupTask(String id);

    /** Sets the task's callback; null detaches it. */
    void setTransCallback(String id, TransCallback callback);
}
