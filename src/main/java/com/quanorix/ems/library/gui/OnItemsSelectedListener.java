package com.quanorix.ems.library.gui;

import com.quanorix.ems.library.SelectableItem;

import java.util.List;

/**
 * The selection listener in typed form: the checked items of the dialog are handed on as they are.
 */
public interface OnItemsSelectedListener extends OnMultipleSelectionChangedListener {
	void onItemsSelected(List<SelectableItem<Boolean, String>> items);

	@Override
	default void onSelectionChanged(List selected)
	{
		onItemsSelected(selected);
	}
}
