/*
 * Trial activation button handler. It requires a valid mail entry, and when the activity reports
 * no IMSI the user must also pick a country other than the spinner's first entry. It then shows
 * progress and builds a request, adding a country code resolved from the selected spinner text
 * when there is no IMSI. Finally it disables the button and calls the activator with code 0.
 */
package com.quanorix.ems.activation.market;

import android.view.View;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.antitheft.core.ImsiCountryResolver;

class TrialActivateClickListener
  implements View.OnClickListener
{
  final MarketTrialActivity activity;

  TrialActivateClickListener(MarketTrialActivity paramMarketTrialActivity)
  {
    this.activity = paramMarketTrialActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (this.activity.checkDataMail())
    {
      // Position 0 counts as no choice, so without an IMSI this shows the country error instead of
      // activating.
      if (this.activity.noImsi && this.activity.countryspinner.getSelectedItemPosition() == 0)
      {
        this.activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Country_Error);
      }
      else
      {
        this.activity.showProgressDialog(R.string.Activation_TrialActivation_InProgress);
        ActivationRequest request = ActivationRequestFactory.createRequest(this.activity);
        if (this.activity.noImsi) {
          request.setCountryCode(ImsiCountryResolver.resolveCountryCode(this.activity.getApplicationContext(), (String)this.activity.countryspinner.getSelectedItem(), 1, 2));
        }
        this.activity.myActivateButton.setEnabled(false);
        this.activity.myActivator.activate(0, request);
      }
    }
    else
    {
      this.activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
    }
  }
}
