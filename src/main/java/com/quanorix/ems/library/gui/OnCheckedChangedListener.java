/*
 * Callback that receives only the new checked state, not the view.
 */
package com.quanorix.ems.library.gui;

public interface OnCheckedChangedListener {

	void onCheckedChanged(boolean isChecked);
}
