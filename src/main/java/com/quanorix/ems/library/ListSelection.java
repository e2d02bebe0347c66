package com.quanorix.ems.library;

import java.util.List;

/**
 * setSelectAll and hasSelection report results as booleans. getSelectedItems returns a raw List.
 */
public interface ListSelection {
	public List getSelectedItems();

	public void clearSelection();

	public boolean setSelectAll(boolean selectAll);

	public boolean hasSelection();
}
