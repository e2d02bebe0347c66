package com.quanorix.ems.library;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.antitheft.core.RecipientFactory;
import com.quanorix.ems.antitheft.core.SimCardManager;
import com.quanorix.ems.antitheft.receiver.AdminReceiver;

/**
 * The app-wide security status: one bit per security defect. 0x1 old database, 0x2 auto-update
 * off, 0x4 no memory card, 0x8 low memory, 0x10 no password, 0x20 no trusted SIM, 0x40 SMS
 * commands off, 0x80 not device administrator, 0x100 on-access scan off, 0x200 SIM matching off,
 * 0x400 no trusted friend, 0x800 new version available.
 */
public class SecurityStatusManager {
	private static final long OLD_DATABASE_AGE = 7L * 86400000L;
	private static final long LOW_MEMORY_MB = 10;

	private static SecurityStatusManager myInstance = null;
	private final EmsApplication myApplication;
	private int myStatusFlags = 0;

	private SecurityStatusManager(EmsApplication application) {
		myApplication = application;
	}

	public static synchronized SecurityStatusManager getInstance(EmsApplication application) {
		if (myInstance == null) {
			myInstance = new SecurityStatusManager(application);
		}
		return myInstance;
	}

	public synchronized int getSecurityDefects() {
		return myStatusFlags;
	}

	/**
	 * Recomputes every bit from the settings and the device state.
	 */
	public synchronized void update(AppSettings settings) {
		int flags = 0;
		long now = System.currentTimeMillis();
		if (now - settings.getLong("EMS_UPDATE_LAST", now) > OLD_DATABASE_AGE)
			flags |= 0x1;
		if (settings.getLong("EMS_AUTOUPDATE_PERIOD_VALUE", 86400000L) == -999L)
			flags |= 0x2;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			flags |= 0x4;
		if (AppUtils.getFreeInternalSpaceMb() < LOW_MEMORY_MB)
			flags |= 0x8;
		if (!PasswordManager.getInstance(myApplication).hasPassword())
			flags |= 0x10;
		if (SimCardManager.getInstance(myApplication).getSelectedItems().isEmpty())
			flags |= 0x20;
		if (!settings.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true))
			flags |= 0x40;
		DevicePolicyManager dpm = (DevicePolicyManager) myApplication.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (!dpm.isAdminActive(new ComponentName(myApplication, AdminReceiver.class)))
			flags |= 0x80;
		if (!settings.getBoolean("AntivirusOaEnable", true))
			flags |= 0x100;
		if (!settings.getBoolean("ANTITHEFT_SIM_MATCHING", false))
			flags |= 0x200;
		if (RecipientFactory.getTrustedNumbers(myApplication).isEmpty())
			flags |= 0x400;
		String newVersion = settings.getString("UPDATES_VERSION", "");
		if (!AppUtils.isEmpty(newVersion) && !newVersion.equals(AppUtils.getVersionName(myApplication)))
			flags |= 0x800;
		myStatusFlags = flags;
	}

	public synchronized void setOnAccessEnabled(boolean enabled) {
		myStatusFlags = enabled ? (myStatusFlags & ~0x100) : (myStatusFlags | 0x100);
	}

	/**
	 * Recomputes the status and updates the status notification.
	 */
	public void refresh() {
		update(myApplication.getSettings());
		AppUtils.refreshState(myApplication);
	}
}
