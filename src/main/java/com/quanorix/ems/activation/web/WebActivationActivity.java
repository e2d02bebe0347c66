/*
 * Menu screen for license handling: onCreate loads the layout, refreshes the license status held
 * by the application object, builds the item adapter and the reminder, and redirects to
 * MainActivity while the EULA flag is still set. Each onStart reads the current license state and
 * rebuilds the list through one of four fill methods, each of which clears the adapter, sets the
 * header text and adds ActivationIssue entries pointing at screens in this package. Tapping an
 * entry goes through WebItemClickListener, which launches the chosen issue.
 */
package com.quanorix.ems.activation.web;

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
import com.quanorix.ems.library.Finishable;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.gui.AutoResizeTextView;
import com.quanorix.ems.main.MainActivity;

import java.util.Date;

/**
 * 
 * @brief
 * Menu with possibilities to activate, renew, etc.
 */
public class WebActivationActivity extends Activity implements Finishable
{
	/**
	 * Package-visible so WebItemClickListener can map a tapped position back to its
	 * ActivationIssue; it is cleared and refilled on every onStart.
	 */
	IssueAdapter myItemAdapter;
	/**
	 * The application object itself, cast in onCreate; every state query and the refresh go
	 * through it.
	 */
	private ActivationStatus myLicenceState;
	private TextView licenseInfo;
	/**
	 * Offered as a menu item when the license will soon expire and the reminder allows it.
	 */
	private ExpireReminder myReminder;
	private ListView myListViewOptions;
	/**
	 * Application context, also cast to EmsApplication in activated to read the stored activation
	 * state.
	 */
	private Context myContext;

