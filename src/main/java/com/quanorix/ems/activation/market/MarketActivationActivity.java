/*
 * Shows the first screen of the activation flow: a header with licence information and a list of
 * activation choices that depends on the current licence status. onCreate wires the views, adapter
 * and reminder, refreshes the status held by the application object, and leaves for MainActivity
 * while the EULA setting is still true. onStart reads the status each time the activity becomes
 * visible and rebuilds the list through one of the builder methods, each of which clears the
 * shared adapter, adds ActivationIssue entries naming what to open, and reattaches the adapter.
 * Item clicks go to ActivationItemClickListener.
 */
package com.quanorix.ems.activation.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationIssue;
import com.quanorix.ems.activation.IssueAdapter;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.activation.core.ExpireReminder;
import com.quanorix.ems.activation.core.LicenseStatus;
import com.quanorix.ems.library.Finishable;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.gui.AutoResizeTextView;
import com.quanorix.ems.main.MainActivity;

import java.util.Date;

/**
 * Activation activity - this is first activity in activation chain.
 */
public class MarketActivationActivity extends Activity implements Finishable{

	/**
	 * Header text under the menu title; each builder method overwrites it.
	 */
	private TextView licenseInfo;
	private ExpireReminder myReminder;
	private ListView myListViewOptions;
	/**
	 * Application context, later cast to EmsApplication in activated(), so it relies on the
	 * application context being the EmsApplication instance.
	 */
	private Context myContext;
	/**
	 * The EmsApplication object seen through ActivationStatus; it answers both the status switch
	 * in onStart and the trial, active and expiry checks in activated().
	 */
	private ActivationStatus myLicenceState;
	/**
	 * One adapter reused by every builder; each builder clears it first, so entries from an
	 * earlier onStart never pile up.
	 */
	IssueAdapter  myItemAdapter ;

