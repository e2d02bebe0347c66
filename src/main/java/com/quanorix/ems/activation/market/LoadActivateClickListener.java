/*
 * Activate button handler for MarketLoadActivity. With a valid mail entry it shows progress,
 * disables the button and builds a request. If DEXTER_TICKET_EXIST is set, it calls the activity's
 * activatePurchasedLicense and the request goes unused; otherwise the activator gets the request
 * with code 5. A failed mail check shows the missing-data email error instead.
 */
package com.quanorix.ems.activation.market;

import android.view.View;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;

class LoadActivateClickListener
  implements View.OnClickListener
{
  final MarketLoadActivity activity;

  LoadActivateClickListener(MarketLoadActivity paramMarketLoadActivity)
  {
    this.activity = paramMarketLoadActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (this.activity.checkDataMail())
    {
      this.activity.showProgressDialog(R.string.Activation_Activate_InProgress);
      ActivationRequest request = ActivationRequestFactory.createRequest(this.activity);
      this.activity.myActivateButton.setEnabled(false);
      if (((EmsApplication)this.activity.getApplicationContext()).getSettings().getBoolean("DEXTER_TICKET_EXIST", false))
      {
        this.activity.activatePurchasedLicense();
        return;
      }
      this.activity.myActivator.activate(5, request);
      return;
    }
    this.activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
  }
}
