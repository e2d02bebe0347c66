/*
 * Re-runs license activation through ActivationManager and records the outcome as an int result
 * value. Two build flags pick the branch, and the mode picks between a plain activation call and
 * one that first attaches encrypted, Base64-encoded stored credentials to the request. Any outcome
 * that ActivationException does not class as an other error clears the DEXTER_LICENSE_RESYNC
 * setting, and every run logs the raw result through LogController. getResultCode and
 * getResultValue read two separate fields.
 */
package com.quanorix.ems.library.commands;

import android.app.Application;
import android.util.Base64;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.activation.core.ActivationException;
import com.quanorix.ems.activation.core.ActivationManager;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandResult;

import java.io.UnsupportedEncodingException;

public class LicenseResyncCommand implements Command
{
	Application application;
	int mode;
	AppSettings settings;
	int resultCode;
	int stateCode;
	CommandResult nextCommand;
	
	public LicenseResyncCommand(Application app, int resyncMode)
	{
		application = app;
		settings = ((EmsApplication)app).getSettings();
		// resultCode keeps this initial value until execute() runs, and getResultValue returns it
		// until then.
		resultCode = -0xDEAD;
		nextCommand = null;
		mode = resyncMode;		
	}


	/**
	 * Returns stateCode, which only setResultCode writes; the activation outcome is read through
	 * getResultValue instead.
	 */
	@Override
	public int getResultCode() 
	{
		return stateCode;
	}

	@Override
	public void setResultCode(int code) 
	{
		stateCode = code;
	}


	@Override
	public void setInput(Object inputValue) 
	{
	}


	@Override
	public Object getResultValue() 
	{
		return resultCode;
	}


