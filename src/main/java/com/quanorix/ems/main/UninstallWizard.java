/*
 * Uninstall screen with a device-admin section and an uninstall button. While this app is a device
 * admin, a Remove button lets the user drop it, and hideDevAdmin then hides that section and
 * enables uninstall. On resume, a stored UNINSTALL_PASSWORD of false makes the screen drop the
 * admin itself. In that case DEVICEADMIN_DOLOCK is set false for the time being and written back
 * from stateProtection on pause and destroy whenever resultProtection is true. The listener
 * classes share mDPM, myDeviceAdminReceiver and both flags through package access.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.receiver.AdminReceiver;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.gui.PasswordGuardDialog;

public class UninstallWizard extends Activity {

	Button uninstallButton, removeButton;
	PasswordGuardDialog myGuard;
	ProtectionModule myModule;

	public static boolean REMOVE_FROM_WIZARD = false;

	/**
	 * Set in onResume on Froyo and later; the click listener passes it to removeActiveAdmin.
	 */
	ComponentName myDeviceAdminReceiver = null;
	Intent myIntentToStart;
	Class myActivityToStart = this.getClass();
	/**
	 * Stays null before Froyo, where device policy is not available.
	 */
	DevicePolicyManager mDPM = null;
	
	/**
	 * stateProtection holds DEVICEADMIN_DOLOCK as read before removal. resultProtection becomes
	 * true only after a removal succeeds, and it gates the write-back.
	 */
	boolean stateProtection = false;
	boolean resultProtection = false;

	@Override
	public void onCreate(Bundle icicle) {
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onCreate() += entering method ...");
		super.onCreate(icicle);
		// Must precede setContentView, which in turn must precede the findViewById calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uninstall_wizard_layout);
		if(AppUtils.isFroyoOrGreater()){
			mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		removeButton = (Button) findViewById(R.id.buttonRemoveDevAdmin);
		uninstallButton = (Button) findViewById(R.id.buttonUninstall);

		removeButton.setOnClickListener(new RemoveAdminClickListener(this)); 
		uninstallButton.setOnClickListener(new UninstallButtonListener(this));
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onCreate() -= leaving method ...");		
	}
	
	@Override
	public void onDestroy() {
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onDestroy() += entering method ...");
		super.onDestroy();
		// Puts back the value read before removal, undoing the temporary false written in
		// onResume.
		if(resultProtection){			
			((EmsApplication) getApplicationContext()).getSettings().putBoolean("DEVICEADMIN_DOLOCK", stateProtection);
			LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onDestroy() -= leaving method ...");
		}
	}

	@Override
	public void onPause() {
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onPause() += entering method ...");
		super.onPause();
		if(resultProtection){	
			((EmsApplication) getApplicationContext()).getSettings().putBoolean("DEVICEADMIN_DOLOCK", stateProtection);
			LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onPause() -= leaving method ...");
		}
	}

	public void onResume() {
		super.onResume();
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onResume() += entering method ...");

			if(AppUtils.isFroyoOrGreater()){
				LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onResume() == the android version is Froyo or greater ...");			
				myDeviceAdminReceiver = new ComponentName(this, AdminReceiver.class);
				// Both settings default to true when missing, so the automatic removal only
				// happens when UNINSTALL_PASSWORD was stored false.
				boolean bIsPsswd = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("UNINSTALL_PASSWORD", true);
				stateProtection = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("DEVICEADMIN_DOLOCK", true);
				// Cleared on every resume so that a write-back only follows a removal made during
				// this resume or by a later click.
				resultProtection = false;
				if(!bIsPsswd){
					LogController.getInstance().logEvent(128, LogConstants.VALUE_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onResume() == bIsPsswd = " + String.valueOf(bIsPsswd));
					// Example: with DOLOCK true and UNINSTALL_PASSWORD false, DOLOCK is stored
					// false now and the admin is removed; on pause, DOLOCK goes back to true.
					if(stateProtection){
						((EmsApplication) getApplicationContext()).getSettings().putBoolean("DEVICEADMIN_DOLOCK", false);
					}
					try {
						((EmsApplication) getApplicationContext()).getSettings().putBoolean("UNINSTALL_PASSWORD", true);
						mDPM.removeActiveAdmin(myDeviceAdminReceiver);
						hideDevAdmin();
						resultProtection = true;
					} catch (Exception e) { 
						if(LogFile.logEnabled){
							e.getMessage();
						}
					}
				}
			}
		
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.onResume() -= leaving method ...");		
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Each time the window gains focus, admin state is rechecked, so the section disappears
		// once this app is no longer an active admin.
		if(hasFocus){
			if(!AppUtils.isFroyoOrGreater()){
				hideDevAdmin();
			}
			else {			
				DevicePolicyManager DPM = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);	
				boolean adminActive = DPM.isAdminActive(new ComponentName(this, AdminReceiver.class));	
				if( !adminActive ){
					hideDevAdmin();					
				}
			}
		}
	}

	/**
	 * Needs onCreate to have run first, because it dereferences removeButton and views from the
	 * layout.
	 */
	final void hideDevAdmin(){
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.hideDevAdmin() += entering method ...");
		((TextView) findViewById(R.id.textViewHeaderAdmin)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.textViewDescriptionAdmin)).setVisibility(View.GONE);
		findViewById(R.id.imageViewHeaderAdmin).setVisibility(View.GONE);
		removeButton.setVisibility(View.GONE);		
		uninstallButton.setEnabled(true);
		LogController.getInstance().logEvent(128, LogConstants.METHOD_TRACE, LogConstants.MAIN_COMPONENT, "UninstallWizard.hideDevAdmin() -= leaving method ...");
	}
	
}
