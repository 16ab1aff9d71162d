/*
 * Tests tab 1 for the logged-in fan1: the two support carousels in the list header, the list of
 * news-feed categories with their best posts, the screens these open, and reloading after a star
 * change in the right menu. Test data is added straight to the backend State under its lock before
 * login, so the app loads it on its first request. The static helpers hot, list, bestPost and srl
 * are also used by NewsFeedMoreTest.
 */
package alsara.fanmaum.tab1;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import backend.State;

/** Tab 1 "hot issue": the support carousels, the news-feed categories and the star change. */
@RunWith(RobolectricTestRunner.class)
public class HotIssueTest {

	@Before
	public void setUp() throws Exception {
		// Rebuilds the seed backend so posts added by bestPost in one test do not reach the next.
		Backend.fresh();
	}

	@Test
	public void carouselsShowTwoSupportsAPageWithDotsAndOpenTheDetail() throws Exception {
		State st = Backend.server().state();
		synchronized (st) {
			// One more support on the first curation gives its carousel the two pages and two dots
			// checked below.
			st.curations.get(0).supports.add(2L);
		}
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		HotIssueFragment hot = hot(main);
		ViewPager pager1 = (ViewPager) hot.mHeader.findViewById(R.id.headerhotissue_viewpager01);
		ViewGroup dots1 = (ViewGroup) hot.mHeader.findViewById(R.id.headerhotissue_countlayout01);
		// The dots are added once the curations load, so their appearance marks the header as
		// filled.
		waitFor(() -> dots1.getChildCount() > 0);
		assertTrue(text(hot.mHeader).contains("이번 주 핫이슈 응원\n마감이 다가오는 응원에 마음을 보태 주세요.\n하늘 생일 지하철 광고\n45\n%"));
		assertEquals(2, pager1.getAdapter().getCount());
		assertEquals(2, dots1.getChildCount());
		assertEquals(R.drawable.curation_page_on, shadowOf(dots1.getChildAt(0).getBackground()).getCreatedFromResId());
		// Moving to page 1 turns dot 0 off and dot 1 on; the dots follow the pager's current page.
		pager1.setCurrentItem(1);
		assertEquals(R.drawable.curation_page_off, shadowOf(dots1.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.curation_page_on, shadowOf(dots1.getChildAt(1).getBackground()).getCreatedFromResId());

		ViewPager pager2 = (ViewPager) hot.mHeader.findViewById(R.id.headerhotissue_viewpager02);
		assertTrue(text(pager2).contains("블루웨이브 데뷔 기념 쌀화환\n10\n%\nD-10\n루나 생일 카페"));
		// layout02 is the second support on the pager's first page, here the cafe event with srl
		// 6.
		pager2.getChildAt(0).findViewById(R.id.viewpagerhotissue_layout02).performClick();
		SupportIngDetailActivity detail = next(main, SupportIngDetailActivity.class);
		assertEquals("6", detail.getIntent().getStringExtra("supportsrl"));
		waitFor(() -> text(detail).contains("루나 생일 카페를 엽니다."));

		// a result for the first page is handed to it through the pager's tag
		Intent ask = new Intent(main, SupportIngDetailActivity.class);
		main.startActivityForResult(ask, TabMainActivity.ASKSUPPORT);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent());
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>;
		// after the result, the fragment under the tag for page 0 is still the same instance.
		assertSame(hot, main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0"));
	}

	@Test
	public void categoriesShowTheThreeMostLikedBestPostsAndOpenPostsAndMore() throws Exception {
		// four best posts in 팬아트: only the three most liked show, and 직찍 after it still shows
		bestPost(1, 4, "팬아트 둘", 2);
		bestPost(1, 4, "팬아트 셋", 3);
		bestPost(1, 4, "팬아트 없음", 0);
		bestPost(1, 4, "팬아트 하나", 1);
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		ListView list = list(hot(main));
		// Counts above 4 mean the category rows have arrived after the fixed rows at the top.
		waitFor(() -> list.getAdapter().getCount() > 4);
		shadowOf(list).populateItems();
		// Within 팬아트, the posts run by likes, 3, 2, 1; the fourth, with 0 likes, is left out, and
		// the 직찍 row still follows.
		assertTrue(text(list).contains("뉴스피드\n블루웨이브 뉴스피드\n"
				+ "자유게시판\n더보기\n블루웨이브 콘서트 후기\n"
				+ "팬아트\n더보기\n팬아트 셋\n팬아트 둘\n팬아트 하나\n"
				+ "직찍\n더보기\n공항 직찍\n하늘 직찍\n"));
		assertFalse(text(list).contains("팬아트 없음"));
		// The empty-state image stays hidden while any category has posts.
		assertFalse(list.findViewById(R.id.hideimg).isShown());

		View photos = row(list, "직찍");
		// layout02 in a category row is its second post, 하늘 직찍 in the 직찍 row.
		photos.findViewById(R.id.listhotissue_layout02).performClick();
		NewsFeedDetailActivity detail = next(main, NewsFeedDetailActivity.class);
		assertEquals(srl("하늘 직찍"), detail.getIntent().getStringExtra("newsfeedsrl"));
		waitFor(() -> text(detail).contains("출근길 하늘"));

		row(list, "팬아트").findViewById(R.id.listhotissue_btn01).performClick();
		NewsFeedMoreActivity more = next(main, NewsFeedMoreActivity.class);
		// The more screen gets category 4, the one bestPost used, and lists every post, including
		// the one with no likes.
		assertEquals("4", more.getIntent().getStringExtra("categorysrl"));
		waitFor(() -> text(more).contains("팬아트 없음"));
		assertTrue(text(more).startsWith("팬아트\n"));
	}

	@Test
	public void changingTheStarInTheRightMenuReloadsTheCategories() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		HotIssueFragment hot = hot(main);
		ListView list = list(hot);
		waitFor(() -> list.getAdapter().getCount() > 2);

		// 레드문 has no best posts: the empty state replaces the headings
		pickStar(main, "레드문");
		waitFor(() -> hot.mImgHide.isShown());
		// Only two rows remain when the star has no best posts.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(hot.mTvNewsFeed1.isShown());
		synchronized (Backend.server().state()) {
			assertEquals(3, Backend.server().state().member("fan1@fanmaum.test").star);
		}

		pickStar(main, "한별");
		waitFor(() -> list.getAdapter().getCount() > 2);
		shadowOf(list).populateItems();
		assertFalse(hot.mImgHide.isShown());
		// Switching to 한별 reloads the list with that star's heading and posts and drops the
		// earlier star's rows.
		assertTrue(text(list).contains("뉴스피드\n한별 뉴스피드\n자유게시판\n더보기\n한별 컴백 D-7\n"));
		assertFalse(text(list).contains("블루웨이브 뉴스피드"));
	}

