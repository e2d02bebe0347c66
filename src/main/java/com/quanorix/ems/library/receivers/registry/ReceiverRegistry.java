/*
 * Holds a fixed pair of receivers, battery and USB, created in the constructor; registerAll
 * registers each with the context under its own IntentFilter, and findReceiver returns one by
 * name. Each entry is cast to BroadcastReceiver when registered, so every Receiver placed here
 * must extend it.
 */
package com.quanorix.ems.library.receivers.registry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.receivers.Receiver;
import com.quanorix.ems.securityaudit.receiver.BateryInfoReceiver;
import com.quanorix.ems.securityaudit.receiver.USBInfoReceiver;

public class ReceiverRegistry 
{
	private final Context context;
	
	private final Receiver[] receivers;
	
	public ReceiverRegistry(Context context)
	{
		this.context = context;
		
		receivers = new Receiver[2];
		
		// Battery receiver
		receivers[0] = new BateryInfoReceiver();
		
		// USB receiver
		receivers[1] = new USBInfoReceiver();
	}
	
	public void registerAll()
	{
		for (Receiver receiver : receivers) 
		{
			if (receiver != null) 
			{
				if (LogFile.logEnabled) 
				{
					Log.d("Ems", "Registering BroadcastReceiver : " + receiver.getName());
				}
				
				context.registerReceiver((BroadcastReceiver) receiver, receiver.getIntentFilter());
			}
		}
	}
	
	/**
	 * Scans in order and returns the first entry whose name equals receiverName exactly, or null
	 * when none matches.
	 */
	public Receiver findReceiver(String receiverName)
	{
		Receiver found = null;
		
		for (Receiver receiver : receivers) 
		{
			if (receiver != null) 
			{
				if (receiver.getName().equals(receiverName)) 
				{
					found = receiver;
					
					break;
				}
			}
		}	
		
		return found;
	}
}
