/*
 * Builds the app's shared services once per process and hands them out to activities. onCreate
 * loads settings and log flags, then creates a command worker, a status service, an activation
 * checker and a receiver registry, in that order, before calling performInit. performInit starts
 * the status thread and, only after the EULA flag has been stored as false, starts the worker
 * thread, queues commands 1 and 2 and registers all receivers. License queries pass through to the
 * checker, with fixed fallbacks where the checker may still be null.
 */
package com.quanorix.ems;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.quanorix.ems.activation.core.ActivationChecker;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.activation.core.LicenseStatus;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.command.CommandRunner;
import com.quanorix.ems.library.command.CommandWorker;
import com.quanorix.ems.library.receivers.registry.ReceiverRegistry;
import com.quanorix.ems.main.StatusService;

public class EmsApplication extends Application implements
		ActivationStatus {

	private static final boolean bLocDbgMsg = false;
	
	private AppSettings mySettings;
	private CommandRunner myWorker;
	
	private ActivationChecker myChecker;
	
	private ReceiverRegistry myReceiverRegistry;
	
	private Thread myWorkerThread = null;
	
	private StatusService myStatusService;
	private Thread myStatusThread = null;
	
	/**
	 * Starts the status thread at most once; later performInit calls see the non-null field and
	 * skip it.
	 */
	private void startStatusService() {
		
		if (myStatusThread == null) {
        	myStatusThread = new Thread(myStatusService, "Ems-Thread-Status");
            myStatusThread.start();
        }
	}
	
	public ReceiverRegistry getReceiverRegistry() {
		return myReceiverRegistry;
	}
	
	public StatusService getStatusService() {
		return myStatusService;
	}
	
	public CommandRunner getCommandRunner() {
		
		return myWorker;
	}
	
	@Override
	public long getPeriod(final AppSettings settings, final Context ctx) {
		
		// Fixed 24 * 60 * 60 * 1000 = 86400000 ms; both arguments are ignored.
		return 86400000L; // 1 day 
	}
	
	public AppSettings getSettings() {
		// Creates settings lazily if this runs while the field is still null; after onCreate it
		// returns the instance built there.
		if (mySettings == null) {
			mySettings = new AppSettings(PreferenceManager.getDefaultSharedPreferences(this));	
		} 
		return mySettings;
	}
	
	@Override
	public LicenseStatus getState() {
		// Reports NotActivated until onCreate has created the checker.
		return (myChecker != null ? myChecker.getState() : LicenseStatus.NotActivated);
		
	}
	
	@Override
	public ActivationState getStateObj() {
		return (myChecker != null ? myChecker.getStateObj() : null);
		
	}
	
	@Override
	public boolean isLicenseActive() {
		
		// Only Active, WillExpire and TrialWillExpire count as active; every other status returns
		// false.
		LicenseStatus state = myChecker.getState();
		if (state == LicenseStatus.Active || 
		    state == LicenseStatus.WillExpire || 
		    state == LicenseStatus.TrialWillExpire)
			return true;
		return false;
	}
	
	@Override
	public boolean isTrialLicense() {
		return (myChecker != null ? myChecker.isTrialLicense() : false);
	}
	
	@Override
	public void onCreate() {
		
		
		// Settings are built first because performInit reads the EULA flag from them.
		mySettings = new AppSettings(PreferenceManager.getDefaultSharedPreferences(this));
		// The log mask chosen in LoggingSettings (Logging_BITMASK) applies from the start.
		LogController.getInstance().loadLogFlags(this);
		
		// Create the worker, status service and license checker
				
		myWorker = new CommandWorker(this);
		myStatusService = new StatusService(this);
		
		
		myChecker = new ActivationChecker(this);
		
		myReceiverRegistry = new ReceiverRegistry(this);
		
		// Runs last, once the worker, status service and registry it uses are all assigned.
		performInit();
		
	}
	
	/**
	 * Also called again after a successful activation. The thread guards stop a second thread from
	 * starting, but commands 1 and 2 and registerAll run again on every call that passes the EULA
	 * check.
	 */
	public void performInit() {

		startStatusService();
		
		// Init stuff once the EULA has been accepted
		if (mySettings.getBoolean("MAIN_KEY_SHOW_EULA",true) == false) {
			startNewWorkerThread();
			
			myWorker.runCommand(1);
			
			myWorker.runCommand(2);
			
			// Register all the receivers here
			myReceiverRegistry.registerAll();

		}
	}
	
	@Override
	public void refresh() {
		if (myChecker != null) myChecker.refresh(null);
	}
	
	/**
	 * Makes a new thread only when none exists or the current one reports interrupted; a thread
	 * that has ended without being interrupted is not replaced.
	 */
	public void startNewWorkerThread() {
		if (myWorkerThread == null) {
        	myWorkerThread = new Thread((Runnable)myWorker, "Ems-Thread-Worker");
            myWorkerThread.start();
        } else if (myWorkerThread.isInterrupted()) { 
        	myWorkerThread = new Thread((Runnable)myWorker, "Ems-Thread-Worker");
            myWorkerThread.start();
        }
	}

	@Override
	public boolean willExpireSoon() {
		
		// Stays false when the checker or its state object is null, or when the check throws
		// LicenseException.
		boolean res = false;
        if (myChecker != null) { 
        	if (myChecker.getStateObj() != null) { 
        	
        		try {
					res = myChecker.getStateObj().willExpireSoon();
				} catch (LicenseException e) { }
        	}
        }
		return res;
	}
}
