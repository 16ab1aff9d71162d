/*
 * Stand-in for IWeiboShareAPI (com.sina.weibo.sdk.api.share, from the outside Sina Weibo SDK that no
 * registry serves), written from this app's calls: the share service as the app sees it.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	boolean registerApp();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	/** Hands a response delivered in this intent to the handler; false if the intent holds none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
