/*
 * Implements a command that does nothing when executed and yields no value or CommandResult,
 * keeping only the result code set on it, which starts at 0.
 */
package com.quanorix.ems.library.commands;

import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandResult;

public class EmptyCommand implements Command
{
	int code = 0;
	
	@Override
	public int getResultCode() {
		return code;
	}

	@Override
	public void setInput(Object inputValue) {
	}

	@Override
	public void setResultCode(int code) {
		this.code = code; 
	}

	@Override
	public Object getResultValue() {
		return null;
	}

	@Override
	public void execute() {
	}

	@Override
	public CommandResult getCommandResult() {
		return null;
	}


}
