/*
 * Tracks the USB mass storage state from the connect and disconnect broadcasts. getReceivedData
 * gives Boolean true after a connect, false after a disconnect, and null before either has
 * arrived.
 */
package com.quanorix.ems.securityaudit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanorix.ems.library.receivers.Receiver;

/**
 * Keeps whether a USB host is connected, from the USB mass storage broadcasts.
 */
public class USBInfoReceiver extends BroadcastReceiver implements Receiver {
	private Boolean myConnected = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than ACTION_UMS_CONNECTED counts as disconnected; the filter admits
		// only the two UMS actions.
		myConnected = Intent.ACTION_UMS_CONNECTED.equals(intent.getAction());
	}

	@Override
	public Object getReceivedData() {
		return myConnected;
	}

	@Override
	public String getName() {
		return "USBInfoReceiver";
	}

	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_UMS_CONNECTED);
		filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
		return filter;
	}
}
