/*
 * Stand-in for ImageObject (com.sina.weibo.sdk.api, from the outside Sina Weibo SDK that no
 * registry serves), written from this app's calls: the image part of a Weibo share.
 * setImageObject compresses the bitmap into imageData at once, so the caller may recycle it.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

	/** The image as JPEG bytes; null until setImageObject. */
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
