/*
 * Drives the antivirus screens and the background scan paths under Robolectric, using a signature
 * database written in setUp whose one signature matches the text THREAT-MARKER. setUp loads that
 * database and puts one clean file and one matching file on external storage.
 * installInfectedPackage adds a package whose archive holds the marker. The scanning tests start
 * scans through the menu row, the installed-package thread or the card-scan thread. They then read
 * the results from the shadows: toasts, started activities, the status notification and stored
 * settings. scanFromMenu waits for the scan thread and drains the main looper before any assertion
 * runs.
 */
package com.quanorix.ems.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.library.DatabaseLoader;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.gui.RightCheckBox;
import com.quanorix.ems.update.download.ReplaceDbAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The antivirus: menu, settings tabs, logs and on-access events, against the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {
	/**
	 * The application as FreshApp starts it for each test; its settings are read back to check
	 * what the screens stored.
	 */
	EmsApplication app;
	/**
	 * Robolectric's external storage directory, which the card scans read; paths under it are the
	 * threat paths the alerts are expected to carry.
	 */
	File card;

	/**
	 * Creates the parent folders first, so any path under the files directory or the card can be
	 * written as UTF-8 text.
	 */
	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
		// the engine as the app readies it, with a database of one signature
		write(new File(app.getFilesDir(), ReplaceDbAction.DATABASE_FILE), "1165190516 1 2\nTest.Threat\tTHREAT-MARKER\n");
		// The assert makes every test fail at once if the engine cannot load this file, instead of
		// failing later as a missed detection.
		assertTrue(DatabaseLoader.get(app).load());
		card = Environment.getExternalStorageDirectory();
		write(new File(card, "clean.txt"), "nothing here");
		// Only this file holds the marker; clean.txt must survive the delete action and is also
		// the target of the second scan in the logs test.
		write(new File(card, "bad.dex"), "xx THREAT-MARKER xx");
	}

	/** An installed package whose file (an archive) holds the threat. */
	File installInfectedPackage() throws Exception {
		// The archive sits in the app's files directory, so its deletion as a threat shows up
		// through File.exists.
		File apk = new File(app.getFilesDir(), "app.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		zip.write("dex THREAT-MARKER".getBytes("UTF-8"));
		zip.close();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.bad";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		// Registers the package with the shadow package manager, so lookups of com.example.bad
		// return this info with sourceDir pointing at the archive.
		shadowOf(app.getPackageManager()).installPackage(info);
		return apk;
	}

	/**
	 * Row 0 is the scan row; the helper returns only when the scan's results have reached the main
	 * thread.
	 */
	static void scanFromMenu(ListView list) throws Exception {
		list.performItemClick(null, 0, 0);
		// The scan runs on a thread named Antivirus-scan, and each such thread is joined for up to
		// 5 seconds so the scan has finished before anything is read.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("Antivirus-scan".equals(t.getName()))
				t.join(5000);
		// Toasts and alert starts that the scan posts to the main thread only happen once the main
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The scan row scans the card and the applications, then alerts, or applies the default action. */
	@Test
	public void menuScansTheCardAndAppsAndOpensSettingsAndLogs() throws Exception {
		File apk = installInfectedPackage();
		AntivirusActivity menu = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.menuListView);
		scanFromMenu(list);
		// showedToast accepts any toast shown so far, while the latest toast must be the finished
		// message, so the start message came before it.
		assertTrue(ShadowToast.showedToast(menu.getString(R.string.Antivirus_Scan_Started)));
		assertEquals(menu.getString(R.string.Antivirus_Scan_Finished), ShadowToast.getTextOfLatestToast());
		// alerts on (the default): one for the card's file, one for the package (newest first)
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra(ScanOnAccess.THREAT_PATH));
		// getNextStartedActivity removes the intent it returns from the application's queue, so
		// this second call reads the alert that follows the package's alert.
		assertEquals(new File(card, "bad.dex").getPath(), shadowOf(app).getNextStartedActivity().getStringExtra(ScanOnAccess.THREAT_PATH));

		// alerts off: the default action; "Delete" deletes
		app.getSettings().putBoolean("AntivirusOdShowAlertDialog", false);
		// With alerts off, the scan applies this stored default action to each infected file
		// instead of starting an alert.
		app.getSettings().putInt("AntivirusOdDefaultAction", OnAccessDlgActivity.ACTION_DELETE);
		scanFromMenu(list);
		// Null here means the second scan started no alert at all, because the two reads above had
		// already emptied the queue.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Both the card file and the package archive are gone, while the file without the marker
		// is kept.
		assertFalse(new File(card, "bad.dex").exists() || apk.exists());
		assertTrue(new File(card, "clean.txt").exists());

		// The settings and logs rows are started from the menu activity, so they are read from the
		// activity's shadow, not from the application's.
		list.performItemClick(null, 1, 1);
		assertEquals(SettingsTabActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		assertEquals(ScanLogsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsDoneAndBackSaveAndTellTheEngineCancelDiscards() throws Exception {
		// Each later block builds a new activity, which reads the stored settings afresh and so
		// shows whether the previous action saved them.
		ActivityController<SettingsTabActivity> c = Robolectric.buildActivity(SettingsTabActivity.class).setup();
		SettingsTabActivity tabs = c.get();
		// Heuristics start checked, as the fallback true below shows; the click turns them off and
		// archive nesting is set to position 1.
		tabs.findViewById(R.id.checkBoxOdHeuristics).performClick();
		tabs.spOdArchiveNesting.setSelection(1);
		// Done saves the values on screen and finishes the activity; the stored nesting is the
		// spinner position, 1.
		shadowOf(tabs).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);
		assertTrue(tabs.isFinishing());
		assertFalse(app.getSettings().getBoolean("AntivirusOdHeuristics", true));
		assertEquals(1, app.getSettings().getInt("AntivirusOdArchiveNesting", 3));

		tabs = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		assertFalse(((RightCheckBox) tabs.findViewById(R.id.checkBoxOdHeuristics)).isChecked());
		tabs.findViewById(R.id.checkBoxOdHeuristics).performClick();
		tabs.findViewById(R.id.checkBoxOnAccessSDCardScan).performClick();
		// Cancel finishes without writing: heuristics stay off although the box was toggled back
		// on, and SD card scanning keeps its false default.
		shadowOf(tabs).clickMenuItem(R.id.Antivirus_Menu_Settings_Cancel);
		assertTrue(tabs.isFinishing());
		assertFalse(app.getSettings().getBoolean("AntivirusOdHeuristics", true));
		assertFalse(app.getSettings().getBoolean("AntivirusOaSDCardScan", false));

		tabs = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		tabs.findViewById(R.id.checkBoxOnAccessSDCardScan).performClick();
		// The Back key goes straight to onKeyDown and saves as Done does, so the SD card scan flag
		// is now true.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.getSettings().getBoolean("AntivirusOaSDCardScan", false));
	}

	@Test
	public void extensionBoxesFollowTheExtensionsBox() throws Exception {
		SettingsTabActivity tabs = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		RightCheckBox dex = (RightCheckBox) tabs.findViewById(R.id.checkBoxExtensionDex);
		RightCheckBox others = (RightCheckBox) tabs.findViewById(R.id.checkBoxExtensionOthers);
		// The defaults: the extension filter is on, dex is checked and enabled, and Others is
		// unchecked.
		assertTrue(dex.isChecked() && dex.isEnabled() && !others.isChecked());
		// Turning off the extension filter disables every per-extension box but keeps each box's
		// checked state.
		tabs.findViewById(R.id.checkBoxExtensionsEnable).performClick();
		assertFalse(dex.isEnabled() || others.isEnabled());
		shadowOf(tabs).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);
		assertFalse(app.getSettings().getBoolean("AntivirusOdExtensionsSensitive", true));
		// The filter is saved as off while the mask still holds 7, so the choices made in the
		// boxes survive the switch.
		assertEquals(7, app.getSettings().getInt("AntivirusOdExtensions", 0));

		tabs = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		dex = (RightCheckBox) tabs.findViewById(R.id.checkBoxExtensionDex);
		// When the screen reopens, the saved off state disables dex again.
		assertFalse(dex.isEnabled());
		tabs.findViewById(R.id.checkBoxExtensionsEnable).performClick();
		assertTrue(dex.isEnabled() && dex.isChecked());
		tabs.findViewById(R.id.checkBoxExtensionOthers).performClick();
		shadowOf(tabs).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);
		assertTrue(app.getSettings().getBoolean("AntivirusOdExtensionsSensitive", false));
		// Checking Others adds bit 8 to the earlier 7, which gives 15, and the filter is saved as
		// on.
		assertEquals(15, app.getSettings().getInt("AntivirusOdExtensions", 0));
	}

	@Test
	public void logsListScanLogsAndThreatsAndShowALog() throws Exception {
		// Two on-demand scans run straight through the engine, first the whole card and then only
		// clean.txt, and each one writes a scan log.
		Native.Scan(card.getPath(), AntivirusActivity.SCAN_ON_DEMAND);
		// The short pause gives the second scan a later time, which fixes the order of the two
		// rows in the list.
		Thread.sleep(5);
		Native.Scan(new File(card, "clean.txt").getPath(), AntivirusActivity.SCAN_ON_DEMAND);
		ScanLogsActivity logs = Robolectric.buildActivity(ScanLogsActivity.class).setup().get();
		ListView scans = (ListView) logs.findViewById(R.id.logsScanListView);
		assertEquals(2, scans.getAdapter().getCount());
		ListView threats = (ListView) logs.findViewById(R.id.logsOnAccessListView);
		// Only the card scan found anything, so the threat list has one entry, and that entry is
		// bad.dex.
		assertEquals(1, threats.getAdapter().getCount());
		assertEquals(new File(card, "bad.dex").getPath(), ((com.quanorix.ems.library.LogApiThreat) threats.getAdapter().getItem(0)).strFilePath);

		// Position 1 is the first, card-wide scan, because the later scan is listed above it.
		scans.performItemClick(null, 1, 1);
		Intent detail = shadowOf(logs).getNextStartedActivity();
		LogDetailActivity shown = Robolectric.buildActivity(LogDetailActivity.class, detail).setup().get();
		String text = ((TextView) shown.findViewById(R.id.textViewLogDetail)).getText().toString();
		assertTrue(text, text.contains("bad.dex: Test.Threat") && text.contains("Infected files: 1"));
		// the engine got the stored extension mask at load: dex, so and archives, not clean.txt
		assertTrue(text, text.contains("Scanned files: 1"));
	}

	@Test
	public void onAccessScansInstalledPackagesAndMountedCards() throws Exception {
		File apk = installInfectedPackage();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// ScanOnAccess's work behind its licence gate: the install status, then the install thread
		OngoingNotificationManager.getInstance().setStatus(app, NotificationStatus.ScanningInstall);
		// The status notification, read by the id the shadow holds, shows the scan icon while the
		// install status is set.
		assertEquals(R.drawable.icon_scan, shadowOf(nm).getNotification(26985).icon);
		// The thread is set up with the added-package intent for com.example.bad, then runs on its
		// own; join waits up to 5 seconds for its scan.
		PackageInstallThread install = new PackageInstallThread(new ScanOnAccess());
		install.setup(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));
		install.start();
		install.join(5000);
		// After the scan the thread has moved the status off the scanning icon.
		assertNotEquals(R.drawable.icon_scan, shadowOf(nm).getNotification(26985).icon);
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(apk.getPath(), alert.getStringExtra(ScanOnAccess.THREAT_PATH));
		// The alert intent is replayed into the dialog activity, which shows the signature name
		// from the database.
		OnAccessDlgActivity dialog = Robolectric.buildActivity(OnAccessDlgActivity.class, alert).setup().get();
		assertEquals("Test.Threat", ((TextView) dialog.findViewById(R.id.textViewThreatName)).getText().toString());
		dialog.findViewById(R.id.buttonThreatDelete).performClick();
		assertFalse(apk.exists());

		// the card scan that a mount starts
		ScanOnAccess receiver = new ScanOnAccess();
		// The receiver is not created through a broadcast here, so its context is set by hand
		// before the card thread uses it.
		receiver.myContext = app;
		ScanOnAccess.bSdCardThreadRunning = true;
		// run is called directly on this thread, so the flag and the alert can be checked with no
		// waiting.
		new SdCardScanThread(receiver).run();
		assertFalse(ScanOnAccess.bSdCardThreadRunning);
		assertEquals(new File(card, "bad.dex").getPath(), shadowOf(app).getNextStartedActivity().getStringExtra(ScanOnAccess.THREAT_PATH));
	}
}
