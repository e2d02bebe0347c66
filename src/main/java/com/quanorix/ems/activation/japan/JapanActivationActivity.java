/*
 * Shows the activation menu: a header that reflects the application's licence state, the
 * expiration date when the licence is active, and a list of rows that launch on click. onCreate
 * refreshes the application state and wires the views. onStart rebuilds the header and rows each
 * time the screen comes back, so changes made by the login screen or the reminder show up. Until
 * the EULA setting has been cleared, the menu hands over to MainActivity instead.
 */
package com.quanorix.ems.activation.japan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.ActivationIssue;
import com.quanorix.ems.activation.IssueAdapter;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.activation.core.ExpireReminder;
import com.quanorix.ems.library.Finishable;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.gui.AutoResizeTextView;
import com.quanorix.ems.main.MainActivity;

import java.util.Date;

/**
 * Activation menu of the japan path: the licence state and a row to the login activation.
 */
public class JapanActivationActivity extends Activity implements Finishable, AdapterView.OnItemClickListener
{
	private IssueAdapter myItemAdapter;
	private EmsApplication myApplication;
	private TextView licenseInfo;
	/**
	 * Built with this activity as its Finishable, so its remind() closes this menu.
	 */
	private ExpireReminder myReminder;
	private ListView myListViewOptions;

	@Override
	public void finishMe ()
	{
		finish();
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.activation_type_layout);

		myApplication = (EmsApplication)getApplication();
		// Refreshed here so that onStart reads current values from getState and the licence
		// queries.
		myApplication.refresh();
		licenseInfo = (TextView)findViewById (R.id.activation_Date);
		myListViewOptions = (ListView)findViewById (R.id.listViewItemsToFix);
		((AutoResizeTextView)findViewById (R.id.textViewMenuHeader)).setText (R.string.Activation_Menu_Header);
		myItemAdapter = new IssueAdapter (this);
		myReminder = new ExpireReminder (myApplication, this, this);

		// The setting defaults to true, so on a first run with nothing saved the menu starts
		// MainActivity and closes itself.
		if (myApplication.getSettings().getBoolean ("MAIN_KEY_SHOW_EULA", true)) {
			startActivity (new Intent (this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onStart ()
	{
		super.onStart();

		int header;
		// Active, WillExpire and TrialWillExpire share the licensed header, whose wording depends
		// only on the trial check; NotActivated falls to the default.
		switch (myApplication.getState()) {
		case TrialWillExpire:
		case WillExpire:
		case Active:
			header = myApplication.isTrialLicense() ? R.string.ActivationHeaderTrialLicense : R.string.ActivationHeaderLicense;
			break;
		case TrialExpired:
			header = R.string.ActivationHeaderTrialExpired;
			break;
		case Expired:
			header = R.string.ActivationHeaderLicenseExpired;
			break;
		default:
			header = R.string.ActivationHeaderNotAct;
			break;
		}
		String info = getString(header);
		// The date is appended only for an active licence; a null state object leaves an empty
		// line after the header, and a LicenseException leaves the header alone.
		if (myApplication.isLicenseActive()) {
			try {
				ActivationState myState = myApplication.getStateObj();
				Date d = (myState != null) ? myState.getExpirationDate() : null;
				info = info + "\n" + (d != null ? d.toGMTString() : "");
			} catch (LicenseException e) {
				if (LogFile.logEnabled)
					e.printStackTrace();
			}
		}
		licenseInfo.setText (info);

		// Cleared first because onStart runs on every return to the screen, and without this the
		// rows would pile up.
		myItemAdapter.clear();
		myItemAdapter.add (new ActivationIssue (getString(R.string.ActivationTypeActivity_Activation),
				getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
		// The remind-later row appears only while the licence is active, within the warning period
		// and with no snooze running.
		if (myApplication.isLicenseActive() && myApplication.willExpireSoon() && myReminder.canRemind()) {
			myItemAdapter.add (new ActivationIssue (getString(R.string.ActivationExpire_RemindLater),
					getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
		}
		myListViewOptions.setAdapter (myItemAdapter);
		myListViewOptions.setOnItemClickListener (this);
	}

	/**
	 * The position is the row's index in the order onStart added the rows: the login activation
	 * first, then the optional reminder.
	 */
	@Override
	public void onItemClick (AdapterView<?> adapter, View view, int position, long id)
	{
		((ActivationIssue)myItemAdapter.getItem (position)).launch (this);
	}
}
