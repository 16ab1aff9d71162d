/*
 * Stand-in for ThreadManager (com.tencent.open.utils, from the outside QQ SDK that no registry
 * serves), written from this app's calls: getMainHandler is a Handler on the main looper.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

	private static Handler sMainHandler;

	private ThreadManager() {
	}

	public static synchronized Handler getMainHandler() {
		if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper())
			sMainHandler = new Handler(Looper.getMainLooper());
		return sMainHandler;
	}
}
