/*
 * Drives the antispam screens under Robolectric. Static helpers build rule flags and typed rules,
 * click through the custom spinner and multi-select dialogs, and read and dismiss the latest
 * alert. Most tests fill the singleton AntispamRulesListManager, open a screen, act as a user
 * would, and check what the screen shows. savedRules restarts the app to compare with what a new
 * process loads from the rules file. The settings and log tests also call AntispamFilter and
 * LogConstants directly, to show that the screens and the filter agree.
 */
package com.quanorix.ems.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.library.Contact;
import com.quanorix.ems.library.LogApiAntispam;
import com.quanorix.ems.library.LogApiCall;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.gui.RightSpinner;
import com.quanorix.ems.main.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The antispam screens: menu, rules list, rule editor, settings, logs. */
@RunWith(RobolectricTestRunner.class)
public class AntispamScreensTest {
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		// The providers are reset before each test, so contacts added by earlier tests are gone.
		TestProviders.setUp();
		app = (EmsApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * true allows a channel and false blocks it. The rules list shows these as "Allow" and
	 * "Block": Ann's flags (true, true, false, true) show Allow for SMS and Block for incoming
	 * calls.
	 */
	static AntispamRulesListBase flags(boolean sms, boolean mms, boolean in, boolean out) {
		AntispamRulesListBase flags = new AntispamRulesListData();
		flags.bAllowSms = sms;
		flags.bAllowMms = mms;
		flags.bAllowInCall = in;
		flags.bAllowOutCall = out;
		return flags;
	}

	static AntispamRule typedRule(String name, String number, AntispamRulesListBase flags) {
		// The rule is built from a contact made out of the name and the single number, and it also
		// keeps that number as its typed number. This is how a typed rule differs from a rule
		// picked from the contacts.
		return new AntispamRule(Contact.createFrom(name, new String[] { number }, null, null), number, flags);
	}

	/** The rules as a fresh process reads them from RulesList.lst. */
	List savedRules() throws Exception {
		// The restart makes getInstance build a new manager that loads from the file, so rules
		// kept only in memory are missing here. Tests call saveSelection or pause the rules screen
		// before reading.
		FreshApp.start();
		return AntispamRulesListManager.getInstance(app).getRules();
	}

	/** Picks a RightSpinner entry as a user does: opens its dialog and taps the row. */
	static void choose(RightSpinner spinner, int position) {
		spinner.performClick();
		// The dialog's list is the first child of its content view.
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The looper is run before the tap because the list has no child rows until it has been
		// laid out, and getChildAt would return null.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(position).findViewById(R.id.tableLayoutDialogItem).performClick();
	}

	/** Ticks rows of the multi-select dialog that the view opens, then presses its Done. */
	static void tick(android.view.View multiSpinner, int... rows) {
		multiSpinner.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.itemsCollection);
		for (int row : rows)
			list.getAdapter().getView(row, null, list).findViewById(R.id.tableLayoutDialogItem).performClick();
		dialog.findViewById(R.id.ButtonDone).performClick();
	}

