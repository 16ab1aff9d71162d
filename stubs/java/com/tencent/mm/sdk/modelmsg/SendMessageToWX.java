/*
 * Stand-in for SendMessageToWX (com.tencent.mm.sdk.modelmsg, from the outside WeChat SDK that no
 * registry serves), written from this app's calls: holder of the request that sends a message to a
 * chat (WXSceneSession) or to Moments (WXSceneTimeline).
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
