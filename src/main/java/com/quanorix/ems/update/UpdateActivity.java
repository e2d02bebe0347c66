/*
 * Runs a database update on demand and reports on it. The button disables itself and starts the
 * Updater, which reports back through myHandler as message codes that showResult turns into status
 * text. A final -999 re-enables the button and refreshes the last-update date read from
 * UpdateHistory. myResultShown keeps an earlier specific result from being replaced by the generic
 * updated text.
 */
package com.quanorix.ems.update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.update.download.UpdateHistory;
import com.quanorix.ems.update.download.Updater;

import java.text.DateFormat;

/**
 * Manual virus database update: starts the update with the licence credentials, shows the
 * updater's result codes as text and the date of the last update.
 */
public class UpdateActivity extends Activity {

	Updater myUpdater;
	TextView myTextViewStatus;
	TextView myTextViewLastUpdate;
	Button myButtonUpdate;
	/** Whether the running update reported a result before it finished. */
	boolean myResultShown;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views; msg.what carries the updater's result code.
	 */
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showResult(msg.what);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_layout);

		myTextViewStatus = (TextView) findViewById(R.id.textViewUpdateStatus);
		myTextViewLastUpdate = (TextView) findViewById(R.id.textViewUpdateLast);
		myButtonUpdate = (Button) findViewById(R.id.buttonUpdateNow);

		myUpdater = new Updater(this, ((EmsApplication) getApplication()).getSettings());
		myUpdater.setHandler(myHandler);
		myButtonUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUpdate();
			}
		});
		showLastUpdate();
	}

	void startUpdate() {
		ActivationState state = ((EmsApplication) getApplication()).getStateObj();
		// Reset before each run, so a result from the previous update does not suppress the
		// generic text at the end of this one.
		myResultShown = false;
		myButtonUpdate.setEnabled(false);
		myTextViewStatus.setText(R.string.Update_Running);
		// Without an activation state, both credentials are passed as null.
		myUpdater.startUpdate("updmobile.vendor.example", state != null ? state.getUserName() : null, state != null ? state.getPassword() : null);
	}

	void showResult(int code) {
		switch (code) {
		case -999:
			// the update has finished; a replaced database reports no code of its own
			if (!myResultShown) {
				myTextViewStatus.setText(R.string.Update_Result_Updated);
			}
			myButtonUpdate.setEnabled(true);
			showLastUpdate();
			return;
		// Codes 0, 500, 506, 507, 508 and -4 have texts of their own. Any other code fills the
		// generic failed text with its number.
		case 0:
			myTextViewStatus.setText(R.string.Update_Result_UpToDate);
			break;
		case 500:
			myTextViewStatus.setText(R.string.Update_Result_NoNetwork);
			break;
		case 506:
			myTextViewStatus.setText(R.string.Update_Result_MetaFile);
			break;
		case 507:
			myTextViewStatus.setText(R.string.Update_Result_Auth);
			break;
		case 508:
			myTextViewStatus.setText(R.string.Update_Result_ServerError);
			break;
		case -4:
			myTextViewStatus.setText(R.string.Update_Result_Corrupted);
			break;
		default:
			myTextViewStatus.setText(getString(R.string.Update_Result_Failed, code));
		}
		// Reached for every code except -999, which returns early.
		myResultShown = true;
	}

	void showLastUpdate() {
		UpdateHistory history = new UpdateHistory((EmsApplication) getApplication());
		// The date is formatted in the default locale's date and time style.
		myTextViewLastUpdate.setText(getString(R.string.Update_LastUpdate, DateFormat.getDateTimeInstance().format(history.getLastUpdate())));
	}
}
