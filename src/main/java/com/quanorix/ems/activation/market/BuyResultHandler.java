/*
 * Handles the activator's result messages on the buy screen. A what of 0 with a non-trial license
 * means activation succeeded: the handler hides the progress dialog, shows a success toast,
 * refreshes the main screen, re-initialises the application and finishes the activity. Any other
 * result also hides the progress dialog. It then requests a Market purchase of the one-year
 * license item when billing and a network are available. Otherwise it shows the Market dialog, or
 * an error dialog whose title carries 500 or 512.
 */
package com.quanorix.ems.activation.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;

class BuyResultHandler
  extends Handler
{
  final MarketBuyActivity activity;

  BuyResultHandler(MarketBuyActivity paramMarketBuyActivity)
  {
    this.activity = paramMarketBuyActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+MarketBuyActivity handleMessage msg.what=" + paramMessage.what);
    }
    // Example: a what of 0 while isTrialLicense() is still true takes the else branch and starts a
    // purchase instead of finishing.
    if ((paramMessage.what == 0) && (!((EmsApplication)this.activity.getApplication()).isTrialLicense()))
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity handleMessage NO_ERROR && !isTrialLicense");
      }
      this.activity.hideProgressDialog();
      Toast.makeText(this.activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
      this.activity.refreshMainActivity();
      ((EmsApplication)this.activity.getApplication()).performInit();
      this.activity.finish();
    }
    else
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity handleMessage NO_ERROR && !isTrialLicense else");
      }
      this.activity.hideProgressDialog();
      // Any exception from the billing checks or the purchase request ends in the 512 error dialog
      // instead of propagating out of handleMessage.
      try
      {
        // checkBillingSupported only tells that the request could run; when it cannot (no billing
        // service to bind) the fallback dialog is shown here, when Market answers "unavailable"
        // BuyPurchaseObserver.onBillingSupported shows it.
        if ((this.activity.mBillingService != null) && (this.activity.mBillingService.checkBillingSupported()))
        {
          if (this.activity.bLocDbgMsg) {
            Log.i("Ems", " MarketBuyActivity handleMessage mBillingService && checkBillingSupported");
          }
          // Without a network no purchase is requested, and the error dialog titled with 500
          // appears instead.
          if (AppUtils.isNetworkAvailable(this.activity.context))
          {
            if (this.activity.bLocDbgMsg) {
              Log.i("Ems", " MarketBuyActivity handleMessage mBillingService && checkBillingSupported isNetworkAvailable");
            }
            // The purchase is requested with the fixed item id 1_year_license_new.
            this.activity.mBillingService.requestPurchase("1_year_license_new");
          }
          else
          {
            if (this.activity.bLocDbgMsg) {
              Log.i("Ems", " MarketBuyActivity handleMessage mBillingService && checkBillingSupported showErrorDialog");
            }
            AppUtils.showMessageDialog(this.activity, this.activity.context.getResources().getString(R.string.Activation_FailedDialog_Title) + " 500", this.activity.context.getResources().getString(R.string.ActivationErrorOther_00));
          }
        }
        else
        {
          if (this.activity.bLocDbgMsg) {
            Log.i("Ems", " MarketBuyActivity handleMessage mBillingService && checkBillingSupported else");
          }
          // An older dialog is dismissed before a fresh one is created, so two dialogs never
          // stack.
          if (this.activity.dialog != null)
          {
            if (this.activity.bLocDbgMsg) {
              Log.i("Ems", " MarketBuyActivity handleMessage mBillingService && checkBillingSupported else dialog");
            }
            this.activity.dialog.dismiss();
          }
          this.activity.dialog = this.activity.createDialog();
          this.activity.dialog.show();
        }
      }
      catch (Exception localException)
      {
        if (this.activity.bLocDbgMsg) {
          Log.i("Ems", " MarketBuyActivity handleMessage NO_ERROR && !isTrialLicense else catch");
        }
        AppUtils.showMessageDialog(this.activity, this.activity.context.getResources().getString(R.string.Activation_FailedDialog_Title) + " 512", this.activity.context.getResources().getString(R.string.ActivationError_09));
      }
    }
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "-MarketBuyActivity handleMessage msg.what=" + paramMessage.what);
    }
  }
}
