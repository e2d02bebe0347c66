/*
 * Implements a command whose execute() blocks the calling thread for one second and records a
 * CommandError only if the wait or its log line throws. The result code is stored only through
 * setResultCode and is copied into that error.
 */
package com.quanorix.ems.library.commands;

import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.activation.core.ActivationListener;
import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandError;
import com.quanorix.ems.library.command.CommandResult;

public class DelayCommand implements Command 
{
	int code;
	final ActivationListener activationListener;
	CommandResult commandResult;
	
	public DelayCommand(ActivationListener listener)
	{
		activationListener = listener;
		commandResult = null;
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
		try
		{
			if (LogFile.logEnabled) 
			{
				Log.i("Ems", "-------------------------Starting to execute a command : " + this.toString());
			}
			
			// Runs on whatever thread calls execute(); an interrupt during the wait lands in the
			// catch below.
			Thread.sleep(1000);
		}
		catch (Exception e)
		{
			if (LogFile.logEnabled) 
			{
				e.printStackTrace();
			}
			// The error carries whatever code was last set, which is 0 if setResultCode was never
			// called; after a normal wait getCommandResult stays null.
			commandResult = new CommandError(getResultCode(), e);
			commandResult.logError();
		}
		
	}

	@Override
	public CommandResult getCommandResult() 
	{
		return commandResult;
	}

}
