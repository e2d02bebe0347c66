package com.quanorix.ems.library;

import android.content.Context;

/**
 * Matches a contact whose name is no longer the one typed in the name field, that is when the
 * user has changed a name filled in from the contacts.
 */
public class ContactAutoFillInfo implements ItemFilter {
	final Context myContext;
	final String myTypedName;

	public ContactAutoFillInfo(Context context, String typedName) {
		myContext = context;
		myTypedName = typedName;
	}

	@Override
	public boolean matches(Object realValue) {
		return realValue instanceof Contact && !myTypedName.equals(((Contact) realValue).getDisplayName(myContext));
	}
}
