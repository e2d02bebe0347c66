/*
 * Tests the database update end to end against a local HTTP update server. setUp starts a fresh
 * app, loads the shipped 1.1 database and keeps its text. serve then writes the database to be
 * offered, starts the server and sets the JVM's HTTP proxy properties to it, so the updater's
 * requests to the update host land there. Each test checks the status text the update screen ends
 * with, the live database file and the version the engine reports as open.
 */
package com.quanorix.ems.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.library.DatabaseLoader;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.services.EmsPeriodicServiceTest;
import com.quanorix.ems.main.AboutActivity;
import com.quanorix.ems.stubs.UpdateServer;
import com.quanorix.ems.update.download.ReplaceDbAction;
import com.quanorix.ems.update.download.Updater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/**
 * The database update against the update-server stand-in. The screens that start it are behind the licence:
 * the updater is called directly, with the credentials a licence would give.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	EmsApplication app;
	UpdateServer server;
	File served;
	String oldDb;

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
		// the shipped database, version 1.1
		assertTrue(DatabaseLoader.get(app).load());
		oldDb = liveDb();
		served = File.createTempFile("served", ".smp");
	}

	@After
	public void tearDown() {
		// The proxy properties are JVM-wide, so they are cleared here; otherwise a later test
		// would send its HTTP to this test's stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop();
		served.delete();
	}

	void serve(String database) throws Exception {
		Files.write(served.toPath(), database.getBytes("UTF-8"));
		// Port 0 lets the server take any free port, which is why the proxy port is read back with
		// getPort instead of being fixed.
		server = new UpdateServer(0, served);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Runs the update screen's update with the given credentials; returns the status it shows. */
	String update(String user, String password) throws Exception {
		return update(Robolectric.buildActivity(UpdateActivity.class).setup().get(), user, password);
	}

	String update(UpdateActivity activity, String user, String password) throws Exception {
		// Both resets are needed for the wait below: the loop treats the button coming back
		// enabled as the end of the update, so it must start disabled.
		activity.myResultShown = false;
		activity.myButtonUpdate.setEnabled(false);
		activity.myUpdater.startUpdate("updmobile.vendor.example", user, password);
		for (int i = 0; i < 100 && !activity.myButtonUpdate.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.myButtonUpdate.isEnabled());
		return activity.myTextViewStatus.getText().toString();
	}

	String liveDb() throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), ReplaceDbAction.DATABASE_FILE).toPath()), "UTF-8");
	}

	int dbMinorVersion() {
		int[] version = new int[2];
		// The engine fills version as {major, minor}, so index 1 is the minor number, e.g. 7 for a
		// 1.7 database.
		assertEquals(1, Native.ScanIsDbOpened(version));
		return version[1];
	}

	@Test
	public void newerDatabaseIsPutInPlaceAndShownOnAbout() throws Exception {
		// The header holds the integrity tag and version 1.7, newer than the shipped 1.1, so this
		// file must replace the live database.
		String newer = "1165190516 1 7\nTest.New\tNEW-SIGNATURE\n";
		serve(newer);
		assertEquals(app.getString(R.string.Update_Result_Updated), update("user", "secret"));
		assertEquals(newer, liveDb());
		assertEquals(7, dbMinorVersion());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.textViewVersions)).getText().toString().endsWith(" 1.7"));
		assertEquals(new Date(app.getSettings().getLong("EMS_UPDATE_LAST", 0)).toLocaleString(), ((TextView) about.findViewById(R.id.textViewLastUpdate)).getText().toString());
	}

	@Test
	public void upToDateDatabaseSaysSo() throws Exception {
		// This offers the same version 1.1 as the shipped database, so the old file stays even
		// though its signature differs; the last-update time is still stored.
		serve("1165190516 1 1\nTest.Signature\tOTHER\n");
		assertEquals(app.getString(R.string.Update_Result_UpToDate), update("user", "secret"));
		assertTrue(app.getSettings().getLong("EMS_UPDATE_LAST", -1) > 0);
		assertEquals(oldDb, liveDb());
	}

	/** A damaged download, refused credentials or an unreachable server keep the old database and report their code. */
	@Test
	public void failuresKeepOldDatabase() throws Exception {
		// The first number differs from the tag the integrity check expects, so this download
		// counts as corrupted.
		serve("1165190599 1 9\nTest.Bad\tBAD\n");
		assertEquals(app.getString(R.string.Update_Result_Corrupted), update("user", "secret"));
		assertEquals(app.getString(R.string.Update_Result_Auth), update("", "secret"));
		// After the stop the proxy still points at the closed port, so the next update cannot
		// reach any server.
		server.stop();
		assertEquals(app.getString(R.string.Update_Result_ServerError), update("user", "secret"));
		assertEquals(oldDb, liveDb());
		assertEquals(1, dbMinorVersion());
	}

	/** Refused credentials store no error page as the download; the screen's next update uses the credentials it is given. */
	@Test
	public void refusedThenAcceptedCredentialsOnOneScreen() throws Exception {
		serve("1165190516 1 7\nTest.New\tNEW-SIGNATURE\n");
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		assertEquals(app.getString(R.string.Update_Result_Auth), update(activity, "", "secret"));
		// Checks that the refused request left no downloaded file behind to be taken as a database
		// on the next try.
		assertFalse(new File(app.getFilesDir(), "esetav_ad.up3").exists());
		assertEquals(app.getString(R.string.Update_Result_Updated), update(activity, "user", "secret"));
		assertEquals(7, dbMinorVersion());
	}

	/** The periodic update tries three times; three failures are what asks for a licence resync. */
	@Test
	public void periodicUpdateCountsFailures() throws Exception {
		serve("1165190599 1 9\nTest.Bad\tBAD\n");
		Updater updater = new Updater(app, app.getSettings());
		assertFalse(updater.runUpdate("updmobile.vendor.example", "user", "secret"));
		// A single failing run already counts 3, one for each of its tries.
		assertEquals(3, updater.getErrorCount());
		assertFalse(updater.runUpdate("updmobile.vendor.example", "", "secret"));
		assertFalse(updater.runUpdate("updmobile.vendor.example", "user", "secret"));
		// Further failed runs leave the count at 3 instead of adding to it.
		assertEquals(3, updater.getErrorCount());
		server.stop();
		// A new server is needed after the stop; serve also points the proxy at its new port.
		serve("1165190516 1 8\nTest.New\tNEW\n");
		assertTrue(updater.runUpdate("updmobile.vendor.example", "user", "secret"));
		assertEquals(0, updater.getErrorCount());
		assertEquals(8, dbMinorVersion());
	}

	@Test
	public void settingsSavePeriodAndNeverStopsPeriodicUpdate() throws Exception {
		Updater updater = new Updater(app, app.getSettings());
		// With no period saved yet, an update is due.
		assertTrue(EmsPeriodicServiceTest.isDue(updater));
		// "Every week", then "Never", as a user picks them in the spinner's dialog
		for (int position : new int[] { 3, 0 }) {
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			settings.mySpinner.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The dialog's list is the first child of its content view.
			ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			list.getAdapter().getView(position, null, list).findViewById(R.id.tableLayoutDialogItem).performClick();
			shadowOf(settings).clickMenuItem(R.id.Update_Menu_Settings_Done);
			assertTrue(settings.isFinishing());
		}
		// "Never" is saved as -999, and with it no periodic update is due.
		assertEquals(-999L, updater.getPeriod(app.getSettings(), app));
		assertFalse(EmsPeriodicServiceTest.isDue(updater));
	}
}