	/**
	 * 
	 * @brief Fills the menu for an active or trial license
	 */
	private void activated ()
	{
		myItemAdapter.clear();

		// Trial is tested before active, so a trial license always gets the trial menu:
		// registration, activation and buy now, without renew. If neither test passes, the list is
		// left empty.
		if (myLicenceState.isTrialLicense()) {
			try {
				ActivationState myState = ((EmsApplication)myContext).getStateObj();
				if (myState != null) {
					Date d = myState.getExpirationDate();
					if (d != null) {
						// The header gets the expiration date on a second line in GMT form; with
						// no state or no date only the header and a newline are shown.
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n" + d.toGMTString());
					} else {
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n");
					}
				} else {
					licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n");
				}
			} catch (LicenseException e) {
				// If reading the state throws, the header text is left as it was, but the menu is
				// still filled.
				if (LogFile.logEnabled)
					e.printStackTrace();
			}

			myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Registration),
					myContext.getResources().getString(R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
			myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Activation),
					myContext.getResources().getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
			myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
					myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));
			// The reminder entry appears only when the status reports an upcoming expiry and the
			// reminder itself agrees; it carries the reminder object instead of a target screen.
			if (myLicenceState.willExpireSoon() && myReminder.canRemind()) {
				myItemAdapter.add (new ActivationIssue (myContext.getString(R.string.ActivationExpire_RemindLater),
						myContext.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
			}
		} else if (myLicenceState.isLicenseActive()) {
			try {
				ActivationState myState = ((EmsApplication)myContext).getStateObj();
				if (myState != null) {	
					Date d = myState.getExpirationDate();
					if (d != null) {
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n" + d.toGMTString());
					} else {
						licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n");
					}
				} else {
					licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n");
				}
			} catch (LicenseException e) {
				if (LogFile.logEnabled)
					e.printStackTrace();
			}
			myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Registration),
					myContext.getResources().getString(R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
			myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Activation),
					myContext.getResources().getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
			// Only an active full license offers renewal on top of the trial entries.
			myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Renew),
					myContext.getResources().getString(R.string.ActivationTypeActivity_RenewDesc), RenewActivity.class));
			myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
					myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));
			if (myLicenceState.willExpireSoon() && myReminder.canRemind()) {
				myItemAdapter.add (new ActivationIssue (myContext.getString(R.string.ActivationExpire_RemindLater),
						myContext.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
			}
		}

		// Setting the adapter on each fill keeps the list bound even on the first start, when no
		// adapter was set yet.
		myListViewOptions.setAdapter (myItemAdapter);
	}

	private void expired ()
	{
		// An expired full license gets four entries: everything but the trial.
		licenseInfo.setText (myContext.getResources().getString(R.string.ActivationHeaderLicenseExpired));

		// Filling the menu 
		myItemAdapter.clear();

		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Registration),
				myContext.getResources().getString(R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Activation),
				myContext.getResources().getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Renew),
				myContext.getResources().getString(R.string.ActivationTypeActivity_RenewDesc), RenewActivity.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
				myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));

		myListViewOptions.setAdapter (myItemAdapter);
	}

	/**
	 * 
	 * @brief Fills the menu when the product is not activated
	 */
	private void notActivated ()
	{
		// Without any activation all five entries are offered, the trial first.
		licenseInfo.setText (myContext.getResources().getString(R.string.ActivationHeaderNotAct));

		// Filling the menu with possible options
		myItemAdapter.clear();

		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Trial),
				myContext.getResources().getString(R.string.ActivationTypeActivity_TrialDesc), ActivateTrial.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Registration),
				myContext.getResources().getString(R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Activation),
				myContext.getResources().getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Renew),
				myContext.getResources().getString(R.string.ActivationTypeActivity_RenewDesc), RenewActivity.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
				myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));

		myListViewOptions.setAdapter (myItemAdapter);
	}

	/**
	 * 
	 * @brief Fills the menu when the trial has expired
	 */
	private void trialExpired ()
	{
		myItemAdapter.clear();

		// An expired trial drops both trial and renew, leaving registration, activation and buy
		// now.
		licenseInfo.setText (myContext.getResources().getString(R.string.ActivationHeaderTrialExpired));

		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Registration),
				myContext.getResources().getString(R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_Activation),
				myContext.getResources().getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
		myItemAdapter.add (new ActivationIssue (myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow),
				myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));

		myListViewOptions.setAdapter (myItemAdapter);
	}

	@Override
	public void finishMe ()
	{
		// Lets code that holds this activity as a Finishable close it; onCreate hands the activity
		// to ExpireReminder that way.
		finish();
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		// Activate window style
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		// The title feature has to be requested before setContentView, hence the order.
		setContentView (R.layout.activation_type_layout);

		myContext = getApplicationContext();

		licenseInfo = (TextView)findViewById (R.id.activation_Date);

		// The application object serves as the ActivationStatus, so refresh updates the state that
		// onStart later switches on.
		myLicenceState = (EmsApplication)getApplication();

		// Test license state
		if (myLicenceState != null)
			myLicenceState.refresh();
		myListViewOptions = (ListView)findViewById (R.id.listViewItemsToFix);
		((AutoResizeTextView)findViewById (R.id.textViewMenuHeader)).setText (R.string.Activation_Menu_Header);

		myItemAdapter = new IssueAdapter (this);
		myReminder = new ExpireReminder ((EmsApplication)getApplication(), this, this);

		// Show EULA if necessary
		boolean showEula = ((EmsApplication)getApplication()).getSettings().getBoolean ("MAIN_KEY_SHOW_EULA", true);

		// The flag defaults to true, so until a value is stored the user is sent to MainActivity;
		// finishing inside onCreate makes Android skip onStart and go to onDestroy, so no menu is
		// built.
		if (showEula) {
			Intent intent = new Intent (this, MainActivity.class);
			startActivity (intent);
			finish();
		}

	}

	@Override
	public void onStart ()
	{
		super.onStart();

		// Both will-expire states share the active menu; which branch of activated runs then
		// depends on isTrialLicense, not on the case matched.
		switch (myLicenceState.getState()) {
		case NotActivated:
			notActivated();
			break;

		case TrialWillExpire:
		case WillExpire:
		case Active:
			activated();
			break;

		case TrialExpired:
			trialExpired();
			break;

		case Expired:
			expired();
			break;

		// Any other state leaves the adapter and header untouched.
		default:
			break;
		}

		// The listener is set on every start; it reads myItemAdapter at click time, so it sees the
		// entries of the latest fill.
		myListViewOptions.setOnItemClickListener (new WebItemClickListener (this));
	}
}
