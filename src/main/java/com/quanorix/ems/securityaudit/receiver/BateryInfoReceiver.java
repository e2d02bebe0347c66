/*
 * Receives battery-changed broadcasts and keeps the latest intent, which getReceivedData returns
 * as is; it stays null until the first broadcast arrives.
 */
package com.quanorix.ems.securityaudit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanorix.ems.library.receivers.Receiver;

/**
 * Keeps the last battery state the system broadcast (level, scale, plugged, status extras).
 */
public class BateryInfoReceiver extends BroadcastReceiver implements Receiver {
	private Intent myBatteryState = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		myBatteryState = intent;
	}

	@Override
	public Object getReceivedData() {
		return myBatteryState;
	}

	@Override
	public String getName() {
		return "BateryInfoReceiver";
	}

	@Override
	public IntentFilter getIntentFilter() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering with this filter delivers
		// the current state at once.
		return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	}
}
