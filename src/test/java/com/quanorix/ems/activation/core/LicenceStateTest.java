package com.quanorix.ems.activation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationScreensTest;
import com.quanorix.ems.antispam.AntispamIntentReceiver;
import com.quanorix.ems.antivirus.ScanOnAccess;
import com.quanorix.ems.library.commands.LicenseResyncCommand;
import com.quanorix.ems.main.MainActivity;
import com.quanorix.ems.stubs.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Licence state without a licence, and the licence resync at start against the refusing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenceStateTest {
	LicenseServerStandIn server;
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		server = LicenseServerStandIn.start(0);
		System.setProperty("ems.activation.url", server.getUrl());
		app = FreshApp.start();
	}

	@After
	public void tearDown() {
		System.clearProperty("ems.activation.url");
		server.stop();
	}

	@Test
	public void firstStartResyncIsRefusedAndTheAppStaysNotActivated() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// no licence and DEXTER_LICENSE_RESYNC unset: the web resync goes to the server, which refuses it
		ActivationScreensTest.waitFor(() -> !app.getSettings().getBoolean("DEXTER_LICENSE_RESYNC", true));
		assertEquals(1, server.getRequests().size());
		assertTrue(server.getRequests().get(0).get("AuxilliaryParams").contains("TYPE=\"ANDROID\" ACTION=\"RESYNC\""));
		assertEquals(LicenseStatus.NotActivated, app.getState());
		assertFalse(ActivationState.licenseExists(app));
		// the flag stays cleared, so the next start sends nothing
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.getRequests().size());
	}

	/** The periodic resync (mode 1) without a licence sends nothing and reports success. */
	@Test
	public void periodicResyncWithoutLicenceSendsNothing() {
		LicenseResyncCommand resync = new LicenseResyncCommand(app, 1);
		resync.execute();
		assertEquals(0, resync.getResultValue());
		assertEquals(0, server.getRequests().size());
	}

	@Test
	public void withoutLicenceTheGateStopsFilteringAndScanning() {
		assertEquals(LicenseStatus.NotActivated, new ActivationChecker(app).getState());
		assertFalse(app.isLicenseActive());
		assertFalse(new AntispamIntentReceiver().canContinue(app));
		assertFalse(new ScanOnAccess().canContinue(app));
	}

	@Test
	public void errorCodesPickTheirMessages() {
		assertEquals(app.getString(R.string.ActivationErrorOther_00), ActivationException.getErrorMessage(app, 500));
		assertEquals(app.getString(R.string.ActivationError_00), ActivationException.getErrorMessage(app, 1));
		// only the last three digits count
		assertEquals(app.getString(R.string.ActivationError_00), ActivationException.getErrorMessage(app, 21001));
		assertEquals(app.getString(R.string.ActivationError_09), ActivationException.getErrorMessage(app, 999));
		// "other" errors (no network, bad answer) keep a resync pending; a refusal does not
		assertTrue(ActivationException.isOtherError(500));
		assertFalse(ActivationException.isOtherError(1));
	}
}
