package com.quanorix.ems.library.gui;

import android.widget.TextView;

public interface OnTextResizeListener {
	/**
	 * Receives the text view together with its old and new text sizes.
	 */
	public void onTextResized(TextView view, float oldSize, float newSize);
}
