/*
 * Stand-in for com.testin.agent.a.j (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: the reporter. a(context) is the one reporter of the
 * app; a() sends, on a thread of its own, every record the store (b.c) keeps to the report address
 * (e.c.a("/cpi/crash")) and keeps again those the server didn't take (no network, Wi-Fi only and
 * not on Wi-Fi, an error, or an answer whose "en" isn't 0).
 */
package com.testin.agent.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;

public class j {

	private static final int DEFAULT_TIMEOUT_MS = 30000;

	private static j sInstance;

	private final Context mContext;
	private boolean mBoolSending;

	private j(Context context) {
		mContext = context;
	}

	public static synchronized j a(Context context) {
		if (sInstance == null)
			sInstance = new j(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return sInstance;
	}

	public void a() {
		synchronized (this) {
			if (mBoolSending)
				return;
			mBoolSending = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					send();
				} finally {
					synchronized (j.this) {
						mBoolSending = false;
					}
				}
			}
		}, "testin-report").start();
	}

	private void send() {
		if (!com.testin.agent.e.c.a(mContext))
			return;
		if (h.a != null && h.a.isReportOnlyWifi() && !onWifi())
			return;
		SharedPreferences prefs = mContext.getSharedPreferences(com.testin.agent.e.d.PREFS, Context.MODE_PRIVATE);
		int timeout = prefs.getInt(com.testin.agent.e.d.KEY_TIMEOUT, DEFAULT_TIMEOUT_MS);
		if (timeout <= 0)
			timeout = DEFAULT_TIMEOUT_MS;
		com.testin.agent.b.c store = new com.testin.agent.b.c(mContext);
		List<String> records = store.b();
		for (String record : records) {
			boolean sent = false;
			try {
				String response = k.a(com.testin.agent.e.c.a("/cpi/crash"), record, "report", timeout);
				sent = !TextUtils.isEmpty(response) && new JSONObject(response).optInt("en", -1) == 0;
			} catch (Exception ex) {
				d.a(ex);
			}
			if (!sent)
				store.a(record);
		}
	}

	private boolean onWifi() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
