package com.quanorix.ems.antitheft.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.activation.core.ActivationChecker;
import com.quanorix.ems.activation.core.LicenseStatus;
import com.quanorix.ems.antitheft.core.PhoneLocker;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.main.UninstallWizard;

/**
 * Broadcast receiver called to indicate mobile device administrator has been enabled or disabled.
 */
public class AdminReceiver extends DeviceAdminReceiver {
	/**
	 * Created on the first license check and reused by this receiver instance.
	 */
	private ActivationChecker myChecker;

	/**
	 * Checks whether the license state allows handling the change.
	 * @param context
	 * @return true if the license is active or about to expire
	 */
	private boolean canContinue(Context context)
	{
		if (myChecker == null)
		{
			EmsApplication app = (EmsApplication) context.getApplicationContext();
			myChecker = new ActivationChecker(app);
		}
		LicenseStatus st = myChecker.getState();

		// Only these three license states allow handling. Any other state makes onDisabled return
		// early.
		return st == LicenseStatus.Active
				|| st == LicenseStatus.WillExpire
				|| st == LicenseStatus.TrialWillExpire;
	}
	
/**
 * Runs when device administration was disabled. Applies the antitheft lock if uninstall protection is on
 * and the removal did not come from the uninstall wizard.
 */
	@Override
	public void onDisabled(Context context, Intent intent) {
		try
		{
			if (!canContinue(context))
				return;
			
			ActivationChecker checker = new ActivationChecker((EmsApplication) context.getApplicationContext());
			LicenseStatus status = checker.getState();			
			
			if (status == LicenseStatus.Active
					|| status == LicenseStatus.WillExpire
					|| status == LicenseStatus.TrialWillExpire)
			{
				
				ProtectionManager settings = ProtectionManager
						.getInstance(context);
				if (settings.isModuleEnabled(ProtectionModule.UninstallProtection)) {
					// A removal started from the uninstall wizard skips the lock. The flag is then
					// cleared, so the next disable counts as coming from outside the wizard.
					if (!UninstallWizard.REMOVE_FROM_WIZARD) {
						new PhoneLocker(context, null).applyLock(false, 4);
					}
				}
				// Cleared whenever the license allows handling, even when uninstall protection is
				// off.
				UninstallWizard.REMOVE_FROM_WIZARD=false;
			}
		}
		catch (Exception ex) {
			LogController.getInstance()
					.logEvent(4, LogConstants.SOURCE_ANTITHEFT,
							LogConstants.TYPE_EVENT,
							"AdminReceiver.onDisabled().catch+="+ex.getMessage());
			LogController.getInstance().logEvent(4, LogConstants.SOURCE_ANTITHEFT,
					LogConstants.TYPE_EVENT,
					"AdminReceiver.onDisabled().printStackTrace+="+LogController.stackTraceToString(ex
							.getStackTrace()));
			
			ex.printStackTrace();
		}
		finally{
			// Protection status is refreshed in every case: after an early return because of the
			// license, and after a caught exception.
			AppUtils.refreshState((EmsApplication)context.getApplicationContext());				
		}
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		AppUtils.refreshState((EmsApplication)context.getApplicationContext());		
	}
	
}
