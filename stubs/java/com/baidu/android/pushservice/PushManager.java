/*
 * Stand-in for PushManager (com.baidu.android.pushservice, from the outside Baidu push SDK that no
 * registry serves), written from this app's calls. startWork binds the app to the stand-in push
 * cloud: the user and channel ids are made on the device (random UUIDs kept in SharedPreferences,
 * so they stay the same across starts), the app id is derived from the API key, and the result
 * reaches the app's PushMessageReceiver.onBind through a PushMessageReceiver.ACTION_BIND broadcast
 * to the app's own package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

	private static final String PREFS = "pushservice_standin";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CHANNEL_ID = "channel_id";
	/** The only login type served: the app's API key. */
	private static final int LOGIN_TYPE_API_KEY = 0;
	/** Error code of onBind for a login type other than the API key, or no key. */
	private static final int ERROR_BAD_PARAMS = 10002;

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Intent intent = new Intent(PushMessageReceiver.ACTION_BIND).setPackage(app.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		if (loginType != LOGIN_TYPE_API_KEY || TextUtils.isEmpty(apiKey)) {
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_BAD_PARAMS);
			intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, "");
			intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, "");
			intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "");
		} else {
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, UUID.nameUUIDFromBytes(apiKey.getBytes(StandardCharsets.UTF_8)).toString());
			intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, deviceId(app, KEY_USER_ID));
			intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, deviceId(app, KEY_CHANNEL_ID));
		}
		app.sendBroadcast(intent);
	}

	/** An id made once on this device and kept. */
	private static synchronized String deviceId(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}
