/*
 * Stand-in for WXAPIFactory (com.tencent.mm.sdk.openapi, from the outside WeChat SDK that no
 * registry serves), written from this app's calls, and the stand-in WeChat service behind it.
 * After registerApp, sendReq keeps each request with a message in sentRequests (a test reads the
 * last one there). The app registers no handler for WeChat's answers, so none is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** Every request the service accepted, oldest first. */
	public static final List<SendMessageToWX.Req> sentRequests = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(appId);
	}

	private static class WXAPI implements IWXAPI {

		private final String mStrAppId;
		private boolean mBoolRegistered;

		WXAPI(String appId) {
			mStrAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mBoolRegistered = !TextUtils.isEmpty(appId) && (mStrAppId == null || mStrAppId.equals(appId));
			return mBoolRegistered;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (!mBoolRegistered || req == null || req.message == null)
				return false;
			sentRequests.add(req);
			return true;
		}
	}
}
