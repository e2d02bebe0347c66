/*
 * Contract for a background collector that reports processes, services and tasks to separate
 * listeners and can kill a process.
 */
package com.quanorix.ems.securityaudit.checks;

import com.quanorix.ems.securityaudit.ResultListener;

/**
 * Set all three listeners before start or publishResults.
 */
public interface AuditWorker {

    void start();

    void stop();

    boolean kill(ProcessInfo pi);

    void setProcessListener(ResultListener l);

    void setTaskListener(ResultListener l);

    void setServiceListener(ResultListener l);

    void publishResults();

}
