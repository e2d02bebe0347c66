/*
 * Implements a command that opens the system sync settings screen from a given Context. The intent
 * is built once in the constructor, only for a non-null context, and execute() starts it only when
 * both are present, so a null context makes execute() do nothing.
 */
package com.quanorix.ems.library.commands;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandResult;

public class OpenSyncSettingsCommand implements Command
{
	int code;
	Context context;
	Intent intent;
	
	public OpenSyncSettingsCommand(Context context)
	{
		if (context != null)
		{
			this.context = context;
			intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
		}
	}
	
	@Override
	public int getResultCode() 
	{
		return code;
	}

	@Override
	public void setResultCode(int code) 
	{
		this.code = code;
	}

	@Override
	public void setInput(Object inputValue) 
	{
	}
	
	@Override
	public Object getResultValue() 
	{
		return null;
	}

	@Override
	public void execute() 
	{
		if (context != null && intent != null)
		{
			// Each call to execute() starts the same Intent instance again.
			context.startActivity(intent);
		}
		
	}

	@Override
	public CommandResult getCommandResult() 
	{
		return null;
	}
	
}
