/*
 * Sends feedback off the UI thread. onPreExecute shows a progress dialog and stores it on the
 * activity. doInBackground calls the activity's sendFile and keeps its return code. onPostExecute
 * clears the form, dismisses the dialog and reports the result.
 */
package com.quanorix.ems.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;

class FeedbackSendTask extends AsyncTask<String, Void, Void> {
	final FeedbackActivity activity;
	/**
	 * Holds sendFile's return value, written on the background thread and read in onSendComplete
	 * after the task finishes.
	 */
	int resultCode = 0;

	FeedbackSendTask( final FeedbackActivity activity ) {
		super();

		this.activity = activity;
	}

	protected Void sendFeedback(String... name) {		
		resultCode = activity.sendFile( activity.isSendAttach );		
		return null;
	}

	protected void onSendComplete(Void nil) {
		// The form is cleared whatever the result, before the dialog is dismissed.
		activity.clearForm();
		
		if( activity.m_progressDialog != null )
			activity.m_progressDialog.dismiss();
		
		// A success code shows a toast and closes the activity, and a failure code shows an error
		// dialog. Any other code ends silently, leaving only the cleared form.
		if( resultCode == FeedbackActivity.sendRequestOK ) {
			Toast.makeText( activity.getApplicationContext(), activity.getResources().getString( R.string.FeedBack_Success ), Toast.LENGTH_LONG ).show(); 
			activity.finish();
		}
		else if( resultCode == FeedbackActivity.sendRequestFailed ) {
			// show error dialog
			AppUtils.showMessageDialog( activity, activity.getApplicationContext().getResources().getString(R.string.FeedBack_Server_Error1), activity.getApplicationContext().getResources().getString(R.string.FeedBack_Server_Error3) );
		}
	}

	@Override
	protected Void doInBackground(String... name) {
		return sendFeedback(name);
	}

	@Override
	protected void onPostExecute(Void nil) {
		onSendComplete(nil);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The dialog's content is replaced by progress_dialog_layout right after creation, so the
		// empty title and message are not what the user sees.
		activity.m_progressDialog = ProgressDialog.show(activity,"", " ");
		activity.m_progressDialog.setContentView( R.layout.progress_dialog_layout );
		activity.m_progressDialog.show();
	}
}
