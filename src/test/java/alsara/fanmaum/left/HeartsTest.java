/*
 * Drives the left menu's heart screens under Robolectric against the in-process Backend server,
 * which is reset before each test. Most tests log in through attended, open a screen from the left
 * menu, and then call its click handlers directly. They check both what the views show and what
 * the server's State holds, always reading that State while holding its lock. The row helper finds
 * list rows by the name on their first line, so checks don't depend on where a row sits in the
 * list.
 */
package alsara.fanmaum.left;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import alsara.fanmaum.DailyActivity;
import alsara.fanmaum.IntroActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.left.notify.NotifyActivity;
import alsara.fanmaum.left.offerwall.BuyMaumActivity;
import alsara.fanmaum.left.offerwall.GetMaumActivity;
import alsara.fanmaum.left.point.MyPointActivity;
import alsara.fanmaum.left.requeststar.RequestStarActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import backend.State;

/** The left menu's heart screens: the hearts log, getting hearts, and star requests paid in hearts. */
@RunWith(RobolectricTestRunner.class)
public class HeartsTest {
	/**
	 * Application context used to read the same string resources the screens show, so toast and
	 * label checks compare against the exact text.
	 */
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Resets the server so balances, votes and records don't carry over from other tests; the
		// numbers asserted below (5,005, 4,855, 105) rest on this fresh state.
		Backend.fresh();
	}

	@Test
	public void heartLogShowsTheBalanceAndEachChangeNewestFirst() throws Exception {
		// attended waits until the attendance hearts have landed, so the 5,005 balance checked
		// below already includes today's +5 row.
		TabMainActivity main = attended("fan1@fanmaum.test");
		// Click handlers are called directly with a null view instead of going through a tap.
		main.onLeft(null);
		main.findViewById(R.id.left_downlayout).performClick();
		MyPointActivity point = next(main, MyPointActivity.class);
		// The log loads in the background; waiting for the attendance row means the balance and
		// rows have both arrived.
		waitFor(() -> text(point).contains("출석 체크 4일째"));
		assertEquals("5,005", ((TextView) point.findViewById(R.id.mypoint_tvheart)).getText().toString());
		// PullToRefreshListView wraps the real list, and the rows live in its refreshable view.
		ListView list = ((PullToRefreshListView) point.findViewById(R.id.mypoint_list)).getRefreshableView();
		// Robolectric does not lay out lists on its own; populateItems creates the row views so
		// text() can read them.
		shadowOf(list).populateItems();
		String rows = text(list);
		// Each row shows its title, then its date on the next line; State.now() keeps the expected
		// date tied to the server's clock.
		assertTrue(rows, rows.contains("출석 체크 4일째\n" + State.now().toLocalDate()));
		// Newest first: the +5 attendance row must come before the older spending row.
		assertTrue(rows, rows.indexOf("+5\n") < rows.indexOf("응원: 하늘 생일 지하철 광고\n"));
		assertTrue(rows, rows.contains("응원: 하늘 생일 지하철 광고\n") && rows.contains("-3,000\n"));
	}

	@Test
	public void getHeartsStepsByFiveAndTheStoreAnswersUnpaid() throws Exception {
		TabMainActivity main = attended("fan1@fanmaum.test");
		main.onLeft(null);
		main.findViewById(R.id.left_layout01).performClick();
		GetMaumActivity get = next(main, GetMaumActivity.class);
		// With the ad flag unset, the free-hearts row is hidden; the second half of this test sets
		// the flag and checks that the row appears.
		assertFalse(get.findViewById(R.id.savemind_btn01).isShown());
		get.onShowBuy(null);
		// From the initial zero amount, plus, plus, minus goes 0 → 5 → 10 → 5, so the field ends
		// at "5".
		get.onPlus(null);
		get.onPlus(null);
		get.onMinus(null);
		assertEquals("5", ((EditText) get.findViewById(R.id.savemind_point)).getText().toString());
		get.onBuy(null);
		BuyMaumActivity buy = next(get, BuyMaumActivity.class);
		assertTrue(text(buy).contains("마음 5개를 구매합니다."));
		// The store flow answers as unpaid: the state line shows buymaum04, and the server balance
		// stays 5005 with nothing added.
		buy.onBuy(null);
		assertEquals(mContext.getString(R.string.buymaum04), ((TextView) buy.findViewById(R.id.buymaum_tvstate)).getText().toString());
		// Server state is shared with the backend thread, so every read and write here holds its
		// monitor.
		synchronized (Backend.server().state()) {
			assertEquals(5005, Backend.server().state().member("fan1@fanmaum.test").hearts);
		}

		// 광고판이면 무료로 마음 모으기 줄이 보인다
		synchronized (Backend.server().state()) {
			// After the flag changes, the app is started again from IntroActivity, and the newly
			// opened GetMaumActivity is checked.
			Backend.server().state().versionAd = "y";
		}
		TabMainActivity later = next(start(IntroActivity.class), TabMainActivity.class);
		later.onLeft(null);
		later.findViewById(R.id.left_layout01).performClick();
		assertTrue(next(later, GetMaumActivity.class).findViewById(R.id.savemind_btn01).isShown());
	}

	@Test
	public void getHeartsRefusesAnEmptyOrZeroAmountAndGoesNoLowerThanFive() throws Exception {
		// Started directly, without logging in, because only the input checks are tested here.
		GetMaumActivity get = start(GetMaumActivity.class);
		get.onShowBuy(null);
		EditText amount = (EditText) get.findViewById(R.id.savemind_point);
		// The untouched amount is zero and is refused with getmaum02.
		get.onBuy(null);
		assertEquals(mContext.getString(R.string.getmaum02), ShadowToast.getTextOfLatestToast());
		// An empty field is refused with a different message, buymaumxml05.
		amount.setText("");
		get.onBuy(null);
		assertEquals(mContext.getString(R.string.buymaumxml05), ShadowToast.getTextOfLatestToast());
		amount.setText("5");
		// Minus at 5 is refused with getmaum01 and leaves the field at 5, so five is the floor.
		get.onMinus(null);
		assertEquals(mContext.getString(R.string.getmaum01), ShadowToast.getTextOfLatestToast());
		assertEquals("5", amount.getText().toString());
		// None of the refused buys may have started BuyMaumActivity.
		assertNull(shadowOf(get).getNextStartedActivity());
	}

	@Test
	public void starRequestsListVoteRequestAndShare() throws Exception {
		TabMainActivity main = attended("fan1@fanmaum.test");
		main.onLeft(null);
		main.findViewById(R.id.left_layout03).performClick();
		RequestStarActivity request = next(main, RequestStarActivity.class);
		ListView list = ((PullToRefreshListView) request.findViewById(R.id.request_list)).getRefreshableView();
		waitFor(() -> listed(list, "스텔라"));
		View stella = row(list, "스텔라");
		// A full request (2 of 2) shows listrequest04 in place of a vote button; Stella at 1 of
		// 100 offers a vote costing 150.
		assertTrue(text(row(list, "문라이트")).contains("2 / 2\n" + mContext.getString(R.string.listrequest04)));
		assertTrue(text(stella).contains("1 / 100\n투표하기\n150 마음"));

		// A vote the server refuses (the list filled up meanwhile) leaves the row as it was.
		synchronized (Backend.server().state()) {
			// Setting the goal to 1 on the server makes Stella's 1 vote already full, so the vote
			// below is refused; the goal is set back to 100 afterwards.
			Backend.server().state().standby.values().stream().filter(s -> s.name.equals("스텔라")).forEach(s -> s.goal = 1);
		}
		// Tapping the row's layout opens the confirm dialog, and btn02 confirms it.
		stella.findViewById(R.id.listrequest_hidelayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		// The refusal shows nothing to wait on, so settle lets the request finish before the row
		// is checked.
		Backend.settle();
		assertTrue(text(row(list, "스텔라")).contains("1 / 100\n투표하기"));
		synchronized (Backend.server().state()) {
			Backend.server().state().standby.values().stream().filter(s -> s.name.equals("스텔라")).forEach(s -> s.goal = 100);
		}

		stella.findViewById(R.id.listrequest_hidelayout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm.getWindow().getDecorView()).contains("스텔라에게 150마음을 쓰고 투표하시겠습니까?"));
		confirm.findViewById(R.id.customdialog_btn02).performClick();
		// On success the count moves 1 → 2 and the label becomes listrequest03; the balance goes
		// 5005 − 150 = 4855.
		waitFor(() -> mContext.getString(R.string.requeststar06).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(row(list, "스텔라")).contains("2 / 100\n" + mContext.getString(R.string.listrequest03)));
		synchronized (Backend.server().state()) {
			State.Member fan1 = Backend.server().state().member("fan1@fanmaum.test");
			assertEquals(4855, fan1.hearts);
			// The vote is kept in the star's voters, keyed by the member's srl.
			assertTrue(Backend.server().state().standby.values().stream().anyMatch(s -> s.name.equals("스텔라") && s.voters.containsKey(fan1.srl)));
		}
		// The left menu shows the new balance with a grouping comma.
		assertEquals("4,855", ((TextView) main.findViewById(R.id.left_tv02)).getText().toString());

		row(list, "스텔라").findViewById(R.id.listrequest_hidelayout).performClick();
		// A second vote for the same star is refused with requeststar07.
		assertEquals(mContext.getString(R.string.requeststar07), ShadowToast.getTextOfLatestToast());

		// onMyStar opens the field for a new star name; onRequestStar sends it, and the server
		// stores it as the first star_request record.
		request.onMyStar(null);
		((EditText) request.findViewById(R.id.request_et01)).setText("새별");
		request.onRequestStar(null);
		waitFor(() -> mContext.getString(R.string.requeststar08).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (Backend.server().state()) {
			assertEquals("새별", Backend.server().state().records.get("star_request").get(0).get("text"));
		}

		request.onRequestShare(null);
		// Sharing opens NotifyActivity with where = 1.
		Intent share = shadowOf(request).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(1, share.getIntExtra("where", 0));
	}

	@Test
	public void voteWithTooFewHeartsOffersGettingHearts() throws Exception {
		synchronized (Backend.server().state()) {
			// Set before login: after the +5 attendance, fan3 holds 105, which is less than the
			// 150 a vote costs.
			Backend.server().state().member("fan3@fanmaum.test").hearts = 100;
		}
		TabMainActivity main = attended("fan3@fanmaum.test");
		main.onLeft(null);
		main.findViewById(R.id.left_layout03).performClick();
		RequestStarActivity request = next(main, RequestStarActivity.class);
		ListView list = ((PullToRefreshListView) request.findViewById(R.id.request_list)).getRefreshableView();
		waitFor(() -> listed(list, "스텔라"));
		row(list, "스텔라").findViewById(R.id.listrequest_hidelayout).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		// With too few hearts, the dialog offers maum02 in place of the vote; confirming opens
		// GetMaumActivity, and the balance stays 105.
		assertTrue(text(offer.getWindow().getDecorView()).contains(mContext.getString(R.string.maum02)));
		offer.findViewById(R.id.customdialog_btn02).performClick();
		next(request, GetMaumActivity.class);
		synchronized (Backend.server().state()) {
			assertEquals(105, Backend.server().state().member("fan3@fanmaum.test").hearts);
		}
	}

	// ---- helpers

	/** Logs in and waits until today's attendance (which changes the hearts) has been shown. */
	private static TabMainActivity attended(String email) throws Exception {
		TabMainActivity main = Backend.login(email);
		next(main, DailyActivity.class);
		// The menu's balance text stays empty until the server answers, so waiting on it means the
		// attendance hearts are counted.
		waitFor(() -> !((TextView) main.findViewById(R.id.left_tv02)).getText().toString().isEmpty());
		return main;
	}

	private static boolean listed(ListView list, String name) {
		// Repopulates on every call because waitFor polls this while rows are still arriving.
		shadowOf(list).populateItems();
		return text(list).contains(name);
	}

	/** The list row that shows the name. */
	private static View row(ListView list, String name) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matching name plus newline keeps a name that merely begins another row's first line
			// from matching.
			if (text(list.getChildAt(i)).startsWith(name + "\n")) {
				return list.getChildAt(i);
			}
		}
		// The failure message carries the whole list text so a wrong or missing row is visible.
		throw new AssertionError(name + " not listed: " + text(list));
	}
}
