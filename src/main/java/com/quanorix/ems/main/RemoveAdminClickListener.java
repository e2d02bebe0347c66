/*
 * Handles the wizard's remove-device-admin button when the stored uninstall password flag is set.
 * With protection active it shows a password guard dialog for the uninstall module; with
 * protection off it drops this app's device admin and records that on the wizard. When
 * resultProtection is true, the wizard's onPause and onDestroy then write stateProtection back to
 * DEVICEADMIN_DOLOCK.
 */
package com.quanorix.ems.main;

import android.view.View;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.gui.PasswordGuardDialog;

class RemoveAdminClickListener implements View.OnClickListener
{
    final UninstallWizard wizard;

    RemoveAdminClickListener(UninstallWizard uninstallwizard)
    {
        this.wizard = uninstallwizard;
    }

    public void onClick(View view)
    {
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.View.OnClickListener.onClick() += entering method ...");		
    	// Device policy calls only run from Froyo on; on older releases the click just logs entry
    	// and exit.
    	if(AppUtils.isFroyoOrGreater()){
			LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.View.OnClickListener.onClick() == the android version is Froyo or greater ...");		
			// A missing setting counts as true; when it is stored false, the click does nothing
			// but log.
			boolean bIsPsswd = ((EmsApplication) wizard.getApplicationContext()).getSettings().getBoolean("UNINSTALL_PASSWORD", true);
			if (bIsPsswd) {
				try {
					if (ProtectionManager.getInstance(wizard).isProtectionActive() && ProtectionManager.getInstance(wizard).isModuleEnabled(ProtectionModule.UninstallProtection)) {
						LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.View.OnClickListener.onClick() == Password protection is ON for Uninstall");
						PasswordGuardDialog gd = new PasswordGuardDialog(wizard,wizard.getClass(),ProtectionModule.UninstallProtection);
						gd.show();
					}
					else {
						LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.View.OnClickListener.onClick() == Password protection is OFF! for Uninstall");						
						// Read fresh, with resultProtection cleared, so the pause/destroy
						// write-back only happens if this click removes the admin.
						wizard.stateProtection = ((EmsApplication) wizard.getApplicationContext()).getSettings().getBoolean("DEVICEADMIN_DOLOCK", true);
						wizard.resultProtection = false;

						// If DEVICEADMIN_DOLOCK is stored false or there is no policy manager, the
						// admin is left in place.
						if(wizard.stateProtection){
							if(wizard.mDPM != null){
								LogController.getInstance().logEvent(128, LogConstants.VALUE_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.View.OnClickListener.onClick() == stateProtection = " + String.valueOf(wizard.stateProtection));
								((EmsApplication) wizard.getApplicationContext()).getSettings().putBoolean("UNINSTALL_PASSWORD", true);
								wizard.mDPM.removeActiveAdmin(wizard.myDeviceAdminReceiver);
								wizard.hideDevAdmin();
								wizard.resultProtection = true;
							}
						}
					}
				}
				catch (Exception e) {
					// Any failure, such as one from ProtectionManager or removeActiveAdmin, is
					// swallowed; the stack trace prints only when logging is enabled.
					if(LogFile.logEnabled){
						e.printStackTrace();
					}
				}					
			}
		}			
			
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.View.OnClickListener.onClick() -= leaving method ...");		
    }
}
