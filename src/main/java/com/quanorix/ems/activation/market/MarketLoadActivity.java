/*
 * Loads a licence already bought through the store by resending the saved store ticket and
 * signature to the licence server. The header, button text, info text, result handler and click
 * listener are set in onStart, each time the activity becomes visible. activatePurchasedLicense
 * chooses what to send from the saved activation type; nothing in this class calls it.
 */
package com.quanorix.ems.activation.market;

import android.os.Bundle;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class MarketLoadActivity extends ActivationActivity {
    
    private boolean bLocDbgMsg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        hideUsername();
        hideKeyPass();
    }

    /**
     *This method check kind of activation. If it is renewal of market activation application send last succsesfull ticket and signature to 
     *licence server.
     **/
    final void activatePurchasedLicense() {
		// With no saved type the default of -1 reaches the default case, so nothing is sent.
		switch (((EmsApplication) this.getApplicationContext()).getSettings()
				.getInt("TYPE_ACTIVATION", -1)) {
		case 4:
			String firstUser = ((EmsApplication) getApplicationContext())
					.getSettings().getString("LICENSE_USERNAME", "");
			String lastPassword = ((EmsApplication) getApplicationContext())
					.getSettings().getString("LICENSE_PASSWORD", "");
			String signedData = ((EmsApplication) getApplicationContext())
					.getSettings().getString("signed_Data");
			String signature = ((EmsApplication) getApplicationContext())
					.getSettings().getString("signature");
			
			// All four values must be non-empty; if any is missing, the method returns without
			// sending anything or showing any message.
			if (!AppUtils.isEmpty(signedData)
					&& !AppUtils.isEmpty(signature)
					&& !AppUtils.isEmpty(firstUser)
					&& !AppUtils.isEmpty(lastPassword)) {
				// send last succesfull ticket and signature
				ActivationRequest req = ActivationRequestFactory
						.createRequest(getApplicationContext());

				LogController.getInstance().logEvent(
						32,LogConstants.EVENT_SOURCE,
						LogConstants.EVENT_KIND,
						"MainActivity.onResume()==trying send ticket and signature to license server.");
				if (bLocDbgMsg)
					Log.i("Ems",
					  " MarketLoadActivity activatePurchasedLicense ACTIVATION_RENEW_MARKET SIGNED_DATA && SIGNATURE");
				// add signed data and signature
				req.setMarketActivation(signedData, signature);
				req.setLicenseUsername(firstUser);
				req.setLicensePassword(lastPassword);
				// Type 4 requests carry the saved username and password as well as the ticket and
				// signature.
				myActivator.activate(4, req);
			}
			break;
		case 6:
			/** before buy app we control is token google exist */
			String signedDataT = ((EmsApplication) getApplicationContext())
					.getSettings().getString("signed_Data");
			String signature2 = ((EmsApplication) getApplicationContext())
					.getSettings().getString("signature");
			// Type 6 needs only the ticket and signature, and no credentials are attached.
			if (!AppUtils.isEmpty(signedDataT)
					&& !AppUtils.isEmpty(signature2)) {
				// send last succesfull ticket and signature
				ActivationRequest req = ActivationRequestFactory
						.createRequest(getApplicationContext());

				LogController.getInstance().logEvent(
						32,
						LogConstants.EVENT_SOURCE,
						LogConstants.EVENT_KIND,
						"MainActivity.onResume()==trying send ticket and signature to license server.");
				if (bLocDbgMsg)
					Log.i("Ems",
							" MarketLoadActivity activatePurchasedLicense ACTIVATION_BUY_MARKET SIGNED_DATA && SIGNATURE");
				// add signed data and signature
				req.setMarketActivation(signedDataT, signature2);
				myActivator.activate(6, req);
			}
			break;
		default:
			break;
		}
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Done in onStart rather than onCreate, so these are reapplied every time the activity
        // becomes visible.
        setHeader(R.string.ActivationTypeActivity_LoadMarket);
        myActivateButton.setText(R.string.ActivationButton_Load);
        myActInfo.setText(R.string.Activation_Info_Load);
        setActivityHandler(R.string.ActivationSucces_0);
        // A new listener replaces the previous one on each start.
        setActivateButtonClickListener(new LoadActivateClickListener(this));
    }


}
