/*
 * Offers buying the licence through the in-app billing service instead of entering credentials.
 * onCreate hides the credential fields, creates the BillingService, registers a purchase observer
 * with ResponseHandler and points the activator's results at BuyResultHandler. onDestroy marks the
 * service inactive and unregisters the observer, pairing each step of onCreate. A dialog that
 * sends the user to the store app is built by createDialog and dismissed on resume or destroy.
 */
package com.quanorix.ems.activation.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.activation.market.core.BillingService;
import com.quanorix.ems.activation.market.core.ResponseHandler;

public class MarketBuyActivity extends ActivationActivity {
	/** The helper object for sending MARKET requests to the MARKET Service. */
	BillingService mBillingService = null;
	/**
	 * Registered with ResponseHandler in onCreate and unregistered in onDestroy; it is given
	 * mHandler, which onCreate creates on the main thread.
	 */
	private BuyPurchaseObserver buyMarketPurchase;
	/**
	 * This class only dismisses it, in onResume and onDestroy.
	 */
	Dialog dialog;
	private Handler mHandler; 
    Context context;
    boolean bLocDbgMsg = false;

    /**
     * Create dialog that prompts user to go Market
     * @return the dialog
     */
    final Dialog createDialog() {
    	if(bLocDbgMsg)
    		Log.i("Ems", "+MarketBuyActivity createDialog");
        // The title joins the install header with a fixed code; OK only closes, while the negative
        // button is handled by BuyDialogMarketListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle(getResources().getString(R.string.isInstalledHeader) + " " + "512").setMessage(R.string.Market_activation_error).setCancelable(false).
        setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.Button_StartMarketApp, new BuyDialogMarketListener(this));
        if(bLocDbgMsg)
    		Log.i("Ems", "-MarketBuyActivity createDialog");
        return (builder.create());
    }

    /**
     * Method handle incoming messages from Licence server
     * */
	Handler handler = new BuyResultHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	if(bLocDbgMsg)
    		Log.i("Ems", "+MarketBuyActivity onCreate");
        super.onCreate(savedInstanceState);
        hideUsername();
        hideKeyPass();
		myActProduct.setVisibility(View.VISIBLE);
        setHeader(R.string.ActivationTypeActivity_BuyMarket);
        myActivateButton.setText(R.string.ActivationButton_Market);

        mHandler = new Handler(); 
        context = this.getApplicationContext();
        buyMarketPurchase = new BuyPurchaseObserver(this, mHandler);
        // The field starts null for each new instance, so a new service is created for every
        // activity instance.
        if (mBillingService == null)
		{
        	mBillingService = new BillingService();
		}
        mBillingService.setContext(this);
        mBillingService.SetActivityAlive(true);
        myActivator.setResultHandler(handler);
        ResponseHandler.register(buyMarketPurchase);
        setActivateButtonClickListener(new BuyClickListener(this));
    	if(bLocDbgMsg)
    		Log.i("Ems", "-MarketBuyActivity onCreate");
    }


    @Override
    protected void onDestroy() 
    {
    	if(bLocDbgMsg)
    		Log.i("Ems", "+MarketBuyActivity OnDestroy");
        super.onDestroy();
        hideProgressDialog();
        if ( dialog != null ) {
        	if(bLocDbgMsg)
        		Log.i("Ems", " MarketBuyActivity OnDestroy dismiss");
            dialog.dismiss();
        }
        // Pairs with SetActivityAlive(true) in onCreate; the observer is then removed so
        // ResponseHandler no longer reaches this activity.
        mBillingService.SetActivityAlive(false);
        if(buyMarketPurchase!=null)
           ResponseHandler.unregister(buyMarketPurchase);
    	if(bLocDbgMsg)
    		Log.i("Ems", "-MarketBuyActivity OnDestroy");
    }
    
    @Override
    public void onResume()
    {
    	if(bLocDbgMsg)
    		Log.i("Ems", "+MarketBuyActivity OnResume");
    	super.onResume();
        // Any dialog still showing when the user returns, for example after visiting the store
        // app, is closed.
        if ( dialog != null ) {
        	if(bLocDbgMsg)
        		Log.i("Ems", " MarketBuyActivity OnResume dismiss");
            dialog.dismiss();
        }
    	if(bLocDbgMsg)
    		Log.i("Ems", "-MarketBuyActivity OnResume");
    }
}
