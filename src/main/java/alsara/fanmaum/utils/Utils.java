package alsara.fanmaum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.MyResultList;
import alsara.fanmaum.login.LoginActivity;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.reply.BubbleEditText;

/**
 * 앱 전체에서 쓰는 static 도우미.
 * <p>
 * Requests: setHttp posts a url-encoded UTF-8 form off the main thread and answers
 * {@code cb.onTask(code, body)} on the main thread, where code is the AsyncTaskValue *_NUM paired
 * with the key. A transport failure (no connection, timeout, a status other than 2xx) shows the
 * toast networkerror and does not call onTask, since many handlers act on any body they get (the
 * intro logs out on a body without "true", a star vote counts itself without reading the body).
 * <p>
 * Times: getTime() is the server's format "yyyy-MM-dd HH:mm:ss" (compared with server end times
 * by GetDifferenceOfDate, sorted in SQLite); getCalTime() is the compact "yyyyMMddHHmmss" that
 * getMessageTime and onChangeYearMonthDate read back (chat and alert rows).
 */
public class Utils {

	/** 서버 시간 형식 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 채팅, 알림에 저장하는 숫자 시간 형식 */
	private static final String CAL_TIME_FORMAT = "yyyyMMddHHmmss";
	/** 날짜 표시 형식 */
	private static final String DATE_FORMAT = "yyyy.MM.dd";
	private static final String DATE_TIME_FORMAT = "yyyy.MM.dd HH:mm";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private Utils() {
	}

	/** Http ----------------------------------------------------------------------------------- **/

	/**
	 * Posts params to url in the background and answers cb.onTask with the code of key on the main
	 * thread. task is the callers' never-set field; every request makes its own worker.
	 */
	public static void setHttp(Context ctx, AsyncTask task, List<NameValuePair> params, String url, String key, OnTask cb) {
		new AsyncTask(ctx, url, params, getTaskCode(key), cb).execute();
	}

	/** AsyncTaskValue 의 키 문자열 → 결과 코드 */
	private static int getTaskCode(String key) {
		if (AsyncTaskValue.DATA1.equals(key))
			return AsyncTaskValue.DATA1_NUM;
		if (AsyncTaskValue.DATA2.equals(key))
			return AsyncTaskValue.DATA2_NUM;
		if (AsyncTaskValue.DATA3.equals(key))
			return AsyncTaskValue.DATA3_NUM;
		if (AsyncTaskValue.DATA4.equals(key))
			return AsyncTaskValue.DATA4_NUM;
		if (AsyncTaskValue.DATA5.equals(key))
			return AsyncTaskValue.DATA5_NUM;
		if (AsyncTaskValue.DATA6.equals(key))
			return AsyncTaskValue.DATA6_NUM;
		if (AsyncTaskValue.REPLY.equals(key))
			return AsyncTaskValue.REPLY_NUM;
		if (AsyncTaskValue.LIKE_LIST.equals(key))
			return AsyncTaskValue.LIKE_LIST_NUM;
		if (AsyncTaskValue.REPLY_MORE.equals(key))
			return AsyncTaskValue.REPLY_MORE_NUM;
		if (AsyncTaskValue.REPLY_REPORT.equals(key))
			return AsyncTaskValue.REPLY_REPORT_NUM;
		if (AsyncTaskValue.REPLY_DEL.equals(key))
			return AsyncTaskValue.REPLY_DEL_NUM;
		if (AsyncTaskValue.REPLY_LIKE.equals(key))
			return AsyncTaskValue.REPLY_LIKE_NUM;
		if (AsyncTaskValue.REPLY_LIKE_CANCEL.equals(key))
			return AsyncTaskValue.REPLY_LIKE_CANCEL_NUM;
		if (AsyncTaskValue.MY_REPLY.equals(key))
			return AsyncTaskValue.MY_REPLY_NUM;
		if (AsyncTaskValue.REPLY_BEST.equals(key))
			return AsyncTaskValue.REPLY_BEST_NUM;
		throw new IllegalArgumentException("no AsyncTaskValue key: " + key);
	}

