/*
 * Drives each antitheft screen through Robolectric and checks effects outside its views: the
 * activity it starts, the keys it writes to the app settings, the SIM and recipient lists it
 * saves, and the SETTINGS_CHANGED intent sent to AntitheftService. Each test starts from the app
 * returned by FreshApp.start(), whose settings are then read.
 */
package com.quanorix.ems.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.core.RecipientFactory;
import com.quanorix.ems.antitheft.core.SimCardManager;
import com.quanorix.ems.antitheft.receiver.AdminReceiver;
import com.quanorix.ems.antitheft.services.AntitheftService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The antitheft screens: the menu and the five screens it opens, each saving what the rest of the app reads. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftScreensTest {
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
	}

	@Test
	public void menuOpensEachScreen() {
		AntitheftActivity menu = Robolectric.buildActivity(AntitheftActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.menuListView);
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			// Position and id are both the index, and each click must start the class at that
			// index of SCREENS.
			list.performItemClick(null, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass reads the intent
			// from its own click.
			assertEquals(AntitheftActivity.SCREENS[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void smsCommandSettingsAreSaved() {
		ActivityController<SmsCommandsActivity> c = Robolectric.buildActivity(SmsCommandsActivity.class).setup();
		CheckBox commands = (CheckBox) c.get().findViewById(R.id.checkBoxSmsCommands);
		// The box starts checked.
		assertTrue(commands.isChecked());
		commands.setChecked(false);
		// The settings are only expected after the screen pauses, so pause() must come before they
		// are read.
		c.pause();
		assertFalse(app.getSettings().getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true));
		// The reset-command key is asserted true against a false default, so the screen must store
		// it even though only the main box changed.
		assertTrue(app.getSettings().getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD", false));
	}

	@Test
	public void currentSimIsAddedToTheTrustedOnes() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Together with the serial number below, this forms the SIM id asserted later: subscriber
		// id, underscore, serial.
		shadowOf(tm).setSubscriberId("231011234567890");
		shadowOf(tm).setSimSerialNumber("8942101000000000001");
		SIMCardCollectionActivity screen = Robolectric.buildActivity(SIMCardCollectionActivity.class).setup().get();
		screen.findViewById(R.id.buttonAddCurrentSim).performClick();
		// A second click on the same SIM must not add a duplicate; the list stays at one entry.
		screen.findViewById(R.id.buttonAddCurrentSim).performClick();
		assertEquals(1, ((ListView) screen.findViewById(R.id.listViewSimCards)).getAdapter().getCount());
		assertEquals("[231011234567890_8942101000000000001]", SimCardManager.getInstance(app).getSelectedItems().toString());
		// Adding a SIM must also tell the service that settings changed.
		Intent told = shadowOf(app).getNextStartedService();
		assertEquals("SETTINGS_CHANGED", told.getAction());
	}

	@Test
	public void trustedFriendsTakeOnlyPhoneNumbers() {
		RecipientCollectionActivity screen = Robolectric.buildActivity(RecipientCollectionActivity.class).setup().get();
		EditText number = (EditText) screen.findViewById(R.id.editTextRecipient);
		// Text that is not a number is refused with a toast and not stored.
		number.setText("call me");
		screen.findViewById(R.id.buttonAddRecipient).performClick();
		assertEquals(screen.getString(R.string.Antitheft_Recipient_Invalid), ShadowToast.getTextOfLatestToast());
		// Both forms are accepted, and the second is kept with its spaces as typed, in the order
		// added.
		for (String n : new String[] { "+421900000001", "0900 000 002" }) {
			number.setText(n);
			screen.findViewById(R.id.buttonAddRecipient).performClick();
		}
		assertEquals(Arrays.asList("+421900000001", "0900 000 002"), RecipientFactory.getTrustedNumbers(app));
	}

	@Test
	public void deviceAdminScreenAsksForTheAdmin() {
		ActivityController<AddDeviceAdminActivity> c = Robolectric.buildActivity(AddDeviceAdminActivity.class).setup();
		// The click must ask the system to add the app's AdminReceiver as device admin.
		c.get().findViewById(R.id.buttonDeviceAdmin).performClick();
		Intent ask = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// Granting the admin through the shadow and then pausing and resuming lets the screen
		// re-read the state and disable its button.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		c.pause().resume();
		assertFalse(c.get().findViewById(R.id.buttonDeviceAdmin).isEnabled());
	}

	@Test
	public void simMatchingSettingIsSavedAndToldToTheService() {
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBox) screen.findViewById(R.id.checkBoxSimMatching)).performClick();
		// The box saves on the click itself, with no pause needed, unlike the SMS-commands screen.
		assertTrue(app.getSettings().getBoolean("ANTITHEFT_SIM_MATCHING", false));
		Intent told = shadowOf(app).getNextStartedService();
		// The intent is addressed to AntitheftService.
		assertEquals(AntitheftService.class.getName(), told.getComponent().getClassName());
		assertEquals("SETTINGS_CHANGED", told.getAction());
	}
}
