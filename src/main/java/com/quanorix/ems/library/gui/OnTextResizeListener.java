package com.quanorix.ems.library.gui;

import android.widget.TextView;

public interface OnTextResizeListener {
	/**
	 * Receives the text view together with its old and new size increments.
	 */
	public void onTextResized(TextView view, float oldIncrement, float newIncrement);
}
