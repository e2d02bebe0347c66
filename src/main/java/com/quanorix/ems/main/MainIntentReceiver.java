/*
 * Handles two broadcast actions: boot completion is only logged when logging is enabled, while
 * TRIGGER_WAKEFULL_SERVICE takes a static lock through EmsPeriodicService and then starts that
 * service.
 */
package com.quanorix.ems.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.services.EmsPeriodicService;

public class MainIntentReceiver extends BroadcastReceiver {
	public static final String SERVICE_KEY = "SERVER_NAME";
	Intent theIntent;
	Context theContext;	

	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		theContext = context;	
		theIntent = intent;
		
		// The action may be null; because the comparisons call equals on the constants, a null
		// action or any other action falls through with nothing done.
		final String theActionString = theIntent.getAction();
				
		if((android.content.Intent.ACTION_BOOT_COMPLETED.equals(theActionString))) 
		{	
			if (LogFile.logEnabled)
				Log.i("Ems", "--MainIntentReceiver : received intent with action: " + android.content.Intent.ACTION_BOOT_COMPLETED);
			
		} 
		else if ("TRIGGER_WAKEFULL_SERVICE".equals(theActionString)) 
		{
			if (LogFile.logEnabled)
				Log.i("Ems", "--MainIntentReceiver : received intent with action: TRIGGER_WAKEFULL_SERVICE");
			
			EmsPeriodicService.acquireStaticLock(context);
			
			context.startService(new Intent(context, EmsPeriodicService.class));
		}
	}
}
