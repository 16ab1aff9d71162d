/*
 * A share dialog that builds one share payload and sends it to WeChat chat, WeChat Moments, QQ or
 * Weibo. setView picks the image URL, title, text and link from the "where" extra. The WeChat,
 * Moments and Weibo buttons set mIntKind and start the inner Async task, because those paths
 * download the image synchronously before sending. QQ passes the image URL itself and posts the
 * share to the main thread. Weibo results come back through onCreate or onNewIntent and are shown
 * by onResponse.
 */
package alsara.fanmaum.left.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import alsara.fanmaum.R;
import alsara.fanmaum.info.AlsaraSetting;

import java.io.InputStream;
import java.net.URL;

/**
 * 分享
 * 
 */

public class NotifyActivity extends Activity implements
		IWeiboHandler.Response {

	/**
	 * mStrUrl is the image shown in the share; mStrWebUrl is the page the share links to.
	 */
	String mStrUrl, mStrTitle, mStrText, mStrWebUrl;
	/**
	 * mIntKind is set by a button just before Async starts: 0 for WeChat chat, 1 for Moments and 3
	 * for Weibo.
	 */
	int mIntWhere, mIntKind;
 
	/* WeChat */
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;

	/* QQ zone */
	Tencent mTencent = null;
	String QQ_APPID = "YOUR_QQ_APP_ID";
	int shareType = 1;
	/**
	 * Shows the QQ share outcome as a short toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(NotifyActivity.this, "onCancel: ", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onComplete(Object response) {

			Toast.makeText(NotifyActivity.this, "onComplete: ", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(NotifyActivity.this, "onError: " + e.errorMessage,
					Toast.LENGTH_SHORT).show();
		}
	};

	/* Weibo */
	IWeiboShareAPI mWeiboShareAPI = null;
	String Weibo_APPKEY = "YOUR_WEIBO_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar

		setContentView(R.layout.dialog_notify);
		setView();

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Weibo_APPKEY);
		// After a recreation, a pending Weibo result may be in the launching intent, so it is
		// handled here.
		if (savedInstanceState != null && mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo app returns its result as a new intent to this activity.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	private void setView() {

		// Only values 0 to 3 set the payload; any other value leaves every field null.
		mIntWhere = getIntent().getIntExtra("where", 0);

		if (mIntWhere == 0) {
			// The server base comes from the "fanmaum.server" system property, with a built-in
			// default when it is unset.
			mStrUrl = System.getProperty("fanmaum.server", "http://203.0.113.10") + "/share/left_share.png";
			mStrTitle = getString(R.string.notifytitle01);
			// The {NICK} placeholder in the string resource is replaced with the stored nickname.
			mStrText = getString(R.string.notifytext01).replace("{NICK}",AlsaraSetting.getNICK_NAME(this));
			mStrWebUrl = "http://share-site.example/download/index2.php";
		} else if (mIntWhere == 1) {
			mStrUrl = System.getProperty("fanmaum.server", "http://203.0.113.10") + "/share/request_share.png";
			mStrTitle = getString(R.string.notifytitle02);
			mStrText = getString(R.string.notifytext02).replace("{NICK}",AlsaraSetting.getNICK_NAME(this));
			mStrWebUrl = "http://share-site.example/download/index.php";
		} else if (mIntWhere == 2) {
			mStrUrl = getIntent().getStringExtra("url");
			mStrTitle = getString(R.string.notifytitle03);
			mStrText = getString(R.string.notifytext03).replace("{NICK}",AlsaraSetting.getNICK_NAME(this));
			mStrWebUrl = "http://share-site.example/download/index2.php";
		} else if (mIntWhere == 3) {
			mStrTitle = getIntent().getStringExtra("title");
			mStrUrl = getIntent().getStringExtra("url");
			mStrWebUrl = "http://share-site.example/download/index2.php";
			// A URL containing "null", such as one built from a missing image, falls back to the
			// newsfeed share image.
			if (mStrUrl.contains("null"))
				mStrUrl = System.getProperty("fanmaum.server", "http://203.0.113.10") + "/share/newsfeed_share.png";
			mStrText = getIntent().getStringExtra("text");
		}
	}

	public void onWeChat(View v) {
		mIntKind = 0;
		// Runs on a background thread because the selected share opens a network stream.
		new Async().execute("share");
	}

	public void onMoment(View v) {
		mIntKind = 1;
		new Async().execute("share");
	}

	/**
	 * WeChat
	 */
	private void onWeChat() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mStrWebUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mStrTitle;
			msg.description = mStrText;

			// The image is downloaded synchronously here, which is why this runs only inside
			// Async.
			URL ImageUrl = new URL(mStrUrl);
			InputStream in = ImageUrl.openStream();
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

			// Only the scaled thumbnail is sent, so the full bitmap is recycled right after
			// scaling.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneSession sends to a chat; onMoment uses WXSceneTimeline instead to post to
			// Moments.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			// The dialog closes only after sendReq; if the download or request throws, it stays
			// open.
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onMoment() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mStrWebUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mStrTitle;
			msg.description = mStrText;

			URL ImageUrl = new URL(mStrUrl);
			InputStream in = ImageUrl.openStream();
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildTransaction(final String type) {
		// Produces "webpage" followed by the current millisecond count, giving each request a
		// distinct transaction ID.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * QQ
	 */
	public void onQQ(View v) {

		Bundle params = new Bundle();
		params.putString("title", mStrTitle);
		params.putString("summary", mStrText);
		params.putString("targetUrl", mStrWebUrl);
		// QQ gets the image as a URL, so this path needs no download and no background task.
		params.putString("imageUrl", mStrUrl);
		params.putString("appName", getString(R.string.app_name));

		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {

		if (mTencent == null) {
			// Created on the first QQ share and reused for later ones.
			mTencent = Tencent.createInstance(QQ_APPID, this);
		}
		final Activity activity = this;
		// shareToQQ is posted to the SDK's main-thread handler, and the null check guards a failed
		// creation.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {

				if (null != mTencent) {

					mTencent.shareToQQ(activity, params, qqShareListener);
				}
			}
		});
	}

	/**
	 * Weibo
	 */
	public void onWeibo(View v) {
		mIntKind = 3;
		new Async().execute("share");
	}

	private void onWeibo() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Weibo_APPKEY);
		// Nothing is sent when the Weibo app is missing; the code only registers a listener that
		// toasts if the user cancels the download prompt.
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		if (isInstalledWeibo) {
			mWeiboShareAPI.registerApp();

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = getTextObj();
			weiboMessage.imageObject = getImageObj();

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(request);
		} else {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
						@Override
						public void onCancel() {
							Toast.makeText(
									NotifyActivity.this,
									R.string.weibosdk_demo_cancel_download_weibo,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// The link is appended to the text, because the Weibo message carries no webpage object.
		textObject.text = mStrText + " " + mStrWebUrl;
		return textObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		try {
			URL ImageUrl = new URL(mStrUrl);
			InputStream in = ImageUrl.openStream();
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

			// If the download fails, the ImageObject is returned without an image.
			imageObject.setImageObject(bmp);
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageObject;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0, 1 and 2 show a toast; any other code shows nothing.
		switch (baseResp.errCode) {
		case 0: // success
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1: // canceled
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2: // failed
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	private class Async extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			// Only the "share" argument dispatches on mIntKind, and the return value of 1 is
			// always the same.
			if (params[0].equals("share")) {
				if (mIntKind == 0) { // wechat
					onWeChat();
				} else if (mIntKind == 1) { // moment
					onMoment();
				} else if (mIntKind == 3) { // weibo
					onWeibo();
				}
			}

			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
}
