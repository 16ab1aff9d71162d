/*
 * Tests the grid of best posts in one category that the hot-issue "more" opens. A logged-in member
 * likes and unlikes a card, and the card's count and the backend's like record are checked after
 * each tap. The grid reloads after the detail screen returns, even on a cancel. A guest started
 * straight on the screen gets 20 cards a page, is asked to log in to like, and loads more or
 * refreshes through synthetic finger drags. Rows and posts come from the HotIssueTest helpers.
 */
package alsara.fanmaum.tab1;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.login.LoginActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import backend.State;

/** The category grid of best posts that the hot-issue tab's "more" opens. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedMoreTest {
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
	}

	@Test
	public void cardsAreLikedAndUnlikedAndReloadAfterTheDetail() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		ListView list = HotIssueTest.list(HotIssueTest.hot(main));
		waitFor(() -> list.getAdapter().getCount() > 3);
		shadowOf(list).populateItems();
		// In the seed data the fourth child is the 직찍 row, as the title check on the opened screen
		// confirms.
		list.getChildAt(3).findViewById(R.id.listhotissue_btn01).performClick();
		NewsFeedMoreActivity more = next(main, NewsFeedMoreActivity.class);
		waitFor(() -> card(more, "공항 직찍") != null && card(more, "하늘 직찍") != null);
		assertTrue(text(more).startsWith("직찍\n"));
		String srl = HotIssueTest.srl("공항 직찍");

		card(more, "공항 직찍").findViewById(R.id.listnewsfeed_leftlayout).performClick();
		waitFor(() -> mContext.getString(R.string.likeok).equals(ShadowToast.getTextOfLatestToast()));
		// One other member already likes this post, so fan1's like raises the count from 1 to 2;
		// unliking returns it to 1 and removes the record.
		assertEquals("2", likes(more, "공항 직찍"));
		assertNotNull(like(srl, "fan1@fanmaum.test"));

		card(more, "공항 직찍").findViewById(R.id.listnewsfeed_leftlayout).performClick();
		waitFor(() -> mContext.getString(R.string.likecancel).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", likes(more, "공항 직찍"));
		assertEquals(null, like(srl, "fan1@fanmaum.test"));

		card(more, "공항 직찍").findViewById(R.id.listnewsfeed_layout01).performClick();
		NewsFeedDetailActivity detail = next(more, NewsFeedDetailActivity.class);
		assertEquals(srl, detail.getIntent().getStringExtra("newsfeedsrl"));
		synchronized (Backend.server().state()) {
			// Member 3 likes the post while the detail is open; the canceled result alone must
			// make the grid reload and show 2.
			Backend.server().state().like("newsfeed", Long.parseLong(srl), 3, State.now());
		}
		shadowOf(more).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
		waitFor(() -> card(more, "공항 직찍") != null && "2".equals(likes(more, "공항 직찍")));
	}

	@Test
	public void guestGridPagesByTwentyRefreshesOnPullAndAsksToLogInToLike() throws Exception {
		// 25 posts with no likes, one more than a page of 20 holds, so a second page exists.
		for (int i = 1; i <= 25; i++) {
			HotIssueTest.bestPost(1, 4, "팬아트 " + i, 0);
		}
		// No login: the guest's star is set directly in settings before the screen starts on
		// category 4.
		StarSetting.setSTAR_SELECT_INDEX(mContext, "1");
		Intent intent = new Intent(mContext, NewsFeedMoreActivity.class).putExtra("categorysrl", "4").putExtra("categoryname", "팬아트");
		NewsFeedMoreActivity more = Backend.start(NewsFeedMoreActivity.class, intent);
		// The first page holds 20 cards and includes 팬아트 25, the newest; 팬아트 1 is the oldest and
		// ends up last.
		waitFor(() -> more.mAdapterNewsFeed.getCount() == 20 && card(more, "팬아트 25") != null);

		card(more, "팬아트 25").findViewById(R.id.listnewsfeed_leftlayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(text(dialog.getWindow().getDecorView()).contains(mContext.getString(R.string.core_login_content)));
		dialog.findViewById(R.id.customdialog_btn02).performClick();
		// Confirming the dialog starts LoginActivity, and the tap on the card left no like on the
		// backend.
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		synchronized (Backend.server().state()) {
			assertTrue(Backend.server().state().likes("newsfeed", Long.parseLong(HotIssueTest.srl("팬아트 25"))).isEmpty());
		}

		// scrolling to the end loads the next page after the last card
		View pull = more.findViewById(R.id.searchresult_stag);
		// Each poll either finds 팬아트 1 or drags up from near the bottom, until the second page's
		// five cards join the first 20.
		waitFor(() -> card(more, "팬아트 1") != null || drag(pull, pull.getHeight() - 20, 20));
		assertEquals(25, more.mAdapterNewsFeed.getCount());
		assertEquals("팬아트 1", more.mAdapterNewsFeed.getItem(24).getStrTitle());

		// pulling down at the top loads the first page again
		HotIssueTest.bestPost(1, 4, "새 팬아트", 0);
		// The refresh drops the second page: the count falls back to 20, and the newest post,
		// added after the first load, comes first.
		waitFor(() -> card(more, "새 팬아트") != null || drag(pull, 20, pull.getHeight() - 20));
		assertEquals(20, more.mAdapterNewsFeed.getCount());
		assertEquals("새 팬아트", more.mAdapterNewsFeed.getItem(0).getStrTitle());
		assertFalse(text(more).contains("팬아트 1\n"));
	}

	// ---- helpers

	/** The card on screen that shows the title, or null. */
	private static View card(NewsFeedMoreActivity more, String title) {
		// Only the cards laid out as children of the grid are searched, so a card scrolled off
		// screen counts as absent.
		ViewGroup grid = more.mGvStag.getRefreshableView();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View card = grid.getChildAt(i);
			TextView tv = (TextView) card.findViewById(R.id.listnewsfeed_tv01);
			if (tv != null && tv.getText().toString().equals(title)) {
				return card;
			}
		}
		return null;
	}

	private static String likes(NewsFeedMoreActivity more, String title) {
		// Callers look for the card first, so it is on screen here.
		return ((TextView) card(more, title).findViewById(R.id.listnewsfeed_tv05)).getText().toString();
	}

	private static State.Like like(String srl, String email) {
		synchronized (Backend.server().state()) {
			// Returns the backend's like record of that member for the post, null when there is
			// none.
			return Backend.server().state().like("newsfeed", Long.parseLong(srl), Backend.server().state().member(email));
		}
	}

	/** A finger drag over the view from one height to another; false, so that waitFor goes on. */
	private static boolean drag(View v, float fromY, float toY) {
		// Ten MOVE events, 50 ms apart, step evenly from fromY to toY, then UP at 550 ms. For
		// example, from 780 to 20, the fifth move is at 780 + (20 - 780) * 5 / 10 = 400.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, toY, 0));
		return false;
	}
}
