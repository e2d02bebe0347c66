/*
 * Click handler for the renewal screen: it checks username, password and the key typed into the
 * relabelled email field, in that order. On success it sends a request with the device code as
 * email address, the key as serial number and both credentials encoded as on the activation
 * screen, through the activator with code 3.
 */
package com.quanorix.ems.activation.web;

import android.util.Base64;
import android.view.View;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.Native;

import java.io.UnsupportedEncodingException;

class RenewClickListener implements View.OnClickListener
{
	final RenewActivity renew;

	RenewClickListener (RenewActivity p_renew)
	{
		renew = p_renew;
	}

	@Override
	public void onClick (View arg0)
	{
		if (!renew.checkDataUsername())
		{
			renew.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
				R.string.FeedBack_UserName_Error);
		} else if (!renew.checkDataPass())
		{
			renew.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
				R.string.Password_EmptyPassword_Dialog_Title);
		} else if (renew.myEmail.getText().toString().length() < 1)
		{
			renew.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
				R.string.FeedBack_Email_Error);
		} else
		{
			// Add dialog
			renew.showProgressDialog (R.string.Activation_Activate_InProgress);

			// Create license activation request
			ActivationRequest request = ActivationRequestFactory.createRequest (renew);

			// Add email address
			request.setEmailAddress (AppUtils.getDeviceCode (renew, false));

			String username = renew.getUsername();
			String password = renew.getKeyPass();
			String key = renew.getEmail();

			try {
				byte[] registeredBytesU = username.getBytes("UTF-16");
				byte[] registeredBytesP = password.getBytes("UTF-16");

				// Two bytes less than the encoded length drops the byte-order mark Java's UTF-16
				// encoder puts first; a three-letter name gives eight bytes and keeps six.
				byte[] encryptedUserName = new byte[registeredBytesU.length - 2];
				byte[] encryptedPassword = new byte[registeredBytesP.length - 2];

				System.arraycopy(registeredBytesU, 2, encryptedUserName, 0, encryptedUserName.length);
				System.arraycopy(registeredBytesP, 2, encryptedPassword, 0, encryptedPassword.length);
					
				Native.ScanIceEncrypt(encryptedUserName, 0, encryptedUserName.length);
				Native.ScanIceEncrypt(encryptedPassword, 0, encryptedPassword.length);
					
					// Add key and encrypted credentials
				request.setSerialNumber(key);
				request.setLicenseUsername(Base64.encodeToString(encryptedUserName,Base64.NO_WRAP));
				request.setLicensePassword(Base64.encodeToString(encryptedPassword,Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e) {
				// UTF-16 is a charset every Java platform must support, so this branch is not
				// expected to run; if it did, the request would go out with neither key nor
				// credentials.
				if (LogFile.logEnabled)
					e.printStackTrace();
			}

			// Disable activation button
			renew.myActivateButton.setEnabled (false);

			// Request from web service
			renew.myActivator.activate (3, request);
		}
	}
}
