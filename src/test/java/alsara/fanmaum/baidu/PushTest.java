/*
 * Checks how the app handles Baidu push messages under Robolectric. Messages are delivered as
 * broadcasts to the app's PushMessageReceiver, then the test inspects the notification left under
 * id 1: title, text, large-icon colour and the intent its tap would start. It also checks what the
 * messages store in AlertDB and TalkDB, in the settings and on the server. One test covers the
 * pushId binding. Others cover the notification switches and where a tap leads, which depends on
 * whether TabMainActivity.mTabMainContext is set; tearDown resets that static and TalkActivity's
 * after each test.
 */
package alsara.fanmaum.baidu;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alsara.fanmaum.Backend;
import alsara.fanmaum.IntroActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.StartActivity;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.db.AlertDB;
import alsara.fanmaum.db.TalkDB;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.event.EventDetailIngActivity;
import alsara.fanmaum.left.event.EventDetailResultActivity;
import alsara.fanmaum.left.msg.TalkActivity;
import alsara.fanmaum.login.LoginActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.setting.SettingEtcActivity;
import alsara.fanmaum.tab2.HistoryDetailActivity;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.tab3.NewsFeedNoticeActivity;
import alsara.fanmaum.utils.URLAddress;

/** Push messages: binding, what each kind of message does, and where a tap on its notification leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The seed member these tests log in as; also the userid of the stored alert rows.
	 */
	static final String FAN1 = "fan1@fanmaum.test";
	/** Colours of the seed's pictures: user/u2.png, img/wide.png. */
	static final int U2 = 0x96C8FF, WIDE = 0x78C896;
	/**
	 * The application context; it receives the broadcasts and owns the NotificationManager and
	 * databases read below.
	 */
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset backend, so the alert and talk rows checked below come
		// only from that test's pushes.
		Backend.fresh();
	}

	@After
	public void tearDown() {
		// The receiver decides between the direct screen and the intro by this static.
		TabMainActivity.mTabMainContext = null;
		// Also static and set by a running chat screen, so it is cleared so one test's screen
		// cannot affect the next.
		TalkActivity.mTalkContext = null;
	}

	@Test
	public void bindingStoresThePushIdThatLoginSends() throws Exception {
		IntroActivity intro = start(IntroActivity.class);
		StartActivity first = next(intro, StartActivity.class);
		// The first run stores a 32-character push id before any login.
		String id = AlsaraSetting.getGCM_ID(mContext);
		assertEquals(32, id.length());
		first.onLogin(null);
		LoginActivity login = next(first, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_etemail)).setText(FAN1);
		((EditText) login.findViewById(R.id.login_etpassword)).setText("pass1234");
		login.onLogin(null);
		next(login, TabMainActivity.class);
		synchronized (Backend.server().state()) {
			// Logging in sends that stored id, and the server keeps it as the member's gcmId.
			assertEquals(id, Backend.server().state().member(FAN1).gcmId);
		}
	}

	@Test
	public void eachKindOfPushNotifiesWithItsTextAndPictureAndKeepsItsRows() throws Exception {
		TabMainActivity main = Backend.login(FAN1);
		// the day's attendance (which sets the balance too) is over once its card opens
		Backend.next(main, alsara.fanmaum.DailyActivity.class);

		// Type "1" shows the sender as title. Its large icon is loaded from picture_base plus
		// picture, so the centre colour equals the seed picture's U2.
		Notification n = push("팬둘", "팬둘님이 회원님을 팔로우했습니다.", custom("1").put("nick", "팬둘").put("member_srl", "2").put("picture_base", "user/").put("picture", "u2.png"));
		assertEquals("팬둘", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("팬둘님이 회원님을 팔로우했습니다.", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(U2, colour(n));
		assertTarget(n, OtherProfileActivity.class, "member_srl", "2");

		// Type "4" targets the chat with member "2" and also stores the message in TalkDB.
		n = push("팬둘", "안녕, 잘 지내?", custom("4").put("nick", "팬둘").put("member_srl", "2").put("picture_base", "user/").put("picture", "u2.png"));
		assertEquals("안녕, 잘 지내?", n.extras.getString(Notification.EXTRA_TEXT));
		assertTarget(n, TalkActivity.class, "member", "2");
		assertEquals("안녕, 잘 지내?", column(new TalkDB(mContext), "select content from talk where membersrl='2'"));

		// A mention shows the part before {SP}; the row keeps the text of the reply.
		n = push("팬둘", "팬둘님이 회원님을 언급했습니다.{SP}!@#팬하나 같이 가요", mention("newsfeed", "x", "1"));
		assertEquals("팬둘님이 회원님을 언급했습니다.", n.extras.getString(Notification.EXTRA_TEXT));
		assertTarget(n, NewsFeedDetailActivity.class, "newsfeedsrl", "1");
		// Type "13" loads its large icon from thumbnail_base plus thumbnail; the notification
		// shows the text before {SP}.
		n = push("팬둘", "베스트 선정{SP}블루웨이브 콘서트 후기", custom("13").put("newsfeed_srl", "1").put("thumbnail_base", "img/").put("thumbnail", "wide.png"));
		assertEquals("베스트 선정", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(WIDE, colour(n));
		// Both rows are kept in insert order: the mention with its reply text and sender member 2,
		// and the best post with the text after {SP} and no member.
		assertEquals("mention:!@#팬하나 같이 가요:2|best_newsfeed:블루웨이브 콘서트 후기:null",
				column(new AlertDB(mContext), "select type || ':' || context || ':' || ifnull(member, 'null') from alert where userid='" + FAN1 + "' order by _id"));
		// A newer picture of the sender shows on the sender's earlier mentions too.
		push("팬둘", "언급{SP}x", mention("support", "n", "1").put("picture", "u3.png"));
		// Both mention rows, the earlier newsfeed one and this support one, now show the newer
		// picture's URL.
		assertEquals(URLAddress.IMAGE_URL + "user/u3.png|" + URLAddress.IMAGE_URL + "user/u3.png", column(new AlertDB(mContext), "select icon from alert where type='mention'"));

		// Types 3, 6, 7 and 9 each map to a detail screen, keyed by the srl extra shown.
		assertTarget(push("t", "d", custom("3").put("support_srl", "1").put("star_srl", "1").put("picture_base", "user/").put("picture", "null")), SupportIngDetailActivity.class, "supportsrl", "1");
		assertTarget(push("t", "d", custom("6").put("support_srl", "2")), SupportIngDetailActivity.class, "supportsrl", "2");
		assertTarget(push("t", "d", custom("7").put("newsfeed_notice_srl", "3")), NewsFeedNoticeActivity.class, "noticesrl", "3");
		assertTarget(push("t", "d", custom("9").put("support_history_srl", "4")), HistoryDetailActivity.class, "historysrl", "4");
		n = push("핫 뉴스", "오늘의 핫 뉴스{SP}본문", custom("12").put("thumbnail_base", "img/").put("thumbnail", "wide.png"));
		assertEquals("오늘의 핫 뉴스", n.extras.getString(Notification.EXTRA_TEXT));
		// Hot news (type "12") opens the intro rather than a detail screen.
		assertEquals(IntroActivity.class.getName(), intent(n).getComponent().getClassName());

		// Hearts put in or taken out: the balance of the left menu follows.
		main.showMenu();
		settle();
		// Type "10" carries the new balance: the menu shows it with a separator and MY_HEART
		// stores it raw.
		n = push("마음", "마음 100개가 들어왔습니다.", custom("10").put("heart", "5100"));
		assertEquals("마음 100개가 들어왔습니다.", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("5,100", ((android.widget.TextView) main.findViewById(R.id.left_tv02)).getText().toString());
		assertEquals("5100", AlsaraSetting.getMY_HEART(mContext));
	}

	@Test
	public void pushesStayQuietWhenTheirSwitchIsOffOrNoOneIsLoggedIn() throws Exception {
		// Consumes the attendance card so the push checks start after the balance it sets.
		Backend.next(Backend.login(FAN1), alsara.fanmaum.DailyActivity.class);
		SettingEtcActivity settings = start(SettingEtcActivity.class);
		// Each of the three buttons toggles one of the switches named in the comments below,
		// turning it off.
		settings.findViewById(R.id.settingetc_btn01).performClick();
		settings.findViewById(R.id.settingetc_btn02).performClick();
		settings.findViewById(R.id.settingetc_btn03).performClick();

		// My news off: no follow or mention notification, but the mention is still kept.
		quiet("팬둘", "팔로우", custom("1").put("nick", "팬둘").put("member_srl", "2").put("picture_base", "user/").put("picture", "u2.png"));
		quiet("팬둘", "언급{SP}x", mention("newsfeed", "x", "1"));
		assertEquals("mention", column(new AlertDB(mContext), "select type from alert"));
		// Fan-mind news off: nothing for a notice or hot news; hearts off: the balance stays.
		quiet("t", "d", custom("7").put("newsfeed_notice_srl", "3"));
		// (no thumbnail: the notification would be built at once)
		quiet("t", "d{SP}x", custom("12").put("thumbnail_base", "img/").put("thumbnail", "null"));
		// The balance before the quiet heart push, compared afterwards.
		String heart = AlsaraSetting.getMY_HEART(mContext);
		quiet("t", "d", custom("10").put("heart", "1"));
		assertEquals(heart, AlsaraSetting.getMY_HEART(mContext));

		settings.findViewById(R.id.settingetc_btn01).performClick();
		// Turning my news back on proves the next silence comes from the logged-out state alone.
		assertTrue(AlsaraSetting.getALERT_MYNEWS(mContext));
		AlsaraSetting.setLOGIN_OK(mContext, false);
		quiet("팬둘", "언급{SP}x", mention("newsfeed", "x", "1"));
		// Logged out, the mention is not stored either: still one row.
		assertEquals("mention", column(new AlertDB(mContext), "select type from alert"));
	}

	@Test
	public void aTapOpensTheScreenDirectlyOrThroughTheIntroAndBackLeadsToTheMainScreen() throws Exception {
		Backend.login(FAN1);
		long srl;
		synchronized (Backend.server().state()) {
			// Looks up the seed history's srl by title, because its value is not fixed in the
			// test.
			srl = Backend.server().state().histories.values().stream().filter(h -> h.title.equals("바다 촬영장 간식 전달 완료")).findFirst().get().srl;
		}
		Notification n = push("t", "d", custom("9").put("support_history_srl", "" + srl));
		// With the main screen set by login, the tap intent opens the history screen directly.
		HistoryDetailActivity history = start(HistoryDetailActivity.class, intent(n));
		waitFor(() -> text(history).contains("바다 촬영장 간식 전달 완료"));

		// The main screen is gone: the tap starts the app, which checks the session first.
		TabMainActivity.mTabMainContext = null;
		n = push("t", "d", custom("3").put("support_srl", "1").put("star_srl", "1").put("picture_base", "user/").put("picture", "null"));
		// The intro checks the session and then starts the support detail named by the tap intent.
		SupportIngDetailActivity support = next(start(IntroActivity.class, intent(n)), SupportIngDetailActivity.class);
		waitFor(() -> text(support).contains("하늘 생일 지하철 광고"));
		support.onBack(null);
		// Back from a screen reached this way leads to the main screen.
		next(support, TabMainActivity.class);
	}

	@Test
	public void boardTypesChooseTheScreenAlikeWhetherTheAppRunsOrNot() throws Exception {
		Backend.login(FAN1);
		// The srl of an event of each board type, taken from the seed.
		long result = eventSrl("n"), ongoing = eventSrl("y");

		// Events: "n" is the result.
		assertTarget(push("t", "d", custom("8").put("event_srl", "" + result).put("board_type", "n")), EventDetailResultActivity.class, "eventsrl", "" + result);
		assertTarget(push("t", "d", custom("8").put("event_srl", "" + ongoing).put("board_type", "y")), EventDetailIngActivity.class, "eventsrl", "" + ongoing);
		// Supports: "n" in either case is the ongoing one.
		assertTarget(push("t", "d{SP}", mention("support", "N", "1")), SupportIngDetailActivity.class, "supportsrl", "1");
		// A board the app does not route opens the main screen.
		assertEquals(TabMainActivity.class.getName(), intent(push("t", "d{SP}", mention("timeline", "y", "1"))).getComponent().getClassName());

		// From here on the app counts as not running, and every tap goes through the intro.
		TabMainActivity.mTabMainContext = null;
		assertEquals(EventDetailResultActivity.class, viaIntro(push("t", "d", custom("8").put("event_srl", "" + result).put("board_type", "n"))).getClass());
		assertEquals(EventDetailIngActivity.class, viaIntro(push("t", "d{SP}", mention("event", "y", "" + ongoing))).getClass());
		assertEquals(SupportIngDetailActivity.class, viaIntro(push("t", "d{SP}", mention("support", "N", "1"))).getClass());
		// Support with board type "y" is the delivery screen; Back there also leads to the main
		// screen.
		Activity delivery = viaIntro(push("t", "d{SP}", mention("support", "y", "4")));
		assertEquals(SupportDeliveryDetailActivity.class, delivery.getClass());
		delivery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(delivery, TabMainActivity.class);
		TabMainActivity.mTabMainContext = null;
		// Even through the intro, an unrouted board ends on the main screen.
		next(start(IntroActivity.class, intent(push("t", "d{SP}", mention("timeline", "y", "1")))), TabMainActivity.class);
	}

	// ---- helpers

	/** Delivers a pass-through message as the push service does; returns the notification it left. */
	private Notification push(String title, String desc, JSONObject custom) throws Exception {
		send(title, desc, custom);
		// The notification may appear only after its picture loads, so this waits for it.
		waitFor(() -> notification() != null);
		return notification();
	}

	/** Delivers a message that must leave no notification. */
	private void quiet(String title, String desc, JSONObject custom) throws Exception {
		send(title, desc, custom);
		// Settling gives any notification time to appear; the earlier cancelAll means only this
		// message could have left one.
		settle();
		assertNull(notification());
	}

	private void send(String title, String desc, JSONObject custom) throws Exception {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// custom_content is itself a JSON string inside the message, not a nested object.
		String json = new JSONObject().put("title", title).put("description", desc).put("custom_content", custom.toString()).toString();
		mContext.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(mContext.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, json));
	}

	private Notification notification() {
		// Every kind of message here is read back under notification id 1.
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static JSONObject custom(String type) throws Exception {
		return new JSONObject().put("type", type);
	}

	/** fan2 mentions the member in a reply on the board's item. */
	private static JSONObject mention(String board, String boardType, String srl) throws Exception {
		// Type "5" is a mention; member_srl 2 and the picture identify fan2 as the sender.
		return custom("5").put("board", board).put("board_type", boardType).put("srl", srl).put("picture_base", "user/").put("picture", "u2.png")
				.put("text", "!@#팬하나 같이 가요").put("member_srl", "2").put("mention", "[\"팬하나\"]");
	}

	private static Intent intent(Notification n) {
		// The intent saved in the notification's PendingIntent, that is, the screen a tap would
		// start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static void assertTarget(Notification n, Class<?> screen, String key, String value) {
		Intent intent = intent(n);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(key));
		// noti2 marks the direct route, set on every tap intent that bypasses the intro.
		assertTrue(intent.getBooleanExtra("noti2", false));
	}

	/** Taps the notification while the app is not running: the intro routes it. */
	private static Activity viaIntro(Notification n) throws Exception {
		Intent intent = intent(n);
		assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
		// Empties the queue of started screens so the one the intro starts next is the first
		// found.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		IntroActivity intro = start(IntroActivity.class, intent);
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(intro).getNextStartedActivity()) != null);
		// noti1 marks a screen reached through the intro.
		assertTrue(found[0].getBooleanExtra("noti1", false));
		return start(Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class), found[0]);
	}

	/** The colour at the middle of the notification's large icon. */
	private int colour(Notification n) {
		Bitmap bm = ((BitmapDrawable) n.getLargeIcon().loadDrawable(mContext)).getBitmap();
		// Masks off alpha so the pixel compares with the 24-bit colours U2 and WIDE.
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) & 0xFFFFFF;
	}

	private static long eventSrl(String type) {
		synchronized (Backend.server().state()) {
			// The first seed event whose type matches; get() fails the test if there is none.
			return Backend.server().state().events.values().stream().filter(e -> e.type.equals(type)).findFirst().get().srl;
		}
	}

	/** The first column of the query's rows, joined by "|". */
	private static String column(android.database.sqlite.SQLiteOpenHelper db, String query) {
		Cursor c = db.getReadableDatabase().rawQuery(query, null);
		StringBuilder out = new StringBuilder();
		// Adds "|" only between values, so one row gives just its value and no rows an empty
		// string.
		while (c.moveToNext())
			out.append(out.length() > 0 ? "|" : "").append(c.getString(0));
		c.close();
		// Closes the helper too, since each call passes a new one.
		db.close();
		return out.toString();
	}
}
