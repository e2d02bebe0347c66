/*
 * Covers the trusted-SIM store and the check built on it. A SIM is identified by subscriber id and
 * serial number joined by an underscore, and the list is saved to a file and read back after a
 * restart. SimCardValidator asks for a lock when the current SIM does not match the stored list.
 * The last test runs PhoneLocker on its own thread and polls until the lock level and the texts to
 * trusted numbers appear.
 */
package com.quanorix.ems.antitheft.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.antitheft.LockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

/** The SIM check: trusted SIM cards kept in their file, and a changed SIM locking the phone. */
@RunWith(RobolectricTestRunner.class)
public class SimCheckTest {
	EmsApplication app;
	ShadowTelephonyManager phone;

	/**
	 * Every test starts with the same current SIM; individual tests then change the serial number.
	 */
	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSubscriberId("231011234567890");
		phone.setSimSerialNumber("8942101000000000001");
	}

	@Test
	public void trustedSimsAreSavedAndReadBack() throws Exception {
		assertTrue(SimCardManager.getInstance(app).add(SimCardManager.getCurrentSim(app)));

		// The list asserted after a second start must come from what add() saved.
		FreshApp.start();
		assertEquals("[231011234567890_8942101000000000001]",
				SimCardManager.getInstance(app).getSelectedItems().toString());
	}

	@Test
	public void validatorAsksForALockOnlyForAnUntrustedSim() {
		SimCardFileIO store = new SimCardFileIO(app);
		SimCardValidator validator = new SimCardValidator("cards.sdf", app, store);
		// With nothing stored yet, no lock is required.
		assertFalse(validator.isLockRequired());
		// The stored card shares only the serial number with the current SIM, and that is enough
		// to avoid a lock.
		store.writeSimCards("cards.sdf", Arrays.asList(DeviceIdentity.parse("231019999999999_8942101000000000001")));
		assertFalse(validator.isLockRequired());
		phone.setSimSerialNumber("8942101000000000009");
		// A different serial number asks for a lock.
		assertTrue(validator.isLockRequired());
		phone.setSimSerialNumber(null);
		// With no serial number, the current SIM reads as fifteen zeros, which matches no stored
		// card.
		assertEquals("000000000000000", SimCardManager.getCurrentSim(app).getSerialNumber());
		assertTrue(validator.isLockRequired());
	}

	@Test
	public void changedSimLocksAndTellsTheTrustedFriends() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		SimCardManager.getInstance(app).add(SimCardManager.getCurrentSim(app));
		RecipientFactory.setTrustedNumbers(app, Arrays.asList("+421900000001", "+421900000002"));
		phone.setSimSerialNumber("8942101000000000009");

		// The validator must read the file that SimCardManager.add() wrote; otherwise the change
		// could not be compared with the trusted SIM.
		PhoneLocker locker = new PhoneLocker(app, new SimCardValidator("simcards.sdf", app, new SimCardFileIO(app)));
		locker.setMonitoring(true);
		Thread thread = new Thread(locker, "AntiTheft-Thread");
		thread.start();
		// Polls up to 500 times at 20 ms, about ten seconds, until the last SMS went to the second
		// trusted number and the lock level is set; the loop only waits, and the assertions below
		// decide.
		for (int i = 0; i < 500 && (sms.getLastSentTextMessageParams() == null
				|| !sms.getLastSentTextMessageParams().getDestinationAddress().equals("+421900000002")
				|| app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0) != PhoneLocker.LOCK_SIM_CHANGED); i++)
			Thread.sleep(20);
		// stop() must end the thread's loop; join waits at most one second so a stuck thread
		// cannot hang the test.
		locker.stop();
		thread.join(1000);

		assertEquals(PhoneLocker.LOCK_SIM_CHANGED, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));
		assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The last message goes to the second number, so both friends are expected to be told, in
		// list order.
		assertEquals("+421900000002", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().contains("SIM card changed"));
	}
}
