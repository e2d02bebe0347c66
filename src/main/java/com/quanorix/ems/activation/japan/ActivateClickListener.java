/*
 * Validates the username and password fields, then builds an activation request whose credentials
 * are UTF-16 encoded, passed through Native.ScanIceEncrypt and Base64-encoded, and hands it to the
 * activity's activator. The activity supplies the input, the dialogs, the button and the
 * activator, so onClick works only after the activity has set these up.
 */
package com.quanorix.ems.activation.japan;

import android.util.Base64;
import android.view.View;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.library.Native;

import java.io.UnsupportedEncodingException;

/**
 * Click listener of activation button.
 *
 */
class ActivateClickListener implements View.OnClickListener {
	final ActivateActivation activity;
	
	ActivateClickListener(ActivateActivation activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
        // Check input
        if (!activity.checkDataUsername())
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_UserName_Error);        
        else if (!activity.checkDataPass())
            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Password_EmptyPassword_Dialog_Title);
        else
        {
            activity.showProgressDialog(R.string.Activation_Activate_InProgress);
            // Create ActivationRequest
            ActivationRequest req = ActivationRequestFactory.createRequest(activity);

            // Add username and password
            String name = activity.getUsername();
            String password = activity.getKeyPass();
            byte[] wuserBytesUtf16 = null;
            byte[] wpassBytesUtf16 = null;
            
            try {
                // Java's "UTF-16" charset writes a two-byte byte order mark followed by big-endian
                // code units; for "ab" this gives 6 bytes, which become 4 after the strip below.
                wuserBytesUtf16 = name.getBytes("UTF-16");
                wpassBytesUtf16 = password.getBytes("UTF-16");

                // Strip the two-byte byte order mark
                byte[] wuserBytes = new byte[wuserBytesUtf16.length - 2];
                byte[] wpassBytes = new byte[wpassBytesUtf16.length - 2];
                System.arraycopy(wuserBytesUtf16, 2, wuserBytes, 0, wuserBytes.length);
                System.arraycopy(wpassBytesUtf16, 2, wpassBytes, 0, wpassBytes.length);
                
                // The arrays handed to the native call are the same ones Base64-encoded next, so
                // this call has to come before the encoding.
                Native.ScanIceEncrypt(wuserBytes, 0, wuserBytes.length);
                Native.ScanIceEncrypt(wpassBytes, 0, wpassBytes.length);

                String encrUserName = Base64.encodeToString(wuserBytes, 0x00000002);
                String encrPass = Base64.encodeToString(wpassBytes, 0x00000002);

                req.setLicenseUsername(encrUserName);
                req.setLicensePassword(encrPass);
                
            } catch (UnsupportedEncodingException e) {
                // If the encoding fails, the request is still sent below, just without a username
                // and password set on it.
                if (LogFile.logEnabled)
                    e.printStackTrace();
            }
            
            // Disable button to avoid more than one click at same time
            activity.myActivateButton.setEnabled(false);
            // Call licence server for license key
            activity.myActivator.activate(2, req);
        }
	}
}
