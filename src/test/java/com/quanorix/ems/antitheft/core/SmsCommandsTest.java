/*
 * Runs each SMS command the way a received message would be handed on. runCommand parses the body
 * with CommandHandler, passes the result to CommandHandlerService in an intent, drains the main
 * looper and requires the service to have stopped itself. Replies are read from the shadow
 * SmsManager through lastReply, which clears them so each is seen once. The wipe test registers
 * Rows providers and waits on threads named "wipe". The locate tests feed fixes and run the
 * timeout task by hand. The last test forces a send failure to check the retry count.
 */
package com.quanorix.ems.antitheft.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.antitheft.LockActivity;
import com.quanorix.ems.antitheft.receiver.AdminReceiver;
import com.quanorix.ems.antitheft.services.AntitheftService;
import com.quanorix.ems.antitheft.services.CommandHandlerService;
import com.quanorix.ems.library.PasswordManager;
import com.quanorix.ems.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

/** The SMS commands: parsed, dispatched by CommandHandlerService through the chain, done, and answered. */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandsTest {
	/**
	 * Sender used for every command; it counts as a trusted friend only where a test sets the
	 * list.
	 */
	static final String OWNER = "+421900111222";
	EmsApplication app;
	ShadowSmsManager sms;

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
		PasswordManager.getInstance(app).setPassword("secret");
		sms = shadowOf(SmsManager.getDefault());
		// Cleared so a message sent in an earlier test is not read as a reply here.
		sms.clearLastSentTextMessageParams();
	}

	void runCommand(String body, String sender) {
		StringBuilder comment = new StringBuilder();
		// parseCommand writes any text after the password into comment.
		SmsCommand command = CommandHandler.parseCommand(body, sender, "", comment, app);
		// The body extra carries the parsed command's name rather than the raw SMS text, and the
		// command extra is empty.
		Intent intent = new Intent(app, CommandHandlerService.class)
				.putExtra(CommandHandlerService.SMS_BODY, command.toString())
				.putExtra(CommandHandlerService.SMS_ADDRESS, sender)
				.putExtra(CommandHandlerService.SMS_COMMAND, "")
				.putExtra(CommandHandlerService.SMS_USER_TEXT, comment.toString());
		CommandHandlerService service = Robolectric.buildService(CommandHandlerService.class, intent).create().startCommand(0, 1).get();
		// Runs work the service posted to the main looper before its stop is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	String lastReply() {
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		if (p == null)
			return null;
		// Clearing means the next call returns null unless a new SMS has been sent.
		sms.clearLastSentTextMessageParams();
		return p.getDestinationAddress() + ": " + p.getText();
	}

	@Test
	public void lockCommandLocksShowsTheMessageAndReplies() {
		// A wrong password must store nothing, start nothing and send no reply.
		runCommand("ems lock wrong Call me", OWNER);
		assertEquals(0, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(lastReply());

		// The prefix and command word match in any case, and the text after the password becomes
		// the lock message.
		runCommand("EMS Lock secret Call me", OWNER);
		assertEquals(3, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));
		assertEquals("Call me", app.getSettings().getString("ANTITHEFT_USER_MESSAGE", ""));
		assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		String reply = lastReply();
		// The reply goes to the sender and opens with the device's IMEI before the confirmation.
		assertTrue(reply, reply.startsWith(OWNER + ": IMEI:") && reply.contains("Confirmed: ems lock"));
	}

	/** Rows of a provider the wiper clears: two until deleted. */
	public static class Rows extends ContentProvider {
		/**
		 * query returns this many rows, delete reports and zeroes them, and insert adds one; each
		 * authority gets its own instance.
		 */
		int rows = 2;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			for (int i = 0; i < rows; i++)
				c.addRow(new Object[] { i });
			return c;
		}
		@Override public int delete(Uri uri, String s, String[] a) { int n = rows; rows = 0; return n; }
		@Override public Uri insert(Uri uri, ContentValues v) { rows++; return uri; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		@Override public String getType(Uri uri) { return null; }
	}

	int rowsLeft() {
		int n = 0;
		for (Uri uri : DataWiper.WIPED) {
			Cursor c = app.getContentResolver().query(uri, null, null, null, null);
			n += c.getCount();
			c.close();
		}
		return n;
	}

	static void waitForWipe() throws Exception {
		// Joins each live thread whose name contains "wipe", each for at most 2 s; a wipe thread
		// started after this scan is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().contains("wipe"))
				t.join(2000);
	}

	@Test
	public void parseCommandTakesPrefixWordAndPassword() {
		StringBuilder comment = new StringBuilder();
		// Each is rejected: null or empty, no prefix, no password, a password in the wrong case,
		// an unknown word, or no space after the prefix.
		for (String body : new String[] { null, "", "lock secret", "ems", "ems lock", "ems lock Secret", "ems reboot secret", "emslock secret" })
			assertEquals(body, SmsCommand.Unknown, CommandHandler.parseCommand(body, OWNER, "", comment, app));
		assertEquals(SmsCommand.Wipe, CommandHandler.parseCommand("  Ems WIPE secret ", OWNER, "", comment, app));
		assertEquals(SmsCommand.Location, CommandHandler.parseCommand("ems locate secret", OWNER, "", comment, app));
		// The comment stays empty when nothing follows the password.
		assertEquals("", comment.toString());
		assertEquals(SmsCommand.Lock, CommandHandler.parseCommand("ems lock secret Found it?  Call 0900", OWNER, "", comment, app));
		// Text after the password is kept verbatim, the double space included.
		assertEquals("Found it?  Call 0900", comment.toString());
		PasswordManager.getInstance(app).resetPassword();
		// Once the password is reset, a lock with no password is still Unknown.
		assertEquals(SmsCommand.Unknown, CommandHandler.parseCommand("ems lock ", OWNER, "", comment, app));
	}

	@Test
	public void wipeCommandClearsTheDataAndLaterStartsEscalate() throws Exception {
		// These authorities must be the ones DataWiper.WIPED names, or rowsLeft would query
		// unregistered providers.
		for (String authority : new String[] { "com.android.contacts", "sms", "call_log" })
			Robolectric.setupContentProvider(Rows.class, authority);
		runCommand("ems wipe secret", OWNER);
		waitForWipe();
		assertEquals(0, rowsLeft());
		// The first wipe sets the started counter to 1.
		assertEquals(1, app.getSettings().getInt("ANTITHEFT_WIPE_STARTED", 0));
		String reply = lastReply();
		assertTrue(reply, reply.contains("Confirmed: ems wipe"));

		// Refills each provider with one row, so a second wipe has something to clear.
		for (Uri uri : DataWiper.WIPED)
			app.getContentResolver().insert(uri, new ContentValues());
		// Creating the service again repeats the wipe and raises the counter to 2.
		Robolectric.buildService(AntitheftService.class).create();
		waitForWipe();
		assertEquals(0, rowsLeft());
		assertEquals(2, app.getSettings().getInt("ANTITHEFT_WIPE_STARTED", 0));

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
		// With the counter at 3 and the admin active, creating the service must call the device
		// wipe exactly once.
		app.getSettings().putInt("ANTITHEFT_WIPE_STARTED", 3);
		Robolectric.buildService(AntitheftService.class).create();
		assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
	}

	@Test
	public void locateCommandRepliesWithTheMapLinkOfTheFirstFix() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		runCommand("ems locate secret", OWNER);
		String reply = lastReply();
		assertTrue(reply, reply.contains("Confirmed: ems locate"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.15);
		fix.setLongitude(17.11);
		// The first fix is answered with a map link built from latitude and longitude.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OWNER + ": http://maps.google.com/maps?q=48.15,17.11&ll=48.15,17.11&z=17", lastReply());
		fix.setLatitude(1);
		// A second fix gets no reply, so locating ends after the first answer.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lastReply());
	}

	@Test
	public void locateWithoutAFixRepliesUnknownLocation() {
		String unknown = OWNER + ": The location of the phone could not be found.";
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// as on API 29+, where the IMEI and IMSI are not given to the app
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		runCommand("ems locate secret", OWNER);
		// With both providers off, the only reply is the unknown-location text; no IMEI or
		// confirmation line is expected.
		assertEquals(unknown, lastReply());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AdvancedPhoneLocator locator = new AdvancedPhoneLocator();
		assertTrue(locator.startLocating(app, new SmsLocationListener(new SmsLocationHandler(null, app), OWNER)));
		// When the timeout task finds no fix, it sends the unknown text and removes every location
		// listener.
		new LocationTimerTask(locator, (byte) 1).run();
		assertEquals(unknown, lastReply());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void timeoutTaskRepliesWithTheNewerOfTwoLastFixesAndStops() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AdvancedPhoneLocator locator = new AdvancedPhoneLocator();
		assertTrue(locator.startLocating(app, new SmsLocationListener(new SmsLocationHandler(null, app), OWNER)));
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setTime(1000);
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setTime(2000);
		network.setLatitude(48.15);
		network.setLongitude(17.11);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		// The task compares the two last known fixes by time and sends the newer one: network at
		// 2000 beats GPS at 1000, so the network coordinates are sent.
		new LocationTimerTask(locator, (byte) 3).run();
		assertEquals(OWNER + ": http://maps.google.com/maps?q=48.15,17.11&ll=48.15,17.11&z=17", lastReply());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// The timer is cleared once the task has answered.
		assertNull(locator.timeoutTimer);
	}

	@Test
	public void resetPasswordFromTrustedFriend() {
		// The OWNER number, written with +421, is expected to match this trusted entry, while
		// +421900999999 is not; resetpassword takes no password.
		RecipientFactory.setTrustedNumbers(app, Arrays.asList("0900 111 222"));
		runCommand("ems resetpassword", "+421900999999");
		assertTrue(PasswordManager.getInstance(app).hasPassword());
		runCommand("ems resetpassword", OWNER);
		assertTrue(!PasswordManager.getInstance(app).hasPassword());
		// Two activities are started in order: the main screen, then a LOCKING_CLOSE intent that
		// closes any lock screen.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("LOCKING_CLOSE", shadowOf(app).getNextStartedActivity().getAction());
		String reply = lastReply();
		assertTrue(reply, reply.startsWith(OWNER) && reply.contains("Confirmed: ems resetpassword"));
	}

	@Test
	public void failedReplyIsSentAgain() throws Exception {
		runCommand("ems lock secret", OWNER);
		SmsSender sender = SmsSender.getInstance(app);
		String reply = lastReply();
		// Reports the reply as failed through the sender's own sent intent.
		sender.sentIntent.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		// One retry is used, leaving 5 of the 6 the sender starts with.
		assertEquals(5, sender.retriesLeft);
		// Waits up to twelve seconds, 120 × 100 ms, for the resend to reach the SmsManager.
		for (int i = 0; i < 120 && sms.getLastSentTextMessageParams() == null; i++)
			Thread.sleep(100);
		assertEquals(reply, lastReply());
		sender.sentIntent.send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// A successful send restores the retry count to 6 and empties the pending queue.
		assertEquals(6, sender.retriesLeft);
		assertTrue(sender.pendingMessages.isEmpty());
	}
}