	static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The alert is dismissed and the looper run, so a later call finds the next alert and not
		// this one.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void menuRowsOpenRulesSettingsLogsAndHelp() {
		AntispamActivity menu = Robolectric.buildActivity(AntispamActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.menuListView);
		// Four rows, opened in the order of screens. Only the last intent, for HelpActivity, is
		// checked for its HELP_FILE_NAME extra.
		assertEquals(4, list.getAdapter().getCount());
		Class<?>[] screens = { AntispamRulesListActivity.class, AntispamSettingsActivity.class, AntispamLogsActivity.class, HelpActivity.class };
		Intent started = null;
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		assertEquals(2, started.getIntExtra("HELP_FILE_NAME", 0));
	}

	@Test
	public void rulesListEditsDeletesAndClearsSavedRules() throws Exception {
		AntispamRulesListManager manager = AntispamRulesListManager.getInstance(app);
		manager.addRule(typedRule("Bob", "0900111222", flags(false, false, true, true)));
		manager.addRule(typedRule("Ann", "0900333444", flags(true, true, false, true)));
		manager.addRule(typedRule("Cid", "0900555666", flags(true, true, true, true)));
		manager.saveSelection();
		// Resetting the providers after saving does not touch the rules file. The typed rules need
		// no contact rows, so all three still show.
		TestProviders.setUp();

		ActivityController<AntispamRulesListActivity> controller = Robolectric.buildActivity(AntispamRulesListActivity.class).setup();
		AntispamRulesListActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.rulesListView);
		assertEquals(3, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		// Rows come out in name order: Ann is first although Bob was added first, and position 1
		// is Bob.
		assertEquals("Ann", ((TextView) row.findViewById(R.id.textViewPhone)).getText().toString());
		assertEquals("Allow", ((TextView) row.findViewById(R.id.textViewSMSBlock)).getText().toString());
		assertEquals("Block", ((TextView) row.findViewById(R.id.textViewInCallBlock)).getText().toString());

		// long-press Bob: Edit opens the editor on its index
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogFirst).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(AntispamRuleEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("ANTISPAM_RULE_INDEX", -1));

		// long-press Bob: Delete, confirm
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogSecond).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogFirst).performClick();
		assertEquals(2, list.getAdapter().getCount());
		controller.pause();
		// Pausing after a change broadcasts the rules-list update, and savedRules below shows that
		// the deletion has also reached the file.
		assertEquals("BROADCAST_ANTISPAM_UPDATE_RULES_LIST", shadowOf(app).getBroadcastIntents().get(0).getAction());
		List saved = savedRules();
		assertEquals(2, saved.size());
		assertEquals("Cid", ((AntispamRule) saved.get(1)).getDisplayName(app));

		// Delete all
		controller = Robolectric.buildActivity(AntispamRulesListActivity.class).setup();
		// Delete all takes one confirmation, and after the pause the saved list is empty as well.
		controller.get().findViewById(R.id.buttonRulesListClear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogFirst).performClick();
		assertEquals(0, ((ListView) controller.get().findViewById(R.id.rulesListView)).getAdapter().getCount());
		controller.pause();
		assertEquals(0, savedRules().size());
	}

	@Test
	public void addTypedRuleRefusesMissingWrongAndDuplicateNumbers() throws Exception {
		AntispamRuleAddActivity add = Robolectric.buildActivity(AntispamRuleAddActivity.class).setup().get();
		add.myEditTextName.setText("Spammer");
		// Done with a name but no number shows the missing-number alert, and the activity stays
		// open.
		add.findViewById(R.id.buttonRuleDone).performClick();
		assertEquals(app.getString(R.string.MissingTelNum_Text), latestMessage());
		add.myEditTextPhone.setText("0900 CALL ME");
		add.findViewById(R.id.buttonRuleDone).performClick();
		assertEquals(app.getString(R.string.WrongTelNum_Text), latestMessage());
		// After an invalid number the Done button is still enabled, so the user can correct the
		// number and try again.
		assertTrue(add.findViewById(R.id.buttonRuleDone).isEnabled());

		add.myEditTextPhone.setText("0900-111-222");
		// Only incoming calls are switched to allowed, so SMS keeps the blocked default, as the
		// two flag checks below show.
		choose(add.myRuleInCall, 1);
		add.findViewById(R.id.buttonRuleDone).performClick();
		assertTrue(add.isFinishing());
		assertTrue(AntispamRulesListActivity.ChangesWereMade);
		AntispamRule rule = (AntispamRule) AntispamRulesListManager.getInstance(app).getRules().get(0);
		assertEquals("Spammer", rule.getDisplayName(app));
		// The number is saved as typed, with its dashes kept.
		assertEquals("0900-111-222", rule.getPhoneNumbers(app, true).get(0));
		assertFalse(rule.isAllowSms());
		assertTrue(rule.isAllowInCall());

		// the same number again, without a name
		add = Robolectric.buildActivity(AntispamRuleAddActivity.class).setup().get();
		add.myEditTextPhone.setText("0900-111-222");
		add.findViewById(R.id.buttonRuleDone).performClick();
		// The same number as an existing rule is refused with the duplicate alert even without a
		// name, and the screen stays open.
		assertEquals(app.getString(R.string.MultipleItemDialog_Msg), latestMessage());
		assertFalse(add.isFinishing());
	}

	@Test
	public void addRuleFromPickedContactWithAllOrSomePhones() throws Exception {
		TestProviders.contact(7, "Carol", "0900100100", "0900200200");
		TestProviders.contact(8, "Dan", "0900300300");
		AntispamRuleAddActivity add = Robolectric.buildActivity(AntispamRuleAddActivity.class).setup().get();
		add.findViewById(R.id.buttonRulePickContact).performClick();
		// Picking a contact starts an ACTION_PICK for result, and the returned contact URI fills
		// the name field.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("Carol", add.myEditTextName.getText().toString());
		// only the second phone: untick "all phones", tick phone 2
		tick(add.myPhoneSelector, 2, 1);
		add.findViewById(R.id.buttonRuleDone).performClick();
		assertTrue(add.isFinishing());

		add = Robolectric.buildActivity(AntispamRuleAddActivity.class).setup().get();
		add.findViewById(R.id.buttonRulePickContact).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));
		add.findViewById(R.id.buttonRuleDone).performClick();
		assertTrue(add.isFinishing());

		// The add screen only adds to the manager in memory, so the test saves before savedRules
		// reloads the file.
		AntispamRulesListManager.getInstance(app).saveSelection();
		List rules = savedRules();
		assertEquals(2, rules.size());
		assertEquals("[0900200200]", ((AntispamRule) rules.get(0)).getPhoneNumbers(app, true).toString());
		assertEquals("[0900300300]", ((AntispamRule) rules.get(1)).getPhoneNumbers(app, true).toString());
		// Dan's rule stores its phone as a selectable entry whose key is 80, as asserted.
		assertEquals(80, ((com.quanorix.ems.library.SelectableItem) ((AntispamRule) rules.get(1)).getEntries().get(0)).key);
	}

	@Test
	public void editRuleReplacesItAndRefusesAnEmptyName() throws Exception {
		AntispamRulesListManager manager = AntispamRulesListManager.getInstance(app);
		manager.addRule(typedRule("Ann", "0900333444", flags(false, false, false, false)));
		manager.addRule(typedRule("Bob", "0900111222", flags(false, false, false, false)));
		Intent intent = new Intent(app, AntispamRuleEditActivity.class).setAction("ANTISPAM_EDIT_RULE").putExtra("ANTISPAM_RULE_INDEX", 1);
		AntispamRuleEditActivity edit = Robolectric.buildActivity(AntispamRuleEditActivity.class, intent).setup().get();
		// The editor loads the rule at the index from the intent into its fields: index 1 is Bob.
		assertEquals("Bob", edit.myEditTextName.getText().toString());
		assertEquals("0900111222", edit.myEditTextPhone.getText().toString());
		edit.myEditTextName.setText("");
		edit.findViewById(R.id.buttonRuleDone).performClick();
		// An empty name is refused in the editor. The add screen accepts a rule with no name.
		assertEquals(app.getString(R.string.MissingName_Text), latestMessage());
		// Ann's number is taken
		edit.myEditTextName.setText("Bobby");
		edit.myEditTextPhone.setText("0900333444");
		edit.findViewById(R.id.buttonRuleDone).performClick();
		// Changing to Ann's number is refused as a duplicate. Only after a free number does Done
		// close the editor.
		assertEquals(app.getString(R.string.MultipleItemDialog_Msg), latestMessage());
		edit.myEditTextPhone.setText("0900111999");
		choose(edit.myRuleSMS, 1);
		edit.findViewById(R.id.buttonRuleDone).performClick();
		assertTrue(edit.isFinishing());
		AntispamRule rule = (AntispamRule) manager.getRules().get(1);
		assertEquals("Bobby", rule.getDisplayName(app));
		assertEquals("[0900111999]", rule.getPhoneNumbers(app, true).toString());
		assertTrue(rule.isAllowSms());
		// The edit replaces the rule at index 1 in place, so the count stays at two.
		assertEquals(2, manager.getRules().size());
	}

	@Test
	public void settingsAreSavedAndReloadedByTheFilter() {
		AntispamFilter.initAntispamFilter(app.getContentResolver(), app);
		// With no rules and default settings, an unknown number passes SMS.
		assertEquals(0, AntispamFilter.rulesList.checkNumber(0, "0900111222"));
		AntispamSettingsActivity settings = Robolectric.buildActivity(AntispamSettingsActivity.class).setup().get();
		settings.findViewById(R.id.checkBlockCLIR).performClick();
		// Ticking row 1 of the known-contacts dialog sets AntispamBlockKnownMMS. Rows 0 and 2 of
		// the unknown dialog set SMS and InCalls, as the settings checks below show.
		tick(settings.findViewById(R.id.spinnerKnownContacts), 1);
		tick(settings.findViewById(R.id.spinnerUnknownContacts), 0, 2);
		assertEquals("Block", settings.myUnknownSelections[2].getText().toString());
		assertEquals("Allow", settings.myUnknownSelections[1].getText().toString());
		// Done writes the settings and broadcasts the update, but the filter keeps its old flags
		// until updateAntispamSettings runs.
		shadowOf(settings).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);
		assertTrue(settings.isFinishing());
		assertTrue(app.getSettings().getBoolean("AntispamBlockCLIR", false));
		assertTrue(app.getSettings().getBoolean("AntispamBlockKnownMMS", false));
		assertTrue(app.getSettings().getBoolean("AntispamBlockUnknownSMS", false));
		assertTrue(app.getSettings().getBoolean("AntispamBlockUnknownInCalls", false));
		assertFalse(app.getSettings().getBoolean("AntispamBlockUnknownMMS", false));
		assertEquals("BROADCAST_ANTISPAM_UPDATE_SETTINGS", shadowOf(app).getBroadcastIntents().get(0).getAction());
		AntispamFilter.updateAntispamSettings(app);
		// Now an unknown number is blocked for type 0 but still passes type 1, matching the
		// unknown SMS and MMS settings saved above.
		assertEquals(1, AntispamFilter.rulesList.checkNumber(0, "0900111222"));
		assertEquals(0, AntispamFilter.rulesList.checkNumber(1, "0900111222"));

		// Cancel discards
		settings = Robolectric.buildActivity(AntispamSettingsActivity.class).setup().get();
		settings.findViewById(R.id.checkBlockCLIR).performClick();
		// Cancel drops the second click on the CLIR box, so the value saved by the first screen
		// stays true.
		shadowOf(settings).clickMenuItem(R.id.Antivirus_Menu_Settings_Cancel);
		assertTrue(app.getSettings().getBoolean("AntispamBlockCLIR", false));
	}

	@Test
	public void logsShowBlockedItemsNewestFirstAndSmsDetail() throws Exception {
		AntispamFilter.initAntispamFilter(app.getContentResolver(), app);
		AntispamFilter.logAntispamMessage("0900111222", "Win a prize", LogApiAntispam.MESSAGE_TYPE_SMS, LogApiAntispam.SPAM_YES);
		// The short sleeps give each entry its own time, so the newest-first order asserted below
		// holds.
		Thread.sleep(5);
		AntispamFilter.logAntispamMessage("0900555666", "hello", LogApiAntispam.MESSAGE_TYPE_SMS, LogApiAntispam.SPAM_NO);
		LogApiCall call = new LogApiCall();
		call.iBlocked = LogApiCall.BLOCKED_YES;
		call.iCallType = LogApiCall.CALL_TYPE_INCOMING;
		call.strPhoneNumber = "0900333444";
		Thread.sleep(5);
		LogConstants.logCall(call);
		call.iBlocked = LogApiCall.BLOCKED_NO;
		call.iCallType = LogApiCall.CALL_TYPE_OUTGOING;
		Thread.sleep(5);
		LogConstants.logCall(call);
		Thread.sleep(5);
		AntispamFilter.logAntispamMessage("0900777888", "", LogApiAntispam.MESSAGE_TYPE_MMS, LogApiAntispam.SPAM_YES);

		AntispamLogsActivity logs = Robolectric.buildActivity(AntispamLogsActivity.class).setup().get();
		ListView list = (ListView) logs.findViewById(R.id.logsListView);
		// Five entries are written but only the three blocked ones are listed. The allowed SMS and
		// the allowed outgoing call are left out.
		assertEquals(3, list.getAdapter().getCount());
		String[] titles = { "Blocked MMS", "Blocked incoming call", "Blocked SMS" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((AntispamLogItem) list.getAdapter().getItem(i)).getTitle());
		list.performItemClick(null, 1, 1);
		// Tapping the call row opens nothing. Only the SMS row at position 2 starts the detail
		// screen, and that screen shows the number and the message body.
		assertEquals(null, shadowOf(logs).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(logs).getNextStartedActivity();
		AntispamLogDetailActivity shown = Robolectric.buildActivity(AntispamLogDetailActivity.class, detail).setup().get();
		assertEquals("Phone 0900111222", ((TextView) shown.findViewById(R.id.textViewLogDetailTitle)).getText().toString());
		assertEquals("Win a prize", ((TextView) shown.findViewById(R.id.textViewLogDetailMsg)).getText().toString());
	}

	@Test
	public void logRowsSplitContactNameFromNumber() throws Exception {
		TestProviders.contact(5, "Ann (work)", "0900111222");
		AntispamFilter.initAntispamFilter(app.getContentResolver(), app);
		AntispamFilter.logAntispamMessage("0900111222", "", LogApiAntispam.MESSAGE_TYPE_SMS, LogApiAntispam.SPAM_YES);
		ListView list = (ListView) Robolectric.buildActivity(AntispamLogsActivity.class).setup().get().findViewById(R.id.logsListView);
		AntispamLogItemAdapter adapter = (AntispamLogItemAdapter) list.getAdapter();
		// The entry is logged as "Ann (work) (0900111222)". The row takes the last bracketed part
		// as the number, so the brackets in the name survive and the number goes on its own line.
		assertEquals("Phone Ann (work)\n0900111222", ((TextView) adapter.getView(0, null, list).findViewById(R.id.TextViewItemPhone)).getText().toString());
		// a row whose phone is missing still gives the list a view
		adapter.addItem(new AntispamLogItem("Blocked SMS", null, "", AntispamMessageType.In_SMS));
		assertNotNull(adapter.getView(1, null, list));
	}
}