	/**
	 * Build options list based on activation status for case, that app is NOT activated (and maybe was activated)
	 */
	private void notActivated() {

		licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderNotAct));
		myItemAdapter.clear();
		myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Trial),
				myContext.getResources().getString(R.string.ActivationTypeActivity_TrialDesc), MarketTrialActivity.class));

		myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Load),
				myContext.getResources().getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));

		myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
				myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), MarketBuyActivity.class));
		myListViewOptions.setAdapter(myItemAdapter);
	}
	
	/**
	 * Used when the "DEXTER_TICKET_EXIST" setting is true, whatever the status: the only option
	 * offered is loading the licence, under the not-activated header.
	 */
	private void purchased() {
		myItemAdapter.clear();
		licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderNotAct));
		myItemAdapter.add(
				new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Load),
				myContext.getResources().getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
		myListViewOptions.setAdapter(myItemAdapter);
	}
	
	/**
	 * The trial is over, so Buy now comes first, then Load; no Trial entry is offered again.
	 */
	private void trialExpired() {

		myItemAdapter.clear();
		licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialExpired));

		myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
				myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), MarketBuyActivity.class));
		myItemAdapter.add( new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Load),
				myContext.getResources().getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
		myListViewOptions.setAdapter(myItemAdapter);
	}

	/**
	 * A full licence has expired, so the options are Renew and Load.
	 */
	private void expired() {

		myItemAdapter.clear();
		licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicenseExpired));
		myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew),
				myContext.getResources().getString(R.string.ActivationTypeActivity_RenewMarketDesc), MarketRenewActivity.class));

		myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Load),
				myContext.getResources().getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));

		myListViewOptions.setAdapter(myItemAdapter);
	}
	
	/**
	 * Build options list based on activation status for case, that app is activated (trial or full license)
	 */
	private void activated() { 

		myItemAdapter.clear();

		// Trial is tested before full activity, so a trial licence always gets the trial header
		// and Buy now, even if isLicenseActive would also be true.
		if(myLicenceState.isTrialLicense()){
			ActivationState s;

			//the extra text under title shall show expiration date for Trial
			try {
				s = ((EmsApplication)myContext).getStateObj();	
				// When the state object is null the trial header is left as it was, whereas the
				// full-licence branch below falls back to the bare header.
				if (s != null) {
					Date exDate = s.getExpirationDate();
					if (exDate != null)
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense)+ '\n' + exDate.toGMTString());
					else
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense)+ '\n');
				}
			} catch (LicenseException e) {
				if (LogFile.logEnabled)
					e.printStackTrace();
			}
			myItemAdapter.add( new ActivationIssue(
					myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
					myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc),
					MarketBuyActivity.class));
			
			myItemAdapter.add(
					new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Load),
					myContext.getResources().getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
			
			// The remind-later entry carries myReminder instead of an activity class, and it is
			// added only when expiry is near and the reminder still allows reminding.
			if (myLicenceState.willExpireSoon() && myReminder.canRemind())
				myItemAdapter.add(new ActivationIssue(myContext.getString(R.string.ActivationExpire_RemindLater), myContext.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));   
		}
	    else if (myLicenceState.isLicenseActive()){
			ActivationState s;

			//the extra text under title shall show expiration date for Full
			try {
				s = ((EmsApplication)myContext).getStateObj();
				
				if (s != null) {
					Date exDate = s.getExpirationDate();
					if (exDate != null)
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense)+ '\n' + exDate.toGMTString());
					else
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense)+ '\n');	
				}
				else
					licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense)+ '\n');
			} catch (LicenseException e) {
				if (LogFile.logEnabled)
					e.printStackTrace();
			}
			myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew),
					myContext.getResources().getString(R.string.ActivationTypeActivity_RenewMarketDesc), MarketRenewActivity.class));
			
			myItemAdapter.add(new ActivationIssue(myContext.getResources().getString(R.string.ActivationTypeActivity_Load),
					myContext.getResources().getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
			
			if (myLicenceState.willExpireSoon() && myReminder.canRemind())
				myItemAdapter.add(new ActivationIssue(myContext.getString(R.string.ActivationExpire_RemindLater), myContext.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder)); 
		}
		myListViewOptions.setAdapter(myItemAdapter);
	}
	
	/**
	 * Show activation chooser
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activation_type_layout);

        myContext = this.getApplicationContext();
        licenseInfo = (TextView) findViewById(R.id.activation_Date);
        
        // EmsApplication implements ActivationStatus, so the application is the status source;
        // refresh updates it before onStart reads it.
        myLicenceState = (EmsApplication)this.getApplication();
        if (myLicenceState != null)
        	myLicenceState.refresh();

        // create list of type of available activations
        myListViewOptions = (ListView) this.findViewById(R.id.listViewItemsToFix);

        // this will set TextView like other subcategorylayouts (Security Issue, Help ...)
        ((AutoResizeTextView)findViewById(R.id.textViewMenuHeader)).setText(R.string.Activation_Menu_Header);
        myItemAdapter = new IssueAdapter(this);
        // The reminder receives this activity, which implements Finishable through finishMe.
        myReminder = new ExpireReminder((EmsApplication)getApplication(),this,this);
        
        // While the EULA flag is missing or true, the activation screen is skipped: MainActivity
        // is started and this activity finishes.
        if(((EmsApplication)getApplication()).getSettings().getBoolean("MAIN_KEY_SHOW_EULA", true))
        {
        	startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
 
    @Override
    public void onStart()
    {
        super.onStart();
        // Read on every start, so returning from a sub-activity rebuilds the list for the new
        // status.
        LicenseStatus st = myLicenceState.getState();
        
		// This setting takes precedence over the licence status.
		if( ((EmsApplication) this.getApplicationContext()).getSettings().getBoolean(
				"DEXTER_TICKET_EXIST", false)) {
			purchased();
		} 
		else 
		{
			// The will-expire statuses share the active layout, and activated() then adds the
			// remind-later entry where allowed; a status not listed here leaves the header and
			// list as they were.
			switch (st) {

			case NotActivated:
				notActivated();
				break;
			case TrialExpired:
				trialExpired();
				break;
			case WillExpire:
			case TrialWillExpire:
			case Active:
				activated();
				break;
			case Expired:
				expired();
				break;
			}
		}
		// Set on every start, so the new listener replaces the previous one.
		myListViewOptions.setOnItemClickListener(new ActivationItemClickListener(this));

	}

	@Override
	public void finishMe() {
	    finish();
	}
}
