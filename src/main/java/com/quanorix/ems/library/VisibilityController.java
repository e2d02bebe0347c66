/*
 * Interface whose methods change view visibility when a filter matches a value, returning whether
 * a change was made.
 */
package com.quanorix.ems.library;

import android.view.View;

public interface VisibilityController {
	public boolean makeVisible(ItemFilter itemFilter, Object realValue, View sourceView);
	public boolean switchViews(ItemFilter itemFilter, Object realValue, View gone, View visible);
	public boolean makeGone(ItemFilter itemFilter, Object realValue, View sourceView);
}
