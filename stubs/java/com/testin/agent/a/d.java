/*
 * Stand-in for com.testin.agent.a.d (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: crash handling. a(Context) gives an uncaught-exception
 * handler that keeps a crash record (JSON: type "crash", package, time, thread, stack) in the
 * store (b.c) for the reporter (j) and then passes the throwable on to the handler that was the
 * default before; a(Throwable) logs the agent's own failures.
 */
package com.testin.agent.a;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class d {

	private d() {
	}

	public static Thread.UncaughtExceptionHandler a(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// 두 번 설치돼도 한 번만 기록
		if (previous instanceof CrashHandler)
			previous = ((CrashHandler) previous).mPrevious;
		return new CrashHandler(app, previous);
	}

	public static void a(Throwable throwable) {
		com.testin.agent.e.f.a(Log.getStackTraceString(throwable));
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {

		private final Context mContext;
		final Thread.UncaughtExceptionHandler mPrevious;

		CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
			mContext = context;
			mPrevious = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				JSONObject record = new JSONObject();
				record.put("type", "crash");
				record.put("packageName", mContext.getPackageName());
				record.put("time", System.currentTimeMillis());
				record.put("thread", thread.getName());
				record.put("stack", Log.getStackTraceString(ex));
				new com.testin.agent.b.c(mContext).a(record.toString());
				com.testin.agent.e.f.a("Crash recorded: " + ex);
			} catch (Exception e) {
				a(e);
			} finally {
				if (mPrevious != null)
					mPrevious.uncaughtException(thread, ex);
			}
		}
	}
}
