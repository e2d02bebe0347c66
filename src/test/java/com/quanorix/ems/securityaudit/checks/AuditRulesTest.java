package com.quanorix.ems.securityaudit.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The checks' status rules and fixes. */
@RunWith(RobolectricTestRunner.class)
public class AuditRulesTest {
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		app = FreshApp.start();
	}

	static AuditStatus status(AuditGroup group) {
		return group.getItems().get(0).getStatus();
	}

	/** GPS and SMS commands agreeing is OK, differing a warning; without a licence SMS commands count as off. */
	@Test
	public void gpsIsCheckedAgainstSmsCommands() {
		GpsAudit gps = new GpsAudit("GPS", "", "", app);
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.smsCommandEnabled = true;
		gps.init(app.getSettings());
		assertFalse(gps.smsCommandEnabled);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(AuditStatus.OK, status(gps.audit(false, false)));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(AuditStatus.WARNING, status(gps.audit(false, false)));
		// as with a licence and the SMS commands setting on
		gps.smsCommandEnabled = true;
		assertEquals(AuditStatus.OK, status(gps.audit(false, false)));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(AuditStatus.WARNING, status(gps.audit(false, false)));
	}

	/** Only Bluetooth on can be fixed; the other checks tell the screen they cannot be. */
	@Test
	public void fixes() {
		BluetoothAudit bluetooth = new BluetoothAudit("Bluetooth", "", "", app);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		assertEquals(AuditStatus.OK, status(bluetooth.audit(false, false)));
		assertEquals(FixResult.NotFixed, bluetooth.fix(null));
		// with both flags the audit fixes first
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		assertEquals(AuditStatus.ERROR, status(bluetooth.audit(false, false)));
		assertEquals(AuditStatus.OK, status(bluetooth.audit(true, true)));

		Handler screen = new Handler(Looper.getMainLooper());
		assertEquals(FixResult.NotFixable, new DataAudit("Data", "", "", app).fix(screen));
		assertTrue(screen.hasMessages(FixResult.NotFixable.ordinal()));

		// a card in use by the phone, or no card, is OK; shared with a computer it is a warning
		MemoryCardAudit card = new MemoryCardAudit("Card", "", "", app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(AuditStatus.OK, status(card.audit(false, false)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(AuditStatus.OK, status(card.audit(false, false)));
		assertEquals(FixResult.NotFixed, card.fix(screen));
	}
}
