/*
 * Trial activation screen: the credential fields are hidden, and when the country code resolved
 * from the IMSI cannot be determined, a spinner is shown and noImsi is set before the trial click
 * listener is attached.
 */
package com.quanorix.ems.activation.market;

import android.content.Context;
import android.os.Bundle;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationActivity;
import com.quanorix.ems.antitheft.core.ImsiCountryResolver;

public class MarketTrialActivity extends ActivationActivity {

    /**
     * Set to true in onStart when the country is unknown; nothing in this class resets it.
     */
    Boolean noImsi = false;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        hideUsername();
        hideKeyPass();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setHeader(R.string.ActivationTypeActivity_TrialHeader);
        myActivateButton.setText(R.string.ActivationButton_Trial);
        Context mContext = this.getApplicationContext();
        // The test is for the substring "unknow" in the resolver's result.
        if( ImsiCountryResolver.resolveCountryCode(mContext, ImsiCountryResolver.getImsi(mContext, false), 1, 0).contains("unknow"))
        {
            this.setVisibilitySpinner(true);
            noImsi = true;
        }
        setActivateButtonClickListener(new TrialActivateClickListener(this));
        setActivityHandler(R.string.ActivationSucces_0);
    }
}
