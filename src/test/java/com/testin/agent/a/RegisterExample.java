package com.testin.agent.a;

import android.app.Application;

import com.testin.agent.TestinAgentConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alsara.fanmaum.Backend;

/**
 * The README's example of the crash-report agent (not one of the tests): runs new g().a(context)
 * against the backend replacement, or against nothing with -Dtestin.server=http://127.0.0.1:9,
 * and prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterExample {
	@Test
	public void register() throws Exception {
		if (System.getProperty("testin.server") == null) {
			System.setProperty("testin.server", Backend.fresh().baseUrl());
		}
		Application app = RuntimeEnvironment.getApplication();
		// normal permissions, granted at install on a device
		org.robolectric.Shadows.shadowOf(app).grantPermissions(TestinAgentConfig.permissions);
		h.b = app;
		new g().a(app);
		long end = System.currentTimeMillis() + 10000;
		while (!h.e_3 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		System.out.println("agent started: " + h.e_3);
		System.out.println("settings from the server: " + app.getSharedPreferences(com.testin.agent.e.d.PREFS, 0).getAll());
		System.out.println("kept, not sent: " + new com.testin.agent.b.c(app).a());
		System.out.println("crash handler: " + Thread.getDefaultUncaughtExceptionHandler());
	}
}
