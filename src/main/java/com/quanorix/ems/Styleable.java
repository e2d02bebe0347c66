/*
 * Arrays of standard Android attribute ids, one per widget kind: text size, checked state and text
 * for a checked-text view, and six attributes for a spinner.
 */
package com.quanorix.ems;

public final class Styleable {
	
	public static final int[]	checkedTextAttrs	= { android.R.attr.textSize,
														android.R.attr.checked,
														android.R.attr.text};
														
	public static final int[]	spinnerAttrs	= { android.R.attr.textSize,
													android.R.attr.textColor,
													android.R.attr.entries,
													android.R.attr.text,
													android.R.attr.singleLine,
													android.R.attr.prompt};
}
