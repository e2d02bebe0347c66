/*
 * Checks the antispam filter against rules saved on disk and read back cold. setUp creates
 * contacts in TestProviders, saves four rules through AntispamRulesListManager, then restarts the
 * app with FreshApp.start and rebuilds the static AntispamFilter.rulesList with
 * initAntispamFilter. The tests then call checkNumber under different block settings, write log
 * entries and read them back through LogConstants, run the MMS worker thread, and call the private
 * incoming-call handler by reflection. The last test sends broadcasts without a licence. The tests
 * share the static rulesList, the TestProviders tables, the app settings and the native log
 * indexes.
 */
package com.quanorix.ems.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.library.Contact;
import com.quanorix.ems.library.LogApiAntispam;
import com.quanorix.ems.library.LogApiCall;
import com.quanorix.ems.library.LogConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The filter behind the licence gate (rules engine, MMS, calls) and the gate itself. */
@RunWith(RobolectricTestRunner.class)
public class AntispamFilterTest {
	EmsApplication app;
	AntispamRulesListManager manager;

	@Before
	public void setUp() throws Exception {
		// The providers are reset before any contact is added, so each test starts from the same
		// rows and the rules below resolve against them.
		TestProviders.setUp();
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		manager = AntispamRulesListManager.getInstance(app);
		// Ann gets two numbers, and check() queries her second one, so a contact rule covers every
		// number of that contact and not just the first.
		TestProviders.contact(1, "Ann", "0900100100", "0900100101");
		TestProviders.contact(2, "Bob", "0900200200");
		// a blocked and an allowed contact, a blocked and an allowed number
		manager.addRule(new AntispamRule(Contact.createFrom(app, Uri.parse("content://com.android.contacts/contacts/1")),
				AntispamScreensTest.flags(false, false, false, false)));
		// All four flags set to true allows every channel for Bob, and the rule keeps him at 0
		// whatever the block settings are.
		manager.addRule(new AntispamRule(Contact.createFrom(app, Uri.parse("content://com.android.contacts/contacts/2")),
				AntispamScreensTest.flags(true, true, true, true)));
		// The number is stored with spaces and a country prefix, yet the checks find it blocked
		// when queried as 0900300300 and as +44900300300. Only outgoing calls are allowed, which
		// is why check(3) gives 0 at index 3.
		manager.addRule(AntispamScreensTest.typedRule("Spam", "+44 900 300 300", AntispamScreensTest.flags(false, false, false, true)));
		manager.addRule(AntispamScreensTest.typedRule("Shop", "0900400400", AntispamScreensTest.flags(true, true, true, true)));
		manager.saveSelection();
		// Cid is added after saving and has no rule, so he counts as a known contact whose verdict
		// comes from the AntispamBlockKnown settings alone.
		TestProviders.contact(3, "Cid", "0900999999");
		// a process started by a broadcast: nothing in memory yet
		FreshApp.start();
		AntispamFilter.initAntispamFilter(app.getContentResolver(), app);
	}

	/**
	 * Writes the same known and unknown flags for all four channels. The filter sees the new
	 * values only through updateAntispamSettings, as settingsAreSavedAndReloadedByTheFilter in the
	 * screens test also shows.
	 */
	void block(boolean known, boolean unknown) {
		for (String channel : new String[] { "SMS", "MMS", "InCalls", "OutCalls" }) {
			app.getSettings().putBoolean("AntispamBlockKnown" + channel, known);
			app.getSettings().putBoolean("AntispamBlockUnknown" + channel, unknown);
		}
		AntispamFilter.updateAntispamSettings(app);
	}

	/**
	 * Returns one checkNumber verdict per number for the given type, in the order of the comment
	 * below. 1 means blocked and 0 means passed.
	 */
	int[] check(int type) {
		AntispamRulesList rules = AntispamFilter.rulesList;
		// blocked contact, allowed contact, contact without rule, blocked number, allowed number, other number
		String[] numbers = { "0900100101", "0900200200", "0900999999", "0900300300", "0900400400", "0900555555" };
		int[] result = new int[numbers.length];
		for (int i = 0; i < numbers.length; i++)
			result[i] = rules.checkNumber(type, numbers[i]);
		return result;
	}

