/*
 * Interface for a view given a raw data list and raw selected items.
 */
package com.quanorix.ems.library;

import java.util.List;

public interface ListSelectionView {

	public void setData(List data);
	public void setSelectedItems(List items);
}
