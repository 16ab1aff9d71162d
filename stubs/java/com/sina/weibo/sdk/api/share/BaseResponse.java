/*
 * Stand-in for BaseResponse (com.sina.weibo.sdk.api.share, from the outside Sina Weibo SDK that no
 * registry serves), written from this app's calls: the answer to a share request. errCode 0 is
 * success, 1 cancelled, 2 failed (errMsg says why).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
	/** The transaction of the request answered. */
	public String transaction;
}
