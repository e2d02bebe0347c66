package com.quanorix.ems.library.command;

/**
 * A unit of work run by a CommandRunner on its worker thread.
 */
public interface Command {
	public int getResultCode();
	public void setResultCode(int code);
	public void setInput(Object inputValue);
	public Object getResultValue();
	public void execute();
	public CommandResult getCommandResult();
}
