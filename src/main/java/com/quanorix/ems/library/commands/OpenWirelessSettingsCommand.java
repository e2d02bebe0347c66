/*
 * Implements a command that opens the system wireless settings screen from the Context given at
 * construction. execute() builds a fresh intent on each call and does nothing when that context is
 * null; the command yields no result value or CommandResult.
 */
package com.quanorix.ems.library.commands;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandResult;

public class OpenWirelessSettingsCommand implements Command
{
	int code;
	Context context;
	
	public OpenWirelessSettingsCommand(Context context)
	{
		this.context = context;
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
		if (context != null)
		{
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	@Override
	public CommandResult getCommandResult() 
	{
		return null;
	}
	
}
