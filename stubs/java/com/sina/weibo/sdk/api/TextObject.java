/*
 * Stand-in for TextObject (com.sina.weibo.sdk.api, from the outside Sina Weibo SDK that no registry
 * serves), written from this app's calls: the text part of a Weibo share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
