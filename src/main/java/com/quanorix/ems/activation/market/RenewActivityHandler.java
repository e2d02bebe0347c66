/*
 * Receives activator results for the renew screen and acts directly on MarketRenewActivity's
 * fields. Codes 0 and 21112 move on to a store purchase, and any other code is shown as an error
 * dialog.
 */
package com.quanorix.ems.activation.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationException;
import com.quanorix.ems.library.AppUtils;

class RenewActivityHandler extends Handler{
	
	final MarketRenewActivity activity;

	RenewActivityHandler(MarketRenewActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) 
    {
        if(activity.bLocDbgMsg)
            Log.i("Ems", "MarketRenewActivity Handler "+msg.what);

		// Only these two codes start the purchase; every other code takes the error branch.
		if (msg.what == 0 || msg.what == 21112) {
			activity.hideProgressDialog();
			try{
	            // A null service is handled like unsupported billing and leads to the store
	            // dialog.
	            if (activity.mBillingService != null && activity.mBillingService.checkBillingSupported()) {
	            	// Without a network the purchase is not requested and a failed dialog with a
	            	// fixed code is shown instead.
	            	if(AppUtils.isNetworkAvailable(activity.context))
	            	     activity.mBillingService.requestPurchase("1_year_license_renewal");
	            	else
	            		AppUtils.showMessageDialog(activity, activity.context.getResources().getString(R.string.Activation_FailedDialog_Title) + " " + "500",
	 					        activity.context.getResources().getString(R.string.ActivationErrorOther_00));
	            }
	            else
	            { 
	            	// The previous dialog is dismissed before being replaced, so it is not left on
	            	// screen.
	            	if ( activity.dialog != null ) {
	                    activity.dialog.dismiss();
	                }
	                activity.dialog = activity.createDialog();
	                activity.dialog.show();
	            }
	        } catch (Exception e) {
	        	// Any exception during the billing check or the purchase request ends in a failed
	        	// dialog titled with a fixed code.
	        	AppUtils.showMessageDialog(activity, activity.context.getResources().getString(R.string.Activation_FailedDialog_Title)+ " " + "512",
				    	    	activity.context.getResources().getString(R.string.ActivationError_09));		
	        }
		
		} else {
			// Hide the waiting progress bar
			activity.hideProgressDialog();
			// Re-enable the activate button
			activity.myActivateButton.setEnabled(true);
			// Show the error
			activity.showErrorDialog(
					activity.getResources().getString(R.string.Activation_FailedDialog_Title)+ " " + msg.what,
					ActivationException.getErrorMessage(activity, msg.what));
		}
    }
}
