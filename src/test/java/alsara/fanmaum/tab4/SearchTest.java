/*
 * Drives the search tab under Robolectric against a freshly reset backend. It checks the four
 * search kinds, the history kept for each member and kind, the suggested-tag cloud, and the post,
 * tag and member result screens. Each test seeds history rows straight into SearchDB, or adds
 * members and posts to the backend State. It then logs in, opens the tab and acts on views by
 * click, editor action or synthetic drag. Each screen the app starts is picked up with next,
 * asynchronous loads are awaited with waitFor and settle, and most State checks run inside
 * synchronized blocks on it.
 */
package alsara.fanmaum.tab4;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alsara.fanmaum.Backend;
import alsara.fanmaum.IntroActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.StartActivity;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.db.SearchDB;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.tag.TagCloudLinkView;
import backend.State;

/** Tab 4: the four kinds of search, their histories, the tag cloud, post, tag and member results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * ARGB text color of the chosen kind label; assertChosen expects it on exactly one label.
	 */
	static final int RED = 0xffe82b47;
	/**
	 * Indexed by kind minus one, so kind 1 is the first layout and kind 4 the last; clicking a
	 * layout selects that kind.
	 */
	static final int[] LAYOUTS = {R.id.searchmain_layout01, R.id.searchmain_layout02, R.id.searchmain_layout03, R.id.searchmain_layout04};
	/**
	 * Same order as LAYOUTS, so index i of both arrays belongs to kind i + 1.
	 */
	static final int[] LABELS = {R.id.searchmain_tv01, R.id.searchmain_tv02, R.id.searchmain_tv03, R.id.searchmain_tv04};

	Context mContext = RuntimeEnvironment.getApplication();
	State mState;

	@Before
	public void setUp() throws Exception {
		// A new backend for each test, so likes, follows and posts made by one test are not seen
		// by the next; mState is the data the test seeds and inspects.
		mState = Backend.fresh().state();
	}

	@Test
	public void eachKindShowsItsLabelAndThisMembersHistory() throws Exception {
		// fan2's row must not show, so history is filtered by the logged-in member as well as by
		// kind.
		history("fan1@fanmaum.test", "1", "fan1 글");
		history("fan2@fanmaum.test", "1", "fan2 글");
		history("fan1@fanmaum.test", "2", "팬둘");
		history("fan1@fanmaum.test", "3", "직찍");
		history("fan1@fanmaum.test", "4", "댄스");
		TabMainActivity main = openSearch(Backend.login("fan1@fanmaum.test"));

		// Kind 1 is chosen when the tab opens, so only fan1's kind-1 entry is listed.
		assertEquals(1, main.mIntSearch);
		assertChosen(main, 0);
		assertEquals(List.of("fan1 글"), history(main));

		// One expected row per kind, indexed by kind minus one: kinds 3 and 4 show a leading #,
		// kind 2 shows the bare keyword, and index 0 is unused because kind 1 was checked above.
		String[] shown = {null, "팬둘", "#직찍", "#댄스"};
		// Going from 4 down to 2 makes each click a real switch away from the kind chosen before.
		for (int kind = 4; kind >= 2; kind--) {
			main.findViewById(LAYOUTS[kind - 1]).performClick();
			settle();
			assertEquals(kind, main.mIntSearch);
			assertChosen(main, kind - 1);
			assertEquals(List.of(shown[kind - 1]), history(main));
		}
	}

	@Test
	public void suggestedTagsOpenTheirPostOrMemberTags() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		// Only switches to the tab, without focusing the box as openSearch does; the cloud fills
		// from the backend, so it is polled until both chips show.
		main.onMain(main.findViewById(R.id.main_btn04));
		TagCloudLinkView cloud = (TagCloudLinkView) main.findViewById(R.id.searchmain_tag);
		waitFor(() -> text(cloud).contains("#팬아트") && text(cloud).contains("#커버"));

		// #팬아트 opens a tag result counted in posts.
		chip(cloud, "#팬아트").performClick();
		TagResultActivity posts = next(main, TagResultActivity.class);
		waitFor(() -> text(posts).contains("게시물 2개"));
		assertTrue(text(posts).contains("#팬아트"));

		// #커버 opens a tag result counted in members, so the cloud mixes post tags and member tags.
		chip(cloud, "#커버").performClick();
		TagResultActivity members = next(main, TagResultActivity.class);
		waitFor(() -> text(members).contains("회원 1명"));
	}

	@Test
	public void keyboardSearchKeepsTheKeywordFirstAndOpensTheResults() throws Exception {
		// 100 old entries fill the history, so the new keyword must push one out.
		String[] old = new String[100];
		for (int i = 0; i < old.length; i++) {
			old[i] = "옛 검색 " + i;
		}
		// Entry i gets the i-th timestamp, so "옛 검색 99" is the newest and "옛 검색 0" the oldest.
		history("fan1@fanmaum.test", "1", old);
		TabMainActivity main = openSearch(Backend.login("fan1@fanmaum.test"));
		EditText et = (EditText) main.findViewById(R.id.tabmain_et01);

		// A blank keyword gets the tabmain01 toast, starts no result screen and adds no history
		// row.
		et.setText("   ");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(mContext.getString(R.string.tabmain01), ShadowToast.getTextOfLatestToast());
		assertNoSearchScreen(main);
		assertEquals(100, history(main).size());

		// The spaces around the keyword are trimmed: both the result title and the new history row
		// read 콘서트.
		et.setText(" 콘서트 ");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultActivity result = next(main, SearchResultActivity.class);
		waitFor(() -> text(result).contains("블루웨이브 콘서트 후기"));
		assertEquals("콘서트", ((TextView) result.findViewById(R.id.navi_tv01)).getText().toString());

		// Still 100 rows: the new keyword comes first, the newest old entry (99) second, and the
		// oldest (0) has dropped out.
		List<String> kept = history(main);
		assertEquals(100, kept.size());
		assertEquals("콘서트", kept.get(0));
		assertEquals("옛 검색 99", kept.get(1));
		assertFalse(kept.contains("옛 검색 0"));
	}

	@Test
	public void tappedHistoryEntryMovesToTheTopAndOpensItsResults() throws Exception {
		history("fan1@fanmaum.test", "3", "직찍", "팬아트");
		TabMainActivity main = openSearch(Backend.login("fan1@fanmaum.test"));
		main.findViewById(R.id.searchmain_layout03).performClick();
		settle();
		// Newest first: 팬아트 was inserted second and has the later time.
		assertEquals(List.of("#팬아트", "#직찍"), history(main));

		ListView list = historyList(main);
		// Position 1 is the older 직찍. Tapping it moves it to the top, puts the bare keyword back
		// in the box and opens tag results titled with the # form.
		list.performItemClick(list, 1, 1);
		assertEquals(List.of("#직찍", "#팬아트"), history(main));
		assertEquals("직찍", ((EditText) main.findViewById(R.id.tabmain_et01)).getText().toString());
		TagResultActivity tags = next(main, TagResultActivity.class);
		waitFor(() -> text(tags).contains("게시물 2개"));
		assertEquals("#직찍", ((TextView) tags.findViewById(R.id.navi_tv01)).getText().toString());
	}

	@Test
	public void postResultsComeInPagesOfTwentyAndCardsLikeAndOpen() throws Exception {
		State.Member fan2 = mState.member("fan2@fanmaum.test");
		// 25 matching posts make one full page of 20 and a second page of 5.
		for (int i = 1; i <= 25; i++) {
			post(fan2, "검색 글 " + i, "");
		}
		TabMainActivity main = openSearch(Backend.login("fan1@fanmaum.test"));
		search(main, 1, "검색 글");
		SearchResultActivity result = next(main, SearchResultActivity.class);
		// 검색 글 25 is the newest post and is awaited on the first page.
		waitFor(() -> result.mArrayNewsFeed.size() == 20);
		waitFor(() -> text(result).contains("검색 글 25"));
		assertEquals("검색 글", ((TextView) result.findViewById(R.id.navi_tv01)).getText().toString());

		View grid = result.mGvStag.getRefreshableView();
		// A 3000-pixel drag towards the end reaches the bottom and loads the other 5; item 24, the
		// last, is the oldest post, 검색 글 1.
		drag(grid, -3000);
		waitFor(() -> result.mArrayNewsFeed.size() == 25);
		assertEquals("검색 글 1", result.mArrayNewsFeed.get(24).getStrTitle());
		// Back to the top so that card position 0 is laid out for card().
		drag(grid, 6000);
		settle();

		String srl = result.mArrayNewsFeed.get(0).getStrNewsFeedSrl();
		View like = card(result, R.id.listnewsfeed_leftlayout, 0);
		TextView count = (TextView) like.findViewById(R.id.listnewsfeed_tv05);
		// The first click likes the post (likeok toast, count 1, a like record for fan1); the
		// second click removes it (likecancel, count 0, no record).
		like.performClick();
		waitFor(() -> mContext.getString(R.string.likeok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", count.getText().toString());
		synchronized (mState) {
			assertNotNull(mState.like("newsfeed", Long.parseLong(srl), mState.member("fan1@fanmaum.test")));
		}
		like.performClick();
		waitFor(() -> mContext.getString(R.string.likecancel).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", count.getText().toString());
		synchronized (mState) {
			assertNull(mState.like("newsfeed", Long.parseLong(srl), mState.member("fan1@fanmaum.test")));
		}

		card(result, R.id.listnewsfeed_layout01, 0).performClick();
		NewsFeedDetailActivity detail = next(result, NewsFeedDetailActivity.class);
		// The detail screen gets the post's srl as the "newsfeedsrl" extra.
		assertEquals(srl, detail.getIntent().getStringExtra("newsfeedsrl"));
	}

	@Test
	public void guestSeesTheEmptyTextPullsNewPostsInAndIsAskedToLogInToLike() throws Exception {
		// Guest mode is chosen on the start screen; starting the intro again then leads straight
		// to the tab main screen.
		next(start(IntroActivity.class), StartActivity.class).onGuest(null);
		TabMainActivity main = openSearch(next(start(IntroActivity.class), TabMainActivity.class));
		// Kind 2 matches the author's nick, and no member has this nick yet, so the empty layout
		// with searchmainxml07 shows.
		search(main, 2, "나중에온팬");
		SearchResultActivity result = next(main, SearchResultActivity.class);
		waitFor(() -> result.findViewById(R.id.searchresult_layouthide).isShown());
		assertTrue(text(result).contains(mContext.getString(R.string.searchmainxml07)));

		State.Member late = new State.Member();
		State.Post hello;
		// The author and the post are added only after the empty result came back, so the pull
		// below must reload before the post appears.
		synchronized (mState) {
			late.srl = mState.next();
			late.email = "late@fanmaum.test";
			late.nick = "나중에온팬";
			mState.members.put(late.srl, late);
			hello = post(late, "늦은 인사", "반가워요");
		}
		pull(result.mGvStag);
		waitFor(() -> text(result).contains("늦은 인사"));
		// Once a post is found, the empty layout is hidden again.
		assertFalse(result.findViewById(R.id.searchresult_layouthide).isShown());

		// As a guest, the like click opens a dialog instead of liking, and the backend keeps no
		// like.
		card(result, R.id.listnewsfeed_leftlayout, 0).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		synchronized (mState) {
			assertTrue(mState.likes("newsfeed", hello.srl).isEmpty());
		}
	}

	@Test
	public void tagResultsOpenTheirPostsOrTheirMembers() throws Exception {
		TabMainActivity main = openSearch(Backend.login("fan1@fanmaum.test"));
		// The partial keyword 찍 matches one post tag, #직찍; its row opens the two posts in
		// SearchResultActivity titled #직찍.
		search(main, 3, "찍");
		TagResultActivity posts = next(main, TagResultActivity.class);
		waitFor(() -> posts.mArrayTag.size() == 1);
		ListView list = (ListView) posts.findViewById(R.id.tagresult_list);
		list.performItemClick(list, 0, 0);
		SearchResultActivity found = next(posts, SearchResultActivity.class);
		waitFor(() -> found.mArrayNewsFeed.size() == 2);
		assertEquals("#직찍", ((TextView) found.findViewById(R.id.navi_tv01)).getText().toString());
		waitFor(() -> text(found).contains("공항"));

		// Kind 4 searches member tags: 댄스 is held by two members, and its row opens UserActivity
		// listing them.
		search(main, 4, "댄스");
		TagResultActivity members = next(main, TagResultActivity.class);
		waitFor(() -> text(members).contains("회원 2명"));
		ListView memberList = (ListView) members.findViewById(R.id.tagresult_list);
		memberList.performItemClick(memberList, 0, 0);
		UserActivity users = next(members, UserActivity.class);
		waitFor(() -> text(users).contains("팬셋"));
		assertTrue(text(users).contains("팬하나"));

		// An unknown member tag shows the empty layout with searchmainxml09.
		search(main, 4, "없는태그");
		TagResultActivity none = next(main, TagResultActivity.class);
		waitFor(() -> none.findViewById(R.id.searchresult_layouthide).isShown());
		assertTrue(text(none).contains(mContext.getString(R.string.searchmainxml09)));
	}

	@Test
	public void membersByUserTagPageFollowAndTakeTheProfilesFollowState() throws Exception {
		synchronized (mState) {
			// 25 more members tagged 댄스 join the two seeded ones, 27 in all, which come 20 per
			// page.
			for (int i = 1; i <= 25; i++) {
				State.Member m = new State.Member();
				m.srl = mState.next();
				m.email = "tag" + i + "@fanmaum.test";
				m.nick = "태그회원" + i;
				m.star = 1;
				m.picture = "null";
				m.tags.add("댄스");
				mState.members.put(m.srl, m);
			}
		}
		Backend.login("fan1@fanmaum.test");
		Intent intent = new Intent(mContext, UserActivity.class).putExtra("keyword", "댄스");
		UserActivity users = start(UserActivity.class, intent);
		waitFor(() -> users.mArrayFollow.size() == 20);
		// Dragging to the end loads the last 7; the seeded 팬하나 ends the list, while row 0 is
		// tag25, the last member added here.
		drag(users.mLvActualList, -5000);
		waitFor(() -> users.mArrayFollow.size() == 27);
		assertEquals("팬하나", users.mArrayFollow.get(26).getStrNick());

		State.Member fan1 = mState.member("fan1@fanmaum.test");
		State.Member first = mState.member("tag25@fanmaum.test");
		// Back to the top so that rows 0 to 2 are laid out for row().
		drag(users.mLvActualList, 20000);
		settle();
		View follow = row(users, 0).findViewById(R.id.listfollow_img02);
		// strBtn goes from 0 to 2 on a follow and back to 0 on a second click, matching whether
		// the backend holds the follow.
		follow.performClick();
		waitFor(() -> users.mArrayFollow.get(0).getStrBtn().equals("2"));
		synchronized (mState) {
			assertNotNull(mState.follow(fan1, first));
		}
		row(users, 0).findViewById(R.id.listfollow_img02).performClick();
		waitFor(() -> users.mArrayFollow.get(0).getStrBtn().equals("0"));
		synchronized (mState) {
			assertNull(mState.follow(fan1, first));
		}

		// List position 1 holds item 0, the same one-position offset that row() adds.
		users.mLvActualList.performItemClick(row(users, 0), 1, 0);
		OtherProfileActivity profile = next(users, OtherProfileActivity.class);
		assertEquals(String.valueOf(first.srl), profile.getIntent().getStringExtra("member_srl"));
		waitFor(() -> text(profile).contains("태그회원25"));
		// Follows from the profile, then goes back. The profile's result intent is handed to
		// UserActivity through receiveResult, and row 0 takes the profile's follow state 2.
		profile.onFriend(null);
		waitFor(() -> {
			synchronized (mState) {
				return mState.follow(fan1, first) != null;
			}
		});
		settle();
		profile.onBack(null);
		shadowOf(users).receiveResult(profile.getIntent(), Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		assertEquals("2", users.mArrayFollow.get(0).getStrBtn());

		// Two rows tapped before the first answer comes: each answer changes its own row.
		row(users, 1).findViewById(R.id.listfollow_img02).performClick();
		// Both clicks are sent before either answer comes back.
		row(users, 2).findViewById(R.id.listfollow_img02).performClick();
		waitFor(() -> users.mArrayFollow.get(1).getStrBtn().equals("2") && users.mArrayFollow.get(2).getStrBtn().equals("2"));
	}

	// ---- helpers

	/** History rows as earlier searches left them, each keyword searched after the one before. */
	private void history(String userid, String type, String... keywords) {
		// Writes straight into the app's SearchDB in one transaction, without the UI.
		SearchDB db = new SearchDB(mContext);
		SQLiteDatabase sql = db.getWritableDatabase();
		sql.beginTransaction();
		// Each keyword is one second after the one before: minute i / 60 and second i % 60, so i =
		// 99 gives 00:01:39, the latest time.
		for (int i = 0; i < keywords.length; i++) {
			sql.execSQL("INSERT INTO search (type, search, datetime, userid) VALUES (?, ?, ?, ?)",
					new Object[]{type, keywords[i], String.format("2020-01-01 00:%02d:%02d", i / 60, i % 60), userid});
		}
		// Marked successful before endTransaction, or the inserts would be rolled back.
		sql.setTransactionSuccessful();
		sql.endTransaction();
		db.close();
	}

	/** Opens the search tab and puts the cursor in the search box, as a tap on it does. */
	private TabMainActivity openSearch(TabMainActivity main) {
		// main_btn04 switches the main screen to the search tab.
		main.onMain(main.findViewById(R.id.main_btn04));
		settle();
		main.findViewById(R.id.tabmain_et01).requestFocus();
		settle();
		return main;
	}

	/**
	 * Selects the kind, then fires the keyboard search action; the caller picks up the started
	 * screen with next.
	 */
	private void search(TabMainActivity main, int kind, String keyword) {
		main.findViewById(LAYOUTS[kind - 1]).performClick();
		settle();
		EditText et = (EditText) main.findViewById(R.id.tabmain_et01);
		et.setText(keyword);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Nothing but the attendance card that the login may bring was started. */
	private void assertNoSearchScreen(Activity from) {
		Intent intent;
		// Drains every intent started from the activity; any that is not DailyActivity fails the
		// test.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			assertEquals(".DailyActivity", intent.getComponent().getShortClassName());
		}
	}

	private void assertChosen(TabMainActivity main, int index) {
		for (int i = 0; i < LABELS.length; i++) {
			// The label at index must be red and all the others not; the message numbers labels
			// from 1.
			int color = ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor();
			assertEquals("label " + (i + 1), i == index, color == RED);
		}
	}

	private ListView historyList(TabMainActivity main) {
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_searchmain);
		// The history list is taken as the first child of the first child of the search frame, so
		// a change in that layout breaks the lookup.
		return (ListView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
	}

	/** The rows of the history list below the labels, as they read. */
	private List<String> history(TabMainActivity main) {
		ListView list = historyList(main);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter instead of read from laid-out children, so
			// rows off the screen count too, as the 100-row check needs.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.listsearch_tv01)).getText().toString());
		}
		return rows;
	}

	private State.Post post(State.Member author, String title, String text) {
		State.Post p = new State.Post();
		// Adds the post straight to the State map with fixed star and category; callers that need
		// the lock hold it around this call.
		p.srl = mState.next();
		p.member = author.srl;
		p.star = 1;
		p.category = 3;
		p.title = title;
		p.text = text;
		p.time = State.now();
		mState.posts.put(p.srl, p);
		return p;
	}

	private View chip(ViewGroup cloud, String label) {
		for (int i = 0; i < cloud.getChildCount(); i++) {
			// Every child of the cloud is taken to be a TextView; the first one with the exact
			// label wins.
			if (((TextView) cloud.getChildAt(i)).getText().toString().equals(label)) {
				return cloud.getChildAt(i);
			}
		}
		throw new AssertionError("no chip " + label);
	}

	/** The view with that id of the card at that position. */
	private View card(SearchResultActivity result, int id, int position) {
		List<View> found = new ArrayList<>();
		find(result.mGvStag.getRefreshableView(), id, found);
		for (View v : found) {
			// A card marks its position either in a tag keyed by R.string.newsfeedpopupxml01 or in
			// its plain tag, and the one that is set is compared with the boxed position; only
			// cards that are laid out can be found.
			Object tag = v.getTag(R.string.newsfeedpopupxml01) != null ? v.getTag(R.string.newsfeedpopupxml01) : v.getTag();
			if (Integer.valueOf(position).equals(tag)) {
				return v;
			}
		}
		throw new AssertionError("no card " + position);
	}

	private static void find(View view, int id, List<View> out) {
		// Depth first, the view itself included, so every laid-out view with the id is collected.
		if (view.getId() == id) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), id, out);
			}
		}
	}

	private View row(UserActivity users, int index) {
		ListView list = users.mLvActualList;
		// Item index plus one gives the list position, and subtracting the first visible position
		// gives the child index; getChildAt returns null when that row is not laid out.
		int child = index + 1 - list.getFirstVisiblePosition();
		return list.getChildAt(child);
	}

	/** A finger drag over the view by dy pixels (negative = towards the end of a list). */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Starts 10 px inside the edge the finger moves away from, so a drag of -3000 starts near
		// the bottom and moves up.
		float y = dy < 0 ? view.getHeight() - 10 : 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 30 moves 10 ms apart spread the distance evenly.
		int steps = 30;
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / (float) steps, 0));
		}
		// Holding at the end for about two seconds before lifting leaves the release with little
		// speed, so the list stops where the drag ends.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2010, MotionEvent.ACTION_UP, x, y + dy, 0));
		settle();
	}

	/** Pulls the list down from its top until it refreshes. */
	private static void pull(View view) {
		// A 1500-pixel drag down from near the top.
		drag(view, 1500);
	}
}
