/*
 * Stand-in for com.testin.agent.e.a (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: a(context) builds the registration payload, JSON with
 * packageName, versionName, versionCode, model, manufacturer, sdkInt and osVersion.
 */
package com.testin.agent.e;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class a {

	private a() {
	}

	public static String a(Context context) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("packageName", context.getPackageName());
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				payload.put("versionName", info.versionName);
				payload.put("versionCode", info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				f.a("No package info: " + e);
			}
			payload.put("model", Build.MODEL);
			payload.put("manufacturer", Build.MANUFACTURER);
			payload.put("sdkInt", Build.VERSION.SDK_INT);
			payload.put("osVersion", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			f.a("Payload: " + e);
		}
		return payload.toString();
	}
}
