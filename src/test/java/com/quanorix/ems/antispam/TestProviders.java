/*
 * Serves the contacts, MMS and call-log authorities from one shared in-memory SQLite database, so
 * tests can seed rows directly and read them back through the content resolver. setUp must run
 * first: it starts the app, creates the tables and registers this provider under each authority.
 * contact() then seeds rows, and query and delete send each URI to a table.
 */
package com.quanorix.ems.antispam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quanorix.ems.FreshApp;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Test providers for the antispam jobs: device contacts (contacts and data/phones), MMS (with
 * mms/<id>/addr) and the call log, as tables of one in-memory SQLite database.
 */
public class TestProviders extends ContentProvider {
	/**
	 * Static, so every registered instance and the helpers share it; each setUp replaces it, so no
	 * rows carry over.
	 */
	static SQLiteDatabase db;

	/** A fresh app (FreshApp) with fresh tables and providers. */
	static void setUp() throws Exception {
		FreshApp.start();
		// A null path makes a database that lives only in memory.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer, lookup text, display_name text)");
		db.execSQL("create table phones (_id integer primary key, lookup text, display_name text, data1 text)");
		db.execSQL("create table mms (_id integer primary key, date text, read integer, address text)");
		db.execSQL("create table calls (_id integer primary key, number text)");
		// The same class is registered three times; table() tells the instances apart by the URI's
		// authority.
		for (String authority : new String[] { "com.android.contacts", "mms", "call_log" })
			Robolectric.setupContentProvider(TestProviders.class, authority);
	}

	static void contact(long id, String name, String... phones) {
		// Contact and phone rows are linked by the lookup key "key" plus the id, e.g. id 7 gives
		// "key7"; a contact given no phones gets no phone rows.
		db.execSQL("insert into contacts values (?, ?, ?)", new Object[] { id, "key" + id, name });
		for (String phone : phones)
			db.execSQL("insert into phones (lookup, display_name, data1) values (?, ?, ?)", new Object[] { "key" + id, name, phone });
	}

	static String table(Uri uri) {
		// Any other authority, com.android.contacts included, maps to the phones table.
		return "mms".equals(uri.getAuthority()) ? "mms" : "call_log".equals(uri.getAuthority()) ? "calls" : "phones";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> path = uri.getPathSegments();
		// A two-segment MMS path such as mms/5/addr returns only the address of row 5, ignoring
		// the caller's projection and selection.
		if ("mms".equals(uri.getAuthority()) && path.size() == 2)
			return db.query("mms", new String[] { "address" }, "_id=?", new String[] { path.get(0) }, null, null, null);
		// A path starting with contacts looks the contact up by its last segment as the id.
		if (path.size() > 0 && "contacts".equals(path.get(0)))
			return db.query("contacts", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
