package com.quanorix.ems.activation.japan;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.library.AppUtils;

/**
 * Login activation of the japan path: username and password, sent by ActivateClickListener.
 */
public class ActivateActivation extends ActivationActivity
{
	@Override
	public void onStart ()
	{
		super.onStart();

		hideEmail();
		myActivateButton.setText (R.string.Activation_Button_Activate);
		myActInfo.setText (R.string.Activation_Info_Activation_UP);
		setActivityHandler (R.string.ActivationSucces_0);

		// Credentials of a saved licence are shown when available
		ActivationState myState = ActivationState.loadFromFile (this);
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

		setActivateButtonClickListener (new ActivateClickListener (this));
	}
}
