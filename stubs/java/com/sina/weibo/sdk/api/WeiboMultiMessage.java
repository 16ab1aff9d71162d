/*
 * Stand-in for WeiboMultiMessage (com.sina.weibo.sdk.api, from the outside Sina Weibo SDK that no
 * registry serves), written from this app's calls: a Weibo share made of a text and an image.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
}
