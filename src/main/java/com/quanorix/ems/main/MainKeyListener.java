/*
 * Dialog key listener that consumes the search key and passes all other keys on.
 */
package com.quanorix.ems.main;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MainKeyListener implements android.content.DialogInterface.OnKeyListener
{
	final MainActivity activity;

	MainKeyListener(MainActivity mainactivity)
	{
		this.activity = mainactivity;
	}

	public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// Returning true marks the key handled, so the dialog does nothing else with it.
			return true;
		}
		else
		{
			return false;
		}
	}
}
