/*
 * Drives the security audit screen and the audit classes against device state set through
 * Robolectric shadows. Each test starts from FreshApp.start() with two launcher apps installed and
 * Bluetooth on. The first test runs the screen's audit on the command worker, waits for it with
 * waitFor, then exercises the Bluetooth fix and stopping a process. The second feeds a
 * TaskManager's listener two rounds. The third runs an audit as the periodic step would, stores it
 * through AuditLogWriter and reads it back. shown turns the screen's groups into "title=status"
 * strings plus row titles for the assertions.
 */
package com.quanorix.ems.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.securityaudit.checks.AuditGroup;
import com.quanorix.ems.securityaudit.checks.AuditItem;
import com.quanorix.ems.securityaudit.checks.AuditLogWriter;
import com.quanorix.ems.securityaudit.checks.AuditReportBuilder;
import com.quanorix.ems.securityaudit.checks.ProcessInfo;
import com.quanorix.ems.securityaudit.checks.SecurityAudit;
import com.quanorix.ems.securityaudit.checks.SecurityAuditor;
import com.quanorix.ems.securityaudit.checks.TaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The security audit screen and the periodic audit, on device states set here. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAuditTest {
	/**
	 * Set in setUp and used by install to reach the shadow package manager.
	 */
	EmsApplication app;

	/**
	 * Tries at most 100 times at 50 ms each, about 5 seconds, idling the main looper after each
	 * sleep so that posted results reach the screen. The final assert calls the condition once
	 * more, so a timeout fails the test instead of passing silently.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Installs a launcher application with a label and an icon. */
	void install(String pkg, String label, android.graphics.drawable.Drawable icon) {
		// One ApplicationInfo is shared by the ResolveInfo and the PackageInfo, so the launcher
		// entry and the installed package report the same package name, label and source path.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		launcher.activityInfo.applicationInfo = new ApplicationInfo();
		launcher.activityInfo.applicationInfo.packageName = pkg;
		launcher.activityInfo.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		launcher.activityInfo.applicationInfo.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = launcher.activityInfo.applicationInfo;
		// The package is installed first, then made resolvable for the MAIN/LAUNCHER intent, then
		// given its icon, which the shadow looks up by package name.
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
	}

	/** Each shown check's title and status, then its rows' titles. */
	static List<String> shown(SecurityAuditActivity activity) {
		// Takes item 0 of each group as its header, for example "Bluetooth=ERROR". The header's
		// detail items follow as bare titles, such as "Bluetooth status" and "Desired status".
		List<String> rows = new ArrayList<String>();
		for (AuditGroup group : activity.myShownGroups) {
			AuditItem header = group.getItems().get(0);
			rows.add(header.getTitle() + "=" + header.getStatus());
			for (AuditItem row : header.getDetails().getItems())
				rows.add(row.getTitle());
		}
		return rows;
	}

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
		// One icon is a real BitmapDrawable and the other a ColorDrawable, so the
		// installed-applications check meets both kinds.
		install("org.example.mail", "Mail", new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// an icon that is no bitmap, as adaptive icons are
		install("org.example.maps", "Maps", new ColorDrawable(0xff00ff00));
		// Bluetooth starts on in every test, which makes the Bluetooth check report ERROR until it
		// is turned off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
	}

	@Test
	public void screenShowsChecksFixesBluetoothAndStopsAProcess() throws Exception {
		// A value of 1 turns data roaming on, which the test expects as "Data roaming=ERROR".
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DATA_ROAMING, 1);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Gives the process list exactly two entries, pids 101 and 102. The wait below counts on
		// the adapter reaching 2.
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("org.example.mail", 101, new String[] { "org.example.mail" }),
				new ActivityManager.RunningAppProcessInfo("org.example.maps", 102, new String[] { "org.example.maps" })));
		// the checks run on the command worker, which runs once the EULA is accepted
		app.startNewWorkerThread();

		// setup() runs the activity through create, start and resume, which is where the audit
		// commands are issued.
		final SecurityAuditActivity activity = Robolectric.buildActivity(SecurityAuditActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done when no command ids are pending and both processes are listed.
				return activity.myCommandIds.isEmpty() && activity.myProcessAdapter.getCount() == 2;
			}
		});
		// without a licence, SMS commands are off, so GPS on is a warning
		List<String> rows = shown(activity);
		// containsAll checks membership only, so the order of groups and rows is not asserted
		// here.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Bluetooth=ERROR", "Data roaming=ERROR", "GPS=WARNING", "Installed applications=OK", "Mail", "Maps",
				"Memory card=WARNING")));

		// a tap on the Bluetooth status row turns Bluetooth off and audits again
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listViewAudit);
		// The group must be expanded, or its child has no flat position to click.
		list.expandGroup(0);
		// Packs group 0, child 0 into a packed position and converts it to the list's flat index.
		// A null view is enough for performItemClick.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.myCommandIds.isEmpty() && shown(activity).contains("Bluetooth=OK");
			}
		});
		assertEquals(app.getString(R.string.SecurityAudit_FixResult_Fixed), ShadowToast.getTextOfLatestToast());
		assertEquals(BluetoothAdapter.STATE_OFF, BluetoothAdapter.getDefaultAdapter().getState());

		// the process list names both processes; a tap stops one
		assertEquals("org.example.maps", activity.myProcessAdapter.getItem(1).getName());
		((ListView) activity.findViewById(R.id.listViewProcesses)).performItemClick(null, 1, 1);
		assertEquals("Stopped: org.example.maps", ShadowToast.getTextOfLatestToast());
		// A final copy so that the anonymous Callable can capture it.
		final ActivityManager manager = am;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The shadow records the package given to killBackgroundProcesses, so this waits
				// until the stop request has reached the ActivityManager.
				return "org.example.maps".equals(shadowOf(manager).getBackgroundPackage());
			}
		});
	}

	/** A round reaches the listeners set so far; one that throws leaves the setters free. */
	@Test
	public void processRoundsWithListenersMissingOrFailing() throws Exception {
		final TaskManager manager = new TaskManager(app);
		final List<ProcessInfo[]> rounds = new ArrayList<ProcessInfo[]>();
		// Records every round, then throws from the second one onward.
		manager.setProcessListener(new ResultListener() {
			public void onResult(ProcessInfo[] result) {
				rounds.add(result);
				if (rounds.size() > 1)
					throw new IllegalStateException("listener failed");
			}
		});
		// Runs with no task listener set, and the process listener still gets its one round.
		manager.publishResults();
		assertEquals(1, rounds.size());
		// The second round's exception is swallowed; only what happens to the setters afterwards
		// is tested.
		try {
			manager.publishResults();
		} catch (IllegalStateException e) {
			// the listener's own failure
		}
		// Calls the setter from another thread with a 5-second join, so a setter left blocked
		// becomes a failed assertion rather than a hung test.
		Thread setter = new Thread(new Runnable() {
			public void run() {
				manager.setTaskListener(null);
			}
		});
		setter.start();
		setter.join(5000);
		assertFalse(setter.isAlive());
	}

	/**
	 * The mask 511 with bit 128 cleared is 383. With that mask the final screen list holds no
	 * memory card group.
	 */
	@Test
	public void periodicAuditIsStoredAndShownByTheNextScreen() throws Exception {
		// the memory card check is switched off
		app.getSettings().putInt("SECAUDIT_MASK", 511 & ~128);
		// GPS off matches SMS commands being off without a licence, so GPS is expected as OK.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// the periodic service's audit step
		SecurityAuditor auditor = new SecurityAuditor(app);
		// Follows the periodic service's order: configure from settings, run init, then read the
		// results.
		auditor.configure(app.getSettings(), app);
		auditor.init(app);
		AuditGroup[] results = auditor.getResults();
		// Builds the report from the results and has AuditLogWriter apply it, which stores the
		// state read back below.
		new AuditLogWriter(app).apply(new AuditReportBuilder(false, app).build(results));

		// read back, each check rebuilds the status it stored
		int[] state = new AuditLogWriter(app).loadState(AuditLogWriter.STATE_KEY);
		// Each group's owning check rebuilds its header status from the stored ints, and that
		// status must equal the live result's.
		for (AuditGroup result : results) {
			SecurityAudit check = result.getOwner();
			assertEquals(check.toString(), result.getItems().get(0).getStatus(), check.auditFromStatus(state).getItems().get(0).getStatus());
		}

		// Bluetooth is off now, but until the screen's own audit runs it shows the stored one
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		// Bluetooth is already off, yet the expected list still shows "Bluetooth=ERROR", taken
		// from the stored state when the screen opens.
		SecurityAuditActivity activity = Robolectric.buildActivity(SecurityAuditActivity.class).setup().get();
		// An exact list, so order and count matter. It holds four groups, with no memory card
		// group because of the mask.
		assertEquals(Arrays.asList("Bluetooth=ERROR", "Bluetooth status", "Desired status", "Data roaming=OK", "Data roaming enabled", "Desired status", "GPS=OK",
				"GPS status", "Desired status", "Installed applications=OK", "Mail", "Maps", "Mobile Security"), shown(activity));
	}
}
