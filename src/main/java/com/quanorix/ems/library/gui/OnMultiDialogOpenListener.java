/*
 * Callback that receives the selection view just before it is shown.
 */
package com.quanorix.ems.library.gui;

import com.quanorix.ems.library.ListSelectionView;

public interface OnMultiDialogOpenListener {
	void onOpen(ListSelectionView listSelectionView);
}
