package com.quanorix.ems.library;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Looks up the app's own activities in the running tasks.
 */
public class TaskUtils {
	private static TaskUtils myInstance = null;
	private final ActivityManager myActivityManager;

	private TaskUtils(Context context) {
		myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static synchronized TaskUtils getInstance(Context context) {
		if (myInstance == null) {
			myInstance = new TaskUtils(context.getApplicationContext());
		}
		return myInstance;
	}

	/**
	 * Index of the first task whose top or base activity is the class, or -1.
	 */
	public int findActivityIndex(String className) {
		List<ActivityManager.RunningTaskInfo> tasks = myActivityManager.getRunningTasks(Integer.MAX_VALUE);
		for (int i = 0; i < tasks.size(); i++) {
			ActivityManager.RunningTaskInfo task = tasks.get(i);
			if ((task.topActivity != null && className.equals(task.topActivity.getClassName()))
					|| (task.baseActivity != null && className.equals(task.baseActivity.getClassName()))) {
				return i;
			}
		}
		return -1;
	}
}
