/*
 * Checks the lock screen end to end, and that with no licence neither an SMS command, a stored
 * lock nor the admin-removal lock starts anything. The password "secret" is set before each test.
 * The lock screen is built from the intent that PhoneLocker starts. pdu() builds a raw SMS so the
 * real receiver can be fed a message.
 */
package com.quanorix.ems.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.antispam.AntispamIntentReceiver;
import com.quanorix.ems.antitheft.core.CommandHandler;
import com.quanorix.ems.antitheft.core.PhoneLocker;
import com.quanorix.ems.antitheft.core.SmsCommand;
import com.quanorix.ems.antitheft.receiver.AdminReceiver;
import com.quanorix.ems.antitheft.services.AntitheftService;
import com.quanorix.ems.library.PasswordManager;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.ProtectionModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The lock screen, and the licence gate in front of SMS commands, the stored lock and the admin-removal lock. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
		PasswordManager.getInstance(app).setPassword("secret");
	}

	@Test
	public void lockScreenShowsTheMessageAndOpensOnlyWithThePassword() {
		app.getSettings().putString("ANTITHEFT_USER_MESSAGE", "Please call 0900 123 456");
		// applyLock(false, 4) must store 4 under ANTITHEFT_ISLOCKED and start the lock screen; its
		// intent is reused to build that screen.
		new PhoneLocker(app, null).applyLock(false, 4);
		Intent started = shadowOf(app).getNextStartedActivity();
		LockActivity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
		assertEquals("Please call 0900 123 456", ((TextView) lock.findViewById(R.id.textViewLockMessage)).getText().toString());
		// Back returns true, so the key is consumed and does not leave the screen.
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		EditText password = (EditText) lock.findViewById(R.id.editTextLockPassword);
		password.setText("guess");
		// A wrong password keeps the screen open and the stored level at 4.
		lock.findViewById(R.id.buttonUnlock).performClick();
		assertFalse(lock.isFinishing());
		assertEquals(4, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));

		// The right password finishes the screen and clears the level to 0.
		password.setText("secret");
		lock.findViewById(R.id.buttonUnlock).performClick();
		assertTrue(lock.isFinishing());
		assertEquals(0, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));

		app.getSettings().putInt("ANTITHEFT_ISLOCKED", 3);
		// A LOCKING_CLOSE intent finishes the screen during create() and clears a stored lock,
		// here 3, with no password.
		LockActivity closed = Robolectric.buildActivity(LockActivity.class, new Intent("LOCKING_CLOSE")).create().get();
		assertTrue(closed.isFinishing());
		assertEquals(0, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));
	}

	/** A GSM SMS-DELIVER PDU from the number with the text (7-bit default alphabet, ASCII letters only). */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(4);
		// The address length counts digits, not bytes: "0900111222" writes 10 here and five digit
		// bytes below.
		b.write(from.length());
		b.write(0x81);
		// Two digits per byte, the second in the high nibble, and an odd count pads the last high
		// nibble with 15; "0900111222" gives 0x90, 0x00, 0x11, 0x21, 0x22.
		for (int i = 0; i < from.length(); i += 2)
			b.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15) << 4 | (from.charAt(i) - '0'));
		b.write(0);
		b.write(0);
		for (int i = 0; i < 7; i++)
			b.write(0x11);
		// The text length counts characters, seven bits each, not the bytes that follow.
		b.write(text.length());
		// Each character's code is placed as seven bits above those already held in acc, which is
		// then emptied a byte at a time, low byte first.
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			// "ems lock secret" is 15 characters, 105 bits: the loop writes 13 full bytes and
			// leaves 1 bit in acc.
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
				b.write(acc & 0xff);
		}
		// Leftover bits below eight form one last, partly filled byte.
		if (bits > 0)
			b.write(acc);
		return b.toByteArray();
	}

	@Test
	public void withoutLicenceNoSmsCommandStoredLockOrAdminRemovalLockRuns() {
		byte[] pdu = pdu("0900111222", "ems lock secret");
		// Parsing alone already yields Lock, so whatever stops the command must lie after parsing.
		assertEquals(SmsCommand.Lock, CommandHandler.parseCommand(SmsMessage.createFromPdu(pdu, "3gpp").getDisplayMessageBody(), "0900111222", "", new StringBuilder(), app));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");
		new AntispamIntentReceiver().onReceive(app, sms);
		// The receiver must start no service for the command.
		assertNull(shadowOf(app).getNextStartedService());

		ProtectionManager.getInstance(app).setModuleEnabled(ProtectionModule.UninstallProtection, true);
		// The admin is disabled while uninstall protection is on.
		new AdminReceiver().onDisabled(app, new Intent());
		app.getSettings().putInt("ANTITHEFT_ISLOCKED", 3);
		app.getSettings().putBoolean("ANTITHEFT_SIM_MATCHING", true);
		// The service's full life cycle is run with a stored lock of 3 and SIM matching on.
		Robolectric.buildService(AntitheftService.class, new Intent("SETTINGS_CHANGED")).create().startCommand(0, 1).destroy();
		// None of these paths may start the lock screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
