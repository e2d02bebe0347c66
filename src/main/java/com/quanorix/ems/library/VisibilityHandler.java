/*
 * Implements VisibilityController by changing a view's visibility when the filter matches the
 * value. setVisibilityFor dispatches by view type: an EditText also has its text cleared, a
 * RightSpinner is cleared, and a RightSpinnerMulti is only shown or hidden. A matching
 * LinearLayout has its children visited recursively. A null filter, value or view changes nothing
 * and returns false.
 */
package com.quanorix.ems.library;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanorix.ems.library.gui.RightSpinner;
import com.quanorix.ems.library.gui.RightSpinnerMulti;

public class VisibilityHandler implements VisibilityController {
	
	private boolean setVisibilityFor(ItemFilter itemFilter, Object realValue, int visible, View sourceView) {
		boolean ret = false;
		
		// Only these four types are handled; any other view, including other layouts, returns
		// false unchanged.
		if(sourceView instanceof EditText) {
			ret = setEditTextVisibility(itemFilter, realValue, visible, (EditText)sourceView);
		} else if(sourceView instanceof RightSpinner) {
			ret = setSpinnerVisibility(itemFilter, realValue, visible, (RightSpinner)sourceView);
		} else if(sourceView instanceof RightSpinnerMulti) {
			ret = setMultiSpinnerVisibility(itemFilter,  realValue, visible, (RightSpinnerMulti) sourceView);
		} else if (sourceView instanceof LinearLayout) {
			ret = setLayoutVisibility(itemFilter, realValue, visible, (LinearLayout) sourceView);
			// Children are visited only when the layout matched; their results are ignored, so the
			// return reflects the layout alone, and nested LinearLayouts recurse further.
			if (ret) {
				for (int i = 0; i < ((LinearLayout) sourceView).getChildCount(); i++) {
					setVisibilityFor(itemFilter, realValue, visible, ((LinearLayout) sourceView).getChildAt(i));
				}
			}
		}

		return ret;
	}
	
	private boolean setEditTextVisibility(ItemFilter itemFilter, Object realValue, int visible, EditText editText) {
		boolean ret = false;
		if(itemFilter != null && realValue != null 
				&& editText != null) {
			if(itemFilter.matches(realValue)) {
				editText.setVisibility(visible);
				// Cleared on show and hide alike, so toggling visibility discards typed text.
				editText.setText("");
				ret = true;
			}
		}
		return ret;
	}
	
	private boolean setLayoutVisibility(ItemFilter itemFilter, Object realValue, int visible, LinearLayout view) {
		boolean ret = false;
		if(itemFilter != null && realValue != null 
				&& view != null) {
			if(itemFilter.matches(realValue)) {
				view.setVisibility(visible);
				ret = true;
			}
		}
		return ret;
	}
	
	private boolean setSpinnerVisibility(ItemFilter itemFilter, Object realValue, int visible, RightSpinner spinner) {
		boolean ret = false;
		if(itemFilter != null && realValue != null 
				&& spinner != null) {
			if(itemFilter.matches(realValue)) {
				spinner.setVisibility(visible);
				// Like the EditText case, cleared whether shown or hidden; the multi spinner below
				// keeps its state.
				spinner.clear();
				ret = true;
			}
		}
		return ret;
	}
	
	private boolean setMultiSpinnerVisibility(ItemFilter itemFilter, Object realValue, int visible, RightSpinnerMulti spinner) {
		boolean ret = false;
		if(itemFilter != null && realValue != null 
				&& spinner != null) {
			if(itemFilter.matches(realValue)) {
				spinner.setVisibility(visible);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean makeVisible(ItemFilter itemFilter, Object realValue, View sourceView) {
		return setVisibilityFor(itemFilter, realValue, View.VISIBLE, sourceView);
	}

	@Override
	public boolean switchViews(ItemFilter itemFilter, Object realValue, View gone, View visible){
		boolean ret = false;
		
		// Both views must be non-null and the filter must match, or neither view changes and false
		// is returned.
		if(itemFilter != null && realValue != null 
				&& gone != null && visible != null) {
			if(itemFilter.matches(realValue)){
				if(gone!=null){
					gone.setVisibility(View.GONE);
				}
				if(visible!=null){
					visible.setVisibility(View.VISIBLE);
				}
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public boolean makeGone(ItemFilter itemFilter, Object realValue, View sourceView) {
		// Same dispatch as makeVisible with View.GONE, so hidden EditTexts and RightSpinners are
		// cleared too.
		return setVisibilityFor(itemFilter, realValue, View.GONE, sourceView);
	}
}
