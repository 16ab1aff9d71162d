/*
 * Stand-in for WXWebpageObject (com.tencent.mm.sdk.modelmsg, from the outside WeChat SDK that no
 * registry serves), written from this app's calls: the web page a WeChat message links to.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
