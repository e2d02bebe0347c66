package com.quanorix.ems.library;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores contacts in a private file. A contact is written as: kind byte (0 = device contact, 1 =
 * typed contact), 2-byte length and text (the lookup URI, or the name), and for a typed contact a
 * field count byte followed by the fields, each a tag byte (2 phone, 3 e-mail, 4 to 9 address
 * parts), a 2-byte length and the text. Text uses the default charset, as the subclasses do.
 */
public class ContactListStorage {
	protected byte[] data;
	protected OutputStream outputStream;
	final String myFileName;
	final String myOutFileName;
	final Context myContext;

	public ContactListStorage(String fileName, String outFileName, Context context) {
		myFileName = fileName;
		myOutFileName = outFileName;
		myContext = context;
	}

	public short readShort(byte[] bytes, int position) {
		return (short) (((bytes[position] & 0xff) << 8) | (bytes[position + 1] & 0xff));
	}

	public byte[] shortToBytes(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * Reads the whole file into data; false if it is missing, empty or unreadable.
	 */
	public boolean loadData() {
		try {
			FileInputStream stream = myContext.openFileInput(myFileName);
			byte[] bytes = new byte[(int) stream.getChannel().size()];
			int read = 0;
			while (read < bytes.length) {
				int count = stream.read(bytes, read, bytes.length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
			stream.close();
			data = bytes;
			return bytes.length > 0 && read == bytes.length;
		} catch (IOException e) {
			return false;
		}
	}

	public void releaseData() {
		data = null;
	}

	private void writeText(int tag, String text) throws IOException {
		byte[] bytes = (text == null ? "" : text).getBytes();
		if (tag >= 0) {
			outputStream.write(tag);
		}
		outputStream.write(shortToBytes((short) bytes.length));
		outputStream.write(bytes);
	}

	public boolean writeContact(Contact contact) {
		try {
			if (contact.myLookUpKey != null) {
				outputStream.write(0);
				writeText(-1, contact.myLookUpUri.toString());
				return true;
			}
			outputStream.write(1);
			writeText(-1, contact.myName);
			List<SelectableItem<Integer, String>> fields = new ArrayList<SelectableItem<Integer, String>>();
			for (int i = 0; contact.myPhones != null && i < contact.myPhones.length; i++) {
				fields.add(new SelectableItem<Integer, String>(2, contact.myPhones[i]));
			}
			for (int i = 0; contact.myEmails != null && i < contact.myEmails.length; i++) {
				fields.add(new SelectableItem<Integer, String>(3, contact.myEmails[i]));
			}
			for (int i = 0; contact.myAddresses != null && i < contact.myAddresses.length; i++) {
				for (int j = 0; j < 6; j++) {
					if (contact.myAddresses[i].myParts[j] != null) {
						fields.add(new SelectableItem<Integer, String>(4 + j, contact.myAddresses[i].myParts[j]));
					}
				}
			}
			outputStream.write(fields.size());
			for (SelectableItem<Integer, String> field : fields) {
				writeText(field.key, field.value);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the contact written by writeContact at position. The key is the index of the record's
	 * last byte, the value the contact, or null if it cannot be read or resolved.
	 */
	public SelectableItem readContactAt(int position) {
		int last = position;
		Contact contact = null;
		try {
			int length = readShort(data, position + 1);
			String text = new String(data, position + 3, length);
			last = position + 2 + length;
			if (data[position] == 0) {
				contact = Contact.createFrom(myContext, Uri.parse(text));
			} else if (data[position] == 1) {
				List<String> phones = new ArrayList<String>();
				List<String> emails = new ArrayList<String>();
				Contact.Address address = null;
				int count = data[last + 1] & 0xff;
				last++;
				for (int i = 0; i < count; i++) {
					int tag = data[last + 1];
					int fieldLength = readShort(data, last + 2);
					String value = new String(data, last + 4, fieldLength);
					last += 3 + fieldLength;
					if (tag == 2) {
						phones.add(value);
					} else if (tag == 3) {
						emails.add(value);
					} else {
						if (address == null) {
							address = new Contact.Address();
						}
						address.myParts[tag - 4] = value;
					}
				}
				contact = Contact.createFrom(text, phones.isEmpty() ? null : phones.toArray(new String[phones.size()]),
						emails.isEmpty() ? null : emails.toArray(new String[emails.size()]),
						address == null ? null : new Contact.Address[] { address });
			}
		} catch (Exception e) {
			contact = null;
		}
		return new SelectableItem<Integer, Contact>(last, contact);
	}
}
