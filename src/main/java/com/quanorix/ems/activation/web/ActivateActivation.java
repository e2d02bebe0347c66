package com.quanorix.ems.activation.web;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.library.AppUtils;

/**
 * Activation screen that sends a username and password. The email field is hidden because
 * ActivationClickListener builds a request with no email.
 */
public class ActivateActivation extends ActivationActivity
{
	private ActivationState myState;

	@Override
	public void onStart ()
	{
		super.onStart();

		// Hide email input
		hideEmail();
		// Set activation button text
		myActivateButton.setText (R.string.Activation_Button_Activate);
		//Set product info text
		myActInfo.setText ( R.string.Activation_Info_Activation_UP);

		// Set activity handler
		setActivityHandler (R.string.ActivationSucces_0);

		// If state exists in file, show credentials if available
		myState = ActivationState.loadFromFile (this);

		// Without a saved state the fields keep their current text. A failure while reading the
		// stored credentials is only logged.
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

		setActivateButtonClickListener (new ActivationClickListener (this));
	}
}
