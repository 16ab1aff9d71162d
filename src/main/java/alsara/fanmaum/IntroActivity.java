/*
 * Runs the launch screen. It reads the installed version name and posts a version request, and it
 * navigates only from that reply. An outdated app gets a non-cancelable update dialog. Otherwise,
 * or after the user continues past the dialog when that is allowed, setView waits one second and
 * routes by the stored login state. A logged-in user's session is checked on the server, and a
 * valid session opens the screen chosen by the launch intent's extras, falling back to the main
 * tab.
 */
package alsara.fanmaum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.event.EventDetailIngActivity;
import alsara.fanmaum.left.event.EventDetailResultActivity;
import alsara.fanmaum.left.msg.TalkActivity;
import alsara.fanmaum.login.LoginActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.tab1.AsyTaskClient;
import alsara.fanmaum.tab2.HistoryDetailActivity;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.tab3.NewsFeedNoticeActivity;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CustomDialog;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class IntroActivity extends Activity implements OnTask {
	CustomDialog mDialog;
	/**
	 * These fields are filled from the version reply. mUrl is the page opened for updating,
	 * mServerVer is the latest version, and mMove set to "y" lets the user continue without
	 * updating.
	 */
	String mVersion, mServerVer, mUrl, mMove;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;
	String mStrType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlsaraSetting.setKEYPAD_INFO(this, false);
		ActivityManager.getInstance().allEndActivity();
		setContentView(R.layout.activity_intro);
		// A failed request only shows a toast, so the user stays on this screen.
		getCheckVersion();
		// 百度推送初始化
		PushManager.startWork(getApplicationContext(), 0, getString(R.string.api_key));
	}

	private void test() {
		RequestParams params = new RequestParams();
		AsyTaskClient.post(URLAddress.test, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("123", new String(arg2));
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Utils.setToast(IntroActivity.this, R.string.networkerror);
			}
		});
	}

	private void getCheckVersion() {
		// 현재버전정보
		try {
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// 버전체크
		RequestParams params = new RequestParams();
		params.add("type", "2");
		AsyTaskClient.post(URLAddress.VERSION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				getJsonVersrion(new String(arg2));
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Utils.setToast(IntroActivity.this, R.string.networkerror);
			}
		});
	}

	private void getJsonVersrion(String result) {
		try {
			JSONArray json = new JSONArray(result);
			int length = json.length();
			// Each array element overwrites these fields and the ad setting, so with several
			// entries the last one wins. An element that lacks a key throws, which keeps whatever
			// earlier elements set.
			for (int i = 0; i < length; i++) {
				mUrl = json.getJSONObject(i).getString("url");
				mServerVer = json.getJSONObject(i).getString("version");
				mMove = json.getJSONObject(i).getString("move");
				// 광고삭제판
				if (json.getJSONObject(i).getString("ad").equalsIgnoreCase("y")) {
					AlsaraSetting.setAD_ON(this, true);
				} else {
					AlsaraSetting.setAD_ON(this, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null value means no element's version was read, so the reply is treated as a network
		// error and routing stops.
		if (mServerVer == null) {
			Utils.setToast(this, R.string.networkerror);
			return;
		}
		// Versions are compared as integers after the dots are removed. For example, "1.2.3"
		// becomes 123 and "1.2.4" becomes 124, and since 123 < 124 the update dialog is shown.
		int currentVer = Integer.valueOf(mVersion.replaceAll("\\.", ""));
		int serverVer = Integer.valueOf(mServerVer.replaceAll("\\.", ""));
		if (currentVer < serverVer) {// 업데이트필요
			showDialog(this);
		} else {
			setView();
		}
	}

	public void showDialog(Context context) {
		String title, content, btn1, btn2;
		title = context.getString(R.string.update01);
		content = context.getString(R.string.update02);
		btn1 = context.getString(R.string.update03);
		btn2 = context.getString(R.string.update04);
		// The first listener continues only when mMove is "y"; otherwise it does nothing. Because
		// the dialog cannot be cancelled, it then stays open until the second listener opens mUrl.
		mDialog = new CustomDialog(context, title, content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMove.equalsIgnoreCase("y")) {
					mDialog.dismiss();
					setView();
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Internet();
			}
		}, btn1, btn2);
		mDialog.show();
		mDialog.setCancelable(false);
	}

	private void Internet() {
		// ACTION_VIEW hands the link to whichever app handles it, and this activity stays open
		// behind it.
		Uri uri = Uri.parse(mUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Replaces each character outside the allowed class with a space and returns the result; a
	 * null str throws.
	 */
	public static String StringReplace(String str) {
		String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		str = str.replaceAll(match, " ");
		return str;
	}

	private void setView() {
		// Waits 1000 ms before routing. A logged-in user goes through the session check; otherwise
		// the first-run flag chooses between the start screen and the main tab, and this activity
		// finishes at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AlsaraSetting.getLOGIN_OK(IntroActivity.this)) {
					setHttpMyInfo();
				} else {
					if (AlsaraSetting.getAPP_FIRST(IntroActivity.this)) {
						startActivity(new Intent(IntroActivity.this, StartActivity.class));
					} else {
						startActivity(new Intent(IntroActivity.this, TabMainActivity.class));
					}
					finish();
				}
			}
		}, 1000);
	}

	private void setHttpMyInfo() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("email", AlsaraSetting.getEMAIL_ID(this)));
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.CHECK_SSKEY, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			// Any reply that contains the text "true" counts as a valid session. Anything else
			// clears the login flag and opens the login screen. Both branches then finish this
			// activity.
			if (result.contains("true")) {
				onPushData();
			} else {
				AlsaraSetting.setLOGIN_OK(this, false);
				Utils.setToast(this, R.string.intro01);
				startActivity(new Intent(this, LoginActivity.class));
			}
			finish();
		}
	}

	private void onPushData() {
		Intent intent = null;
		// With no type extra the main tab opens. Otherwise the type, and for type 5 the board
		// extra, choose the detail screen and which extras to read.
		mStrType = getIntent().getStringExtra("type");
		if (mStrType == null) {
			startActivity(new Intent(this, TabMainActivity.class));
		} else {
			// Types 1 and 2 open a profile, 3 and 6 an ongoing support, 4 a conversation, 7 a
			// notice, 8 an event, 9 a support history and 13 a news feed item; type 5 depends on
			// the board extra.
			if (mStrType.equals("1") || mStrType.equals("2")) {
				String member = getIntent().getStringExtra("member");
				intent = new Intent(this, OtherProfileActivity.class);
				intent.putExtra("member_srl", member);
			} else if (mStrType.equals("3") || mStrType.equals("6")) {// 서포트
				String supportsrl = getIntent().getStringExtra("supportsrl");
				intent = new Intent(this, SupportIngDetailActivity.class);
				intent.putExtra("supportsrl", supportsrl);
			} else if (mStrType.equals("4")) {// 쪽지
				String member = getIntent().getStringExtra("member");
				String yournick = getIntent().getStringExtra("yournick");
				String yourIcon = getIntent().getStringExtra("yourIcon");
				intent = new Intent(this, TalkActivity.class);
				intent.putExtra("member", member);
				intent.putExtra("yournick", yournick);
				intent.putExtra("yourIcon", yourIcon);
			} else if (mStrType.equals("5")) {// 보드
				// The srl extra is passed on under the key that each target screen reads. The
				// board extra, and board_type for the support and event boards, must be present,
				// or the equals calls throw.
				String mStrBoard = getIntent().getStringExtra("board");
				String mStrSupportSrl = getIntent().getStringExtra("srl");
				String mStrBoardType = getIntent().getStringExtra("board_type");
				// For "support", a board_type of "n" (any case) opens the ongoing detail and any
				// other value the result screen; for "event", "n" is the result and any other the
				// ongoing one.
				if (mStrBoard.equals("support")) {
					if (mStrBoardType.equalsIgnoreCase("n")) {
						// 서포트 IN
						intent = new Intent(this, SupportIngDetailActivity.class);
						intent.putExtra("supportsrl", mStrSupportSrl);
					} else {
						// 서포트 결과
						intent = new Intent(this, SupportDeliveryDetailActivity.class);
						intent.putExtra("supportsrl", mStrSupportSrl);
					}
				} else if (mStrBoard.equals("support_history")) {// 서포트 히스토리
					intent = new Intent(this, HistoryDetailActivity.class);
					intent.putExtra("historysrl", mStrSupportSrl);
				} else if (mStrBoard.equals("newsfeed")) {// 뉴스피드
					intent = new Intent(this, NewsFeedDetailActivity.class);
					intent.putExtra("newsfeedsrl", mStrSupportSrl);
				} else if (mStrBoard.equals("newsfeed_notice")) {// 안내게시판
					intent = new Intent(this, NewsFeedNoticeActivity.class);
					intent.putExtra("noticesrl", mStrSupportSrl);
				} else if (mStrBoard.equals("event")) {// 이벤트
					if (!mStrBoardType.equalsIgnoreCase("n")) {
						// 이벤트 IN
						intent = new Intent(this, EventDetailIngActivity.class);
						intent.putExtra("eventsrl", mStrSupportSrl);
					} else {
						// 이벤트 결과
						intent = new Intent(this, EventDetailResultActivity.class);
						intent.putExtra("eventsrl", mStrSupportSrl);
					}
				}
			} else if (mStrType.equals("7")) {// 뉴스피드 안내게시판
				String mStrSupportSrl = getIntent().getStringExtra("newsfeed_notice_srl");
				intent = new Intent(this, NewsFeedNoticeActivity.class);
				intent.putExtra("noticesrl", mStrSupportSrl);
			} else if (mStrType.equals("8")) {// 이벤트
				String mStrSupportSrl = getIntent().getStringExtra("eventsrl");
				String mStrBoardType = getIntent().getStringExtra("board_type");
				// This follows the same rule as the event board in type 5: "n" opens the result
				// screen and any other value opens the ongoing one.
				if (!mStrBoardType.equalsIgnoreCase("n")) {
					// 이벤트 IN
					intent = new Intent(this, EventDetailIngActivity.class);
					intent.putExtra("eventsrl", mStrSupportSrl);
				} else {
					// 이벤트 결과
					intent = new Intent(this, EventDetailResultActivity.class);
					intent.putExtra("eventsrl", mStrSupportSrl);
				}
			} else if (mStrType.equals("9")) {// 서포트 히스토리
				String mStrSupportSrl = getIntent().getStringExtra("historysrl");
				intent = new Intent(this, HistoryDetailActivity.class);
				intent.putExtra("historysrl", mStrSupportSrl);
			} else if (mStrType.equals("13")) {// 뉴스피드
				String mStrSupportSrl = getIntent().getStringExtra("newsfeedsrl");
				intent = new Intent(this, NewsFeedDetailActivity.class);
				intent.putExtra("newsfeedsrl", mStrSupportSrl);
			}
			// An unknown type or board leaves intent null, so the main tab opens without the noti1
			// extra that every detail screen receives.
			if (intent == null) {
				startActivity(new Intent(this, TabMainActivity.class));
				return;
			}
			intent.putExtra("noti1", true);
			startActivity(intent);
		}
	}
}
