/*
 * Stand-in for com.testin.agent.a.h (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: the agent's static state. Whoever starts the agent
 * sets b (the application context) and may set a (the config) before g.a(context); h.a().b()
 * prepares the state: a default config when none is set, and the switches and report period that
 * an earlier registration stored (e.d.b()) put back into it.
 */
package com.testin.agent.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.TestinAgentConfig;

public class h {

	/** The agent's config (switches). */
	public static TestinAgentConfig a;
	/** The application context. */
	public static Context b;
	/** True once the agent has started. */
	public static boolean e_3;

	private static h sInstance;

	private h() {
	}

	public static synchronized h a() {
		if (sInstance == null)
			sInstance = new h();
		return sInstance;
	}

	public void b() {
		if (a == null)
			a = new TestinAgentConfig();
		if (b == null)
			return;
		SharedPreferences prefs = b.getSharedPreferences(com.testin.agent.e.d.PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(com.testin.agent.e.d.SW_CRASH))
			return;
		a.setOpenAPM(prefs.getBoolean(com.testin.agent.e.d.SW_APM, a.isOpenAPM()));
		a.setOpenEx(prefs.getBoolean(com.testin.agent.e.d.SW_EXC, a.isOpenEx()));
		a.setOpenCrash(prefs.getBoolean(com.testin.agent.e.d.SW_CRASH, a.isOpenCrash()));
		a.setReportOnlyWifi(prefs.getBoolean(com.testin.agent.e.d.SW_WIFI, a.isReportOnlyWifi()));
		a.setReportOnBack(prefs.getBoolean(com.testin.agent.e.d.SW_RBACK, a.isReportOnBack()));
		a.setOpenNetworkMonitor(prefs.getBoolean(com.testin.agent.e.d.SW_HTTP, a.isOpenNetworkMonitor()));
		com.testin.agent.d.b.d.a = prefs.getLong(com.testin.agent.e.d.SW_RPERIOD, com.testin.agent.d.b.d.a);
	}
}
