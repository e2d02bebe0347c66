package com.quanorix.ems.library;

import java.util.List;

/**
 * loadSelection and saveSelection report results as booleans. getSelectedItems returns a raw List.
 */
public interface ListSelection {
	public List getSelectedItems();

	public void clearSelection();

	public boolean loadSelection(boolean replace);

	public boolean saveSelection();
}
