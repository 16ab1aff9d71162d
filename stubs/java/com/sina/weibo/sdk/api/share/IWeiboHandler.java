/*
 * Stand-in for IWeiboHandler (com.sina.weibo.sdk.api.share, from the outside Sina Weibo SDK that no
 * registry serves), written from this app's calls: holder of the response callback.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
