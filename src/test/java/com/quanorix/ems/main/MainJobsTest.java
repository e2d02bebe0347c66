/*
 * Runs the main screen's jobs under Robolectric, each from a fresh app and started as a user
 * starts it. These are the EULA and init commands, a damaged database, the status notification,
 * the security issue list, About, the notification, language and logging settings, help, password
 * protection and the uninstall wizard. startInit accepts the EULA and waits until the command
 * worker has run its init commands and is idle; statusNotification reads the ongoing status
 * notification from the shadow notification manager. Where a flow sits behind a licence or
 * password gate, the test builds the adapter or PasswordGuardDialog that the screen would build
 * and drives it directly.
 */
package com.quanorix.ems.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivityResolver;
import com.quanorix.ems.antispam.AntispamActivity;
import com.quanorix.ems.antitheft.SmsCommandsActivity;
import com.quanorix.ems.antitheft.receiver.AdminReceiver;
import com.quanorix.ems.antivirus.SettingsTabActivity;
import com.quanorix.ems.library.DatabaseLoader;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.NotificationScope;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.PasswordManager;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.command.CommandWorker;
import com.quanorix.ems.library.gui.LowMemoryDialog;
import com.quanorix.ems.library.gui.PasswordGuardDialog;
import com.quanorix.ems.password.PasswordTabActivity;
import com.quanorix.ems.update.download.ReplaceDbAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the main screen, each started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
	}

	/**
	 * Marks the EULA as accepted so that performInit runs the init commands, then waits until the
	 * worker reports them done and has nothing queued.
	 */
	void startInit() throws Exception {
		app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
		app.performInit();
		final CommandWorker worker = (CommandWorker) app.getCommandRunner();
		FeedbackTest.waitFor(() -> worker.isInitialized() && worker.isIdle());
	}

	/**
	 * Returns null when no notification with that id is posted, which is how the tests see the
	 * status icon being removed.
	 */
	Notification statusNotification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(26985);
	}

	@Test
	public void declineClosesAndSecondStartSkipsEula() throws Exception {
		// A fresh app has not accepted the EULA, so the first start shows it as a dialog, and the
		// negative button declines it.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AlertDialog) first.dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The effect of declining is posted, so the looper is idled before the finish is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		assertTrue("still not accepted", app.getSettings().getBoolean("MAIN_KEY_SHOW_EULA", true));

		// once accepted, the next start runs the init commands at once and shows no EULA
		startInit();
		// Init has already run, so this start shows neither the EULA nor the progress dialog.
		final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(second.dialog);
		assertFalse(second.myProgressDialog != null && second.myProgressDialog.isShowing());
		ListView menu = (ListView) second.findViewById(R.id.menuListView);
		// Without activation the first menu row is the not-activated header, and tapping its
		// header layout opens the activation screen that ActivityResolver names.
		assertEquals(ItemType.NotActivatedHeader, ((MenuItem) menu.getAdapter().getItem(0)).getItemType());
		menu.getAdapter().getView(0, null, menu).findViewById(R.id.relativeLayoutHeaderNotActivated).performClick();
		assertEquals(ActivityResolver.getActivityClass().getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// The last menu row opens the uninstall wizard.
		shadowOf(menu).performItemClick(menu.getAdapter().getCount() - 1);
		assertEquals(UninstallWizard.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void damagedDatabaseShowsInitErrorAndNoDbVersion() throws Exception {
		// Overwriting the database file with plain text makes the engine's load fail during init.
		File db = new File(app.getFilesDir(), ReplaceDbAction.DATABASE_FILE);
		FileOutputStream out = new FileOutputStream(db);
		out.write("not a database".getBytes());
		out.close();
		// Only create runs, so the activity is alive to show the init dialogs once performInit
		// starts.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
		app.performInit();
		// The progress dialog is shown first, so a different latest dialog means init has ended
		// and put up its error.
		FeedbackTest.waitFor(() -> ShadowDialog.getLatestDialog() != main.myProgressDialog);
		assertFalse(main.myProgressDialog.isShowing());
		assertEquals(app.getString(R.string.MainActivity_InitErrorMsg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// With no database open, the versions line in About ends with the not-possible text
		// instead of a database version.
		assertTrue(((TextView) about.findViewById(R.id.textViewVersions)).getText().toString()
				.endsWith(app.getString(R.string.Main_About_Dialog_NotPossible)));

		// The test also asserts that the loader succeeds again once the damaged file has been
		// deleted.
		assertTrue(db.delete());
		assertTrue(DatabaseLoader.get(app).load());
	}

	@Test
	public void statusPutsUpNotActivatedNotificationThatOpensActivation() throws Exception {
		final StatusService status = app.getStatusService();
		// Each poll wakes any thread waiting on the status service's monitor, then checks for the
		// notification; Java requires holding that monitor to call notify, hence the synchronized
		// block.
		FeedbackTest.waitFor(() -> {
			synchronized (status) {
				status.notify();
			}
			return statusNotification() != null;
		});
		Notification notification = statusNotification();
		// Without a licence the status shows the error icon, and its content intent opens
		// activation.
		assertEquals(R.drawable.icon_ongoing_err, notification.icon);
		notification.contentIntent.send();
		assertEquals(ActivityResolver.getActivityClass().getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void issueHeaderOpensIssueListAndRowsOpenTheirFix() throws Exception {
		// Turning off SMS commands and on-access scanning produces the two issues that the loop
		// below must find.
		app.getSettings().putBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", false);
		app.getSettings().putBoolean("AntivirusOaEnable", false);
		// the coloured headers need a licence: the adapter is driven as the menu drives it
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		// A new adapter that holds only the red header is enough to check where the header leads.
		MenuItemAdapter adapter = new MenuItemAdapter(main, R.layout.listview_menu_item);
		adapter.addItem(new MenuItem(ItemType.RedHeader));
		adapter.getView(0, null, null).findViewById(R.id.relativeLayoutHeaderRed).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IssuesFixActivity.class.getName(), next.getComponent().getClassName());

		IssuesFixActivity issues = Robolectric.buildActivity(IssuesFixActivity.class, next).setup().get();
		ListView list = (ListView) issues.findViewById(R.id.listViewItemsToFix);
		int found = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			IssueItem item = (IssueItem) list.getAdapter().getItem(i);
			// Every row reached from the red header is dark red.
			assertEquals(app.getResources().getColor(R.color.dark_red), item.getTextColor());
			// Each row must start some fix; assertNotNull names the row when one starts nothing.
			shadowOf(list).performItemClick(i);
			Intent fix = shadowOf(issues).getNextStartedActivity();
			assertNotNull(item.getTitle(), fix);
			if (item.getTitle().equals(app.getString(R.string.SecurityIssue_OnAccess_Disabled))) {
				assertEquals(SettingsTabActivity.class.getName(), fix.getComponent().getClassName());
				// The on-access fix opens the antivirus settings at tab index 2.
				assertEquals(2, fix.getIntExtra("TAB_INDEX", -1));
				found++;
			} else if (item.getTitle().equals(app.getString(R.string.SecurityIssue_RC_Disabled))) {
				assertEquals(SmsCommandsActivity.class.getName(), fix.getComponent().getClassName());
				found++;
			}
		}
		// Both expected issues were listed, and each one opened its own screen.
		assertEquals(2, found);
	}

	@Test
	public void issueColourAndVersionRowFollowTheBits() {
		// The version row's description puts this stored version after the version-check text,
		// separated by a space.
		app.getSettings().putString("UPDATES_VERSION", "2.0");
		IssueAdapter adapter = new IssueAdapter(app, R.layout.listview_issue_item, app);
		// Bits 0x1 and 0x800 give two rows: the first one black, the second the version row
		// showing 2.0.
		adapter.updateIssues(0x1 | 0x800);
		assertEquals(2, adapter.getCount());
		assertEquals(app.getResources().getColor(R.color.black), ((IssueItem) adapter.getItem(0)).getTextColor());
		assertEquals(app.getString(R.string.UpdateSettings_Version_check_1) + " 2.0", ((IssueItem) adapter.getItem(1)).getDescription());
		// With 0x10 in place of 0x800, the second row read after this call is dark red.
		adapter.updateIssues(0x1 | 0x10);
		assertEquals(app.getResources().getColor(R.color.dark_red), ((IssueItem) adapter.getItem(1)).getTextColor());
	}

	@Test
	public void aboutShowsVersionsLastUpdateAndLicence() throws Exception {
		// Init runs first, so a database is open and About can show its version.
		startInit();
		// A fixed time in milliseconds, stored as the last update, which About must show in the
		// form Date.toLocaleString gives.
		long lastUpdate = 1700000000000L;
		app.getSettings().putLong("EMS_UPDATE_LAST", lastUpdate);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.Menu_Aboutinfo);
		// The About screen is built from the intent that the main menu started.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		int[] db = new int[2];
		// ScanIsDbOpened returns 1 when a database is open and fills db with two numbers; the
		// versions line must end with the database label, a space and those numbers joined by a
		// dot.
		assertEquals(1, Native.ScanIsDbOpened(db));
		String versions = ((TextView) about.findViewById(R.id.textViewVersions)).getText().toString();
		assertTrue(versions, versions.contains("1.0") && versions.endsWith(app.getString(R.string.Main_About_Dialog_DB) + " " + db[0] + "." + db[1]));
		assertEquals(new Date(lastUpdate).toLocaleString(), ((TextView) about.findViewById(R.id.textViewLastUpdate)).getText().toString());
		// Without a licence, the licence fields show the activation header and the web product
		// type.
		assertEquals(app.getString(R.string.ActivationTypeActivity_Heaader), ((TextView) about.findViewById(R.id.textViewLicense)).getText().toString());
		assertEquals(app.getString(R.string.ProductType_Web), ((TextView) about.findViewById(R.id.textViewLicenseType)).getText().toString());
	}

	@Test
	public void notificationSettingsDoneSavesAndRefreshesCancelDiscards() {
		// the all-ok status the status loop shows with a licence and no issues
		OngoingNotificationManager.getInstance().setStatus(app, NotificationStatus.AllOk);
		// The notification exists before the change, so its removal below comes from the settings
		// screen.
		assertNotNull(statusNotification());

		NotifiSettings settings = Robolectric.buildActivity(NotifiSettings.class).setup().get();
		assertTrue(settings.myCheckbox.isChecked());
		settings.myCheckbox.setChecked(false);
		// Done saves the unchecked box and removes the status notification straight away.
		shadowOf(settings).clickMenuItem(R.id.Update_Menu_Settings_Done);
		assertTrue(settings.isFinishing());
		assertFalse(app.getSettings().getBoolean("NOTIFICATION_SHOW_ICON", true));
		assertNull(statusNotification());

		settings = Robolectric.buildActivity(NotifiSettings.class).setup().get();
		assertFalse(settings.myCheckbox.isChecked());
		settings.myCheckbox.setChecked(true);
		// Cancel discards the re-check, so the stored flag stays false.
		shadowOf(settings).clickMenuItem(R.id.Update_Menu_Settings_Cancel);
		assertTrue(settings.isFinishing());
		assertFalse(app.getSettings().getBoolean("NOTIFICATION_SHOW_ICON", true));
	}

	@Test
	public void revertStepsBackOnceAndStopsWhenNothingIsLeft() {
		OngoingNotificationManager manager = OngoingNotificationManager.getInstance();
		manager.setStatus(app, NotificationStatus.ScanningInstall);
		// The first revert undoes the scanner status and shows the ok icon; a second revert, with
		// nothing left to undo, leaves that icon as it is.
		manager.revertStatus(app, NotificationScope.Scanner);
		assertEquals(R.drawable.icon_ongoing_ok, statusNotification().icon);
		manager.revertStatus(app, NotificationScope.Scanner);
		assertEquals(R.drawable.icon_ongoing_ok, statusNotification().icon);
	}

	@Test
	public void languageChoiceIsAppliedByTheMainScreen() {
		LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = (ListView) language.findViewById(R.id.listLanguage);
		// Row 0 is the system default, and row 1 stores the shortcut en.
		assertEquals(app.getString(R.string.Language_Default), list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(1);
		assertTrue(language.isFinishing());
		assertEquals("en", app.getSettings().getString("APP_LANGUAGE_SHORTCUT", ""));
		// Creating the main screen is enough to apply the stored language to its resources.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals("en", main.getResources().getConfiguration().locale.toString());
	}

	@Test
	public void loggingSettingsStoreAndApplyTheMask() {
		LoggingSettings logging = Robolectric.buildActivity(LoggingSettings.class).setup().get();
		ListView list = (ListView) logging.findViewById(R.id.listLogging);
		// Row 2 starts checked, which matches the default mask 4 used as the getInt fallback.
		assertTrue(list.isItemChecked(2));
		// Rows 1, 2 and 7 are toggled; the result is 2 | 256, so the default 4 is cleared.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(7);
		// Done stores the mask and also applies it to LogController at once.
		logging.findViewById(R.id.buttonDone).performClick();
		assertEquals(2 | 256, app.getSettings().getInt("Logging_BITMASK", 4));
		assertEquals(2 | 256, LogController.getInstance().getLogFlags());
		assertTrue(logging.isFinishing());
	}

	@Test
	public void helpOpensFromMainMenuAndAtTheAntispamSection() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menuListView);
		// The second-to-last main menu row opens help at the plain help page.
		shadowOf(menu).performItemClick(menu.getAdapter().getCount() - 2);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(HelpActivity.HELP_PAGE, shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());

		AntispamActivity antispam = Robolectric.buildActivity(AntispamActivity.class).setup().get();
		ListView antispamMenu = (ListView) antispam.findViewById(R.id.menuListView);
		// Antispam row 3 opens help at the #help2 anchor of the same page.
		shadowOf(antispamMenu).performItemClick(3);
		help = Robolectric.buildActivity(HelpActivity.class, shadowOf(antispam).getNextStartedActivity()).setup().get();
		assertEquals(HelpActivity.HELP_PAGE + "#help2", shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());
	}

	@Test
	public void passwordSettingsAndGuard() throws Exception {
		// With mismatched entries a toast is shown, the screen stays open and no password is
		// stored.
		PasswordTabActivity settings = Robolectric.buildActivity(PasswordTabActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.editTextPassword)).setText("1234");
		((EditText) settings.findViewById(R.id.editTextPasswordConfirm)).setText("1243");
		settings.findViewById(R.id.buttonDone).performClick();
		assertEquals(app.getString(R.string.PasswordSettings_Mismatch), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertFalse(PasswordManager.getInstance(app).hasPassword());

		((EditText) settings.findViewById(R.id.editTextPasswordConfirm)).setText("1234");
		// Row 1 of the protected modules list is clicked before Done, after which Antispam is
		// protected and Antivirus is not.
		shadowOf((ListView) settings.findViewById(R.id.listProtectedModules)).performItemClick(1);
		settings.findViewById(R.id.buttonDone).performClick();
		assertTrue(settings.isFinishing());
		ProtectionManager protection = ProtectionManager.getInstance(app);
		assertTrue(protection.isModuleEnabled(ProtectionModule.Antispam));
		assertFalse(protection.isModuleEnabled(ProtectionModule.Antivirus));

		// without a licence the protection is off: the row opens at once
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		// Without a licence, protection is inactive, so launching a protected row opens its screen
		// with no guard.
		assertFalse(protection.isProtectionActive());
		new MenuItem(null, "Antispam", AntispamActivity.class, ProtectionModule.Antispam).launch(main);
		assertEquals(AntispamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// behind the gate: the guard the row builds refuses a wrong password and opens on the right one
		PasswordGuardDialog guard = new PasswordGuardDialog(main, AntispamActivity.class, ProtectionModule.Antispam);
		((EditText) guard.findViewById(R.id.editTextPassword)).setText("4321");
		// A wrong password starts no activity, and the latest dialog is then a LowMemoryDialog.
		guard.findViewById(R.id.okButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LowMemoryDialog);
		assertNull(shadowOf(main).getNextStartedActivity());
		((EditText) guard.findViewById(R.id.editTextPassword)).setText("1234");
		guard.findViewById(R.id.okButton).performClick();
		// The right password opens the target screen.
		assertEquals(AntispamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	ComponentName activeAdmin() {
		// Registers AdminReceiver as an active device admin in the shadow policy manager.
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		return admin;
	}

	boolean isAdmin(ComponentName admin) {
		return ((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin);
	}

	@Test
	public void uninstallWithoutProtectionAsksTheQuestionnaireFirst() {
		ComponentName admin = activeAdmin();
		UninstallWizard wizard = Robolectric.buildActivity(UninstallWizard.class).setup().get();
		// The focus change makes the wizard refresh its buttons, and while an admin is active
		// uninstall stays disabled.
		wizard.onWindowFocusChanged(true);
		assertFalse(wizard.uninstallButton.isEnabled());
		// Protection is off, so remove drops the admin at once and enables uninstall.
		wizard.removeButton.performClick();
		assertFalse(isAdmin(admin));
		assertTrue(wizard.uninstallButton.isEnabled());
		wizard.uninstallButton.performClick();
		// Here uninstall leads to the questionnaire and the wizard finishes.
		assertEquals(UninstallQuestionActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void uninstallWithProtectionRemovesAdminAfterRightPassword() {
		// Password 1234 with uninstall protection on puts a guard in front of the remove step, and
		// uninstall feedback is marked as already sent.
		app.getSettings().putString("SECURITY_PASSWORD", "1234");
		app.getSettings().putBoolean("PROTECTION_UninstallProtection", true);
		app.getSettings().putBoolean("SEND_UNINSTALL_FEEDBACK", true);
		ComponentName admin = activeAdmin();
		UninstallWizard wizard = Robolectric.buildActivity(UninstallWizard.class).setup().get();
		// behind the gate: the guard the remove button builds when uninstall protection is on
		PasswordGuardDialog guard = new PasswordGuardDialog(wizard, UninstallWizard.class, ProtectionModule.UninstallProtection);
		((EditText) guard.findViewById(R.id.editTextPassword)).setText("0000");
		guard.findViewById(R.id.okButton).performClick();
		// With the wrong password nothing is started and the admin stays active.
		assertNull(shadowOf(wizard).getNextStartedActivity());
		assertTrue(isAdmin(admin));
		((EditText) guard.findViewById(R.id.editTextPassword)).setText("1234");
		// The right password restarts the wizard through an intent, and the reopened instance
		// finds the admin removed.
		guard.findViewById(R.id.okButton).performClick();

		UninstallWizard reopened = Robolectric.buildActivity(UninstallWizard.class, shadowOf(wizard).getNextStartedActivity()).setup().get();
		assertFalse(isAdmin(admin));
		assertTrue("the admin receiver takes the removal as the user's own: no lock", UninstallWizard.REMOVE_FROM_WIZARD);
		assertTrue(reopened.uninstallButton.isEnabled());
		// This time the uninstall button starts the package delete for this app directly instead
		// of the questionnaire.
		reopened.uninstallButton.performClick();
		Intent delete = shadowOf(reopened).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(app.getPackageName(), delete.getData().getSchemeSpecificPart());
	}
}
