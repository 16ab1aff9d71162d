/*
 * Stand-in for com.testin.agent.e.g (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: a(context, permission) tells whether the app holds
 * the permission.
 */
package com.testin.agent.e;

import android.content.Context;
import android.content.pm.PackageManager;

public class g {

	private g() {
	}

	public static boolean a(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
