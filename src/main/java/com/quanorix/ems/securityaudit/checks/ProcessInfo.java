/*
 * Takes a snapshot of one running process, service or task: its name, pid, uid, total PSS memory,
 * whether it is a non-system app, and its icon as a Bitmap. Each public constructor hands its
 * platform record to one parse method, which fills the fields in order and catches every
 * exception. A failure midway therefore keeps the fields already set and leaves the rest at their
 * defaults. Task records carry no pid, so theirs is found by matching the package name in ps
 * output supplied by TaskManager.
 */
package com.quanorix.ems.securityaudit.checks;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.util.Log;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * Represent data about a process, collected running on the device.
 */
public class ProcessInfo implements Serializable {

    /**
     * These defaults mean unknown: -1 for ids and memory, an empty name, a null icon and a
     * non-user app. Any field a parse method does not reach keeps its default.
     */
    private Bitmap icon = null;
    private String name = "";

    private int memoryPss = -1;
    private int uid = -1;
    private int pid = -1;

    private boolean userApp = false;

    /**
     * Field initializers set the defaults, and each public constructor chains here before parsing.
     */
    private ProcessInfo() {

    }

    public ProcessInfo(final ActivityManager.RunningAppProcessInfo info, final PackageManager pm, final ActivityManager am) {
        this();
        parseProcessInfo(info, pm, am);
    }

    public ProcessInfo(final ActivityManager.RunningServiceInfo info, final PackageManager pm, final ActivityManager am) {
        this();
        parseServiceInfo(info, pm, am);
    }

    public ProcessInfo(final ActivityManager.RunningTaskInfo info, final String psOutput, final PackageManager pm, final ActivityManager am) {
        this();
        parseTaskInfo(info, psOutput, pm, am);
    }

    /**
     * Reads ps output line by line, splitting on tabs and spaces. Token 1 becomes the pid and
     * every other token overwrites the name, so the last column wins. For the line "u0_a5 812 130
     * ... com.example.app" and a procName of com.example.app, it returns 812. Returns the first
     * match, or -1 when no line matches or reading fails; a non-numeric pid makes parseInt throw
     * to the caller.
     */
    private int findPid(final String procName, final String psResult) {

        final BufferedReader reader = new BufferedReader(new StringReader(psResult));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {

                    String foundProcName = "";
                    String foundPid = "";

                    final StringTokenizer tokenizer = new StringTokenizer(line, "\t ", false);

                    int i = 0;
                    while (tokenizer.hasMoreTokens()) {
                        if (i == 1) {
                            foundPid = tokenizer.nextToken();
                        } else {
                            foundProcName = tokenizer.nextToken();
                        }
                        i++;
                    }

                    if (procName.equals(foundProcName)) {
                        return Integer.parseInt(foundPid);
                    }
                }
            }
        } catch (final IOException e) {
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.getPid().catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.getPid().printStackTrace+="
                + LogController.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }

        return -1;
    }

    private void parseProcessInfo(final ActivityManager.RunningAppProcessInfo info, final PackageManager pm, final ActivityManager am) {
        try {

            // The last entry of pkgList supplies both the icon and the system flag. An icon that
            // is not a BitmapDrawable throws ClassCastException, so it is read last.
            this.name = info.processName;
            final Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[] { info.pid });
            // A single pid is queried, so the result has one entry; total PSS is in kilobytes.
            this.memoryPss = memInfos[0].getTotalPss();
            this.uid = info.uid;
            this.pid = info.pid;

            final ApplicationInfo ai = pm.getApplicationInfo(info.pkgList[info.pkgList.length - 1], PackageManager.GET_META_DATA);
            // userApp is true only when FLAG_SYSTEM is clear in the application flags.
            this.userApp = !((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
            this.icon = ((BitmapDrawable) pm.getApplicationIcon(info.pkgList[info.pkgList.length - 1])).getBitmap();

        } catch (final Exception e) {
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.parseAppInfo()ProcessInfo.catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.parseAppInfo().printStackTrace+="
                + LogController.stackTraceToString(e.getStackTrace()));
            // Besides the LogController entries, the message goes to logcat, wrapped in
            // String.valueOf so a null message is written as the text null.
            Log.e("ProcessInfo", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    private void parseServiceInfo(final ActivityManager.RunningServiceInfo info, final PackageManager pm, final ActivityManager am) {
        try {
            // getServiceInfo is looked up below for the flags and again, last, for the icon.
            this.name = info.service.getClassName();
            final Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[] { info.pid });
            this.memoryPss = memInfos[0].getTotalPss();
            this.uid = info.uid;
            this.pid = info.pid;

            final ServiceInfo si = pm.getServiceInfo(info.service, PackageManager.GET_META_DATA);

            this.userApp = !((si.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
            this.icon = ((BitmapDrawable) pm.getApplicationIcon(pm.getServiceInfo(info.service, PackageManager.GET_META_DATA).applicationInfo.packageName)).getBitmap();
        } catch (final Exception e) {
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.parseAppInfo()ServiceInfo.catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.parseAppInfo().printStackTrace+="
                + LogController.stackTraceToString(e.getStackTrace()));
            Log.e("ProcessInfo", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    private void parseTaskInfo(final ActivityManager.RunningTaskInfo info, final String psResult, final PackageManager pm, final ActivityManager am) {
        try {
            // Task entries are named by the base activity's package; uid is never set here and
            // stays -1.
            this.name = info.baseActivity.getPackageName();
            // A pid is found only when a ps line's last column equals the package name exactly; a
            // process named otherwise gives -1.
            this.pid = findPid(info.baseActivity.getPackageName(), psResult);
            final Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[] { this.pid });
            this.memoryPss = memInfos[0].getTotalPss();

            final ApplicationInfo ai = pm.getApplicationInfo(info.baseActivity.getPackageName(), PackageManager.GET_META_DATA);

            this.userApp = !((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
            // An icon that is not a BitmapDrawable throws ClassCastException here, after userApp
            // has already been set.
            this.icon = ((BitmapDrawable) pm.getApplicationIcon(info.baseActivity.getPackageName())).getBitmap();
        } catch (final Exception e) {
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.parseAppInfo()TaskInfo.catch+=" + e.getMessage());
            LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_PROCESSES, LogConstants.LOG_TYPE_ERROR, "ProcessInfo.parseAppInfo().printStackTrace+="
                + LogController.stackTraceToString(e.getStackTrace()));
            Log.e("ProcessInfo", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public int getMemoryPss() {
        return this.memoryPss;
    }

    public boolean isUserApp() {
        return this.userApp;
    }

}
