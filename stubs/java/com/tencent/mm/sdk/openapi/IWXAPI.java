/*
 * Stand-in for IWXAPI (com.tencent.mm.sdk.openapi, from the outside WeChat SDK that no registry
 * serves), written from this app's calls: the WeChat service as the app sees it.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
