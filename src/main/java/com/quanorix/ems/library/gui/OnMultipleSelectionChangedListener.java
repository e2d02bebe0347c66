package com.quanorix.ems.library.gui;

import java.util.List;

/**
 * Receives the items checked in a multi-select dialog when Done is pressed.
 */
public interface OnMultipleSelectionChangedListener {
	void onSelectionChanged(List selected);
}
