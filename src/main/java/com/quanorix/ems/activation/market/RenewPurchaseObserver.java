/*
 * Receives Market billing callbacks for the renew screen. A cancelled purchase request re-enables
 * the activate button, RESULT_OK shows progress, and billing support is only logged. On a
 * PURCHASED state it Base64-encodes the encrypted credential bytes that RenewActivateClickListener
 * left in the activity, so that click must have run first. It saves those strings with activation
 * type 4 in settings and builds a renewal request with them plus the stored signed_Data and
 * signature. It then sets the success handler and calls the activator with code 6.
 */
package com.quanorix.ems.activation.market;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.activation.market.core.MarketPurchaseObserver;
import com.quanorix.ems.activation.market.core.MarketPurchaseRequest;
import com.quanorix.ems.activation.market.core.MarketPurchaseState;
import com.quanorix.ems.activation.market.core.MarketResponseCode;

class RenewPurchaseObserver
  extends MarketPurchaseObserver
{
  final MarketRenewActivity activity;

  /**
   * The handler is passed on to MarketPurchaseObserver, and the activity is kept for the callbacks
   * below.
   */
  public RenewPurchaseObserver(MarketRenewActivity paramMarketRenewActivity, Handler paramHandler)
  {
    super(paramMarketRenewActivity, paramHandler);
    this.activity = paramMarketRenewActivity;
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+-MarketRenewActivity BuyMarketPurchase BuyMarketPurchase handler=" + paramHandler);
    }
  }
  
  @Override
  public void onBillingSupported(boolean paramBoolean)
  {
    // Unlike the buy screen, an unsupported billing result here shows no dialog and leaves the
    // button unchanged.
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+-MarketRenewActivity BuyMarketPurchase onBillingSupported supported=" + paramBoolean);
    }
  }
  
  @Override
  public void onPurchaseStateChange(MarketPurchaseState paramMarketPurchaseState, String paramString1, long paramLong, String paramString2)
  {
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "MarketRenewActivity onPurchaseStateChange");
    }
    // Any other state is ignored apart from the log line.
    if (paramMarketPurchaseState == MarketPurchaseState.PURCHASED)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", "MarketRenewActivity onPurchaseStateChange() itemId: " + paramString1 + " " + paramMarketPurchaseState);
      }
      ActivationRequest localActivationRequest = ActivationRequestFactory.createRequest(this.activity.getApplicationContext());
      String signedData = ((EmsApplication)this.activity.context.getApplicationContext()).getSettings().getString("signed_Data");
      String signature = ((EmsApplication)this.activity.context.getApplicationContext()).getSettings().getString("signature");
      this.activity.showProgressDialog(R.string.Activation_Activate_InProgress);
      // Flag 2 is Base64.NO_WRAP, the same encoding RenewActivateClickListener uses for these
      // bytes, so the strings match those sent in the earlier credentials request.
      String encodedUsername = Base64.encodeToString(this.activity._serialFinalUsername, 2);
      String encodedPassword = Base64.encodeToString(this.activity._serialFinalPassword, 2);
      ((EmsApplication)this.activity.context.getApplicationContext()).getSettings().putInt("TYPE_ACTIVATION", 4);
      ((EmsApplication)this.activity.getApplicationContext()).getSettings().putString("LICENSE_USERNAME", encodedUsername);
      ((EmsApplication)this.activity.getApplicationContext()).getSettings().putString("LICENSE_PASSWORD", encodedPassword);
      localActivationRequest.setLicenseUsername(encodedUsername);
      localActivationRequest.setLicensePassword(encodedPassword);
      // The signed_Data and signature pair read above is attached next to the credentials, so one
      // request carries both.
      localActivationRequest.setMarketRenewal(signedData, signature);
      // This is set before activate is called, so the handler is in place when the activator runs.
      this.activity.setActivityHandler(R.string.ActivationSucces_0);
      this.activity.myActivator.activate(6, localActivationRequest);
    }
  }
  
  @Override
  public void onRequestPurchaseResponse(MarketPurchaseRequest paramMarketPurchaseRequest, MarketResponseCode paramMarketResponseCode)
  {
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+MarketRenewActivity BuyMarketPurchase onRequestPurchaseResponse request=" + paramMarketPurchaseRequest + " responseCode=" + paramMarketResponseCode);
    }
    // Any other response code changes nothing but the logs.
    if (paramMarketResponseCode == MarketResponseCode.RESULT_USER_CANCELED)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketRenewActivity BuyMarketPurchase onRequestPurchaseResponse RESULT_USER_CANCELED");
      }
      this.activity.myActivateButton.setEnabled(true);
    }
    else if (paramMarketResponseCode == MarketResponseCode.RESULT_OK)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketRenewActivity BuyMarketPurchase onRequestPurchaseResponse RESULT_OK");
      }
      this.activity.showProgressDialog(R.string.Activation_Activate_InProgress);
    }
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "-MarketRenewActivity BuyMarketPurchase onRequestPurchaseResponse");
    }
  }
}