	@Override
	public void execute() 
	{
		if (LogFile.logEnabled) 
		{
			Log.i("Ems", "-------------------------Starting to execute a command : " + this.toString());
		}
		
		// Stays 0 when neither build flag is enabled, when mode 1 finds no license or an empty
		// username or password, or when an exception is caught before performActivation returns.
		int licenseResult = 0;
		
		ActivationRequest request = ActivationRequestFactory.createRequest(application.getApplicationContext());
		ActivationManager activationManager = new ActivationManager(null, application);
		
		// The first flag is tested first, so if both flags are enabled only this branch runs.
		if (BuildFlags.isEnabled(1))
		{
			if (mode != 1)
			{
				licenseResult = activationManager.performActivation(5, request);
			}
			else
			{
				try
				{
					// In this branch the credentials come from the application's state object,
					// while the second-flag branch reads them from a new ActivationState.
					EmsApplication emsApp = (EmsApplication)application;
					String username = emsApp.getStateObj().getUserName() ;
					String password = emsApp.getStateObj().getPassword();
					if (ActivationState.licenseExists(application.getApplicationContext()) && !AppUtils.isEmpty(username) && !AppUtils.isEmpty(password))
					{
						// Java's "UTF-16" encoding writes a two-byte mark and then two bytes per
						// char, so "ab" gives 6 bytes and 4 remain after the copy below.
						byte[] bytesToEncrUsername = username.getBytes("UTF-16");
						byte[] bytesToEncrPassword = password.getBytes("UTF-16");
						
						// drop the 2-byte UTF-16 byte order mark
						byte[] emptyUsername = new byte[bytesToEncrUsername.length - 2];
						byte[] emptyPassword = new byte[bytesToEncrPassword.length - 2];
						
						System.arraycopy(bytesToEncrUsername, 2, emptyUsername, 0, emptyUsername.length);
						System.arraycopy(bytesToEncrPassword, 2, emptyPassword, 0, emptyPassword.length);
						
						// The arrays are encoded as they stand after these calls, so whatever the
						// native routine leaves in them is what gets sent.
						Native.ScanIceEncrypt(emptyUsername, 0, emptyUsername.length);
						Native.ScanIceEncrypt(emptyPassword, 0, emptyPassword.length);
	
						// Flag 2 is Base64.NO_WRAP, which keeps the encoded strings free of line
						// breaks.
						String usernameBase64 = Base64.encodeToString(emptyUsername, 2);
						String passwordBase64 = Base64.encodeToString(emptyPassword, 2);
						
						request.setLicenseUsername(usernameBase64);
						request.setLicensePassword(passwordBase64);
						// Both credential paths make this same call with first argument 2; the
						// non-credential path uses a different first argument for each flag.
						licenseResult = activationManager.performActivation(2, request);
					}
				}
				catch (UnsupportedEncodingException e) 
				{
					if (LogFile.logEnabled) 
					{
						e.printStackTrace();
					}

				}
				catch (LicenseException e) 
				{
					if (LogFile.logEnabled) 
					{
						e.printStackTrace();
					}
				}
				
			}			
		}
		else if (BuildFlags.isEnabled(2))
		{
			if (mode != 1)
			{
				licenseResult = activationManager.performActivation(7, request);
			}
			else
			{
				// A fresh ActivationState is created on each run and read for the stored
				// credentials.
				ActivationState state = new ActivationState();
				try
				{
					String username = state.getUserName() ;
					String password = state.getPassword();
					if (ActivationState.licenseExists(application.getApplicationContext()) && !AppUtils.isEmpty(username) && !AppUtils.isEmpty(password))
					{
						byte[] bytesToEncrUsername = username.getBytes("UTF-16");
						byte[] bytesToEncrPassword = password.getBytes("UTF-16");
						
						// drop the 2-byte UTF-16 byte order mark
						byte[] emptyUsername = new byte[bytesToEncrUsername.length - 2];
						byte[] emptyPassword = new byte[bytesToEncrPassword.length - 2];
						
						System.arraycopy(bytesToEncrUsername, 2, emptyUsername, 0, emptyUsername.length);
						System.arraycopy(bytesToEncrPassword, 2, emptyPassword, 0, emptyPassword.length);
						
						Native.ScanIceEncrypt(emptyUsername, 0, emptyUsername.length);
						Native.ScanIceEncrypt(emptyPassword, 0, emptyPassword.length);
	
						String usernameBase64 = Base64.encodeToString(emptyUsername, 2);
						String passwordBase64 = Base64.encodeToString(emptyPassword, 2);
						
						request.setLicenseUsername(usernameBase64);
						request.setLicensePassword(passwordBase64);
						licenseResult = activationManager.performActivation(2, request);
					}
				}
				catch (UnsupportedEncodingException e) 
				{
					if (LogFile.logEnabled) 
					{
						e.printStackTrace();
					}
				}
				catch (LicenseException e) 
				{
					if (LogFile.logEnabled) 
					{
						e.printStackTrace();
					}
				}
				
			}			
		}
	
		// An other error stores -1 and leaves DEXTER_LICENSE_RESYNC untouched; every other outcome
		// clears that setting.
		if (ActivationException.isOtherError(licenseResult))
		{
			resultCode = -1;
		}
		else
		{
			settings.putBoolean("DEXTER_LICENSE_RESYNC", false);
			// Both branches store licenseResult unchanged, so a 0 result becomes 0 and any other
			// value passes through as is.
			if (licenseResult == 0)
			{
				resultCode = 0;
			}
			else
			{
				resultCode = licenseResult;
			}

		}
		
		// The message carries the raw licenseResult, not the mapped resultCode.
		LogController.getInstance().logEvent(32, LogConstants.LEVEL_INFO, LogConstants.ACTIVATION,
				"MainActivity.onResume().Thread.run() == myStateResult.getErrorCode() = " + licenseResult);
	}

	@Override
	public CommandResult getCommandResult() 
	{
		// nextCommand is only assigned null in the constructor, so this returns null.
		return nextCommand;
	}

	
}
