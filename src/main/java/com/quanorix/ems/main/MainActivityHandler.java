/*
 * Receives messages posted to the main activity's thread. Depending on the message code, it clears
 * a stored setting flag, refreshes the activity and closes its progress dialog.
 */
package com.quanorix.ems.main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;

class MainActivityHandler extends Handler
{
	final MainActivity activity;

	MainActivityHandler(MainActivity mainactivity)
	{
		// Binds to the creating thread's Looper, so build this on the UI thread.
		super();
		this.activity = mainactivity;
	}

	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		// Code 0 clears the ticket flag and shows a success toast, while code 1 clears the resync
		// flag instead and shows nothing.
		case 0:
			((EmsApplication)activity.getApplicationContext()).getSettings().putBoolean("DEXTER_TICKET_EXIST", false);
			activity.onResume();
			if(activity.myProgressDialog!=null)
				activity.myProgressDialog.dismiss();
			Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
			break;

		case 1:
			activity.onResume();
			((EmsApplication)activity.getApplicationContext()).getSettings().putBoolean("DEXTER_LICENSE_RESYNC", false);
			if(activity.myProgressDialog!=null)
				activity.myProgressDialog.dismiss();
			break;

		case MainActivity.MSG_DISSMISS_INIT_DIALOG:
			if(activity.myProgressDialog!=null)
				activity.myProgressDialog.dismiss();
			break;

		default:
			((EmsApplication)activity.getApplicationContext()).getSettings().putBoolean("DEXTER_LICENSE_RESYNC", false);
			break;
		}
	}
}
