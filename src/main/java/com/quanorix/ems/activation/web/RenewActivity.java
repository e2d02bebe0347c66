package com.quanorix.ems.activation.web;

import android.view.Gravity;
import android.view.View;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.library.AppUtils;

/**
 * Renewal screen. The email field is relabelled and reused for the key, and RenewClickListener
 * sends its text as the serial number.
 */
public class RenewActivity extends ActivationActivity
{
	private ActivationState myState;

	@Override
	public void onStart ()
	{
		super.onStart();

		// Set activity header
		setHeader(R.string.ActivationTypeActivity_RenewMarket);

		// Email input will accept only key
		myEmailText.setText (getString(R.string.Activation_Key));
		// Cleared on every start so text from an earlier visit is not sent as a key.
		myEmail.setText("");

		// Set activation button text
		myActivateButton.setText (R.string.ActivationButton_WebRenewal);
 
		// Set product info text
		myActInfo.setText (R.string.Activation_Info_Activation_WebRenew);
		 
		// Set product info layout - product name is not needed
		myActProduct.setVisibility (View.GONE);
		// The view is hidden just above, so this text and gravity only show if something makes it
		// visible again.
		myActProduct.setText (R.string.Activation_Product_Info_Renew);
		myActProduct.setGravity (Gravity.CENTER);

		// If state exists in file, show credentials if available
		myState = ActivationState.loadFromFile (this);

		if (myState != null) {
			myState.init(AppUtils.getDeviceCode(this, false));
			try {
				myUserName.setText (myState.getUserName());
				myPassword.setText (myState.getPassword());
			} catch (Exception e) {
				if (LogFile.logEnabled)
					e.printStackTrace();
			}
		}
		
		setActivateButtonClickListener (new RenewClickListener(this)); 

		// Set activity handler
		setActivityHandler (R.string.ActivationSucces_0);
	}
}
