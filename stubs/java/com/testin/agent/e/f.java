/*
 * Stand-in for com.testin.agent.e.f (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: the agent's log (android.util.Log, tag "TestinAgent");
 * a for status and errors, b for details.
 */
package com.testin.agent.e;

import android.util.Log;

public class f {

	private static final String TAG = "TestinAgent";

	private f() {
	}

	public static void a(String message) {
		Log.i(TAG, message);
	}

	public static void b(String message) {
		Log.d(TAG, message);
	}
}
