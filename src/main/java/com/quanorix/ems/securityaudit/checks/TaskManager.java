/*
 * Polls ActivityManager on a background thread and publishes snapshots of running processes,
 * services and tasks, as ProcessInfo arrays, to three optional listeners. start launches a loop
 * that publishes and then sleeps pollIntervalMs, until stop clears running. publishResults can
 * also be called directly, and it runs after every kill. One lock guards the listener fields and
 * each publish, so listener changes never interleave with a publish. Each task snapshot also runs
 * ps once to recover pids.
 */
package com.quanorix.ems.securityaudit.checks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.securityaudit.ResultListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The TaskManager class collects metadata about running tasks, services and processes,
 * reports it to the registered listeners and provides control over them.
 */
public class TaskManager implements AuditWorker {

    final ActivityManager activityManager;
    final PackageManager packageManager;

    volatile int pollIntervalMs;
    volatile boolean running;
    volatile boolean cancelled;

    ResultListener taskListener;
    ResultListener serviceListener;
    ResultListener processListener;

    /**
     * A ReentrantLock, so a listener that calls killPackage from inside onResult on the same
     * thread re-enters publishResults instead of deadlocking.
     */
    final Lock lock;
    Handler handler;

    public TaskManager(final Context context) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.packageManager = context.getPackageManager();

        // 1000 * 60 * 5 = 300000 ms, or five minutes, between the end of one publish and the start
        // of the next.
        this.pollIntervalMs = 1000 * 60 * 5;
        this.handler = null;

