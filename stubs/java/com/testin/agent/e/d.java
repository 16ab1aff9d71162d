/*
 * Stand-in for com.testin.agent.e.d (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: stores the values the server answers at registration
 * in the SharedPreferences file "testin_settings" (timeout in ms "to", "po", "rc", "mc", "ep",
 * "lv", "tag"); b() stores the config's switches (h.a) and the report period (d.b.d.a), which
 * h.a().b() puts back on the next start.
 */
package com.testin.agent.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.a.h;

public class d {

	public static final String PREFS = "testin_settings";
	public static final String KEY_TIMEOUT = "to";
	public static final String KEY_PO = "po";
	public static final String KEY_RC = "rc";
	public static final String KEY_MC = "mc";
	public static final String KEY_EP = "ep";
	public static final String KEY_LV = "lv";
	public static final String KEY_TAG = "tag";
	public static final String SW_APM = "sw_apm";
	public static final String SW_EXC = "sw_exc";
	public static final String SW_CRASH = "sw_crash";
	public static final String SW_WIFI = "sw_wifi";
	public static final String SW_RBACK = "sw_rback";
	public static final String SW_HTTP = "sw_http";
	public static final String SW_RPERIOD = "sw_rperiod";

	private d() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Request timeout in milliseconds. */
	public static void e(Context context, int timeoutMs) {
		prefs(context).edit().putInt(KEY_TIMEOUT, timeoutMs).commit();
	}

	public static void a(Context context, int po) {
		prefs(context).edit().putInt(KEY_PO, po).commit();
	}

	public static void b(Context context, int rc) {
		prefs(context).edit().putInt(KEY_RC, rc).commit();
	}

	public static void c(Context context, int mc) {
		prefs(context).edit().putInt(KEY_MC, mc).commit();
	}

	public static void d(Context context, int ep) {
		prefs(context).edit().putInt(KEY_EP, ep).commit();
	}

	public static void a(Context context, String lv, String tag) {
		prefs(context).edit().putString(KEY_LV, lv).putString(KEY_TAG, tag).commit();
	}

	/** Stores the config's switches and the report period; needs h.b (the application context). */
	public static void b() {
		if (h.b == null || h.a == null) {
			f.a("Switches not stored: agent not started.");
			return;
		}
		prefs(h.b).edit()
				.putBoolean(SW_APM, h.a.isOpenAPM())
				.putBoolean(SW_EXC, h.a.isOpenEx())
				.putBoolean(SW_CRASH, h.a.isOpenCrash())
				.putBoolean(SW_WIFI, h.a.isReportOnlyWifi())
				.putBoolean(SW_RBACK, h.a.isReportOnBack())
				.putBoolean(SW_HTTP, h.a.isOpenNetworkMonitor())
				.putLong(SW_RPERIOD, com.testin.agent.d.b.d.a)
				.commit();
	}
}
