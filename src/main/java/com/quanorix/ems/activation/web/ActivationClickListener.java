/*
 * Click handler for the activation screen: it checks that a username and a password were entered,
 * in that order, and shows a missing-data dialog for the first one absent. Otherwise it builds a
 * request, attaches both credentials after the native routine and Base64 encoding, disables the
 * button and hands the request to the activity's activator with code 2.
 */
package com.quanorix.ems.activation.web;

import android.util.Base64;
import android.view.View;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.library.Native;

import java.io.UnsupportedEncodingException;

class ActivationClickListener implements View.OnClickListener
{
	final ActivateActivation activation;

	ActivationClickListener (ActivateActivation p_activation)
	{
		activation = p_activation;
	}

	@Override
	public void onClick (View arg0)
	{
		if (!activation.checkDataUsername())
		{
			activation.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
				R.string.FeedBack_UserName_Error);
		} else if (!activation.checkDataPass())
		{
			activation.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
				R.string.Password_EmptyPassword_Dialog_Title);
		} else
		{
			// Add dialog
			activation.showProgressDialog (R.string.Activation_Activate_InProgress);

			// Create license activation request
			ActivationRequest request = ActivationRequestFactory.createRequest (activation);

			String username = activation.getUsername();
			String password = activation.getKeyPass();
			
			try {
			// Java's UTF-16 encoder writes a two-byte byte-order mark before the big-endian code
			// units; for example "ab" gives six bytes, the first two being the mark, so the copies
			// below keep four.
			byte[] registeredBytesU = username.getBytes("UTF-16");
			byte[] registeredBytesP = password.getBytes("UTF-16");
			
			byte[] encryptedUserName = new byte[registeredBytesU.length - 2] ;
			byte[] encryptedPassword = new byte[registeredBytesP.length - 2] ;
			
			//Remove BOM
			System.arraycopy(registeredBytesU, 2, encryptedUserName, 0, encryptedUserName.length);
			System.arraycopy(registeredBytesP, 2, encryptedPassword, 0, encryptedPassword.length);
			
			// The arrays passed here are the same ones Base64-encoded below, so the request
			// carries whatever the native call leaves in them.
			Native.ScanIceEncrypt(encryptedUserName, 0, encryptedUserName.length);
			Native.ScanIceEncrypt(encryptedPassword, 0, encryptedPassword.length);
			
			//Add encrypted username and password
			request.setLicenseUsername(Base64.encodeToString(encryptedUserName,Base64.NO_WRAP));
			request.setLicensePassword(Base64.encodeToString(encryptedPassword,Base64.NO_WRAP));
			
			} catch (UnsupportedEncodingException e) {
				if (LogFile.logEnabled)
					e.printStackTrace();
			}

			//Disable activation button
			activation.myActivateButton.setEnabled (false);

			//Request from web service
			activation.myActivator.activate (2, request);
		}
	}

}
