/*
 * Tests the events screen's ongoing and results tabs and the two detail screens against the
 * in-process server, which Backend.fresh resets each time. Lists are read by populating
 * Robolectric ListViews and comparing their visible text, and reply rows are told apart from list
 * headers by getHeaderViewsCount. Tests change server State under its lock between actions, then
 * pull, reopen or start a screen again so it fetches anew. started skips the attendance card that
 * login queues, so each check sees the screen its tap opened. Paging and refresh are driven
 * through the list's private scroll listener and through synthetic touch events.
 */
package alsara.fanmaum.left.event;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alsara.fanmaum.Backend;
import alsara.fanmaum.LikeListActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.ZoomImageActivity;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.NotiInfoSetting;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.reply.BubbleEditText;
import alsara.fanmaum.utils.URLAddress;
import backend.State;

/** The events screen, its two lists, both detail screens and their replies. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	static final String FAN1 = "fan1@fanmaum.test", FAN2 = "fan2@fanmaum.test";
	/**
	 * Titles of seeded events; event() looks each one up by title.
	 */
	static final String HEART = "하트 모아 스타에게 선물하기", PLAIN = "팬아트 공모전", ENDED = "여름 인증샷 이벤트", RESULT = "여름 인증샷 이벤트 당첨자 발표";

	Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The label a list shows while refreshing; waits check that it is gone, so a refresh has ended
	 * before rows are asserted.
	 */
	String mStrRefreshing;
	/**
	 * Set by openEvents, so reopenEvents can open the menu again on the same main screen.
	 */
	TabMainActivity mMain;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		mStrRefreshing = mContext.getString(R.string.pulltorefresh_refreshing);
	}

	@Test
	public void eventsOpenFromTheMenuOnTheOngoingTabAndTheResultsTabClearsTheNewBadge() throws Exception {
		EventActivity ev = openEvents();
		View badge = ev.findViewById(R.id.event_imgnew);
		// The ongoing tab is shown first, and the new badge is lit because a result has not been
		// seen yet.
		waitFor(() -> rows(ev).contains(PLAIN) && badge.isShown());

		// Opening the results tab hides the badge and stores EVENT_RESULT_NOTI as false.
		ev.findViewById(R.id.frag1_btn02).performClick();
		assertFalse(badge.isShown());
		assertFalse(NotiInfoSetting.getEVENT_RESULT_NOTI(mContext));
		waitFor(() -> rows(ev).contains(RESULT));
		// Each tab shows its own list; the ongoing event must not appear among the results.
		assertFalse(rows(ev).contains(PLAIN));
		ev.findViewById(R.id.frag1_btn01).performClick();
		waitFor(() -> rows(ev).contains(PLAIN));

		// A newer result lights the badge again; no result at all puts it out.
		synchronized (st()) {
			// Moving the result's begin into the future makes it newer than the one already seen,
			// so reopening lights the badge again.
			event(RESULT).begin = State.now().plusMinutes(1);
		}
		EventActivity again = reopenEvents();
		waitFor(() -> again.findViewById(R.id.event_imgnew).isShown());
		synchronized (st()) {
			// Events of type "n" are the results; removing them all leaves no result to announce.
			st().events.values().removeIf(e -> e.type.equals("n"));
		}
		EventActivity none = reopenEvents();
		// With no results, the stored flag turns false and the badge stays hidden.
		waitFor(() -> !NotiInfoSetting.getEVENT_RESULT_NOTI(mContext));
		assertFalse(none.findViewById(R.id.event_imgnew).isShown());
	}

	@Test
	public void ongoingListMarksEndedEventsOpensTheirDetailAndRefreshes() throws Exception {
		EventActivity ev = openEvents();
		waitFor(() -> rows(ev).contains("봄맞이 하트 모으기"));
		// A row reads title, status, then days left; an ended event shows 종료 and "D + 10" with
		// spaces.
		assertTrue(rows(ev).contains(PLAIN + "\n진행중\nD-7\n"));
		assertTrue(rows(ev).contains(ENDED + "\n종료\nD + 10\n"));

		// The header takes position 0, so 2 is PLAIN and 3 is ENDED; the intent carries eventsrl
		// and end = true only for the ended one.
		list(ev).performItemClick(null, 3, 0);
		Intent intent = started(ev);
		assertEquals(EventDetailIngActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(event(ENDED).srl), intent.getStringExtra("eventsrl"));
		assertTrue(intent.getBooleanExtra("end", false));
		list(ev).performItemClick(null, 2, 0);
		intent = started(ev);
		assertEquals(String.valueOf(event(PLAIN).srl), intent.getStringExtra("eventsrl"));
		assertFalse(intent.getBooleanExtra("end", true));

		synchronized (st()) {
			// Removed on the server only; the screen shows the change after the pull below.
			st().events.values().removeIf(e -> e.title.equals("봄맞이 하트 모으기"));
		}
		pull(ev.findViewById(R.id.event_list));
		waitFor(() -> !rows(ev).contains("봄맞이") && !rows(ev).contains(mStrRefreshing));
		assertTrue(rows(ev).contains(PLAIN));

		// An empty answer ("null") empties the list and ends the refresh as well.
		synchronized (st()) {
			// Leaves only results, so the ongoing list has nothing.
			st().events.values().removeIf(e -> !e.type.equals("n"));
		}
		pull(ev.findViewById(R.id.event_list));
		waitFor(() -> !rows(ev).contains(PLAIN) && !rows(ev).contains(mStrRefreshing));
	}

	@Test
	public void resultsListRefreshesAndOpensTheResult() throws Exception {
		EventActivity ev = openEvents();
		ev.findViewById(R.id.frag1_btn02).performClick();
		waitFor(() -> rows(ev).contains(RESULT));
		synchronized (st()) {
			// The rename shows only after the pull fetches the results again.
			event(RESULT).title = "가을 이벤트 당첨자 발표";
		}
		pull(ev.findViewById(R.id.event_list));
		waitFor(() -> rows(ev).contains("가을 이벤트 당첨자 발표") && !rows(ev).contains(mStrRefreshing));

		// Position 1 is the first result row, just below the pull header.
		list(ev).performItemClick(null, 1, 0);
		Intent intent = started(ev);
		assertEquals(EventDetailResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(event("가을 이벤트 당첨자 발표").srl), intent.getStringExtra("eventsrl"));

		synchronized (st()) {
			st().events.values().removeIf(e -> e.type.equals("n"));
		}
		pull(ev.findViewById(R.id.event_list));
		waitFor(() -> !rows(ev).contains("가을 이벤트") && !rows(ev).contains(mStrRefreshing));
	}

	@Test
	public void plainEventShowsItsHeaderTakesLikesAndAnEndedOneKeepsOneHeaderOnRefresh() throws Exception {
		Backend.login(FAN1);
		State.Event e = event(PLAIN);
		// Opened the way the ongoing list opens a row, with end = false.
		EventDetailIngActivity d = start(EventDetailIngActivity.class, ing(e, false));
		ViewGroup images = waitForHeader(d, e.title);
		String shown = text(d);
		// The header shows begin ~ end by day, the deadline to the minute, the text, and one like
		// from the seed.
		assertTrue(shown.contains(day(e.begin) + " ~ " + day(e.end)));
		assertTrue(shown.contains("마감일 " + e.end.format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm"))));
		assertTrue(shown.contains(e.text));
		assertTrue(shown.contains("좋아요 1개"));

		// The image column fills in the background; the event's single image opens a zoom with the
		// full URL (IMAGE_URL + base + name) at position 0.
		waitFor(() -> images.getChildCount() == 1);
		images.getChildAt(0).performClick();
		Intent zoom = started(d);
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertArrayEquals(new String[] { URLAddress.IMAGE_URL + e.images.get(0).base + e.images.get(0).name }, zoom.getStringArrayExtra("image"));
		assertEquals(0, zoom.getIntExtra("position", -1));

		long me = st().member(FAN1).srl;
		// Like toggles: the first tap adds fan1's like (1 → 2 and likeok), the second takes it
		// back (2 → 1).
		d.findViewById(R.id.eventdetail_btn01).performClick();
		waitFor(() -> text(d).contains("좋아요 2개"));
		assertEquals(mContext.getString(R.string.likeok), ShadowToast.getTextOfLatestToast());
		synchronized (st()) {
			assertNotNull(st().like("event", e.srl, st().member(me)));
		}
		d.findViewById(R.id.eventdetail_btn01).performClick();
		waitFor(() -> text(d).contains("좋아요 1개"));
		synchronized (st()) {
			assertNull(st().like("event", e.srl, st().member(me)));
		}
		// The like count opens LikeListActivity for board "event" and this event's srl.
		d.findViewById(R.id.eventdetail_tv06).performClick();
		Intent likers = started(d);
		assertEquals(LikeListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals("event", likers.getStringExtra("board"));
		assertEquals(String.valueOf(e.srl), likers.getStringExtra("srl"));

		// An event opened as ended shows so, and a refresh rebinds its one header.
		State.Event ended = event(ENDED);
		// Opened with end = true, the header says the event has ended.
		EventDetailIngActivity d2 = start(EventDetailIngActivity.class, ing(ended, true));
		waitForHeader(d2, ended.title);
		assertTrue(text(d2).contains("이벤트가 종료되었습니다."));
		d2.findViewById(R.id.eventdetail_tv06).performClick();
		// With no likes, tapping the count shows nolike, and the loop drains every started intent
		// to prove LikeListActivity was never started.
		assertEquals(mContext.getString(R.string.nolike), ShadowToast.getTextOfLatestToast());
		for (Intent other; (other = shadowOf(d2).getNextStartedActivity()) != null;) {
			assertFalse(other.getComponent().getClassName().equals(LikeListActivity.class.getName()));
		}
		pull(d2.findViewById(R.id.eventdetail_list));
		waitFor(() -> !text(d2).contains(mStrRefreshing));
		// Still 2 header views after the refresh, so the refresh rebinds the existing header and
		// adds no new one.
		assertEquals(2, d2.mLvActualList.getHeaderViewsCount());
	}

	@Test
	public void heartEventShowsItsGoalAndTakesHeartsFromTheBalance() throws Exception {
		// the day's attendance hearts have come once its card opens
		next(Backend.login(FAN1), alsara.fanmaum.DailyActivity.class);
		// Read after the attendance card, so the balance already includes today's hearts.
		State.Member me = st().member(FAN1);
		long before = me.hearts;
		State.Event e = event(HEART);
		EventDetailIngActivity d = start(EventDetailIngActivity.class, ing(e, false));
		waitForHeader(d, e.title);
		// The seed has one participant, with 200 hearts sent by fan1, followed by the event's
		// warning line.
		assertTrue(text(d).contains("1명 참여\n내가 보낸 마음\n200마음\n" + e.warning + "\n"));

		// The goal sits in the header and folds open.
		View goal = d.mLvActualList.findViewById(R.id.eventdetail_tv22_01);
		// Tapping the goal title folds it open, and the arrow drawable switches to r_more_on.
		goal.performClick();
		assertEquals(R.drawable.r_more_on, shadowOf(d.mLvActualList.findViewById(R.id.eventdetail_btn22).getBackground()).getCreatedFromResId());

		View send = find(d, "마음 보내기");
		View panel = d.findViewById(R.id.eventdetail_hidelayout01);
		EditText amount = (EditText) d.findViewById(R.id.eventdetail_et02);
		TextView left = (TextView) d.findViewById(R.id.eventdetail_tv21);
		// The first tap opens the amount panel; a second tap with no amount is refused with
		// supportingdetail02.
		send.performClick();
		assertTrue(panel.isShown());
		send.performClick();
		assertEquals(mContext.getString(R.string.supportingdetail02), ShadowToast.getTextOfLatestToast());
		amount.setText(String.valueOf(before + 1));
		// The remaining line is balance − amount, so before + 1 gives "-1", and the send is
		// refused with supportingdetail04.
		assertEquals("-1", left.getText().toString());
		send.performClick();
		assertEquals(mContext.getString(R.string.supportingdetail04), ShadowToast.getTextOfLatestToast());

		amount.setText("150");
		// 150 leaves before − 150, shown with grouping commas.
		assertEquals(String.format("%,d", before - 150), left.getText().toString());
		send.performClick();
		// After sending, fan1's total is 200 + 150 = 350, the panel closes, and both the stored
		// MY_HEART and the server balance drop by 150.
		waitFor(() -> mContext.getString(R.string.supportingdetail06).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(d).contains("1명 참여\n내가 보낸 마음\n350마음\n"));
		assertFalse(panel.isShown());
		assertEquals(String.valueOf(before - 150), AlsaraSetting.getMY_HEART(mContext));
		synchronized (st()) {
			assertEquals(before - 150, me.hearts);
		}

		// Back closes the amount panel first, then the screen.
		send.performClick();
		// With the panel open, the first Back only closes it; the second finishes the screen.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(panel.isShown());
		assertFalse(d.isFinishing());
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
	}

	@Test
	public void repliesShowTheBestFirstComeInPagesOfTwentyAndFilterMine() throws Exception {
		Backend.login(FAN1);
		State.Event e = event(PLAIN);
		synchronized (st()) {
			// Twenty-four fan2 replies dated 30 − i minutes ago, so a higher i is newer; reply 0,
			// the oldest, gets two likes and becomes the best. fan1's own reply is the newest, 25
			// in all.
			long fan2 = st().member(FAN2).srl;
			for (int i = 0; i < 24; i++) {
				State.Reply r = st().reply("event", e.srl, fan2, "댓글 " + i, new ArrayList<>(), State.now().minusMinutes(30 - i));
				if (i == 0) {
					st().like("reply", r.srl, st().member(FAN1).srl, State.now());
					st().like("reply", r.srl, st().member("fan3@fanmaum.test").srl, State.now());
				}
			}
			st().reply("event", e.srl, st().member(FAN1).srl, "제 댓글입니다", new ArrayList<>(), State.now());
		}
		EventDetailIngActivity d = start(EventDetailIngActivity.class, ing(e, false));
		waitForHeader(d, e.title);
		// 21 rows = the best copy on top plus the first page of 20; row 0 is labelled best, and
		// row 1 is fan1's newest reply with no label.
		waitFor(() -> replies(d).size() == 21);
		List<String> rows = replies(d);
		assertTrue(rows.get(0).startsWith(mContext.getString(R.string.best) + "\n팬둘\n"));
		assertTrue(rows.get(0).contains("댓글 0\n"));
		assertTrue(rows.get(1).contains("제 댓글입니다"));
		assertFalse(rows.get(1).contains(mContext.getString(R.string.best)));

		scrollToEnd(d.mLvActualList);
		// The second page adds the last 5 of 25, giving 26, and the oldest, 댓글 0, ends the list as
		// an ordinary row.
		waitFor(() -> replies(d).size() == 26);
		assertTrue(replies(d).get(25).contains("댓글 0\n"));

		// Only my replies, then a refresh brings back all of them and the switch off.
		d.findViewById(R.id.eventdetail_btn02).performClick();
		// The switch filters to fan1's own reply and shows detail_btn05. The pull below reloads
		// all 21 rows and turns the switch back to detail_btn04.
		waitFor(() -> replies(d).size() == 1 && replies(d).get(0).contains("제 댓글입니다"));
		assertEquals(R.drawable.detail_btn05, shadowOf(d.findViewById(R.id.eventdetail_btn02).getBackground()).getCreatedFromResId());
		pull(d.findViewById(R.id.eventdetail_list));
		waitFor(() -> replies(d).size() == 21 && !text(d).contains(mStrRefreshing));
		assertEquals(R.drawable.detail_btn04, shadowOf(d.findViewById(R.id.eventdetail_btn02).getBackground()).getCreatedFromResId());
	}

	@Test
	public void repliesAreWrittenWithMentionsLikedReportedDeletedAndLeadToProfiles() throws Exception {
		Backend.login(FAN2);
		State.Event e = event(HEART);
		// The newest seeded reply on the heart event, which fan2 already likes.
		State.Reply theirs = st().replies("event", e.srl).get(0);
		EventDetailIngActivity d = start(EventDetailIngActivity.class, ing(e, false));
		waitForHeader(d, e.title);
		// That reply shows twice, as the best copy and as its ordinary row, hence 2 rows; reply(…,
		// 1) and reply(…, 2) pick each one.
		waitFor(() -> replies(d).size() == 2);

		// Tapping an author's nick mentions them; emoji outside the allowed list are dropped.
		BubbleEditText input = (BubbleEditText) d.findViewById(R.id.supportingdetail_et01);
		// Tapping the best row's author nick puts "팬하나 " into the input as a mention.
		reply(d, theirs.text, 1).findViewById(R.id.listcomment_tv01).performClick();
		input.getText().append("축하해요");
		input.getText().append("\ud83d\ude00");
		// The face emoji is dropped with noemoji, while ☀ is kept, as the final text shows.
		assertEquals(mContext.getString(R.string.noemoji), ShadowToast.getTextOfLatestToast());
		input.getText().append("☀");
		assertEquals("팬하나 축하해요☀", input.getText().toString());
		find(d, "등록").performClick();
		// Posting clears the input and adds a row; the server's newest reply carries the text, the
		// mention list and fan2 as author.
		waitFor(() -> replies(d).size() == 3 && input.length() == 0);
		State.Reply mine;
		synchronized (st()) {
			mine = st().replies("event", e.srl).get(0);
			assertEquals("팬하나 축하해요☀", mine.text);
			assertEquals(Arrays.asList("팬하나"), mine.mentions);
			assertEquals(st().member(FAN2).srl, mine.member);
		}
		// The new reply appears right below the best copy.
		assertTrue(replies(d).get(1).contains("팬하나 축하해요☀"));
		input.setText("");
		find(d, "등록").performClick();
		// An empty input is refused with notmsg.
		assertEquals(mContext.getString(R.string.notmsg), ShadowToast.getTextOfLatestToast());

		// fan2 already likes it: the first tap takes the like back, the second gives it again.
		reply(d, theirs.text, 2).findViewById(R.id.listcomment_layout01).performClick();
		// Taking the like back leaves the one other like, and the row's count shows 1.
		waitFor(() -> mContext.getString(R.string.likecancel).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st()) {
			assertEquals(1, st().likes("reply", theirs.srl).size());
		}
		assertEquals("1", ((TextView) reply(d, theirs.text, 2).findViewById(R.id.listcomment_tv05)).getText().toString());
		reply(d, theirs.text, 2).findViewById(R.id.listcomment_layout01).performClick();
		waitFor(() -> mContext.getString(R.string.likeok).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st()) {
			assertEquals(2, st().likes("reply", theirs.srl).size());
		}

		// Reporting goes through a confirm dialog, and the server's latest report record names
		// this reply's srl.
		reply(d, theirs.text, 2).findViewById(R.id.listcomment_tv06).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		waitFor(() -> mContext.getString(R.string.reportok).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st()) {
			List<Map<String, String>> reports = st().records.get("report");
			assertEquals(String.valueOf(theirs.srl), reports.get(reports.size() - 1).get("srl"));
		}

		// Someone else's avatar opens OtherProfileActivity with their member_srl; fan2's own opens
		// MyProfileActivity.
		reply(d, theirs.text, 2).findViewById(R.id.listcomment_profile).performClick();
		Intent profile = started(d);
		assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(theirs.member), profile.getStringExtra("member_srl"));
		reply(d, mine.text, 1).findViewById(R.id.listcomment_profile).performClick();
		assertEquals(MyProfileActivity.class.getName(), started(d).getComponent().getClassName());

		// Deleting fan2's reply after confirming brings the rows back to 2 and removes it from the
		// server.
		reply(d, mine.text, 1).findViewById(R.id.listcomment_tv07).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		waitFor(() -> replies(d).size() == 2 && mContext.getString(R.string.delok).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st()) {
			assertFalse(st().replies.containsKey(mine.srl));
		}

		// Opened from a notification, Back goes to the main screen.
		Intent noti = ing(e, false).putExtra("noti1", true);
		// With noti1 set, Back starts TabMainActivity and finishes, as the comment above says.
		EventDetailIngActivity fromPush = start(EventDetailIngActivity.class, noti);
		fromPush.onBack(null);
		assertEquals(TabMainActivity.class.getName(), started(fromPush).getComponent().getClassName());
		assertTrue(fromPush.isFinishing());
	}

	@Test
	public void resultShowsTheFinishedEventTakesLikesAndReplies() throws Exception {
		Backend.login(FAN1);
		State.Event e = event(RESULT);
		Intent intent = new Intent(mContext, EventDetailResultActivity.class).putExtra("eventsrl", String.valueOf(e.srl));
		// The result screen gets only eventsrl, with no end flag.
		EventDetailResultActivity d = start(EventDetailResultActivity.class, intent);
		waitForHeader(d, e.title);
		waitFor(() -> replies(d).size() == 1 && replies(d).get(0).contains("감사합니다!"));
		String shown = text(d);
		// The result header shows the day range, the ended notice and the text, in that order.
		assertTrue(shown.contains(day(e.begin) + " ~ " + day(e.end) + "\n이벤트가 종료되었습니다.\n" + e.text + "\n"));
		assertTrue(shown.contains("좋아요 0개"));

		d.findViewById(R.id.eventdetail_btn01).performClick();
		waitFor(() -> text(d).contains("좋아요 1개"));
		synchronized (st()) {
			assertEquals(1, st().likes("event", e.srl).size());
		}
		d.findViewById(R.id.eventdetail_tv06).performClick();
		Intent likers = started(d);
		assertEquals(LikeListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals(String.valueOf(e.srl), likers.getStringExtra("srl"));
		d.findViewById(R.id.eventdetail_btn01).performClick();
		waitFor(() -> text(d).contains("좋아요 0개"));
		synchronized (st()) {
			assertEquals(0, st().likes("event", e.srl).size());
		}

		// A reply without mentions, reloaded after writing, marks no mention in its text.
		((EditText) d.findViewById(R.id.supportingdetail_et01)).setText("my soul");
		// The register button is found by its label among the views shown.
		find(d, "등록").performClick();
		waitFor(() -> replies(d).size() == 2);
		// nth 0 takes the only row holding "my soul"; a reply without mentions must carry no
		// colored span after reloading.
		TextView written = (TextView) reply(d, "my soul", 0).findViewById(R.id.listcomment_tv03);
		CharSequence body = written.getText();
		assertFalse(body instanceof Spanned && ((Spanned) body).getSpans(0, body.length(), ForegroundColorSpan.class).length > 0);

		// Opened from a notification, Back goes to the main screen.
		EventDetailResultActivity fromPush = start(EventDetailResultActivity.class, new Intent(intent).putExtra("noti1", true));
		fromPush.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(TabMainActivity.class.getName(), started(fromPush).getComponent().getClassName());
		assertTrue(fromPush.isFinishing());
	}

	// ---- helpers

	private static State st() {
		return Backend.server().state();
	}

	private static State.Event event(String title) {
		synchronized (st()) {
			// Holds the State lock while scanning, and get() throws if no event has that title.
			return st().events.values().stream().filter(e -> e.title.equals(title)).findFirst().get();
		}
	}

	private static String day(java.time.LocalDateTime t) {
		// Same day pattern the detail headers use for their begin ~ end range.
		return t.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
	}

	/** The intent EventIngFragment builds for a row. */
	private Intent ing(State.Event e, boolean end) {
		return new Intent(mContext, EventDetailIngActivity.class).putExtra("eventsrl", String.valueOf(e.srl)).putExtra("end", end);
	}

	/** Logs in and opens the events screen from the left menu. */
	private EventActivity openEvents() throws Exception {
		mMain = Backend.login(FAN1);
		return reopenEvents();
	}

	private EventActivity reopenEvents() throws Exception {
		mMain.showMenu();
		mMain.findViewById(R.id.left_layout02).performClick();
		return next(mMain, EventActivity.class);
	}

	private static ListView list(Activity a) {
		View pull = a.findViewById(R.id.event_list);
		// Null when the shown layout has no event list, for example between tabs; rows then
		// returns an empty string, so polling keeps going.
		return pull == null ? null : ((PullToRefreshListView) pull).getRefreshableView();
	}

	/** The visible text of the event list of the tab shown. */
	private static String rows(Activity a) {
		ListView lv = list(a);
		if (lv == null) {
			return "";
		}
		shadowOf(lv).populateItems();
		return text(lv);
	}

	/** Waits until the detail's header shows the title; returns its image column. */
	private static ViewGroup waitForHeader(Activity d, String title) {
		// Polls with populateItems each time, because the header arrives with the first server
		// answer.
		ListView lv = ((PullToRefreshListView) d.findViewById(R.id.eventdetail_list)).getRefreshableView();
		waitFor(() -> {
			shadowOf(lv).populateItems();
			return text(lv).contains(title);
		});
		// The image column lives inside the list header, so it is looked up through the list.
		return (ViewGroup) lv.findViewById(R.id.eventdetail_imageLayout);
	}

	/** The reply rows shown (below the headers), each as its visible text. */
	private static List<String> replies(Activity d) {
		List<String> out = new ArrayList<>();
		for (View row : replyRows(d)) {
			out.add(text(row));
		}
		return out;
	}

	private static List<View> replyRows(Activity d) {
		ListView lv = ((PullToRefreshListView) d.findViewById(R.id.eventdetail_list)).getRefreshableView();
		shadowOf(lv).populateItems();
		List<View> out = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// A child's adapter position is the first visible position plus its index; positions
			// below the header count are headers and are skipped.
			if (lv.getFirstVisiblePosition() + i >= lv.getHeaderViewsCount()) {
				out.add(lv.getChildAt(i));
			}
		}
		return out;
	}

	/** The n-th (1-based) reply row whose text holds the given text; 0 = the only one. */
	private static View reply(Activity d, String textOfRow, int nth) {
		int seen = 0;
		for (View row : replyRows(d)) {
			// With nth 0 the first match is returned; otherwise ++seen counts only matching rows,
			// and the n-th match wins.
			if (text(row).contains(textOfRow) && (nth == 0 || ++seen == nth)) {
				return row;
			}
		}
		throw new AssertionError("no reply row " + textOfRow);
	}

	/** The shown view whose text is exactly the given one. */
	private static View find(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		if (v == null) {
			throw new AssertionError("nothing shows " + label);
		}
		return v;
	}

	private static View find(View v, String label) {
		// Hidden subtrees are skipped, so a hidden view with the same label is never returned; the
		// search is depth-first.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The next screen the activity started, passing over the attendance card that login opens. */
	private static Intent started(Activity from) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
			// Every pass asserts an intent exists, so running out of started screens fails here.
			assertNotNull(intent);
		} while (intent.getComponent().getClassName().equals(alsara.fanmaum.DailyActivity.class.getName()));
		return intent;
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Moves from y 10 to 1500, far enough to pass the pull threshold, then lifts the finger.
		float[] ys = { 10, 200, 1500 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
	}

	/** A scroll that comes to rest with the last row on screen. */
	private static void scrollToEnd(ListView lv) throws Exception {
		shadowOf(lv).populateItems();
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(lv);
		// Reports the list's actual visible window; with every row populated, first visible plus
		// child count reaches the count, which marks the end.
		listener.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getCount());
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
