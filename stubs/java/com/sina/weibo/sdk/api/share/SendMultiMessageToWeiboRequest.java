/*
 * Stand-in for SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share, from the outside Sina
 * Weibo SDK that no registry serves), written from this app's calls: a share request.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

	public String transaction;
	public WeiboMultiMessage multiMessage;
}
