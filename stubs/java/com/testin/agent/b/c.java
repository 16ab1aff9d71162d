/*
 * Stand-in for com.testin.agent.b.c (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: the store of records not sent yet (registrations,
 * crashes), kept as a JSON array in the SharedPreferences file "testin_store". a(data) keeps one,
 * a() reads them back, b() takes them all out (for the reporter).
 */
package com.testin.agent.b;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class c {

	public static final String PREFS = "testin_store";
	private static final String KEY_RECORDS = "records";
	private static final Object LOCK = new Object();

	private final SharedPreferences mPrefs;

	public c(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Keeps one record. */
	public void a(String data) {
		synchronized (LOCK) {
			List<String> records = read();
			records.add(data);
			write(records);
		}
	}

	/** The records kept, oldest first. */
	public List<String> a() {
		synchronized (LOCK) {
			return read();
		}
	}

	/** Takes all kept records out of the store. */
	public List<String> b() {
		synchronized (LOCK) {
			List<String> records = read();
			mPrefs.edit().remove(KEY_RECORDS).commit();
			return records;
		}
	}

	private List<String> read() {
		List<String> records = new ArrayList<String>();
		String stored = mPrefs.getString(KEY_RECORDS, null);
		if (stored == null)
			return records;
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++)
				records.add(array.getString(i));
		} catch (JSONException e) {
			com.testin.agent.e.f.a("Store unreadable, dropped: " + e);
		}
		return records;
	}

	private void write(List<String> records) {
		mPrefs.edit().putString(KEY_RECORDS, new JSONArray(records).toString()).commit();
	}
}
