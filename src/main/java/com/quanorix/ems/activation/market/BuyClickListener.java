/*
 * Handles the buy button of MarketBuyActivity. When the stored DEXTER_TICKET_EXIST flag is set, it
 * shows an error dialog and sends nothing. Otherwise it shows a progress dialog, disables the
 * button so a second tap cannot send a second request, and hands a fresh activation request to the
 * activity's activator with code 5.
 */
package com.quanorix.ems.activation.market;

import android.util.Log;
import android.view.View;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;

class BuyClickListener
  implements View.OnClickListener
{
  final MarketBuyActivity activity;

  BuyClickListener(MarketBuyActivity paramMarketBuyActivity)
  {
    this.activity = paramMarketBuyActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // The flag defaults to false, so a missing setting lets the activation go ahead.
    if (((EmsApplication)this.activity.getApplicationContext()).getSettings().getBoolean("DEXTER_TICKET_EXIST", false))
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity onCreate onClick Ticket");
      }
      this.activity.showErrorDialog(this.activity.getResources().getString(R.string.Activation_FailedDialog_Title), this.activity.getResources().getString(R.string.ActivationErrorMarket_01));
      return;
    }
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", " MarketBuyActivity onCreate onClick");
    }
    this.activity.showProgressDialog(R.string.Activation_Activate_InProgress);
    ActivationRequest request = ActivationRequestFactory.createRequest(this.activity.getApplicationContext());
    this.activity.myActivateButton.setEnabled(false);
    this.activity.myActivator.activate(5, request);
  }
}
