/*
 * Wraps a SecurityAudit run as a command: setInput supplies the force-refresh flag, execute() runs
 * the audit and keeps its AuditGroup, and getResultValue pairs that group with the auditor's
 * string form. A failing audit sets the result code to -1.
 */
package com.quanorix.ems.library.commands;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandResult;
import com.quanorix.ems.securityaudit.checks.AuditGroup;
import com.quanorix.ems.securityaudit.checks.SecurityAudit;

public class SecurityAuditCommand implements Command 
{
	int resultCode;
	final SecurityAudit auditor;
	boolean forceRefresh;
	AuditGroup auditResult;
	
	public SecurityAuditCommand(SecurityAudit audit)
	{
		auditor = audit;
		resultCode = 0;
		
	}
	
	@Override
	public int getResultCode() 
	{
		return resultCode;
	}

	@Override
	public void setResultCode(int code) 
	{	
		resultCode = code;
	}
	
	@Override
	public void setInput(Object inputValue) 
	{
		// Casts and unboxes, so the input must be a non-null Boolean; without this call
		// forceRefresh stays false.
		forceRefresh = ((Boolean)inputValue);
	}

	@Override
	public Object getResultValue() 
	{
		// Builds a new SelectableItem on each call; its group is null until an audit has
		// succeeded.
		return new SelectableItem(auditor.toString(), auditResult);
	}
	
	@Override
	public void execute() 
	{
		try
		{
			auditResult = auditor.audit(forceRefresh, false);
		}
		catch (Exception e)
		{
			resultCode = -1;
			if (LogFile.logEnabled) 
			{
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public CommandResult getCommandResult() 
	{
		return null;
	}

}
