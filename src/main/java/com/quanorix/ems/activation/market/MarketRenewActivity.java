/*
 * Renews a full licence through the store's in-app billing. onCreate registers a purchase observer
 * with ResponseHandler, sets up the BillingService, routes activator results to
 * RenewActivityHandler and fills the hidden credential fields from the saved ActivationState;
 * onDestroy undoes the registration and marks the service inactive. RenewActivityHandler reads
 * this activity's billing service, context and dialog and calls createDialog, which is why these
 * are package-visible.
 */
package com.quanorix.ems.activation.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.activation.market.core.BillingService;
import com.quanorix.ems.activation.market.core.ResponseHandler;
import com.quanorix.ems.library.AppUtils;

public class MarketRenewActivity extends ActivationActivity {
	/** The helper object for sending MARKET requests to the MARKET Service. */
    BillingService mBillingService = null;
	String username = "";
	String password = "";
	byte[] _serialFinalUsername;
	byte[] _serialFinalPassword;
	/**
	 * Loaded from file in onCreate; when it is null the credential fields stay empty.
	 */
	ActivationState myState;
	private RenewPurchaseObserver buyMarketPurchase;
	/**
	 * Replaced and shown by RenewActivityHandler when billing is not supported; dismissed here on
	 * resume and destroy.
	 */
	Dialog dialog;
    boolean bLocDbgMsg = false;
    Context context;
    
	final Dialog createDialog() {

		 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        // The title joins the install header with a fixed code; the negative button is handled
	        // by RenewOpenMarketListener.
	        builder.setTitle(getResources().getString(R.string.isInstalledHeader) + " " + "512")
	        .setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.Market_activation_error).setCancelable(false).
	        setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.Button_StartMarketApp, new RenewOpenMarketListener(this));
	        return (builder.create());
	    }
	
	/**
	 * Built with the object, so it exists before onCreate passes it to both the purchase observer
	 * and the activator.
	 */
	Handler handler = new RenewActivityHandler(this);
	
	@Override
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   buyMarketPurchase = new RenewPurchaseObserver(this, handler);
		    context = this.getApplicationContext();
		    ResponseHandler.register(buyMarketPurchase);
		setHeader(R.string.ActivationTypeActivity_RenewMarket);
		hideEmail();
		myActivateButton.setText(R.string.ActivationButton_MarketRenewal);
		myActInfo.setText(R.string.Activation_Info_Renewal);
		myActProduct.setVisibility(View.VISIBLE);
		myActProduct.setText(R.string.Activation_Product_Info_Renew);
		myActProduct.setGravity(Gravity.CENTER);
		myTextHeader.setText(R.string.ActivationHeaderRenew);
		myTextHeader.setVisibility(View.VISIBLE);
		hideUsername();
		hideKeyPass();
		myState = ActivationState.loadFromFile(this);
        if (mBillingService == null)
		{
        	mBillingService = new BillingService();
		}
        mBillingService.setContext(this);
        mBillingService.SetActivityAlive(true);
        myActivator.setResultHandler(handler);
        
		if (myState != null) {
			// init receives the device code before any credential is read from the state.
			myState.init(AppUtils.getDeviceCode(this, false));
			// The username and password fields are filled even though they are hidden above; any
			// exception while reading them is swallowed and the fields keep their previous text.
			try {
				myUserName.setText(myState.getUserName());
				myPassword.setText(myState.getPassword());
			} catch (Exception e) {
				if (LogFile.logEnabled)
					e.printStackTrace();
			}
		}
		setActivateButtonClickListener(new RenewActivateClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bLocDbgMsg)
			Log.i("Ems", "MarketRenewActivity onDestroy() ");
		hideProgressDialog();
		handler = null;
		if (dialog != null) {
			dialog.dismiss();
		}
		// Pairs with SetActivityAlive(true) in onCreate; the observer registered in onCreate is
		// removed last.
		mBillingService.SetActivityAlive(false);
		if(buyMarketPurchase!=null)
			ResponseHandler.unregister(buyMarketPurchase);
	}

	@Override
	public void onResume ()
	{
		super.onResume();
		if (bLocDbgMsg)
			Log.i("Ems", "MarketRenewActivity onResume() ");
		// Closes a leftover store dialog when the user comes back to this screen.
		if (dialog != null) {
			dialog.dismiss();
		}
		
	}


}
