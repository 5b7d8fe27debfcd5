/*
 * Callbacks through which a long-running task reports errors, new tasks and percent progress, each
 * naming the sender.
 */
package com.pelnenix.net;

public interface ILongRunningProcessDelegate {
    public void processDidError(Object sender, String message);
    public void processDidUpdateToPercentComplete (Object sender, int percentComplete);
    public void processDidBeginTask(Object sender, String message);
} // end public interface ILongRunningProcessDelegate
