package com.quanorix.ems;

import android.app.Application;

import com.quanorix.ems.antispam.AntispamFilter;
import com.quanorix.ems.antispam.AntispamRulesList;
import com.quanorix.ems.antispam.AntispamRulesListActivity;
import com.quanorix.ems.antispam.AntispamRulesListManager;
import com.quanorix.ems.antitheft.core.SimCardManager;
import com.quanorix.ems.antitheft.core.SmsSender;
import com.quanorix.ems.library.DatabaseLoader;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.PasswordManager;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.SecurityStatusManager;
import com.quanorix.ems.library.TaskUtils;
import com.quanorix.ems.main.MainActivity;
import com.quanorix.ems.main.StatusService;
import com.quanorix.ems.main.UninstallWizard;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Stack;

/**
 * Every test class starts here. The app's singletons and the engine are static, so they outlive a
 * test's application; this clears them, as in a new process, once the status threads have finished
 * their first pass (a pass that lands later would build them again on an earlier test's application).
 */
public final class FreshApp {

	static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** True while a status thread is anywhere but in its wait between two passes. */
	static boolean statusThreadBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			if ("Ems-Thread-Status".equals(t.getKey().getName()) && !(stack.length > 1 && "wait".equals(stack[0].getMethodName())
					&& stack[1].getClassName().equals(StatusService.class.getName())))
				return true;
		}
		return false;
	}

	/** This test's application, with every singleton of the app cleared. */
	@SuppressWarnings("unchecked")
	public static <T extends Application> T start() throws Exception {
		for (int i = 0; i < 400 && statusThreadBusy(); i++)
			Thread.sleep(25);
		for (Object[] f : new Object[][] { { SecurityStatusManager.class, "myInstance", null }, { DatabaseLoader.class, "myInstance", null },
				{ PasswordManager.class, "myInstance", null }, { ProtectionManager.class, "myInstance", null },
				{ TaskUtils.class, "myInstance", null }, { SimCardManager.class, "instance", null }, { SmsSender.class, "instance", null },
				{ AntispamRulesListManager.class, "instance", null }, { AntispamRulesList.class, "initialized", false },
				{ AntispamFilter.class, "rulesList", null }, { AntispamRulesListActivity.class, "ChangesWereMade", false },
				{ UninstallWizard.class, "REMOVE_FROM_WIZARD", false }, { MainActivity.class, "mySecState", null },
				{ Native.class, "myDir", null }, { Native.class, "myDbPath", null }, { Native.class, "myDbVersion", null },
				{ Native.class, "isInitialized", false }, { Native.class, "myExtensions", 0 }, { Native.class, "myOaEnabled", true },
				{ Native.class, "myOaPath", "" }, { Native.class, "myStoredScanLogs", 10 } })
			set((Class<?>) f[0], (String) f[1], f[2]);
		Field logs = Native.class.getDeclaredField("myLogs");
		logs.setAccessible(true);
		((Map<?, ?>) logs.get(null)).clear();
		for (String name : new String[] { "notificationManager", "settings", "ongoingNotification", "statusStack", "notificationStack", "currentStatus" }) {
			Field field = OngoingNotificationManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(OngoingNotificationManager.getInstance(), name.endsWith("Stack") ? new Stack<Object>() : name.equals("currentStatus") ? NotificationStatus.AllOk : null);
		}
		return (T) RuntimeEnvironment.getApplication();
	}
}