	// ---- helpers

	static HotIssueFragment hot(TabMainActivity main) {
		// Tab 1 is position 0 of the main pager, found by FragmentPagerAdapter's fragment tag.
		return (HotIssueFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
	}

	static ListView list(HotIssueFragment hot) {
		// The pull-to-refresh view wraps the real ListView that holds the adapter and rows.
		return ((PullToRefreshListView) hot.getView().findViewById(R.id.hotissue_list)).getRefreshableView();
	}

	/** The category row whose heading is the name. */
	private static View row(ListView list, String category) {
		// Only the rows built by populateItems are searched. Checking for listhotissue_tv01 skips
		// rows that are not categories before the heading is matched by prefix.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.listhotissue_tv01) != null && text(row).startsWith(category + "\n")) {
				return row;
			}
		}
		throw new AssertionError("no row " + category);
	}

	/** Opens the right menu and taps the star's row, as the user does. */
	private static void pickStar(TabMainActivity main, String name) {
		main.onRight(null);
		ListView stars = (ListView) main.findViewById(R.id.right_list01);
		// More than three stars must load before the rows are built, so the one looked for is
		// among them.
		waitFor(() -> stars.isShown() && stars.getAdapter().getCount() > 3);
		shadowOf(stars).populateItems();
		for (int i = 0; i < stars.getChildCount(); i++) {
			if (text(stars.getChildAt(i)).contains(name + "\n")) {
				// Position and id are both passed as i, which starts the list's item-click
				// handling as a tap on that row would.
				stars.performItemClick(stars.getChildAt(i), i, i);
				// The menu list hides once a star is picked; returning earlier could let the next
				// check run before the choice took effect.
				waitFor(() -> !stars.isShown());
				return;
			}
		}
		throw new AssertionError("no star " + name);
	}

	/** Adds a best post without images, liked by the first `likes` seed members. */
	static long bestPost(long star, long category, String title, int likes) {
		// Members 1 up to likes each like the post at its creation time, so likes 0 adds none; the
		// author is always member 2. The srl comes from st.next() and is returned.
		State st = Backend.server().state();
		synchronized (st) {
			State.Post p = new State.Post();
			p.srl = st.next();
			p.member = 2;
			p.star = star;
			p.category = category;
			p.title = title;
			p.text = title + " 내용";
			p.best = true;
			p.time = State.now();
			st.posts.put(p.srl, p);
			for (int m = 1; m <= likes; m++) {
				st.like("newsfeed", p.srl, m, p.time);
			}
			return p.srl;
		}
	}

	static String srl(String title) {
		synchronized (Backend.server().state()) {
			// Takes the first post with that exact title; get throws if no post has it.
			return String.valueOf(Backend.server().state().posts.values().stream().filter(p -> p.title.equals(title)).findFirst().get().srl);
		}
	}
}
