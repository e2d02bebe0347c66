/*
 * Click handler for the trial screen: it requires an email address and, when ActivateTrial could
 * not read a country from the SIM, a country chosen in the spinner, then sends the request through
 * the activator with code 0.
 */
package com.quanorix.ems.activation.web;

import android.view.View;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.antitheft.core.ImsiCountryResolver;

class TrialClickListener implements View.OnClickListener
{
	final ActivateTrial trial;

	TrialClickListener (ActivateTrial p_trial)
	{
		trial = p_trial;
	}

	@Override
	public void onClick (View arg0)
	{
		if (trial.checkDataMail()) {
			
			// Position 0 of the spinner counts as no choice, and it is rejected only when the
			// spinner was shown because noImsi is set.
			if (trial.noImsi && 
					(trial.countryspinner.getSelectedItemPosition() == 0)) {
				trial.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
						R.string.FeedBack_Country_Error);
			} else {
				// Add dialog
				trial.showProgressDialog (R.string.Activation_TrialActivation_InProgress);

				// Create trial activation request
				ActivationRequest request = ActivationRequestFactory.createRequest (trial);

				// Add email address
				request.setEmailAddress (trial.getEmail());
				
				// A country code is added only in the noImsi case, resolved from the text of the
				// selected spinner item.
				if (trial.noImsi) {
				String country = ImsiCountryResolver.resolveCountryCode(
						trial.getApplicationContext(),  
						(String) trial.countryspinner.getSelectedItem() , 
						1,
						2 );
				request.setCountryCode(country);
				}

				// Disable activation button
				trial.myActivateButton.setEnabled (false);

				// Request from web service
				trial.myActivator.activate (0, request);
			}
		} else
			trial.showErrorDialog (R.string.Activation_Dialog_MissingData_Title,
					R.string.FeedBack_Email_Error);
	}
}
