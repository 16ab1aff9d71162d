/*
 * Tests the alerts screen, which puts device-stored alerts for the logged-in member ahead of the
 * server's follow news fetched in pages. Each test writes rows straight into the device's AlertDB
 * table with stored and seeds posts and replies in the server State. It then logs in as fan1 and
 * opens alerts from the left menu. AlertActivity's fields (mArrayAlert, mIntTotal, mLvActual) are
 * read directly. Paging is driven through the list's scroll listener and refresh through synthetic
 * touches, and each tap is checked against the screen it started.
 */
package alsara.fanmaum.left.alert;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.db.AlertDB;
import alsara.fanmaum.left.event.EventDetailIngActivity;
import alsara.fanmaum.left.event.EventDetailResultActivity;
import alsara.fanmaum.tab2.HistoryDetailActivity;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import backend.State;

/** Alerts: the member's own mentions and best posts kept on the device, then the server's follow news. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	/**
	 * The logged-in member; stored rows for any other userid must not show.
	 */
	static final String FAN1 = "fan1@fanmaum.test";
	Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Set by open() to the main screen the alerts were opened from.
	 */
	TabMainActivity mMain;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
	}

	@Test
	public void newestLocalAlertsComeFirstThenTheServersNewsInPagesAndEachOpensItsScreen() throws Exception {
		// Six mentions whose datetimes sort in the order of i; only the newest five are expected
		// to show, so "언급 1" is left out.
		for (int i = 1; i <= 6; i++)
			stored(FAN1, "mention", "newsfeed", "x", "" + i, "언급 " + i, "2024010100000" + i);
		// A row for another user, which must not appear in fan1's list.
		stored("fan2@fanmaum.test", "best_newsfeed", "null", "null", "1", "남의 알림", "20240101000009");
		long mine;
		synchronized (st()) {
			// Member 1 is fan1; a reply by member 2 on fan1's post becomes news, while the reply
			// on a support post does not.
			State.Post post = st().posts.values().stream().filter(p -> p.member == 1).findFirst().get();
			mine = post.srl;
			st().reply("newsfeed", post.srl, 2, "내 글에 단 댓글", new ArrayList<String>(), State.now());
			st().reply("support", 1, 2, "서포트에 단 댓글", new ArrayList<String>(), State.now());
			// Twenty old posts by member 2 push the server total past one page of 20; dated 100 +
			// i days back, "팬둘의 글 19" is the oldest of all.
			for (int i = 0; i < 20; i++)
				post(2, "팬둘의 글 " + i, State.now().minusDays(100 + i));
		}
		AlertActivity alerts = open();
		// 25 = the five newest local alerts plus the first server page of 20.
		waitFor(() -> alerts.mArrayAlert.size() == 25);
		String shown = rows(alerts);
		// The first row is the pull header's label, then the newest local mention.
		assertTrue(shown, shown.startsWith("당겨서 새로고침\n팬둘님이 회원님을 언급했습니다.\n\"언급 6\"\n"));
		assertTrue(shown.indexOf("언급 6") < shown.indexOf("언급 2") && shown.indexOf("언급 2") < shown.indexOf("팬둘님이 회원님의 글에 댓글을 남겼습니다.\n\"내 글에 단 댓글\""));
		assertFalse(shown.contains("언급 1") || shown.contains("남의 알림") || shown.contains("서포트에 단 댓글"));
		// mIntTotal is the server's count of all its rows, used to know when paging is done.
		int total = alerts.mIntTotal;
		assertTrue(total > 20);

		// The end of the list asks for the next page, until every server row is there.
		scrollToEnd(alerts.mLvActual);
		// After the second page, all server rows plus the five local ones are there, and the
		// oldest post sits last, at index 4 + total.
		waitFor(() -> alerts.mArrayAlert.size() == 5 + total);
		assertEquals("팬둘의 글 19", alerts.mArrayAlert.get(4 + total).getStrTitle());
		scrollToEnd(alerts.mLvActual);
		// A scroll past the last page must add nothing; settle lets any request finish before the
		// count is checked.
		settle();
		assertEquals(5 + total, alerts.mArrayAlert.size());

		// Pulling starts again from the first page and shows what is new.
		synchronized (st()) {
			// Dated a minute ahead so it becomes the newest server row.
			post(3, "방금 올린 글", State.now().plusMinutes(1));
		}
		// Pulling resets to the first page, so the size goes back to 25 with the new post
		// included.
		pull(alerts.findViewById(R.id.alert_list));
		waitFor(() -> alerts.mArrayAlert.size() == 25 && rows(alerts).contains("팬셋님이 자유게시판에 새 글을 올렸습니다.\n\"방금 올린 글\""));

		// Position 0 is the pull header; position 1 is the newest local mention, srl 6. Positions
		// 2–5 hold the other four local alerts, 6 the new post, and 7 the reply on fan1's own
		// post.
		shadowOf(alerts.mLvActual).performItemClick(1);
		assertEquals("6", opened(alerts, NewsFeedDetailActivity.class).getStringExtra("newsfeedsrl"));
		shadowOf(alerts.mLvActual).performItemClick(7);
		assertEquals("" + mine, opened(alerts, NewsFeedDetailActivity.class).getStringExtra("newsfeedsrl"));
	}

	@Test
	public void mentionsOpenTheScreenOfTheirBoard() throws Exception {
		// Board plus boardtype choose the screen: support "N" → SupportIng, support "y" →
		// SupportDelivery, event "n" → EventDetailResult, event "y" → EventDetailIng, and
		// support_history → History.
		stored(FAN1, "mention", "support", "N", "1", "a", "20240101000005");
		stored(FAN1, "mention", "support", "y", "4", "b", "20240101000004");
		stored(FAN1, "mention", "event", "n", "7", "c", "20240101000003");
		stored(FAN1, "mention", "event", "y", "8", "d", "20240101000002");
		stored(FAN1, "mention", "support_history", "x", "9", "e", "20240101000001");
		AlertActivity alerts = open();
		waitFor(() -> alerts.mArrayAlert.size() > 5);
		Class<?>[] screens = { SupportIngDetailActivity.class, SupportDeliveryDetailActivity.class, EventDetailResultActivity.class,
				EventDetailIngActivity.class, HistoryDetailActivity.class };
		String[] keys = { "supportsrl", "supportsrl", "eventsrl", "eventsrl", "historysrl" };
		String[] srls = { "1", "4", "7", "8", "9" };
		for (int i = 0; i < screens.length; i++) {
			// i + 1 skips the header; the falling datetimes keep list order equal to array order.
			shadowOf(alerts.mLvActual).performItemClick(i + 1);
			assertEquals(srls[i], opened(alerts, screens[i]).getStringExtra(keys[i]));
		}
	}

	// ---- helpers

	private static State st() {
		return Backend.server().state();
	}

	private static void post(long member, String title, java.time.LocalDateTime time) {
		// Puts a post straight into the server's map with the next serial; callers hold the State
		// lock.
		State.Post p = new State.Post();
		p.srl = st().next();
		p.member = member;
		p.star = 1;
		p.category = 3;
		p.title = title;
		p.text = title;
		p.time = time;
		st().posts.put(p.srl, p);
	}

	/** A row of the device's alert store, as the push receiver writes it. */
	private void stored(String userid, String type, String board, String boardtype, String srl, String context, String datetime) {
		// Every row claims nick 팬둘 and member 2 as its sender, and a mention of 팬하나.
		AlertDB db = new AlertDB(mContext);
		ContentValues row = new ContentValues();
		row.put("type", type);
		row.put("board", board);
		row.put("boardtype", boardtype);
		row.put("srl", srl);
		row.put("context", context);
		row.put("nick", "팬둘");
		row.put("icon", "null");
		row.put("userid", userid);
		row.put("datetime", datetime);
		row.put("member", "2");
		row.put("mention", "[\"팬하나\"]");
		db.getWritableDatabase().insert("alert", null, row);
		db.close();
	}

	/** Logs in and opens the alerts from the left menu. */
	private AlertActivity open() throws Exception {
		mMain = Backend.login(FAN1);
		// settle lets the opened menu finish before its button is clicked.
		mMain.showMenu();
		settle();
		mMain.findViewById(R.id.left_upbtn03).performClick();
		return next(mMain, AlertActivity.class);
	}

	private static String rows(AlertActivity alerts) {
		shadowOf(alerts.mLvActual).populateItems();
		return text(alerts.mLvActual);
	}

	/** The screen a tap started, passing over the attendance card of the login. */
	private static Intent opened(AlertActivity from, Class<?> screen) {
		Intent intent;
		do {
			// Login queues the attendance card first, so those intents are skipped until the
			// tapped screen appears.
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent.getComponent().getClassName().equals(alsara.fanmaum.DailyActivity.class.getName()));
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Moves from y 10 to 1500 in 10 ms steps, far enough to pass the pull threshold before
		// letting go.
		float[] ys = { 10, 200, 1500 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
	}

	/** A scroll that comes to rest with the last row on screen. */
	private static void scrollToEnd(ListView lv) throws Exception {
		shadowOf(lv).populateItems();
		// The list keeps its scroll listener in a private field with no getter, so it is read by
		// reflection.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(lv);
		// Reports the last row as visible, then a rest; that pair is what asks the screen for the
		// next page.
		listener.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