	/**
	 * Adds the session key ("sskey") to params, creating the list when it is null, and returns it.
	 */
	public static List<NameValuePair> getSSKEY(Context ctx, List<NameValuePair> params) {
		if (params == null)
			params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(ctx)));
		return params;
	}

	/** 좋아요: board, srl, sskey 로 새 목록을 만든다 (넘어온 목록은 쓰지 않는다) */
	public static List<NameValuePair> setLike(Context ctx, List<NameValuePair> params, String srl, String board) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("board", board));
		list.add(new BasicNameValuePair("srl", srl));
		return getSSKEY(ctx, list);
	}

	/** 좋아요 취소: setLike 와 같은 목록 (URL 만 다르다) */
	public static List<NameValuePair> setLikeCancel(Context ctx, List<NameValuePair> params, String srl, String board) {
		return setLike(ctx, params, srl, board);
	}

	/** 댓글 쓰기 → REPLY_NUM */
	public static void setHttpRely(Context ctx, Activity activity, AsyncTask task, List<NameValuePair> params, OnTask cb,
			String board, String srl, String text, String[] mentions) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("board", board));
		list.add(new BasicNameValuePair("srl", srl));
		list.add(new BasicNameValuePair("text", text));
		if (mentions != null) {
			for (int i = 0; i < mentions.length; i++) {
				list.add(new BasicNameValuePair("mention[" + i + "]", mentions[i]));
			}
		}
		list = getSSKEY(ctx, list);
		setHttp(ctx, task, list, URLAddress.REPLY, AsyncTaskValue.REPLY, cb);
	}

	/** 베스트 댓글 목록 → REPLY_BEST_NUM */
	public static void setHttpBestReply(Context ctx, AsyncTask task, List<NameValuePair> params, OnTask cb, String board, String srl) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("board", board));
		list.add(new BasicNameValuePair("srl", srl));
		list = getSSKEY(ctx, list);
		setHttp(ctx, task, list, URLAddress.REPLY_BEST, AsyncTaskValue.REPLY_BEST, cb);
	}

	/** 좋아요 한 회원 목록 한 페이지 ("0" = 첫 페이지) → LIKE_LIST_NUM */
	public static void setHttpLikeList(Context ctx, AsyncTask task, List<NameValuePair> params, String board, String srl,
			String lastSrl, OnTask cb) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("board", board));
		list.add(new BasicNameValuePair("srl", srl));
		list.add(new BasicNameValuePair("last_srl", lastSrl));
		list = getSSKEY(ctx, list);
		setHttp(ctx, task, list, URLAddress.LIKE_LIST, AsyncTaskValue.LIKE_LIST, cb);
	}

	/** 댓글 삭제: 확인 후 REPLY_DEL 로 보낸다 → REPLY_DEL_NUM */
	public static void showDelDialog(final Context ctx, final AsyncTask task, List<NameValuePair> params, final String replySrl,
			final OnTask cb) {
		showConfirmDialog(ctx, ctx.getString(R.string.del), ctx.getString(R.string.core_reply_del), new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("reply_srl", replySrl));
				list = getSSKEY(ctx, list);
				setHttp(ctx, task, list, URLAddress.REPLY_DEL, AsyncTaskValue.REPLY_DEL, cb);
			}
		});
	}

	/** 댓글 신고: 확인 후 REPLY_REPORT 로 보낸다 → REPLY_REPORT_NUM */
	public static void showRepotDialog(final Context ctx, final AsyncTask task, List<NameValuePair> params, final String replySrl,
			final OnTask cb) {
		showConfirmDialog(ctx, ctx.getString(R.string.report), ctx.getString(R.string.core_reply_report), new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("board", "reply"));
				list.add(new BasicNameValuePair("srl", replySrl));
				list = getSSKEY(ctx, list);
				setHttp(ctx, task, list, URLAddress.REPLY_REPORT, AsyncTaskValue.REPLY_REPORT, cb);
			}
		});
	}

	/** 취소 / 확인 창: 확인이면 닫고 onConfirm 실행 */
	private static void showConfirmDialog(Context ctx, String title, String content, final Runnable onConfirm) {
		final CustomDialog[] dialog = new CustomDialog[1];
		dialog[0] = new CustomDialog(ctx, title, content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				onConfirm.run();
			}
		}, ctx.getString(R.string.cancel), ctx.getString(R.string.confirmation));
		dialog[0].show();
	}

	/**
	 * Parses json as an object and returns the string at key; "" when the text is not such an
	 * object or has no such key.
	 */
	public static String getJsonDataString(String json, String key) {
		try {
			return new JSONObject(json).getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Blocking download (call it off the main thread) of url into files/gif/fileName, the folder
	 * made by makeDir. A failed download leaves no file.
	 */
	public static void download(String url, String fileName, Context ctx) {
		File dir = new File(ctx.getFilesDir(), "gif");
		dir.mkdirs();
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** View ----------------------------------------------------------------------------------- **/

	public static void setToast(Context ctx, int stringResId) {
		Toast.makeText(ctx, stringResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The login-required dialog: cancel just closes it, the other button opens the login screen.
	 */
	public static void showDialog(final Context ctx) {
		final CustomDialog[] dialog = new CustomDialog[1];
		dialog[0] = new CustomDialog(ctx, ctx.getString(R.string.core_login_title), ctx.getString(R.string.core_login_content),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
					}
				}, ctx.getString(R.string.cancel), ctx.getString(R.string.core_login_btn));
		dialog[0].show();
	}

	/** Blank (nothing but spaces) input */
	public static boolean checkLength(EditText et) {
		return et.getText().toString().trim().length() == 0;
	}

	/** dp → px for this display */
	public static int getDP(Context ctx, int dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Set-up shared by the pull-to-refresh lists: the pull header takes the over-scroll, so the
	 * inner list shows no glow or fading edge and keeps a transparent background while scrolling.
	 */
	public static void setPullListMode(PullToRefreshListView list) {
		ListView listView = list.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Sizes a loaded image to widthPx wide keeping its aspect ratio, for a vertical column of
	 * images; every image but the last keeps a gap below it.
	 */
	public static View scaleImage(Context ctx, ImageView image, int widthPx, boolean isLast) {
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		Drawable drawable = image.getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			height = (int) ((long) widthPx * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, height);
		if (!isLast)
			params.bottomMargin = getDP(ctx, 10);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		return image;
	}

	/** Screen -------------------------------------------------------------------------------- **/

	/** 푸시로 열린 화면을 닫고 메인 탭으로 간다 */
	public static void goToTabMain(Activity activity) {
		Intent intent = new Intent(activity, TabMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		ActivityManager.getInstance().deleteActivity(activity);
	}

	/** 댓글 작성자 프로필 */
	public static void onReplyProfile(Context ctx, String memberSrl, Activity activity) {
		Intent intent = new Intent(ctx, OtherProfileActivity.class);
		intent.putExtra("member_srl", memberSrl);
		activity.startActivity(intent);
	}

	/** 내 프로필 */
	public static void onMyProfile(Context ctx, Activity activity) {
		activity.startActivity(new Intent(ctx, MyProfileActivity.class));
	}

	/** Mention -------------------------------------------------------------------------------- **/

	/** The reply text (trimmed, mentions kept in place) and the nicks mentioned in it */
	public static MyResultList onTagString(BubbleEditText input) {
		return new MyResultList(input.getText().toString().trim(), input.getTagText());
	}

	/** True when nick is already mentioned in the input */
	public static boolean onCheckTag(BubbleEditText input, String nick) {
		for (String tag : input.getTagText()) {
			if (tag.equals(nick))
				return true;
		}
		return false;
	}

	/** Number --------------------------------------------------------------------------------- **/

	/**
	 * Whole-number part of s ("12", "1,300", "150.0" → 150); 0 when s holds no number.
	 */
	public static int subStringInt(String s) {
		if (s == null)
			return 0;
		String str = s.replace(",", "").trim();
		int dot = str.indexOf('.');
		if (dot >= 0)
			str = str.substring(0, dot);
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Decimal value of s ("150.0"); 0 when s holds no number */
	public static float getFloat(String s) {
		if (s == null)
			return 0;
		try {
			return Float.parseFloat(s.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A count with thousands separators ("12345" → "12,345") */
	public static String getPoint(String count) {
		return formatNumber(count);
	}

	/** An amount with thousands separators and no fraction ("1300.0" → "1,300", "-200.0" → "-200") */
	public static String getMoney(String amount) {
		return formatNumber(amount);
	}

	/** 천 단위 구분, 소수점 버림. 숫자가 아니면 그대로 돌려준다 */
	private static String formatNumber(String number) {
		if (number == null)
			return "";
		try {
			double value = Double.parseDouble(number.replace(",", "").trim());
			DecimalFormat format = new DecimalFormat("#,##0");
			format.setRoundingMode(RoundingMode.DOWN);
			return format.format(value);
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/** part / whole × 100; 0 when whole is 0 */
	public static double getPercent(String part, String whole) {
		double w = getFloat(whole);
		if (w == 0)
			return 0;
		return getFloat(part) / w * 100;
	}

	/** Month for the request parameter, two digits ("3" → "03") */
	public static String changeCal(String month) {
		String str = month.trim();
		if (str.length() == 1 && Character.isDigit(str.charAt(0)))
			return "0" + str;
		return str;
	}

	/** Time ----------------------------------------------------------------------------------- **/

	/** Now as "yyyy-MM-dd HH:mm:ss", the server's format */
	public static String getTime() {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
	}

	/** Now as "yyyyMMddHHmmss" */
	public static String getCalTime() {
		return new SimpleDateFormat(CAL_TIME_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * Whole calendar days from today to endDate (both "yyyy-MM-dd…"): &gt;0 days left, 0 the last
	 * day, &lt;0 ended. 0 when either is not a date.
	 */
	public static int GetDifferenceOfDate(String endDate, String today) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date end = parse(format, endDate);
		Date now = parse(format, today);
		if (end == null || now == null)
			return 0;
		return (int) Math.floorDiv(end.getTime() - now.getTime(), DAY);
	}

	/** Server date-time → "yyyy.MM.dd" */
	public static String chageDate(String serverDateTime) {
		return reformat(serverDateTime, TIME_FORMAT, DATE_FORMAT);
	}

	/** Server date-time → "yyyy.MM.dd HH:mm" */
	public static String changeDate2(String serverDateTime) {
		return reformat(serverDateTime, TIME_FORMAT, DATE_TIME_FORMAT);
	}

	/** Server date-time of a post → "방금 전", "n분 전", "n시간 전", "n일 전", or the date after a week */
	public static String chageCommentDate(Context ctx, String time) {
		Date date = parse(new SimpleDateFormat(TIME_FORMAT, Locale.US), time);
		if (date == null)
			return time;
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE)
			return ctx.getString(R.string.core_time_now);
		if (diff < HOUR)
			return ctx.getString(R.string.core_time_minute).replace("{N}", String.valueOf(diff / MINUTE));
		if (diff < DAY)
			return ctx.getString(R.string.core_time_hour).replace("{N}", String.valueOf(diff / HOUR));
		if (diff < 7 * DAY)
			return ctx.getString(R.string.core_time_day).replace("{N}", String.valueOf(diff / DAY));
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Display text of a "yyyyMMddHHmmss" time: in a chat bubble the time of day ("오후 3:05"); in
	 * lists the time of day for today, "어제", "M월 d일" this year, else "yyyy.MM.dd".
	 */
	public static String getMessageTime(Context ctx, String compactDate, boolean inChat) {
		Date date = parse(new SimpleDateFormat(CAL_TIME_FORMAT, Locale.US), compactDate);
		if (date == null)
			return compactDate;
		SimpleDateFormat timeFormat = new SimpleDateFormat("a h:mm", Locale.KOREAN);
		if (inChat)
			return timeFormat.format(date);

		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		if (isSameDay(then, now))
			return timeFormat.format(date);
		now.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(then, now))
			return ctx.getString(R.string.core_time_yesterday);
		now.add(Calendar.DAY_OF_MONTH, 1);
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR))
			return new SimpleDateFormat(ctx.getString(R.string.core_format_monthday), Locale.KOREAN).format(date);
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/** Day header of the chat for a "yyyyMMddHHmmss" time ("2015년 9월 8일 화요일") */
	public static String onChangeYearMonthDate(Context ctx, String compactDate) {
		Date date = parse(new SimpleDateFormat(CAL_TIME_FORMAT, Locale.US), compactDate);
		if (date == null)
			return compactDate;
		return new SimpleDateFormat(ctx.getString(R.string.core_format_chatday), Locale.KOREAN).format(date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** Strict parse of the start of text; null when it does not match */
	private static Date parse(SimpleDateFormat format, String text) {
		if (text == null)
			return null;
		format.setLenient(false);
		return format.parse(text.trim(), new ParsePosition(0));
	}

	private static String reformat(String text, String from, String to) {
		Date date = parse(new SimpleDateFormat(from, Locale.US), text);
		if (date == null)
			return text;
		return new SimpleDateFormat(to, Locale.US).format(date);
	}

	/** File ----------------------------------------------------------------------------------- **/

	/** The app's folders: external "Fanmaum" (saved images) and internal files/gif (GIF re-upload) */
	public static void makeDir(Context ctx) {
		new File(Environment.getExternalStorageDirectory(), "Fanmaum").mkdirs();
		new File(ctx.getFilesDir(), "gif").mkdirs();
	}

	/** Lets the gallery see an image saved as Fanmaum/fileName */
	public static void setScannerFile(Context ctx, String fileName) {
		File file = new File(new File(Environment.getExternalStorageDirectory(), "Fanmaum"), fileName);
		MediaScannerConnection.scanFile(ctx, new String[] { file.getAbsolutePath() }, null, null);
	}
}