        this.lock = new ReentrantLock();
    }

    /**
     * Run the execution polling loop in a separate thread.
     */
    @Override
    public void start() {
        // Set before the thread starts so its first loop check passes; each call starts another
        // thread, so calling start twice runs two loops.
        this.running = true;
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (TaskManager.this.running) {
                    TaskManager.this.publishResults();

                    try {
                        // stop takes effect only at the next loop check, so the thread can keep
                        // sleeping for up to pollIntervalMs after it; interruptions are ignored.
                        Thread.sleep(TaskManager.this.pollIntervalMs);
                    } catch (final InterruptedException e) {
                        // ignored, polling continues
                    }
                }
            }
        });
        t.start();
    }

    public void setHandler(final Handler handler) {
        this.handler = handler;
    }

    /* (non-Javadoc)
     * @see com.quanorix.ems.securityaudit.checks.AuditWorker#setTaskListener(com.quanorix.ems.securityaudit.ResultListener)
     */
    @Override
    public void setTaskListener(final ResultListener l) {
        // The assignment cannot throw, so unlock without try/finally is enough; the lock makes the
        // setter wait for any publish in progress.
        this.lock.lock();
        this.taskListener = l;
        this.lock.unlock();
    }

    /* (non-Javadoc)
     * @see com.quanorix.ems.securityaudit.checks.AuditWorker#setServiceListener(com.quanorix.ems.securityaudit.ResultListener)
     */
    @Override
    public void setServiceListener(final ResultListener l) {
        this.lock.lock();
        this.serviceListener = l;
        this.lock.unlock();
    }

    /* (non-Javadoc)
     * @see com.quanorix.ems.securityaudit.checks.AuditWorker#setProcessListener(com.quanorix.ems.securityaudit.ResultListener)
     */
    @Override
    public void setProcessListener(final ResultListener l) {
        this.lock.lock();
        this.processListener = l;
        this.lock.unlock();
    }

    public ProcessInfo[] getRunningTasks() {
        // At most 99 tasks are requested; ps runs once, and its output is shared by every
        // ProcessInfo built below.
        final List<ActivityManager.RunningTaskInfo> tasks = this.activityManager.getRunningTasks(99);
        final ProcessInfo pi[] = new ProcessInfo[tasks.size()];
        final String psOutput = runPsCommand();
        for (int i = 0; i < tasks.size(); i++) {
            pi[i] = new ProcessInfo(tasks.get(i), psOutput, this.packageManager, this.activityManager);
        }
        return pi;
    }

    public ProcessInfo[] getRunningServices() {
        // At most 99 services are requested.
        final List<ActivityManager.RunningServiceInfo> services = this.activityManager.getRunningServices(99);
        final ProcessInfo pi[] = new ProcessInfo[services.size()];
        for (int i = 0; i < services.size(); i++) {
            pi[i] = new ProcessInfo(services.get(i), this.packageManager, this.activityManager);
        }
        return pi;
    }

    public ProcessInfo[] getRunningProcesses() {
        final List<ActivityManager.RunningAppProcessInfo> procs = this.activityManager.getRunningAppProcesses();
        final ProcessInfo pi[] = new ProcessInfo[procs.size()];
        for (int i = 0; i < procs.size(); i++) {
            pi[i] = new ProcessInfo(procs.get(i), this.packageManager, this.activityManager);
        }
        return pi;
    }

    /**
     * Runs the ps binary and collects its whole standard output in 256-char chunks until end of
     * stream. Returns null if starting or reading fails. The reader is closed and the process
     * destroyed in every case.
     */
    private String runPsCommand() {
        String psOutput = null;
        Process p = null;
        InputStreamReader isr = null;
        try {
            final StringBuilder sb = new StringBuilder();
            p = Runtime.getRuntime().exec("ps");
            if (p != null) {
                final char[] buff = new char[256];
                isr = new InputStreamReader(p.getInputStream());

                int read = 0;
                while ((read = isr.read(buff)) != -1) {
                    sb.append(buff, 0, read);
                }

                psOutput = sb.toString();
            }
        } catch (final IOException e) {
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "TaskManager.psCommand().catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "TaskManager.psCommand().printStackTrace+="
                + LogController.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (final IOException e) {
                    if (LogFile.logEnabled) {
                        e.printStackTrace();
                    }
                }
            }
            if (p != null) {
                p.destroy();
            }
        }

        return psOutput;
    }

    @Override
    public boolean kill(final ProcessInfo pi) {
        // Passes getName(), which is a package name for task entries; process entries hold a
        // process name and service entries a class name.
        return killPackage(pi.getName());
    }

    /**
     * Calls restartPackage when AppUtils.canKillBackgroundProcesses reports false; otherwise calls
     * killBackgroundProcesses by reflection. Any exception falls back to restartPackage. Both
     * paths return true unless that fallback itself throws. The finally block republishes, even
     * when the catch returns, so listeners see the state after the kill.
     */
    public boolean killPackage(final String packageName) {
        try {

            if (!AppUtils.canKillBackgroundProcesses()) {
                this.activityManager.restartPackage(packageName);
            } else {
                final Method method = ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
                method.setAccessible(true); // if security settings allow this
                method.invoke(this.activityManager, packageName);
            }
        } catch (final Exception e) {
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "TaskManager.kill().catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "TaskManager.kill().printStackTrace+="
                + LogController.stackTraceToString(e.getStackTrace()));
            Log.e("TASK_MANAGER", String.valueOf(e.getMessage()));
            this.activityManager.restartPackage(packageName);
            return true;
        } finally {
            this.publishResults();
        }

        return true;
    }

    /* (non-Javadoc)
     * @see com.quanorix.ems.securityaudit.checks.AuditWorker#stop()
     */
    @Override
    public void stop() {
        this.running = false;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /* (non-Javadoc)
     * @see com.quanorix.ems.securityaudit.checks.AuditWorker#publishResults()
     */
    @Override
    public void publishResults() {
        // A listener not yet set is skipped. Order is processes, then services, then tasks. The
        // lock is held across all three queries and released even if a listener throws.
        this.lock.lock();
        try {
            if (this.processListener != null) {
                // Each call rebuilds the arrays from fresh queries, so listeners get a new
                // snapshot per publish; the process list has no cap, unlike tasks and services.
                this.processListener.onResult(getRunningProcesses());
            }
            if (this.serviceListener != null) {
                this.serviceListener.onResult(getRunningServices());
            }
            if (this.taskListener != null) {
                this.taskListener.onResult(getRunningTasks());
            }
        } finally {
            this.lock.unlock();
        }
    }
}
