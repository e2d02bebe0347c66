package com.quanorix.ems.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A contact of a rule: either one of the device contacts (found again by its lookup key) or a
 * name with numbers typed by the user (no lookup key).
 */
public class Contact implements Copyable {

	/**
	 * A postal address of a typed contact.
	 */
	public static class Address {
		// PO box, street, city, region, post code, country
		final String[] myParts = new String[6];

		public void setPobox(String pobox) { myParts[0] = pobox; }
		public void setStreet(String street) { myParts[1] = street; }
		public void setCity(String city) { myParts[2] = city; }
		public void setRegion(String region) { myParts[3] = region; }
		public void setPostCode(String postCode) { myParts[4] = postCode; }
		public void setCountry(String country) { myParts[5] = country; }
	}

	String myName;
	String myLookUpKey;
	Uri myLookUpUri;
	String[] myPhones;
	String[] myEmails;
	Address[] myAddresses;

	public static Contact createFrom(String name, String[] phones, String[] emails, Address[] addresses) {
		Contact contact = new Contact();
		contact.myName = name;
		contact.myPhones = phones;
		contact.myEmails = emails;
		contact.myAddresses = addresses;
		return contact;
	}

	/**
	 * Resolves a device contact URI (as the contact picker returns it); null if no contact answers.
	 */
	public static Contact createFrom(Context context, Uri uri) {
		Contact contact = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(1) != null) {
				contact = new Contact();
				contact.myLookUpKey = cursor.getString(1);
				contact.myName = cursor.getString(2);
				contact.myLookUpUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), contact.myLookUpKey);
			}
		} catch (Exception e) {
			LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "Contact.createFrom() == Exception:message = " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}

	public String getLookUpKey() {
		return myLookUpKey;
	}

	public String getDisplayName(Context context) {
		return myName;
	}

	public List<String> getPhones(Context context) {
		List<String> phones = new ArrayList<String>();
		if (myLookUpKey == null) {
			if (myPhones != null) {
				phones.addAll(Arrays.asList(myPhones));
			}
			return phones;
		}
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[] { myLookUpKey },
				ContactsContract.CommonDataKinds.Phone._ID);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				phones.add(cursor.getString(0));
			}
			cursor.close();
		}
		return phones;
	}

	/**
	 * The phone at index in getPhones, or null if there is none.
	 */
	public String getPhone(Context context, int index) {
		List<String> phones = getPhones(context);
		return index >= 0 && index < phones.size() ? phones.get(index) : null;
	}

	/**
	 * Each phone as an item of its index and number.
	 */
	public ArrayList<SelectableItem> getPhonesData(Context context) {
		ArrayList<SelectableItem> data = new ArrayList<SelectableItem>();
		List<String> phones = getPhones(context);
		for (int i = 0; i < phones.size(); i++) {
			data.add(new SelectableItem<Integer, String>(i, phones.get(i)));
		}
		return data;
	}

	@Override
	public Object shallowCopy() {
		Contact contact = createFrom(myName, myPhones, myEmails, myAddresses);
		contact.myLookUpKey = myLookUpKey;
		contact.myLookUpUri = myLookUpUri;
		return contact;
	}
}
