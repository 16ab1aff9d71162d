/*
 * Robolectric tests that drive the profile screens against a fresh in-process backend, checking
 * both what each screen shows and what the server state holds afterwards. Each test reaches its
 * screen the way a user does: it logs in, opens the own profile from the main screen's left
 * layout, and steps through follow lists, grids and rankings. `next` hands back the screen an
 * activity just started. Results between screens are not passed on automatically, so the tests
 * deliver them with `receiveResult`. Reads and writes of the shared `State` hold its monitor.
 * Seeded data supplies the nicks, titles and scores the assertions look for.
 */
package alsara.fanmaum.profile;

import static alsara.fanmaum.Backend.next;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.StaggeredGridView;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.left.msg.TalkActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.setting.account.AccountActivity;
import alsara.fanmaum.setting.account.SetProfileImageActivity;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import backend.State;

/** Profiles, follows, a member's supports and posts, and the stars' fan rankings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Used only to look up string resources, so the expected texts follow the app's resources
	 * rather than copies of them.
	 */
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Resets the backend before every test, so follows, likes and hearts changed by one test
		// never reach another.
		Backend.fresh();
	}

	@Test
	public void myProfileShowsItsSectionsAndReloadsAfterTheAccountScreen() throws Exception {
		// fan1 is 팬하나, ranked first of the three fans of 블루웨이브. One of three gives the "상위 33%"
		// text.
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		String shown = text(my);
		// Each expected piece is checked on its own, and the whole screen text goes into the
		// message, so a failure shows what was on screen.
		for (String s : new String[] { "팬하나", "서울 강남구", "파도", "#댄스", "#커버", "+ 태그 추가", "4,240점", "3명 중 1위 (상위 33%)",
				"팬하나님이 응원한 서포트", "하늘 생일 지하철 광고", "바다 드라마 촬영장 간식", "공항 직찍", "한별 팬아트", "블루웨이브 콘서트 후기" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}
		// The own profile shows three counters, and all three are expected to be 2 in the seeded
		// data.
		assertEquals("2", textOf(my, R.id.myprofile_followtv01));
		assertEquals("2", textOf(my, R.id.myprofile_followtv02));
		assertEquals("2", textOf(my, R.id.myprofile_followtv03));

		// Tapping the profile picture must open the image picker; the screen it returns is not
		// used further.
		my.findViewById(R.id.myprofile_imgprofile).performClick();
		next(my, SetProfileImageActivity.class);

		my.findViewById(R.id.navi_set).performClick();
		AccountActivity account = next(my, AccountActivity.class);
		EditText tag3 = (EditText) account.findViewById(R.id.account_ettag3);
		// Waits until the account screen has filled in the saved tags, so the third tag typed next
		// is added to them rather than written before they load.
		waitFor(() -> textOf(account, R.id.account_ettag1).equals("댄스"));
		tag3.setText("노래");
		account.onInsert(null);
		waitFor(account::isFinishing);
		// Robolectric does not pass results between activities by itself, so the profile is handed
		// RESULT_OK as if the account screen had returned.
		shadowOf(my).receiveResult(new Intent(my, AccountActivity.class), Activity.RESULT_OK, null);
		waitFor(() -> text(my).contains("#노래"));
		assertTrue(text(my).contains("+ 태그 추가"));
		// Exactly one copy of the support after the reload shows that the profile replaces its
		// rows rather than adding to them.
		assertEquals(1, count(text(my), "하늘 생일 지하철 광고"));
	}

	@Test
	public void otherProfileFollowsUnfollowsSetsTheAlarmAndOpensTheChat() throws Exception {
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		// Opens the list of members fan1 follows, which holds two rows; 팬둘 is one of them.
		my.onFollowing(null);
		FollowActivity following = next(my, FollowActivity.class);
		waitFor(() -> following.mArrayFollow.size() == 2);
		clickRow(following.mLvActualList, "팬둘");
		OtherProfileActivity other = next(following, OtherProfileActivity.class);
		// For a member fan1 follows with the alarm on, the profile's follow status loads as "3".
		// The wait ends only once that load is done.
		waitFor(() -> "3".equals(other.mStrStatus));
		String shown = text(other);
		// 팬둘 ranks second of three, and the expected text shows 2/3 as 66%, truncated rather than
		// rounded.
		for (String s : new String[] { "팬둘", "서울 마포구", "파도", "#사진", "#직찍", "2,850점", "3명 중 2위 (상위 66%)", "블루웨이브 사랑 점수",
				"블루웨이브 데뷔 기념 쌀화환", "하늘 직찍", "바다 팬아트" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}
		// The alarm row and its "on" picture show only while fan1 follows this member, as the
		// later unfollow and refollow steps check.
		View alarmRow = other.findViewById(R.id.myprofile_hidelayout02);
		View alarmOn = other.findViewById(R.id.myprofile_hideimg01);
		assertEquals(View.VISIBLE, alarmRow.getVisibility());
		assertEquals(View.VISIBLE, alarmOn.getVisibility());

		// Turning the alarm off must reach the server: the follow row stays, with its alarm flag
		// cleared.
		alarmRow.performClick();
		waitFor(() -> alarmOn.getVisibility() == View.GONE);
		// follow(1, 2) looks up the server's follow record from member 1 to member 2, or null when
		// there is none.
		assertFalse(follow(1, 2).alarm);

		View button = other.findViewById(R.id.myprofile_hideimg02);
		button.performClick();
		// Unfollowing sets the status to "1", drops the shown count from 1 to 0, hides the alarm
		// row and removes the server record.
		waitFor(() -> "1".equals(other.mStrStatus));
		assertEquals("0", textOf(other, R.id.myprofile_followtv02));
		assertEquals(View.GONE, alarmRow.getVisibility());
		assertNull(follow(1, 2));

		// Following again restores status "3" and a count of 1, and the alarm comes back on by
		// default.
		button.performClick();
		waitFor(() -> "3".equals(other.mStrStatus));
		assertEquals("1", textOf(other, R.id.myprofile_followtv02));
		assertEquals(View.VISIBLE, alarmRow.getVisibility());
		assertEquals(View.VISIBLE, alarmOn.getVisibility());
		assertTrue(follow(1, 2).alarm);

		// The chat screen gets the other member's srl and nick as extras; the intent is checked
		// without starting the screen.
		other.onTalk(null);
		Intent talk = shadowOf(other).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("2", talk.getStringExtra("member"));
		assertEquals("팬둘", talk.getStringExtra("yournick"));
	}

	@Test
	public void otherProfileOfAMemberWithNoStarShowsTheFollowState() throws Exception {
		// Clearing member 3's star makes the profile take the branch for a member with no star.
		// The lock is held while the shared state changes.
		State st = Backend.server().state();
		synchronized (st) {
			st.member(3).star = 0;
		}
		// Only the support section's title is checked here: it must still show when the member has
		// no star.
		OtherProfileActivity other = otherProfile(myProfile("fan1@fanmaum.test"), "팬셋");
		assertTrue(text(other).contains("팬셋님이 응원한 서포트"));
	}

	@Test
	public void followListsFollowFromARowTakeBackTheProfileStateAndShowTheEmptyText() throws Exception {
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		((View) my.findViewById(R.id.myprofile_followtv01).getParent()).performClick();
		FollowActivity following = next(my, FollowActivity.class);
		waitFor(() -> following.mArrayFollow.size() == 2);
		assertTrue(text(following).contains(mContext.getString(R.string.following)));
		assertTrue(text(following).contains("부산 해운대구"));

		// A row's button: the follow list marks every row followed ("2"), so it unfollows.
		row(following.mLvActualList, "팬셋").findViewById(R.id.listfollow_img02).performClick();
		// Unfollowing from the row button sets that row's status to "0" and deletes the server
		// follow record for fan1 → 팬셋.
		waitFor(() -> "0".equals(status(following, "팬셋")));
		assertNull(follow(1, 3));

		// A row opens the profile; the follow state it hands back is applied to that row.
		clickRow(following.mLvActualList, "팬둘");
		OtherProfileActivity other = next(following, OtherProfileActivity.class);
		waitFor(() -> "3".equals(other.mStrStatus));
		other.findViewById(R.id.myprofile_hideimg02).performClick();
		waitFor(() -> "1".equals(other.mStrStatus));
		// The back key is what makes the profile set its result; that result is then delivered to
		// the list by hand.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(following).receiveResult(new Intent(following, OtherProfileActivity.class), shadowOf(other).getResultCode(),
				shadowOf(other).getResultIntent());
		// The list applies the returned status "1" to 팬둘's row without reloading.
		assertEquals("1", status(following, "팬둘"));

		// Back on the profile, which reloads when the list changed something.
		following.onBack(null);
		shadowOf(my).receiveResult(new Intent(my, FollowActivity.class), shadowOf(following).getResultCode(), shadowOf(following).getResultIntent());
		// Two unfollows took fan1's following count from 2 to 0. It shows only after the profile
		// reloads on the list's result.
		waitFor(() -> textOf(my, R.id.myprofile_followtv01).equals("0"));

		// My followers; then 팬셋's follower list, empty now.
		my.onFollower(null);
		FollowActivity mine = next(my, FollowActivity.class);
		waitFor(() -> mine.mArrayFollow.size() == 2);
		// 팬셋 follows fan1 but is no longer followed back, so the follower list gives that row
		// status "1".
		assertEquals("1", status(mine, "팬셋"));
		clickRow(mine.mLvActualList, "팬셋");
		OtherProfileActivity third = next(mine, OtherProfileActivity.class);
		// 팬셋's own follower list is now empty, since fan1 was its only follower. The empty layout
		// and its text show instead of rows.
		waitFor(() -> "1".equals(third.mStrStatus));
		third.onFollower(null);
		FollowActivity followers = next(third, FollowActivity.class);
		waitFor(() -> followers.mLayoutHide.getVisibility() == View.VISIBLE);
		assertEquals(mContext.getString(R.string.searchmainxml11), textOf(followers, R.id.follow_tv));
	}


	@Test
	public void supportsGridShowsTheHeartsSentRefreshesAndOpensTheOngoingOrDeliveredDetail() throws Exception {
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		my.findViewById(R.id.entrysupport_tv01).performClick();
		EntrySupportActivity grid = next(my, EntrySupportActivity.class);
		// The array fills before the grid lays out its tiles, so both counts are awaited before
		// any tile is searched.
		waitFor(() -> grid.mArrayEntrySupport.size() == 2);
		StaggeredGridView view = grid.mGvSupport.getRefreshableView();
		// Each tile shows the hearts fan1 sent: 3000 to one support and 1200 to the other.
		waitFor(() -> view.getChildCount() == 2);
		assertTrue(text(tile(view, "하늘 생일 지하철 광고")).contains("3000"));
		assertTrue(text(tile(view, "바다 드라마 촬영장 간식")).contains("1200"));

		tile(view, "하늘 생일 지하철 광고").findViewById(R.id.gridsupport_layout01).performClick();
		// Support 1 is still running and opens the ongoing detail; support 4 opens the delivered
		// detail. Each gets its srl as a string extra.
		assertEquals("1", next(grid, SupportIngDetailActivity.class).getIntent().getStringExtra("supportsrl"));
		tile(view, "바다 드라마 촬영장 간식").findViewById(R.id.gridsupport_layout01).performClick();
		assertEquals("4", next(grid, SupportDeliveryDetailActivity.class).getIntent().getStringExtra("supportsrl"));

		// A pull reloads page 1 in place of the rows shown.
		State st = Backend.server().state();
		synchronized (st) {
			st.give(st.members.get(1L), "support", 2, 300, State.now());
		}
		// After the refresh, page 1 holds three supports. Three tiles rather than five shows the
		// old rows were replaced.
		refresh(grid.mGvSupport);
		waitFor(() -> view.getChildCount() == 3);
		assertEquals(3, grid.mArrayEntrySupport.size());
		assertTrue(text(tile(view, "블루웨이브 데뷔 기념 쌀화환")).contains("300"));
	}

	@Test
	public void aMembersPostsLikeAndUnlikeOpenTheirDetailAndItsBestPostsAreTheBestOnes() throws Exception {
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		OtherProfileActivity other = otherProfile(my, "팬둘");
		other.findViewById(R.id.mynewsfeed_tv01).performClick();
		MyNewsFeedActivity posts = next(other, MyNewsFeedActivity.class);
		StaggeredGridView view = posts.mGvStag.getRefreshableView();
		waitFor(() -> view.getChildCount() == 2);
		assertTrue(text(posts).contains("팬둘님의 뉴스피드"));

		View card = tile(view, "바다 팬아트");
		TextView likes = (TextView) card.findViewById(R.id.listnewsfeed_tv05);
		assertEquals("0", likes.getText().toString());
		card.findViewById(R.id.listnewsfeed_leftlayout).performClick();
		waitFor(() -> "1".equals(likes.getText().toString()));
		assertEquals(mContext.getString(R.string.likeok), ShadowToast.getTextOfLatestToast());
		assertNotNull(like("바다 팬아트", 1));
		card.findViewById(R.id.listnewsfeed_leftlayout).performClick();
		waitFor(() -> "0".equals(likes.getText().toString()));
		assertEquals(mContext.getString(R.string.likecancel), ShadowToast.getTextOfLatestToast());
		assertNull(like("바다 팬아트", 1));

		// A best post keeps its likes: the server refuses and the card stays liked.
		View best = tile(view, "하늘 직찍");
		// After the tap, settle lets the refused request finish. The count stays "1" and fan1's
		// like record is still on the server.
		best.findViewById(R.id.listnewsfeed_leftlayout).performClick();
		// Runs the pending background work and UI tasks so the refused request has finished before
		// the checks below.
		Backend.settle();
		assertEquals("1", ((TextView) best.findViewById(R.id.listnewsfeed_tv05)).getText().toString());
		assertNotNull(like("하늘 직찍", 1));

		card.findViewById(R.id.listnewsfeed_layout01).performClick();
		assertEquals(String.valueOf(srl("바다 팬아트")), next(posts, NewsFeedDetailActivity.class).getIntent().getStringExtra("newsfeedsrl"));

		((View) other.findViewById(R.id.myprofile_followtv03).getParent()).performClick();
		// The best-posts list holds only 하늘 직찍, one tile, and leaves out the post that has no
		// likes.
		BestNewsFeedActivity bests = next(other, BestNewsFeedActivity.class);
		waitFor(() -> bests.mGvStag.getRefreshableView().getChildCount() == 1);
		assertTrue(text(bests).contains("하늘 직찍"));
		assertFalse(text(bests).contains("바다 팬아트"));
	}

	@Test
	public void aStarsRankingMarksTheTopThreeAndMeOpensAFanAndSearchesByNick() throws Exception {
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		// Tapping the point total opens the star's full ranking; the seeded star has three ranked
		// fans.
		my.findViewById(R.id.myprofile_tvpoint).performClick();
		RankAllActivity rank = next(my, RankAllActivity.class);
		waitFor(() -> rank.mArrayStarLove.size() == 3);
		View first = row(rank.mLvActualList, "팬하나");
		View second = row(rank.mLvActualList, "팬둘");
		// The top-three marker shows on the first and third rows. The 20-member test below checks
		// it hides from the fourth place on.
		assertEquals(View.VISIBLE, first.findViewById(R.id.listrankall_hidelayout).getVisibility());
		assertEquals(View.VISIBLE, row(rank.mLvActualList, "팬셋").findViewById(R.id.listrankall_hidelayout).getVisibility());
		assertTrue(text(first).contains("4,240점"));
		// The rank text is 18 on the first row and 15 on the second; the expected values are in
		// the units getTextSize returns.
		assertEquals(18f, ((TextView) first.findViewById(R.id.listrankall_tv02)).getTextSize(), 0.1f);
		assertEquals(15f, ((TextView) second.findViewById(R.id.listrankall_tv02)).getTextSize(), 0.1f);

		// Clears any intents started earlier, so the null check after tapping fan1's own row tests
		// that tap alone.
		drain(rank);
		clickRow(rank.mLvActualList, "팬하나");
		// Tapping one's own row starts nothing; only other members' rows open a profile.
		assertNull(shadowOf(rank).getNextStartedActivity());
		clickRow(rank.mLvActualList, "팬둘");
		assertEquals("2", next(rank, OtherProfileActivity.class).getIntent().getStringExtra("member_srl"));

		// Focusing the search field hides the ranking list and shows the search history layout in
		// its place.
		rank.mEtSearch.requestFocus();
		assertEquals(View.GONE, rank.mLvPullList.getVisibility());
		assertEquals(View.VISIBLE, rank.mLayoutHide.getVisibility());
		rank.mEtSearch.setText("팬둘");
		// A search starts the search screen and records the nick in the history, as the next line
		// checks.
		rank.mEtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RankSearchActivity search = next(rank, RankSearchActivity.class);
		assertEquals(java.util.Arrays.asList("팬둘"), rank.mArrayStr);
		waitFor(() -> search.mArrayStarLove.size() == 1);
		assertEquals("블루웨이브 사랑 순위: 팬둘 검색 결과", textOf(search, R.id.navi_tv01));
		View found = row(search.mLvActual, "팬둘");
		// The result keeps 팬둘's overall rank, 2, rather than its place in the results, 1. The
		// top-three marker and larger text therefore still show.
		assertEquals("2", search.mArrayStarLove.get(0).getStrRank());
		assertEquals(View.VISIBLE, found.findViewById(R.id.listrankall_hidelayout).getVisibility());
		assertEquals(18f, ((TextView) found.findViewById(R.id.listrankall_tv02)).getTextSize(), 0.1f);
		clickRow(search.mLvActual, "팬둘");
		next(search, OtherProfileActivity.class);
	}

	@Test
	public void rankingPagesUntilMoreCntAndTheSearchKeepsOneHistoryRowPerNickButNoBlankQuery() throws Exception {
		State st = Backend.server().state();
		synchronized (st) {
			// Adds 22 members who back star 1. With the three seeded fans that makes 25 ranked
			// members, more than one 20-row page.
			for (int i = 0; i < 22; i++) {
				State.Member m = new State.Member();
				m.srl = 1000 + i;
				m.email = "more" + i + "@fanmaum.test";
				m.nick = "응원단" + i;
				m.star = 1;
				m.joined = State.now();
				st.members.put(m.srl, m);
			}
		}
		Intent intent = new Intent(mContext, RankAllActivity.class).putExtra("starsrl", "1").putExtra("starname", "블루웨이브");
		RankAllActivity rank = Backend.start(RankAllActivity.class, intent);
		// The first page holds 20 rows. 응원단0 sits outside the top three, so its marker is hidden.
		waitFor(() -> rank.mArrayStarLove.size() == 20);
		assertEquals(View.GONE, row(rank.mLvActualList, "응원단0").findViewById(R.id.listrankall_hidelayout).getVisibility());
		// Triggers the list's private last-item listener as scrolling to the end would, which
		// loads the remaining 5 rows.
		lastItem(rank.mLvPullList);
		waitFor(() -> rank.mArrayStarLove.size() == 25);
		// A second end-of-list call once all 25 rows are in must add nothing. settle lets any such
		// request finish before counting.
		lastItem(rank.mLvPullList);
		Backend.settle();
		assertEquals(25, rank.mArrayStarLove.size());
		// The last row, index 24, carries rank "25", so the rank runs on across the page break.
		assertEquals("25", rank.mArrayStarLove.get(24).getStrRank());

		// A query of spaces counts as blank: it shows the rankall01 toast and starts no search.
		rank.mEtSearch.setText("  ");
		rank.mEtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(mContext.getString(R.string.rankall01), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rank).getNextStartedActivity());
		// Searching 팬둘 twice still leaves one history entry for it, so the history ends with two
		// entries.
		for (String nick : new String[] { "팬둘", "응원단", "팬둘" }) {
			rank.mEtSearch.setText(nick);
			rank.mEtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals(RankSearchActivity.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(2, rank.mArrayStr.size());
		assertTrue(rank.mArrayStr.contains("응원단") && rank.mArrayStr.contains("팬둘"));
	}

	@Test
	public void aMembersLoveForEachStarAndForOneStarWithItsTopTen() throws Exception {
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		// Tapping the star name lists fan1's love for each star. fan1 has two; 한별 is star srl "2".
		my.findViewById(R.id.myprofile_tvstarname).performClick();
		StarAllLoveActivity all = next(my, StarAllLoveActivity.class);
		waitFor(() -> all.mArrayStar.size() == 2);
		assertTrue(text(all).contains("4,240점"));
		clickRow(all.mLvStarAll.getRefreshableView(), "한별");
		RankAllActivity rank = next(all, RankAllActivity.class);
		assertEquals("2", rank.getIntent().getStringExtra("starsrl"));

		((View) my.findViewById(R.id.myprofile_imgstarprofile).getParent()).performClick();
		StarLoveActivity mine = next(my, StarLoveActivity.class);
		// The screen fills after loading, so the test waits for the first score to appear before
		// reading the text.
		waitFor(() -> textOf(mine, R.id.starlove_starlove01).length() > 0);
		String shown = text(mine);
		for (String s : new String[] { "나의 스타 사랑", "나의 블루웨이브 사랑", "3명 중 1위 (상위 33%)", "4,240", "4,200", "블루웨이브 사랑 TOP 10", "팬셋", "10점" }) {
			assertTrue(s + " in\n" + shown, shown.contains(s));
		}
		// Only three fans back the star, so the fourth top-ten slot stays hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.starlove_toplayout04).getVisibility());
		drain(mine);
		// The first slot is fan1, so tapping it starts nothing. The second slot is 팬둘 and opens
		// member 2's profile.
		mine.findViewById(R.id.starlove_toplayout01).performClick();
		assertNull(shadowOf(mine).getNextStartedActivity());
		mine.findViewById(R.id.starlove_toplayout02).performClick();
		assertEquals("2", next(mine, OtherProfileActivity.class).getIntent().getStringExtra("member_srl"));

		OtherProfileActivity other = otherProfile(my, "팬둘");
		((View) other.findViewById(R.id.myprofile_imgstarprofile).getParent()).performClick();
		StarLoveActivity theirs = next(other, StarLoveActivity.class);
		waitFor(() -> textOf(theirs, R.id.starlove_starlove01).length() > 0);
		assertTrue(text(theirs).contains("팬둘님의 스타 사랑"));
		assertTrue(text(theirs).contains("팬둘의 블루웨이브 사랑"));
		assertEquals("2,850", textOf(theirs, R.id.starlove_starlove01));
		drain(theirs);
		// On another member's star love screen, the hearts figure starts nothing. On fan1's own
		// screen it opens the supports list, as the next test shows.
		theirs.findViewById(R.id.starlove_starlove02).performClick();
		assertNull(shadowOf(theirs).getNextStartedActivity());

		other.findViewById(R.id.myprofile_tvstarname).performClick();
		StarAllLoveActivity their = next(other, StarAllLoveActivity.class);
		// 팬둘 backs one star, so the list holds one row with 팬둘's 2,850 points.
		waitFor(() -> their.mArrayStar.size() == 1);
		assertTrue(text(their).contains("팬둘님의 스타 사랑"));
		assertTrue(text(their).contains("2,850점"));
	}

	@Test
	public void theSupportsIBackedForAStarWithMyTotalHearts() throws Exception {
		MyProfileActivity my = myProfile("fan1@fanmaum.test");
		((View) my.findViewById(R.id.myprofile_imgstarprofile).getParent()).performClick();
		StarLoveActivity love = next(my, StarLoveActivity.class);
		// Waits for the hearts total to load, since tapping it before then is not what this test
		// exercises.
		waitFor(() -> textOf(love, R.id.starlove_starlove02).length() > 0);
		love.findViewById(R.id.starlove_starlove02).performClick();
		SupportEntryMaumActivity entries = next(love, SupportEntryMaumActivity.class);
		waitFor(() -> entries.mArraySupportEntry.size() == 2);
		assertEquals("블루웨이브 서포트에 보낸 마음", textOf(entries, R.id.navi_tv01));
		// The total is the sum of the two supports: 3,000 + 1,200 = 4,200 hearts.
		assertEquals("4,200", textOf(entries, R.id.supportentrymaum_tv02));
		assertTrue(text(row(entries.mLvList, "하늘 생일 지하철 광고")).contains("3,000 마음"));
		assertTrue(text(row(entries.mLvList, "바다 드라마 촬영장 간식")).contains("1,200 마음"));

		// Another 300 hearts to support 2 make three supports. After the refresh the total reads
		// 4,200 + 300 = 4,500.
		State st = Backend.server().state();
		synchronized (st) {
			st.give(st.members.get(1L), "support", 2, 300, State.now());
		}
		refresh(entries.mLvSupportEntry);
		waitFor(() -> entries.mArraySupportEntry.size() == 3);
		assertEquals("4,500", textOf(entries, R.id.supportentrymaum_tv02));
	}

	// ---- helpers

	private MyProfileActivity myProfile(String email) throws Exception {
		// Backend.login returns the main screen already signed in as this email. The left layout
		// opens the own profile.
		TabMainActivity main = Backend.login(email);
		main.findViewById(R.id.left_uplayout).performClick();
		MyProfileActivity my = next(main, MyProfileActivity.class);
		// The nickname is set once the profile data has loaded, so returning after this wait lets
		// callers read the screen.
		waitFor(() -> textOf(my, R.id.myprofile_tvnickname).length() > 0);
		return my;
	}

	/** Passes over the screens started so far (the main screen's attendance card, say). */
	private static void drain(Activity screen) {
		// getNextStartedActivity removes each intent it returns, so the loop empties the queue.
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
	}

	private static String textOf(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reaches a followed member's profile through fan1's following list. It works only for nicks
	 * that fan1 follows.
	 */
	private OtherProfileActivity otherProfile(MyProfileActivity my, String nick) throws Exception {
		my.onFollowing(null);
		FollowActivity following = next(my, FollowActivity.class);
		// status() gives null until the row appears, so this waits for the list to load that
		// member.
		waitFor(() -> status(following, nick) != null);
		clickRow(following.mLvActualList, nick);
		OtherProfileActivity other = next(following, OtherProfileActivity.class);
		waitFor(() -> other.mStrStatus != null);
		return other;
	}

	/** The shown tile of the grid holding the text. */
	private static View tile(StaggeredGridView grid, String text) {
		// Searches only the tiles the grid has laid out, so a tile off screen is not found and
		// fails the test.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (text(grid.getChildAt(i)).contains(text)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in\n" + text(grid));
	}

	/** Pulls the view down far enough to refresh. */
	@SuppressWarnings("unchecked")
	private static void refresh(PullToRefreshBase<?> view) throws Exception {
		// Reaches the private listener and calls onRefresh directly, so no touch events are
		// needed.
		java.lang.reflect.Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<View>) listener.get(view)).onRefresh((PullToRefreshBase<View>) view);
	}

	private static void lastItem(PullToRefreshListView list) throws Exception {
		// Same reflection route as refresh, for the private end-of-list listener.
		java.lang.reflect.Field listener = PullToRefreshListView.class.getDeclaredField("mOnLastItemVisibleListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnLastItemVisibleListener) listener.get(list)).onLastItemVisible();
	}

	private static State.Like like(String post, long member) {
		State st = Backend.server().state();
		synchronized (st) {
			// The like record of this member on the post, or null when there is none. The post is
			// found by its title.
			return st.like("newsfeed", srl(post), st.members.get(member));
		}
	}

	private static long srl(String post) {
		State st = Backend.server().state();
		synchronized (st) {
			// Fails with NoSuchElementException when no post has this title; the first match is
			// used when titles repeat.
			return st.posts.values().stream().filter(p -> p.title.equals(post)).findFirst().get().srl;
		}
	}

	private static int count(String in, String what) {
		// The limit -1 keeps trailing empty pieces, so the piece count is the match count plus
		// one. For example, "ab" in "abXab" splits into "", "X", "", giving 3 − 1 = 2.
		return in.split(java.util.regex.Pattern.quote(what), -1).length - 1;
	}

	private static String status(FollowActivity list, String nick) {
		// Returns the row's button status string, or null until a row with this nick has loaded.
		for (alsara.fanmaum.list.FollowList row : list.mArrayFollow) {
			if (row.getStrNick().equals(nick)) {
				return row.getStrBtn();
			}
		}
		return null;
	}

	private static State.Follow follow(long from, long to) {
		State st = Backend.server().state();
		synchronized (st) {
			return st.follow(st.members.get(from), st.members.get(to));
		}
	}

	/** The shown row of the list holding the text, or null. */
	private static View row(ListView list, String text) {
		// Makes the shadow lay out the adapter's rows as child views. Without it the list has no
		// children to search.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void clickRow(ListView list, String text) {
		View row = row(list, text);
		assertNotNull(text + " in\n" + text(list), row);
		// Derives the adapter position from the found view, so the click reaches the item listener
		// with the right position and id.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
