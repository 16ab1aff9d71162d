/*
 * Robolectric tests for tab 2's detail screens: an ongoing campaign, a delivered campaign and a
 * history, with their replies. Each runs against the in-process Backend. A test logs in or starts
 * a screen directly with a srl extra, waits with waitFor for the asynchronous loads, then clicks
 * views and checks both the screen text and the server's State. Shared helpers come from
 * SupportTabTest: list, rows, tapRow, started and pull. The local helpers read CommentList items
 * out of the reply adapters. Most reads and writes of State are made while holding its monitor.
 */
package alsara.fanmaum.tab2;

import static alsara.fanmaum.Backend.waitFor;
import static alsara.fanmaum.tab2.SupportTabTest.list;
import static alsara.fanmaum.tab2.SupportTabTest.started;
import static alsara.fanmaum.tab2.SupportTabTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.utils.Utils;
import backend.State;

/** Tab 2's detail screens: an ongoing support and sending hearts, a delivered support, a history, and their replies. */
@RunWith(RobolectricTestRunner.class)
public class SupportDetailTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the same seeded Backend; the fixed
		// counts below, such as three ongoing rows and two delivered, rely on it.
		Backend.fresh();
	}

	@Test
	public void ongoingSupportShowsItselfAndTakesHearts() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		// the day's attendance hearts have come (they change the balance the screen starts from)
		started(main, alsara.fanmaum.DailyActivity.class);
		// main_btn02 switches the main screen to tab 2, whose first sub-tab is the ongoing list
		// under fragment tag "tab10".
		main.onMain(main.findViewById(R.id.main_btn02));
		ListView ongoing = list(main, "tab10", R.id.supporting_list);
		// The adapter count includes the pull list's header row, so 3 means two campaigns, and
		// position 2 is the second of them.
		waitFor(() -> ongoing.getAdapter().getCount() == 3);
		tapRow(ongoing, 2);
		SupportIngDetailActivity detail = Backend.next(main, SupportIngDetailActivity.class);
		waitFor(() -> Backend.text(detail).contains("하늘 생일 지하철 광고"));
		State st = Backend.server().state();
		State.Support s = st.supports.get(1L);
		String text = Backend.text(detail);
		// The period line is begin and end, each passed through State.time and then
		// Utils.chageDate, joined by " ~ ".
		assertTrue(text, text.contains(Utils.chageDate(State.time(s.begin)) + " ~ " + Utils.chageDate(State.time(s.end))));
		// One newline-joined block checks both the values and the order in which the views show
		// them.
		assertTrue(text, text.contains("하늘의 생일을 맞아 강남역에 광고를 겁니다.\n보낸 하트는 돌려받을 수 없습니다.\n45\n4,500\n5,500마음\nD-20\n2명 참여"));
		TextView warning = (TextView) detail.findViewById(R.id.supportingdetail_tv22_01);
		// Tapping btn22 lifts the warning's line limit to Integer.MAX_VALUE.
		detail.findViewById(R.id.supportingdetail_btn22).performClick();
		assertEquals(Integer.MAX_VALUE, warning.getMaxLines());
		LinearLayout images = (LinearLayout) detail.findViewById(R.id.supportingdetail_imageLayout);
		// Images are added to the layout asynchronously, so the test waits for both before
		// tapping.
		waitFor(() -> images.getChildCount() == 2);
		images.getChildAt(1).performClick();
		Intent zoom = started(detail, alsara.fanmaum.ZoomImageActivity.class);
		// Tapping the second image passes its index (1) and the full array of two image URLs to
		// the zoom screen.
		assertEquals(1, zoom.getIntExtra("position", -1));
		assertEquals(2, zoom.getStringArrayExtra("image").length);

		// The balance stored in AlsaraSetting must match the server's member 1 hearts, including
		// the attendance hearts waited for above.
		long balance = Long.parseLong(AlsaraSetting.getMY_HEART(detail));
		synchronized (st) {
			assertEquals(balance, st.member(1).hearts);
		}
		// The first tap on the send button only reveals the hidden amount layout; nothing is sent
		// yet.
		detail.findViewById(R.id.supportingdetail_btn01).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.supportingdetail_hidelayout01).getVisibility());
		((EditText) detail.findViewById(R.id.supportingdetail_et02)).setText("1000");
		// Typing an amount updates the remaining-balance view at once. With a balance B it shows
		// Utils.getPoint(B - 1000).
		assertEquals(Utils.getPoint(String.valueOf(balance - 1000)), ((TextView) detail.findViewById(R.id.supportingdetail_tv21)).getText().toString());
		// The second tap, with an amount filled in, sends the hearts.
		detail.findViewById(R.id.supportingdetail_btn01).performClick();
		// The send is asynchronous, so the test waits for the success toast before checking
		// balances.
		waitFor(() -> detail.getString(R.string.supportingdetail06).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(balance - 1000), AlsaraSetting.getMY_HEART(detail));
		synchronized (st) {
			assertEquals(balance - 1000, st.member(1).hearts);
			// 4,500 was raised before and 1,000 is added, giving 5,500. The screen's still-needed
			// figure drops from 5,500 to 4,500 in the same step.
			assertEquals(5500, st.raised("support", 1));
		}
		text = Backend.text(detail);
		assertTrue(text, text.contains("55\n5,500\n4,500마음"));
		assertEquals(View.GONE, detail.findViewById(R.id.supportingdetail_hidelayout01).getVisibility());

		// tv09 opens the campaign's fan list, with the srl passed as the String "1".
		detail.findViewById(R.id.supportingdetail_tv09).performClick();
		assertEquals("1", started(detail, SupportListActivity.class).getStringExtra("supportsrl"));
	}

	@Test
	public void sendingHeartsRefusesWhatTheCodeRefuses() throws Exception {
		// Started without logging in, so this screen acts as a guest.
		SupportIngDetailActivity guest = Backend.start(SupportIngDetailActivity.class, intent(SupportIngDetailActivity.class, "supportsrl", 1));
		waitFor(() -> Backend.text(guest).contains("하늘 생일 지하철 광고"));
		guest.findViewById(R.id.supportingdetail_btn01).performClick();
		// A guest's tap on send raises the login dialog instead of the amount layout.
		assertEquals(guest.getString(R.string.core_login_title), dialogTitle());

		State st = Backend.server().state();
		synchronized (st) {
			st.supports.get(1L).goal = 8000;
		}
		// Logging in and waiting for DailyActivity makes the balance read below include that day's
		// attendance hearts.
		started(Backend.login("fan1@fanmaum.test"), alsara.fanmaum.DailyActivity.class);
		SupportIngDetailActivity detail = Backend.start(SupportIngDetailActivity.class, intent(SupportIngDetailActivity.class, "supportsrl", 1));
		waitFor(() -> Backend.text(detail).contains("3,500마음"));
		long balance = Long.parseLong(AlsaraSetting.getMY_HEART(detail));
		View send = detail.findViewById(R.id.supportingdetail_btn01);
		EditText amount = (EditText) detail.findViewById(R.id.supportingdetail_et02);
		send.performClick();
		// The first tap opens the layout. The second tap, with the amount still empty, only shows
		// the supportingdetail02 toast.
		send.performClick();
		assertEquals(detail.getString(R.string.supportingdetail02), ShadowToast.getTextOfLatestToast());

		amount.setText(String.valueOf(balance + 1));
		// Asking for one heart more than the balance brings up the maum01 dialog. Its btn02 leads
		// to GetMaumActivity.
		send.performClick();
		assertEquals(detail.getString(R.string.maum01), dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		started(detail, alsara.fanmaum.left.offerwall.GetMaumActivity.class);

		// more than the goal still needs: only what it needs is sent, and then the goal is reached
		amount.setText("4000");
		// 4000 is asked for but only 3,500 is needed. The member loses 3,500, raised reaches
		// exactly 8000, and tv04 shows "100".
		send.performClick();
		waitFor(() -> detail.getString(R.string.supportingdetail06).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			assertEquals(8000, st.raised("support", 1));
			assertEquals(balance - 3500, st.member(1).hearts);
		}
		assertEquals(String.valueOf(balance - 3500), AlsaraSetting.getMY_HEART(detail));
		assertEquals("100", ((TextView) detail.findViewById(R.id.supportingdetail_tv04)).getText().toString());
		// Once the goal is reached, a tap only shows supportingdetail01 and the amount layout
		// stays hidden.
		send.performClick();
		assertEquals(detail.getString(R.string.supportingdetail01), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.supportingdetail_hidelayout01).getVisibility());
	}

	@Test
	public void deliveredSupportShowsItselfItsLikesAndFans() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn02));
		// frag1_btn02 switches to the delivered sub-tab, tag "tab11". Its single campaign, srl 4,
		// sits at position 1 after the header.
		main.findViewById(R.id.frag1_btn02).performClick();
		ListView delivered = list(main, "tab11", R.id.supportdelivery_list);
		waitFor(() -> delivered.getAdapter().getCount() == 2);
		tapRow(delivered, 1);
		SupportDeliveryDetailActivity detail = Backend.next(main, SupportDeliveryDetailActivity.class);
		waitFor(() -> Backend.text(detail).contains("바다 드라마 촬영장 간식"));
		State st = Backend.server().state();
		String text = Backend.text(detail);
		assertTrue(text, text.contains("100\n2,000\n100% 달성\n배송일 " + Utils.chageDate(State.time(st.supports.get(4L).send)) + "\n2명 참여\n좋아요 1개"));
		View like = detail.findViewById(R.id.deliverydetail_btn03);
		// The "_on" drawable shows that fan1 already likes srl 4 in the seeded state.
		assertEquals(R.drawable.detail_btn06_on, shadowOf(like.getBackground()).getCreatedFromResId());

		// The like button toggles: this tap removes fan1's like. The count, toast, drawable and
		// server likes are all checked.
		like.performClick();
		waitFor(() -> Backend.text(detail).contains("좋아요 0개"));
		assertEquals(detail.getString(R.string.likecancel), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.detail_btn06, shadowOf(like.getBackground()).getCreatedFromResId());
		synchronized (st) {
			assertEquals(0, st.likes("support", 4).size());
		}
		// With zero likes, tapping the likers count only shows the nolike toast and starts
		// nothing.
		detail.findViewById(R.id.deliverydetail_tv23).performClick();
		assertEquals(detail.getString(R.string.nolike), ShadowToast.getTextOfLatestToast());
		like.performClick();
		waitFor(() -> Backend.text(detail).contains("좋아요 1개"));
		assertEquals(detail.getString(R.string.likeok), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.deliverydetail_tv23).performClick();
		// With a like present, the same tap opens LikeListActivity with board "support" and srl
		// "4", both as Strings.
		Intent likers = started(detail, alsara.fanmaum.LikeListActivity.class);
		assertEquals("support", likers.getStringExtra("board"));
		assertEquals("4", likers.getStringExtra("srl"));
		detail.findViewById(R.id.deliverydetail_tv09).performClick();
		assertEquals("4", started(detail, SupportListActivity.class).getStringExtra("supportsrl"));

		// A campaign the server no longer has opens empty instead of crashing.
		SupportDeliveryDetailActivity gone = Backend.start(SupportDeliveryDetailActivity.class, intent(SupportDeliveryDetailActivity.class, "supportsrl", 999));
		Backend.settle();
		assertFalse(gone.isFinishing());
	}

	@Test
	public void historyShowsItsReportImagesAndLikes() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn02));
		// frag1_btn03 opens the history sub-tab, tag "tab12".
		main.findViewById(R.id.frag1_btn03).performClick();
		ListView histories = list(main, "tab12", R.id.history_list);
		waitFor(() -> histories.getAdapter().getCount() == 3);
		tapRow(histories, 2);
		HistoryDetailActivity detail = Backend.next(main, HistoryDetailActivity.class);
		waitFor(() -> Backend.text(detail).contains("바다 촬영장 간식 전달 완료"));
		State st = Backend.server().state();
		// The history is found by its starMember, 12, because the test does not fix its srl.
		State.History h = st.histories.values().stream().filter(x -> x.starMember == 12).findFirst().get();
		String text = Backend.text(detail);
		assertTrue(text, text.contains("응원일 " + Utils.chageDate(State.time(h.time)) + "\n팬 여러분의 하트로 간식 차를 보냈습니다. 고맙습니다!\n좋아요 2개"));
		LinearLayout images = (LinearLayout) detail.findViewById(R.id.historydetail_imageLayout);
		waitFor(() -> images.getChildCount() == 2);
		// Tapping the first image sends position 0 along with both image URLs.
		images.getChildAt(0).performClick();
		Intent zoom = started(detail, alsara.fanmaum.ZoomImageActivity.class);
		assertEquals(0, zoom.getIntExtra("position", -1));
		assertEquals(2, zoom.getStringArrayExtra("image").length);

		View like = detail.findViewById(R.id.historydetail_btn01);
		// fan1 already likes this history, so the first tap takes the like back: the count goes
		// from 2 to 1 and st.like returns null for member 1.
		like.performClick();
		waitFor(() -> Backend.text(detail).contains("좋아요 1개"));
		assertEquals(R.drawable.detail_btn06, shadowOf(like.getBackground()).getCreatedFromResId());
		synchronized (st) {
			assertEquals(null, st.like("history", h.srl, st.member(1)));
		}
		// The second tap likes it again, bringing the count back to 2.
		like.performClick();
		waitFor(() -> Backend.text(detail).contains("좋아요 2개"));
		assertEquals(detail.getString(R.string.likeok), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.historydetail_tv05).performClick();
		Intent likers = started(detail, alsara.fanmaum.LikeListActivity.class);
		assertEquals("history", likers.getStringExtra("board"));
		assertEquals(String.valueOf(h.srl), likers.getStringExtra("srl"));
	}

	@Test
	public void historyRepliesBestFirstWrittenWithMentionsLikedReportedOwnDeleted() throws Exception {
		State st = Backend.server().state();
		State.History h = st.histories.values().stream().filter(x -> x.starMember == 12).findFirst().get();
		synchronized (st) {
			// A reply by member 3 with no mentions, given two likes, is put first as "best". It
			// also keeps its normal place, so it appears twice in the list.
			State.Reply best = st.reply("history", h.srl, 3, "간식 차 멋져요", new java.util.ArrayList<>(), State.now());
			st.like("reply", best.srl, 1, State.now());
			st.like("reply", best.srl, 2, State.now());
		}
		Backend.login("fan1@fanmaum.test");
		HistoryDetailActivity detail = Backend.start(HistoryDetailActivity.class, intent(HistoryDetailActivity.class, "historysrl", h.srl));
		ListView replies = ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) detail.findViewById(R.id.historydetail_list)).getRefreshableView();
		// Five adapter items: the helpers skip the header rows, and the replies string has three
		// entries.
		waitFor(() -> replies.getAdapter().getCount() == 5);
		assertEquals("팬셋 2 best, 팬셋 2, 팬둘 0", replies(replies));
		// A reply written with no mentions has a null nick array, not an empty one.
		assertEquals(null, reply(replies, 4).getArrNick());
		// Sending with an empty input shows the notmsg toast and sends nothing.
		detail.findViewById(R.id.supportingdetail_btn02).performClick();
		assertEquals(detail.getString(R.string.notmsg), ShadowToast.getTextOfLatestToast());

		// tapping 팬둘's reply tags 팬둘; the reply goes out with that mention
		row(replies, 4).findViewById(R.id.listcomment_tv01).performClick();
		alsara.fanmaum.reply.BubbleEditText input = (alsara.fanmaum.reply.BubbleEditText) detail.findViewById(R.id.supportingdetail_et01);
		assertEquals("팬둘 ", input.getText().toString());
		input.append("고마워요");
		detail.findViewById(R.id.supportingdetail_btn02).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 6);
		// The new reply lands after the best entry and ahead of the older ones, at position 3.
		assertEquals("팬셋 2 best, 팬하나 0, 팬셋 2, 팬둘 0", replies(replies));
		assertEquals("팬둘 고마워요", reply(replies, 3).getStrText());
		assertEquals("팬둘", reply(replies, 3).getArrNick()[0]);
		assertEquals("", input.getText().toString());
		State.Reply mine;
		synchronized (st) {
			// The first reply State returns for the history is taken as the one just written, and
			// its stored mentions are checked.
			mine = st.replies("history", h.srl).get(0);
			assertEquals(java.util.List.of("팬둘"), mine.mentions);
		}

		// Position 5 is 팬둘's reply. layout01 toggles fan1's like on it, and the row's count
		// follows.
		row(replies, 5).findViewById(R.id.listcomment_layout01).performClick();
		waitFor(() -> replies(replies).endsWith("팬둘 1"));
		assertEquals(detail.getString(R.string.likeok), ShadowToast.getTextOfLatestToast());
		row(replies, 5).findViewById(R.id.listcomment_layout01).performClick();
		waitFor(() -> replies(replies).endsWith("팬둘 0"));
		synchronized (st) {
			assertEquals(0, st.likes("reply", Long.parseLong(reply(replies, 5).getStrReplySrl())).size());
		}
		// tv06 reports the reply after the dialog's btn02 confirms. The first "report" record must
		// carry that reply's srl.
		row(replies, 5).findViewById(R.id.listcomment_tv06).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		waitFor(() -> detail.getString(R.string.reportok).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			assertEquals(reply(replies, 5).getStrReplySrl(), st.records.get("report").get(0).get("srl"));
		}
		row(replies, 5).findViewById(R.id.listcomment_profile).performClick();
		assertEquals("2", started(detail, alsara.fanmaum.profile.OtherProfileActivity.class).getStringExtra("member_srl"));
		// Position 3 is fan1's own reply, so its profile opens MyProfileActivity instead of
		// OtherProfileActivity.
		row(replies, 3).findViewById(R.id.listcomment_profile).performClick();
		started(detail, alsara.fanmaum.profile.MyProfileActivity.class);

		// my replies only, then a pull brings all back and the button with them
		View mineOnly = detail.findViewById(R.id.historydetail_btn02);
		mineOnly.performClick();
		// The mine-only filter drops the count from 6 to 3, and the button shows detail_btn05
		// while it is on.
		waitFor(() -> replies.getAdapter().getCount() == 3);
		assertEquals(R.drawable.detail_btn05, shadowOf(mineOnly.getBackground()).getCreatedFromResId());
		// A pull reloads every reply and resets the button to detail_btn04.
		SupportTabTest.pull(replies);
		waitFor(() -> replies.getAdapter().getCount() == 6);
		assertEquals(R.drawable.detail_btn04, shadowOf(mineOnly.getBackground()).getCreatedFromResId());

		// tv07 deletes fan1's own reply after confirmation. The count drops by one and State no
		// longer holds the srl.
		row(replies, 3).findViewById(R.id.listcomment_tv07).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 5);
		assertEquals(detail.getString(R.string.delok), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			assertFalse(st.replies.containsKey(mine.srl));
		}
	}

	@Test
	public void ongoingSupportRepliesReloadAfterWritingAndRefresh() throws Exception {
		// As fan2, support 1 shows fan2's one liked reply twice, once as best; 4 counts the header
		// rows as well.
		Backend.login("fan2@fanmaum.test");
		SupportIngDetailActivity detail = Backend.start(SupportIngDetailActivity.class, intent(SupportIngDetailActivity.class, "supportsrl", 1));
		ListView replies = ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) detail.findViewById(R.id.supportingdetail_list)).getRefreshableView();
		waitFor(() -> replies.getAdapter().getCount() == 4);
		assertEquals("팬둘 2 best, 팬둘 2", replies(replies));
		EditText input = (EditText) detail.findViewById(R.id.supportingdetail_et01);
		input.setText("끝까지 응원해요");
		detail.findViewById(R.id.supportingdetail_btn02).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 5);
		// The written reply appears at position 3, after the best entry. The server then holds two
		// replies for support 1.
		assertEquals("끝까지 응원해요", reply(replies, 3).getStrText());
		synchronized (Backend.server().state()) {
			assertEquals(2, Backend.server().state().replies("support", 1).size());
		}
		View mineOnly = detail.findViewById(R.id.supportingdetail_btn04);
		mineOnly.performClick();
		// Filtering to fan2's own replies leaves 4 items; the pull that follows brings back all 5
		// and the detail_btn04 background.
		waitFor(() -> replies.getAdapter().getCount() == 4);
		SupportTabTest.pull(replies);
		waitFor(() -> replies.getAdapter().getCount() == 5);
		assertEquals(R.drawable.detail_btn04, shadowOf(mineOnly.getBackground()).getCreatedFromResId());
		assertTrue(Backend.text(detail).contains("하늘 생일 지하철 광고"));
	}

	@Test
	public void deliveredSupportRepliesComeInPagesOfTwenty() throws Exception {
		State st = Backend.server().state();
		synchronized (st) {
			// 25 replies by member 2. Even-numbered ones have no mentions; odd-numbered ones
			// mention two nicks.
			for (int i = 0; i < 25; i++) {
				st.reply("support", 4, 2, "감사 " + i, i % 2 == 0 ? new java.util.ArrayList<>() : java.util.List.of("팬하나", "팬셋"), State.now());
			}
		}
		Backend.login("fan1@fanmaum.test");
		SupportDeliveryDetailActivity detail = Backend.start(SupportDeliveryDetailActivity.class, intent(SupportDeliveryDetailActivity.class, "supportsrl", 4));
		ListView replies = ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) detail.findViewById(R.id.supportdeliverydetail_list)).getRefreshableView();
		// The first page holds 20 replies plus two header rows. The newest, "감사 24", comes first,
		// at position 2.
		waitFor(() -> replies.getAdapter().getCount() == 22);
		assertEquals("감사 24", reply(replies, 2).getStrText());
		assertEquals(null, reply(replies, 2).getArrNick());
		assertEquals("팬하나,팬셋", String.join(",", reply(replies, 3).getArrNick()));
		SupportTabTest.lastRowShown(replies);
		// The second page adds the remaining five, so "감사 0", the oldest, ends up at position 26.
		waitFor(() -> replies.getAdapter().getCount() == 27);
		assertEquals("감사 0", reply(replies, 26).getStrText());

		row(replies, 2).findViewById(R.id.listcomment_layout01).performClick();
		waitFor(() -> "1".equals(reply(replies, 2).getStrLikeCnt()));
		synchronized (st) {
			assertEquals(1, st.likes("reply", Long.parseLong(reply(replies, 2).getStrReplySrl())).size());
		}
		// A like the server refuses (given already, elsewhere) leaves the row as it was.
		long liked = Long.parseLong(reply(replies, 3).getStrReplySrl());
		synchronized (st) {
			st.like("reply", liked, 1, State.now());
		}
		row(replies, 3).findViewById(R.id.listcomment_layout01).performClick();
		// settle lets the refused like request finish before the row's unchanged count is checked.
		Backend.settle();
		assertEquals("0", reply(replies, 3).getStrLikeCnt());
		EditText input = (EditText) detail.findViewById(R.id.supportingdetail_et01);
		input.setText("잘 받았어요");
		detail.findViewById(R.id.supportingdetail_btn02).performClick();
		// Writing a reply reloads from the first page: the count returns to 22 and the new reply
		// is at the top.
		waitFor(() -> replies.getAdapter().getCount() == 22 && "잘 받았어요".equals(reply(replies, 2).getStrText()));
	}

	/** The replies shown: nick, like count and "best" for the best ones. */
	private static String replies(ListView list) {
		// Produces, for example, "팬셋 2 best, 팬둘 0". Items from getHeaderViewsCount onward are
		// read, so header rows are left out.
		StringBuilder out = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			alsara.fanmaum.list.CommentList c = reply(list, i);
			out.append(out.length() > 0 ? ", " : "").append(c.getStrNick()).append(' ').append(c.getStrLikeCnt()).append(c.getIntBest() == 1 ? " best" : "");
		}
		return out.toString();
	}

	private static alsara.fanmaum.list.CommentList reply(ListView list, int position) {
		// Positions are adapter positions, header rows included.
		return (alsara.fanmaum.list.CommentList) list.getAdapter().getItem(position);
	}

	/** The row view at an adapter position, once laid out. */
	private static View row(ListView list, int position) {
		// rows lays the list out at full height first, so the row's view exists. Its child index
		// is the position minus the first visible position.
		SupportTabTest.rows(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static Intent intent(Class<?> screen, String key, long srl) {
		// The detail screens read srls back as String extras (see the getStringExtra checks), so
		// the long is converted here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra(key, String.valueOf(srl));
		return intent;
	}

	private static String dialogTitle() {
		// The title is read from customdialog_tv01 of whichever dialog was shown last.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.customdialog_tv01)).getText().toString();
	}
}
