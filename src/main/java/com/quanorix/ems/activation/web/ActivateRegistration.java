/*
 * Registration screen on the shared activation layout: onCreate hides the username field and
 * switches the key input to a registration key, and onStart sets the info text, a
 * RegistrationClickListener and the second success message.
 */
package com.quanorix.ems.activation.web;

import android.os.Bundle;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;

public class ActivateRegistration extends ActivationActivity
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		// Hide username
		hideUsername();

		setKeyPassToRegKey();
	}
	
	@Override
	public void onStart ()
	{
		super.onStart();

		myActInfo.setText (getApplicationContext().getResources().getString(R.string.Activation_Info_Activation_RK));

		setActivateButtonClickListener (new RegistrationClickListener (this));

		// Set activity handler
		setActivityHandler (R.string.ActivationSucces_1);
	}
}
