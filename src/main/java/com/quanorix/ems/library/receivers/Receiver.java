/*
 * Describes a receiver that ReceiverRegistry registers by its IntentFilter and looks up by name.
 */
package com.quanorix.ems.library.receivers;

import android.content.IntentFilter;

public interface Receiver 
{
	public Object getReceivedData();
	public String getName();
	public IntentFilter getIntentFilter();
}
