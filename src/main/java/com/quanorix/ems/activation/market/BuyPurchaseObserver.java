/*
 * Receives Market billing callbacks for MarketBuyActivity and turns them into UI changes and an
 * activation call. Billing-support and request responses only steer dialogs and the activate
 * button: a cancel re-enables the button, and RESULT_OK shows progress. Only a PURCHASED state
 * starts activation: it records activation type 6 in settings, builds a request carrying the
 * stored signed_Data and signature, sets the success handler and calls the activator with code 6.
 * All state lives in the activity, whose fields this observer reads and writes directly.
 */
package com.quanorix.ems.activation.market;

import android.os.Handler;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.activation.market.core.MarketPurchaseObserver;
import com.quanorix.ems.activation.market.core.MarketPurchaseRequest;
import com.quanorix.ems.activation.market.core.MarketPurchaseState;
import com.quanorix.ems.activation.market.core.MarketResponseCode;

class BuyPurchaseObserver
  extends MarketPurchaseObserver
{
  final MarketBuyActivity activity;

  /**
   * The handler is passed on to MarketPurchaseObserver, and the activity is kept for the callbacks
   * below.
   */
  public BuyPurchaseObserver(MarketBuyActivity paramMarketBuyActivity, Handler paramHandler)
  {
    super(paramMarketBuyActivity, paramHandler);
    this.activity = paramMarketBuyActivity;
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+-MarketBuyActivity BuyMarketPurchase BuyMarketPurchase handler=" + paramHandler);
    }
  }
  
  @Override
  public void onBillingSupported(boolean paramBoolean)
  {
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+-MarketBuyActivity BuyMarketPurchase onBillingSupported supported=" + paramBoolean);
    }
    // Billing unavailable: the Play Store dialog, and the button back for another try.
    if (!paramBoolean)
    {
      // Any dialog already on screen is closed first, so only the new Market dialog stays visible.
      if (this.activity.dialog != null) {
        this.activity.dialog.dismiss();
      }
      this.activity.dialog = this.activity.createDialog();
      this.activity.dialog.show();
      this.activity.myActivateButton.setEnabled(true);
    }
  }
  
  @Override
  public void onPurchaseStateChange(MarketPurchaseState paramMarketPurchaseState, String paramString1, long paramLong, String paramString2)
  {
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+MarketBuyActivity BuyMarketPurchase onPurchaseStateChange purchaseState=" + paramMarketPurchaseState + " itemId=" + paramString1 + " purchaseTime=" + paramLong + " developerPayload=" + paramString2);
    }
    // Any other state only reaches the closing log line.
    if (paramMarketPurchaseState == MarketPurchaseState.PURCHASED)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", "+MarketBuyActivity BuyMarketPurchase onPurchaseStateChange PURCHASED");
      }
      ActivationRequest request = ActivationRequestFactory.createRequest(this.activity.getApplicationContext());
      ((EmsApplication)this.activity.context.getApplicationContext()).getSettings().putInt("TYPE_ACTIVATION", 6);
      // signed_Data and signature are read from settings, not from the callback arguments, so they
      // must already be stored there before this callback runs.
      request.setMarketActivation(((EmsApplication)this.activity.context.getApplicationContext()).getSettings().getString("signed_Data"), ((EmsApplication)this.activity.context.getApplicationContext()).getSettings().getString("signature"));
      // This is set before activate is called, so the handler is in place when the activator runs.
      this.activity.setActivityHandler(R.string.ActivationSucces_0);
      this.activity.myActivator.activate(6, request);
    }
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "-MarketBuyActivity BuyMarketPurchase onPurchaseStateChange");
    }
  }
  
  @Override
  public void onRequestPurchaseResponse(MarketPurchaseRequest paramMarketPurchaseRequest, MarketResponseCode paramMarketResponseCode)
  {
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "+MarketBuyActivity BuyMarketPurchase onRequestPurchaseResponse request=" + paramMarketPurchaseRequest + " responseCode=" + paramMarketResponseCode);
    }
    // Any other response code leaves the button and dialogs as they are.
    if (paramMarketResponseCode == MarketResponseCode.RESULT_USER_CANCELED)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity BuyMarketPurchase onRequestPurchaseResponse RESULT_USER_CANCELED");
      }
      this.activity.myActivateButton.setEnabled(true);
    }
    else if (paramMarketResponseCode == MarketResponseCode.RESULT_OK)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity BuyMarketPurchase onRequestPurchaseResponse RESULT_OK");
      }
      this.activity.showProgressDialog(R.string.Activation_Activate_InProgress);
    }
    if (this.activity.bLocDbgMsg) {
      Log.i("Ems", "-MarketBuyActivity BuyMarketPurchase onRequestPurchaseResponse");
    }
  }
}
