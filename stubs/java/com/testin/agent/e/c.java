/*
 * Stand-in for com.testin.agent.e.c (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: a(context) tells whether a network is connected;
 * a(path) is the report address, System property "testin.server" (default
 * http://127.0.0.1:8080) + path.
 */
package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class c {

	private c() {
	}

	public static boolean a(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String a(String path) {
		return System.getProperty("testin.server", "http://127.0.0.1:8080") + path;
	}
}
