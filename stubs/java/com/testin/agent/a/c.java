/*
 * Stand-in for com.testin.agent.a.c (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: activity-lifecycle callbacks that count the started
 * activities and, when the app goes to the background with the config's report-on-back switch on,
 * start the reporter (j) on what the store keeps.
 */
package com.testin.agent.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class c implements Application.ActivityLifecycleCallbacks {

	private int mIntStarted;

	public c() {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mIntStarted++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (mIntStarted > 0)
			mIntStarted--;
		if (mIntStarted == 0 && h.a != null && h.a.isReportOnBack())
			j.a(activity).a();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