	@Test
	public void checkNumberFollowsRulesForContactsAndOtherNumbers() {
		// With both settings off only the rules decide, so Ann (index 0) and the Spam number
		// (index 3) are the only ones blocked.
		block(false, false);
		assertEquals("[1, 0, 0, 1, 0, 0]", java.util.Arrays.toString(check(0)));
		// outgoing calls: the typed number allows them
		assertEquals("[1, 0, 0, 0, 0, 0]", java.util.Arrays.toString(check(3)));
		// A string with no digits matches no rule and is not treated as an unknown number to
		// block.
		assertEquals(0, AntispamFilter.rulesList.checkNumber(0, "no digits"));
		block(true, false);
		// Blocking known contacts adds Cid at index 2. Bob and Shop stay 0 because their allowing
		// rules win over the setting.
		assertEquals("[1, 0, 1, 1, 0, 0]", java.util.Arrays.toString(check(0)));
		// a second instance knows the same contacts
		assertEquals(1, new AntispamRulesList(app).checkNumber(0, "0900999999"));
		block(false, true);
		// Blocking unknown numbers adds the other number at index 5 but leaves Cid alone, because
		// he is a contact.
		assertEquals("[1, 0, 0, 1, 0, 1]", java.util.Arrays.toString(check(2)));
		block(true, true);
		assertEquals("[1, 0, 1, 1, 0, 1]", java.util.Arrays.toString(check(1)));
	}

	@Test
	public void smsFromBlockedNumberIsLoggedAsSpamAndAllowedOnePasses() {
		AntispamRulesList rules = AntispamFilter.rulesList;
		// The blocked number is given here in compact international form, which still matches the
		// rule stored as "+44 900 300 300".
		assertEquals(1, rules.checkNumber(0, "+44900300300"));
		AntispamFilter.logAntispamMessage("+44900300300", "Cheap loans", LogApiAntispam.MESSAGE_TYPE_SMS, LogApiAntispam.SPAM_YES);
		assertEquals(0, rules.checkNumber(0, "0900400400"));
		LogApiAntispam log = new LogApiAntispam();
		// Log entries are numbered from 1, and the read returns 1 when entry 1 exists.
		assertEquals(1, LogConstants.readAntispamLog(1, log));
		assertEquals("+44900300300", log.strPhoneNumber);
		assertEquals("Cheap loans", log.strMessageBody);
		// A message from a contact's number is logged with the name in front, which gives "Ann
		// (0900100100)".
		AntispamFilter.logAntispamMessage("0900100100", "", LogApiAntispam.MESSAGE_TYPE_SMS, LogApiAntispam.SPAM_YES);
		LogConstants.readAntispamLog(2, log);
		assertEquals("Ann (0900100100)", log.strPhoneNumber);
	}

