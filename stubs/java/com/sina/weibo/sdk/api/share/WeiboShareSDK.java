/*
 * Stand-in for WeiboShareSDK (com.sina.weibo.sdk.api.share, from the outside Sina Weibo SDK that no
 * registry serves), written from this app's calls, and the stand-in Weibo service behind it.
 * sendRequest keeps each request in sentRequests (a test reads the last one there) and answers as
 * the Weibo app would on completion: it starts the calling activity again (FLAG_ACTIVITY_SINGLE_TOP)
 * with the response in the EXTRA_RESP_* extras, which the app passes to handleWeiboResponse from
 * onNewIntent. appInstalled tells whether the Weibo app counts as installed (a test may clear it);
 * a request while it isn't is refused and the download listener is told the download was declined.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {

	public static final String EXTRA_RESP_ERRCODE = "weibo_standin_resp_errcode";
	public static final String EXTRA_RESP_ERRMSG = "weibo_standin_resp_errmsg";
	public static final String EXTRA_RESP_TRANSACTION = "weibo_standin_resp_transaction";

	/** Every share request the service accepted, oldest first. */
	public static final List<SendMultiMessageToWeiboRequest> sentRequests = Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());
	/** Whether the Weibo app counts as installed. */
	public static volatile boolean appInstalled = true;

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(context, appKey);
	}

	private static class ShareAPI implements IWeiboShareAPI {

		private final Context mContext;
		private final String mStrAppKey;
		private boolean mBoolRegistered;
		private IWeiboDownloadListener mDownloadListener;

		ShareAPI(Context context, String appKey) {
			mContext = context;
			mStrAppKey = appKey;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return appInstalled;
		}

		@Override
		public boolean registerApp() {
			mBoolRegistered = appInstalled && !TextUtils.isEmpty(mStrAppKey);
			return mBoolRegistered;
		}

		@Override
		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			mDownloadListener = listener;
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			if (!appInstalled) {
				// 설치 안내 없음: 다운로드 거절로 알린다
				final IWeiboDownloadListener listener = mDownloadListener;
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onCancel();
						}
					});
				}
				return false;
			}
			if (!mBoolRegistered || request == null)
				return false;
			sentRequests.add(request);

			// 응답은 요청한 화면으로 돌아간다 (onNewIntent)
			if (!(mContext instanceof Activity))
				return true;
			final Intent response = new Intent(mContext, mContext.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			response.putExtra(EXTRA_RESP_TRANSACTION, request.transaction);
			if (isEmpty(request)) {
				response.putExtra(EXTRA_RESP_ERRCODE, 2);
				response.putExtra(EXTRA_RESP_ERRMSG, "empty message");
			} else {
				response.putExtra(EXTRA_RESP_ERRCODE, 0);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mContext.startActivity(response);
				}
			});
			return true;
		}

		private static boolean isEmpty(SendMultiMessageToWeiboRequest request) {
			if (request.multiMessage == null)
				return true;
			boolean hasText = request.multiMessage.textObject != null && !TextUtils.isEmpty(request.multiMessage.textObject.text);
			boolean hasImage = request.multiMessage.imageObject != null && request.multiMessage.imageObject.imageData != null;
			return !hasText && !hasImage;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERRCODE))
				return false;
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 2);
			response.errMsg = intent.getStringExtra(EXTRA_RESP_ERRMSG);
			response.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
			handler.onResponse(response);
			return true;
		}
	}
}
