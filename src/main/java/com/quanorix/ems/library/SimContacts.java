package com.quanorix.ems.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The contacts stored on the SIM card (columns "name" and "number"). The cursor is opened once,
 * reused by every caller and closed by release.
 */
public class SimContacts {
	static final Uri SIM_CONTACTS_URI = Uri.parse("content://icc/adn");
	final Context myContext;
	Cursor myCursor;

	public SimContacts(Context context) {
		myContext = context;
	}

	public boolean isAvailable() {
		return getCursor() != null;
	}

	/**
	 * The shared cursor, placed before its first row; null if the SIM contacts cannot be read.
	 */
	public Cursor getCursor() {
		if (myCursor == null) {
			try {
				myCursor = myContext.getContentResolver().query(SIM_CONTACTS_URI, null, null, null, null);
			} catch (Exception e) {
				myCursor = null;
			}
		}
		if (myCursor != null) {
			myCursor.moveToPosition(-1);
		}
		return myCursor;
	}

	public void release() {
		if (myCursor != null) {
			myCursor.close();
			myCursor = null;
		}
	}
}
