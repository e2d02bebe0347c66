/*
 * Keeps the SmsSender instance alive for the lifetime of a sticky service. onCreate obtains it and
 * sends a BROADCAST_RUN_EMS_SERVICES broadcast carrying this service's name under SERVER_NAME.
 * onDestroy unregisters it, and start requests only log.
 */
package com.quanorix.ems.antitheft.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.antitheft.core.SmsSender;

public class SMSenderService extends Service {
	public static final String SERVICE_NAME= "COM.ESET.EMS.SMS_SENDER_SERVICE"; 
	
	private void startUp(Intent intent)
	{
		if (LogFile.logEnabled)
			Log.i("Ems", "SMSenderService: startUp() is called");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (LogFile.logEnabled)
			Log.i("Ems", "SMSenderService: +onCreate() creating the SMSsenderService");

		SmsSender.getInstance(this);
		
		//hook into mechanism for running other Ems background services
		Intent runServicesIntent=new Intent("BROADCAST_RUN_EMS_SERVICES");
		runServicesIntent.putExtra("SERVER_NAME", SERVICE_NAME);
		this.sendBroadcast(runServicesIntent);
	}
	
	@Override
	public void onDestroy() {
		if (LogFile.logEnabled)
			Log.i("Ems", "SMSenderService: -onDestroy() destroying the SMSsenderService");
		// Unregisters the SmsSender obtained in onCreate before the service is torn down.
		SmsSender.getInstance(this).unregister();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		startUp(intent);

		// START_STICKY has the system recreate the service after it is killed, and with it the
		// SmsSender set up in onCreate.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startUp(intent);
	}
		
}
