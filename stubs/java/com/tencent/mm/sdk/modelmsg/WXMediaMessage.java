/*
 * Stand-in for WXMediaMessage (com.tencent.mm.sdk.modelmsg, from the outside WeChat SDK that no
 * registry serves), written from this app's calls: a WeChat message around a web page, with title,
 * description and a thumbnail that setThumbImage compresses into thumbData at once.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	/** The thumbnail as JPEG bytes; null until setThumbImage. */
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
