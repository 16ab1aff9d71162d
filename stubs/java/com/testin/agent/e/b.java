/*
 * Stand-in for com.testin.agent.e.b (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: a(context) turns native-crash collection on. There is
 * no native code here, so it records that the collection is on (SharedPreferences "testin_settings",
 * key "ndk") and logs it.
 */
package com.testin.agent.e;

import android.content.Context;

public class b {

	public static final String KEY_NDK = "ndk";

	private b() {
	}

	public static void a(Context context) {
		context.getSharedPreferences(d.PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NDK, true).commit();
		f.b("Native crash collection on (no native code).");
	}
}
