/*
 * Click handler for the registration screen: it requires a key and an email address, shows a
 * missing-data dialog for the first one absent, and otherwise sends a request carrying both
 * through the activator with code 1.
 */
package com.quanorix.ems.activation.web;

import android.view.View;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;

class RegistrationClickListener implements View.OnClickListener
{
	final ActivateRegistration registration;

	RegistrationClickListener (ActivateRegistration p_registration)
	{
		registration = p_registration;
	}

	@Override
	public void onClick (View arg0)
	{
		if (!registration.checkDataPass())
		{
			registration.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
				R.string.Activation_Dialog_MissingData_Registration_Text);
		} else if (!registration.checkDataMail())
		{
			registration.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
				R.string.FeedBack_Email_Error);
		} else
		{
			// Add dialog
			registration.showProgressDialog (R.string.Activation_Registration_InProgress);

			// Create license activation request
			ActivationRequest request = ActivationRequestFactory.createRequest (registration);

			// Add email and serial number
			request.setEmailAddress (registration.getEmail());
			// The key input, which ActivateRegistration switches to a registration key, supplies
			// the serial number; unlike the activation path it is sent as typed, without encoding.
			request.setSerialNumber (registration.getKeyPass());

			// Disable activation button
			registration.myActivateButton.setEnabled (false);

			// Request from web service
			registration.myActivator.activate (1, request);
		}
	}
}
