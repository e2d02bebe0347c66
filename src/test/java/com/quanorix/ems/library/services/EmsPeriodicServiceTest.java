package com.quanorix.ems.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.antitheft.services.AntitheftService;
import com.quanorix.ems.library.PeriodProvider;
import com.quanorix.ems.library.command.CommandWorker;
import com.quanorix.ems.library.commands.SecurityAuditCommand;
import com.quanorix.ems.securityaudit.checks.AuditLogWriter;
import com.quanorix.ems.securityaudit.checks.SecurityAuditor;
import com.quanorix.ems.update.download.Updater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;

/** The periodic service: its schedule, the licence gate, and the due rule of the steps behind it. */
@RunWith(RobolectricTestRunner.class)
public class EmsPeriodicServiceTest {
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
	}

	@Test
	public void scheduleStartsServiceWhichStopsWithoutLicence() throws Exception {
		// the EULA accepted: the start runs the worker's init commands, which set the schedule
		app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
		app.performInit();
		CommandWorker worker = (CommandWorker) app.getCommandRunner();
		for (int i = 0; i < 100 && !worker.isInitialized(); i++)
			Thread.sleep(50);
		assertTrue(worker.isInitialized());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EmsPeriodicService.class.getName(), started.getComponent().getClassName());

		EmsPeriodicService service = Robolectric.buildService(EmsPeriodicService.class, started).create().get();
		// a command waits in the worker's queue: the worker cannot take it while this thread holds the worker
		synchronized (worker) {
			worker.execute(new SecurityAuditCommand(null));
			service.onHandleIntent(started);
			assertTrue(worker.isIdle());
		}
		assertEquals(AntitheftService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// neither the update nor the audit ran
		assertEquals(-1, app.getSettings().getLong("TIME_PERIOD_" + Updater.class.getName(), -1));
		assertNull(new AuditLogWriter(app).loadState(AuditLogWriter.STATE_KEY));
	}

	/** Whether the service would run the step of the given provider now. */
	public static boolean isDue(PeriodProvider provider) throws Exception {
		EmsPeriodicService service = Robolectric.buildService(EmsPeriodicService.class).create().get();
		service.mySettings = ((EmsApplication) service.getApplication()).getSettings();
		Method due = EmsPeriodicService.class.getDeclaredMethod("isTimeToDo", PeriodProvider.class);
		due.setAccessible(true);
		return (Boolean) due.invoke(service, provider);
	}

	/** A step is due when it never ran, when at most five minutes of its period are left, or when the clock went back. */
	@Test
	public void stepsRunWhenDue() throws Exception {
		SecurityAuditor auditor = new SecurityAuditor(app);
		assertTrue(isDue(auditor));
		String key = "TIME_PERIOD_" + SecurityAuditor.class.getName();
		long day = auditor.getPeriod(app.getSettings(), app);
		app.getSettings().putLong(key, System.currentTimeMillis() - day + 600000);
		assertFalse(isDue(auditor));
		app.getSettings().putLong(key, System.currentTimeMillis() - day + 240000);
		assertTrue(isDue(auditor));
		app.getSettings().putLong(key, System.currentTimeMillis() + 600000);
		assertTrue(isDue(auditor));
	}
}