	@Test
	public void mmsFromBlockedSenderIsDeletedAndLogged() throws Exception {
		// Message 1 is already in the table when the filter initialises. It is left alone even
		// though its sender is blocked: at the end rows 1 and 2 remain and only row 3 has been
		// removed.
		TestProviders.db.execSQL("insert into mms values (?, ?, ?, ?)", new Object[] { 1, "100", 0, "0900300300" });
		AntispamFilter.initAntispamFilter(app.getContentResolver(), app);
		TestProviders.db.execSQL("insert into mms values (?, ?, ?, ?)", new Object[] { 2, "200", 0, "0900400400" });
		TestProviders.db.execSQL("insert into mms values (?, ?, ?, ?)", new Object[] { 3, "300", 0, "0900300300" });
		// the MMS thread, woken as the receiver wakes it on WAP_PUSH_RECEIVED
		AntispamMmsThread thread = new AntispamMmsThread();
		thread.contentResolver = app.getContentResolver();
		thread.context = app;
		thread.start();
		// The thread is notified only once it is parked in wait, so the notify below cannot be
		// lost before the thread starts waiting.
		while (thread.getState() != Thread.State.WAITING)
			Thread.yield();
		// The thread reads these fields after it wakes, so they are set before the notify.
		thread.pendingFlags |= 2;
		thread.mmsDeleteRemaining++;
		synchronized (thread) {
			thread.notify();
		}
		android.database.Cursor left = TestProviders.db.rawQuery("select _id from mms order by _id", null);
		// the thread logs each message after deleting it
		for (int i = 0; i < 100 && (left.getCount() > 2 || com.quanorix.ems.library.Native.LogGetLastIdx(LogConstants.LOG_ID_ANTISPAM) < 2); i++) {
			Thread.sleep(20);
			left = TestProviders.db.rawQuery("select _id from mms order by _id", null);
		}
		// Clearing running and notifying again lets the thread leave its wait and end, so it does
		// not keep running into later tests.
		thread.running = false;
		synchronized (thread) {
			thread.notify();
		}
		assertEquals(2, left.getCount());
		left.moveToLast();
		assertEquals(2, left.getInt(0));
		LogApiAntispam log = new LogApiAntispam();
		LogConstants.readAntispamLog(1, log);
		assertEquals(LogApiAntispam.SPAM_NO, log.iSpam);
		LogConstants.readAntispamLog(2, log);
		assertEquals(LogApiAntispam.SPAM_YES, log.iSpam);
		assertEquals(LogApiAntispam.MESSAGE_TYPE_MMS, log.iMessageType);
		assertEquals("0900300300", log.strPhoneNumber);
		// Once the thread has handled the new messages, processing the table again returns 0.
		assertEquals(0, AntispamFilter.processReceivedMms(app.getContentResolver(), app));
	}

	@Test
	public void blockedIncomingCallIsEndedLoggedAndRemovedFromCallLog() throws Exception {
		TestProviders.db.execSQL("insert into calls (number) values (?), (?)", new Object[] { "0900300300", "0900400400" });
		AntispamIntentReceiver receiver = new AntispamIntentReceiver();
		// The handler is called directly and not through onReceive, so the test sets the fields it
		// reads itself.
		receiver.mySettings = app.getSettings();
		receiver.myAudioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts as normal so the test can see the handler silence it and later restore
		// it.
		receiver.myAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Method incoming = AntispamIntentReceiver.class.getDeclaredMethod("ProcessIncomming", Context.class, Intent.class);
		incoming.setAccessible(true);
		// The allowed number rings first and writes no call log entry. Only the blocked one is
		// logged, so lastCall() is 1.
		for (String number : new String[] { "0900400400", "0900300300" })
			incoming.invoke(receiver, app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Right after the blocked call the ringer is silent. It returns to normal and the call log
		// row is removed later, so both are polled for.
		assertEquals(AudioManager.RINGER_MODE_SILENT, receiver.myAudioManager.getRingerMode());
		assertEquals(1, lastCall());
		android.database.Cursor calls = TestProviders.db.rawQuery("select number from calls", null);
		// Waits at most 40 × 50 ms for the blocked number's row to leave the calls table.
		for (int i = 0; i < 40 && calls.getCount() > 1; i++) {
			Thread.sleep(50);
			calls = TestProviders.db.rawQuery("select number from calls", null);
		}
		assertEquals(AudioManager.RINGER_MODE_NORMAL, receiver.myAudioManager.getRingerMode());
		calls.moveToFirst();
		assertEquals(1, calls.getCount());
		assertEquals("0900400400", calls.getString(0));
		LogApiCall call = new LogApiCall();
		LogConstants.readCallLog(1, call);
		assertEquals(LogApiCall.BLOCKED_YES, call.iBlocked);
		assertEquals(LogApiCall.CALL_TYPE_INCOMING, call.iCallType);
		assertEquals("0900300300", call.strPhoneNumber);
		// a hidden number, blocked once "block CLIR" is on
		Intent hidden = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		// With AntispamBlockCLIR still off, a ringing intent with no incoming number writes no
		// call log entry.
		incoming.invoke(receiver, app, hidden);
		assertEquals(1, lastCall());
		app.getSettings().putBoolean("AntispamBlockCLIR", true);
		incoming.invoke(receiver, app, hidden);
		LogConstants.readCallLog(2, call);
		// Once blocking is on, the call is logged with the fixed text "Hidden number" in place of
		// a phone number.
		assertEquals("Hidden number", call.strPhoneNumber);
		for (int i = 0; i < 40 && receiver.myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT; i++)
			Thread.sleep(50);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, receiver.myAudioManager.getRingerMode());
	}

