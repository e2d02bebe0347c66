package com.quanorix.ems.activation.web;

import android.os.Bundle;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.antitheft.core.ImsiCountryResolver;

/**
 * Trial screen that needs only an email, plus a country when the SIM gives none.
 */
public class ActivateTrial extends ActivationActivity
{
	//true if no IMSI available
	boolean noImsi = false;
	
	@Override
	public void onCreate (Bundle bundle)
	{
		super.onCreate (bundle);

		// Hide username and purchase key inputs
		hideUsername();
		hideKeyPass();
	}

	@Override
	public void onStart ()
	{
		super.onStart();

		// Set activity header
		setHeader(R.string.ActivationTypeActivity_TrialHeader);

		// Set product info text
		myActInfo.setText (getApplicationContext().getResources().getString(R.string.Activation_Info_Activation_WebTrial));
		
		/*
		 * Country can't be resolved from the SIM card -> show 
		 * spinner where the user can choose country.
		 */
		String IMSI = ImsiCountryResolver.getImsi(getApplicationContext(),
				false);
		String country = ImsiCountryResolver.resolveCountryCode(
				getApplicationContext(), 
				IMSI, 
				1,
				0);
		// Any result containing "unknow" counts as unresolved. noImsi then makes
		// TrialClickListener require a country picked from the spinner.
		if (country.contains("unknow")) {
			setVisibilitySpinner(true);
			noImsi = true;
		}

		// Set activation button text
		myActivateButton.setText (R.string.ActivationButton_Trial);

		setActivateButtonClickListener (new TrialClickListener (this));

		// Set activity handler
		setActivityHandler (R.string.ActivationSucces_0);
	}
}
