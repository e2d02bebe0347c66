package com.quanorix.ems.library.command;

import com.quanorix.ems.activation.core.LicenseStatus;
import com.quanorix.ems.library.SelectableItem;

import java.util.List;

/**
 * Queues commands: the fixed ids 1 (engine and database), 2 (licence state) and 3 (antitheft
 * start), or any Command, which gets an id above 3.
 */
public interface CommandRunner {
	public void runCommand(int id);
	public int execute(Command command);
	/**
	 * Returns the results of the fixed ids 1 and 2 that have run already, keyed by id.
	 */
	public List<SelectableItem<Integer, LicenseStatus>> registerCallback(CommandCallback callback);
	public void unregisterCallback(CommandCallback callback);
	public void cancelAll();
}