	/**
	 * Index of the newest call log entry. The tests expect 0 when nothing has been logged yet.
	 */
	static int lastCall() {
		return com.quanorix.ems.library.Native.LogGetLastIdx(LogConstants.LOG_ID_CALL);
	}

	@Test
	public void rulesFileCutShortKeepsOldRulesAndChecksGoOn() throws Exception {
		// A one-byte RulesList.lst is cut short. With the selection cleared in memory, the update
		// has to read the file and fails partway.
		java.io.OutputStream out = app.openFileOutput("RulesList.lst", 0);
		out.write(111);
		out.close();
		AntispamRulesListManager.getInstance(app).clearSelection();
		try {
			AntispamFilter.updateAntispamFilter(app);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// The -1 start value stays if the thread has not finished when the join times out, so a
		// check that blocks fails the assertion instead of stalling the test run.
		int[] verdict = { -1 };
		Thread check = new Thread(() -> verdict[0] = AntispamFilter.rulesList.checkNumber(0, "0900300300"));
		check.setDaemon(true);
		check.start();
		check.join(5000);
		// 1 shows that the rules loaded in setUp are still in use after the failed reload.
		assertEquals(1, verdict[0]);
	}

	@Test
	public void unresolvableContactDropsOnlyItsOwnRule() throws Exception {
		// Resetting the providers and adding back only Bob leaves contact 1 unresolvable. The
		// manager then reports three rules: Ann's rule goes, while Bob's rule and both typed rules
		// stay.
		TestProviders.setUp();
		TestProviders.contact(2, "Bob", "0900200200");
		assertEquals(3, AntispamRulesListManager.getInstance(app).getRules().size());
	}

	@Test
	public void withoutLicenceTheReceiverFiltersNothing() {
		// Any rebuild of the filter by the receiver would show up here as a non-null rulesList.
		AntispamFilter.rulesList = null;
		String[] actions = { "BROADCAST_RUN_EMS_SERVICES", "BROADCAST_ANTISPAM_INIT", "android.provider.Telephony.SMS_RECEIVED",
				"android.intent.action.NEW_OUTGOING_CALL", "android.intent.action.PHONE_STATE", "BROADCAST_ANTISPAM_UPDATE_RULES_LIST",
				"BROADCAST_ANTISPAM_UPDATE_SETTINGS" };
		for (String action : actions) {
			Intent intent = new Intent(action).setPackage(app.getPackageName());
			// Each action must reach AntispamIntentReceiver according to the package's receiver
			// declarations. Otherwise the assertions below would pass without the receiver ever
			// running.
			assertEquals(AntispamIntentReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
			app.sendBroadcast(intent.putExtra(Intent.EXTRA_PHONE_NUMBER, "0900100100")
					.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0900100100"));
		}
		// Running the main looper delivers the queued broadcasts before the checks below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(AntispamFilter.rulesList);
		assertNull(AntispamIntentReceiver._AntispamThread);
		assertEquals(0, lastCall());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
