/*
 * Base activity that refreshes the application's state through AppUtils whenever it pauses or
 * finishes; the cast requires the application to be an EmsApplication.
 */
package com.quanorix.ems.library.gui;

import android.app.Activity;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.AppUtils;

public class NotificationActivity extends Activity 
{
	@Override
	public void finish() 
	{
		super.finish();
		
		EmsApplication app = (EmsApplication) this.getApplication();
		AppUtils.refreshState(app);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		EmsApplication app = (EmsApplication) this.getApplication();
		AppUtils.refreshState(app);
	}
}
