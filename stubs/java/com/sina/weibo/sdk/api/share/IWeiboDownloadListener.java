/*
 * Stand-in for IWeiboDownloadListener (com.sina.weibo.sdk.api.share, from the outside Sina Weibo SDK
 * that no registry serves), written from this app's calls: told when the offer to download the
 * Weibo app is declined.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

	void onCancel();
}
