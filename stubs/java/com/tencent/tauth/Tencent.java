/*
 * Stand-in for Tencent (com.tencent.tauth, from the outside QQ SDK that no registry serves),
 * written from this app's calls, and the stand-in QQ share service behind it. shareToQQ keeps a
 * copy of each share's parameters (title, summary, targetUrl, imageUrl, appName) in sharedParams (a
 * test reads the last one there) and then answers the listener on the main thread as QQ does when
 * the share ends: onComplete with {"ret":0}, or onError when the app id, the title or the targetUrl is empty.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

	/** The parameters of every share to QQ, oldest first. */
	public static final List<Bundle> sharedParams = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final int ERROR_PARAM = -6;

	private final String mStrAppId;

	private Tencent(String appId) {
		mStrAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		final Bundle copy = new Bundle(params);
		sharedParams.add(copy);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (TextUtils.isEmpty(mStrAppId)) {
					listener.onError(new UiError(ERROR_PARAM, "appId is empty"));
				} else if (TextUtils.isEmpty(copy.getString("title")) || TextUtils.isEmpty(copy.getString("targetUrl"))) {
					listener.onError(new UiError(ERROR_PARAM, "title or targetUrl is empty"));
				} else {
					listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
				}
			}
		});
	}
}
