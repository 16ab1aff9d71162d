/*
 * Robolectric tests that drive the Find friends screen against a fresh backend whose State each
 * test can seed with extra members and query for follow links. Each test logs in, opens the screen
 * from the left menu, and waits with waitFor for asynchronous loads before asserting on fragment
 * fields and laid-out list rows. The row helpers call populateItems before reading children, read
 * a follow button's state from its background drawable, and carry a profile's result back to the
 * screen by hand. State is only read or changed while holding its lock.
 */
package alsara.fanmaum.left.friend;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import backend.State;

/** Find friends: the four tabs, recommended members, search, following and followers. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
	/**
	 * Application context, used here to resolve string resources for toast and empty-state checks.
	 */
	Context mContext = RuntimeEnvironment.getApplication();
	State mState;

	@Before
	public void setUp() throws Exception {
		// A new backend for every test, so members added by member() and follows changed by taps
		// never carry over; mState is the model that member() seeds and follows() inspects.
		mState = Backend.fresh().state();
	}

	/** Logs in and opens Find friends from the left menu, as the user does. */
	private FriendMainActivity open(String email) throws Exception {
		// showMenu and settle let the left menu finish before the click; next yields the
		// FriendMainActivity that the click starts.
		TabMainActivity main = Backend.login(email);
		main.showMenu();
		settle();
		main.findViewById(R.id.left_upbtn01).performClick();
		return next(main, FriendMainActivity.class);
	}

	/** A member of the first star (password pass1234) who follows the given members. */
	private State.Member member(String nick, String address, long... follows) {
		// The lock keeps the new serial, the members map and the follow links consistent with any
		// other holder of State.
		synchronized (mState) {
			State.Member m = new State.Member();
			m.srl = mState.next();
			m.email = m.srl + "@fanmaum.test";
			m.password = "pass1234";
			m.nick = nick;
			m.address = address;
			m.star = 1;
			m.joined = State.now();
			mState.members.put(m.srl, m);
			for (long to : follows)
				mState.follow(m.srl, to, State.now());
			return m;
		}
	}

	private boolean follows(long from, long to) {
		synchronized (mState) {
			// follow(Member, Member) gives the link or null, so non-null means from already
			// follows to.
			return mState.follow(mState.member(from), mState.member(to)) != null;
		}
	}

	/** The row view of an adapter index, after the list was laid out. */
	private static View row(ListView list, int index) {
		// populateItems creates the child views; getChildAt counts only children on screen, so the
		// adapter index is shifted by headers and first visible position, for example index 2 with
		// one header and position 0 on top gives child 3.
		shadowOf(list).populateItems();
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String listText(ListView list) {
		shadowOf(list).populateItems();
		return text(list);
	}

	private static void tapFollow(ListView list, int index) {
		row(list, index).findViewById(R.id.listfollow_img02).performClick();
	}

	private static String button(ListView list, int index) {
		View b = row(list, index).findViewById(R.id.listfollow_img02);
		// Any background other than btn_friend_on reads as "off"; a row whose button is not
		// VISIBLE reads as "hidden" whatever its drawable.
		return b.getVisibility() != View.VISIBLE ? "hidden"
				: shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.btn_friend_on ? "on" : "off";
	}

	/** Taps the row, follows or unfollows in the profile it opens, and goes back with the result. */
	private void toggleInProfile(FriendMainActivity screen, ListView list, int index, Supplier<Boolean> changed) throws Exception {
		// Lays the list out first so the item click finds a child; the click position counts
		// header views, unlike the adapter index.
		row(list, index);
		shadowOf(list).performItemClick(index + list.getHeaderViewsCount());
		OtherProfileActivity profile = next(screen, OtherProfileActivity.class);
		String nick = ((TextView) row(list, index).findViewById(R.id.listfollow_tv01)).getText().toString();
		// Waiting until the profile shows the row's nick means its data has loaded before onFriend
		// toggles the follow.
		waitFor(() -> text(profile).contains(nick));
		profile.onFriend(null);
		// isUpdate is private, so it is read by reflection.
		Field update = OtherProfileActivity.class.getDeclaredField("isUpdate");
		update.setAccessible(true);
		// The wait ends only when the backend shows the change and the profile's isUpdate flag is
		// set, so onBack runs after both.
		waitFor(() -> {
			try {
				return changed.get() && update.getBoolean(profile);
			} catch (IllegalAccessException e) {
				// A checked exception can't leave the Supplier, so it fails the test as an
				// AssertionError.
				throw new AssertionError(e);
			}
		});
		profile.onBack(null);
		// The screen gets the profile's result by receiveResult, passed the intent that started
		// the profile and the code and intent it set.
		shadowOf(screen).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
	}

	@Test
	public void fourTabsOpenBySwipeAndByTap() throws Exception {
		FriendMainActivity screen = open("fan1@fanmaum.test");
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		// At start tab 0 carries the highlight color #e82b47.
		assertEquals(Color.parseColor("#e82b47"), screen.mTvMain[0].getCurrentTextColor());

		// A tap on the fourth tab header selects page 3, moves the highlight and leaves the old
		// tab #7f7f7f; mFollower is null-checked, as the wait allows for it not yet existing, and
		// fan1 has two followers.
		screen.findViewById(R.id.friendmain_layout04).performClick();
		settle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(Color.parseColor("#e82b47"), screen.mTvMain[3].getCurrentTextColor());
		assertEquals(Color.parseColor("#7f7f7f"), screen.mTvMain[0].getCurrentTextColor());
		waitFor(() -> screen.mFollower != null && screen.mFollower.mArrayFollow.size() == 2);

		// The swipe path: a smooth page change moves the highlight just as a tap does.
		pager.setCurrentItem(1, true);
		settle();
		assertEquals(Color.parseColor("#e82b47"), screen.mTvMain[1].getCurrentTextColor());
		assertEquals(Color.parseColor("#7f7f7f"), screen.mTvMain[3].getCurrentTextColor());
		assertTrue(screen.mSearch.mEtSearch.isShown());
	}

	@Test
	public void recommendedMembersInSectionsFollowFromRowAndReloadAfterProfile() throws Exception {
		// Added before the screen opens so the first recommendation load includes it.
		State.Member near = member("팬넷", "서울 종로구");
		FriendMainActivity screen = open("fan2@fanmaum.test");
		FriendRecommendFragment recommend = screen.mRecommend;
		waitFor(() -> recommend.mArrayFollow.size() == 3);
		// 추천 친구: 팬넷, 팬셋; then 팬넷 again under the city of fan2 (서울 마포구).
		String shown = listText(recommend.mLvActual);
		assertTrue(shown, shown.contains("추천 친구\n팬넷\n서울 종로구\n팬셋\n부산 해운대구\n서울에 사는 친구\n팬넷\n"));

		// 팬넷 fills rows 0 and 2, so following from row 0 must turn both buttons on; waiting on row
		// 2 proves the sibling row was updated.
		tapFollow(recommend.mLvActual, 0);
		waitFor(() -> "on".equals(button(recommend.mLvActual, 2)));
		assertEquals("on", button(recommend.mLvActual, 0));
		assertTrue(follows(2, near.srl));
		// Unfollowing from the second copy turns the first one off again.
		tapFollow(recommend.mLvActual, 2);
		waitFor(() -> "off".equals(button(recommend.mLvActual, 0)));
		assertFalse(follows(2, near.srl));

		// 팬셋's profile: follow there; back here the list is fetched again without 팬셋.
		toggleInProfile(screen, recommend.mLvActual, 1, () -> follows(2, 3));
		waitFor(() -> recommend.mArrayFollow.size() == 2);
		assertFalse(listText(recommend.mLvActual).contains("팬셋"));
	}

	@Test
	public void searchByNickFollowsUnfollowsAndOpensTheProfile() throws Exception {
		FriendMainActivity screen = open("fan1@fanmaum.test");
		screen.findViewById(R.id.friendmain_layout02).performClick();
		FriendSearchFragment search = screen.mSearch;
		EditText field = search.mEtSearch;

		// An empty query shows the freindsearchxml02 toast.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(mContext.getString(R.string.freindsearchxml02), ShadowToast.getTextOfLatestToast());

		// A nick with no match hides the list and shows mLayoutHide with its message.
		field.setText("없는닉");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> search.mLayoutHide.isShown());
		assertTrue(text(screen).contains("검색된 친구가 없습니다."));

		// 팬셋 and fan1 follow each other ("3"): the row's button unfollows, then follows again.
		field.setText(" 팬셋 ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> search.mLvPull.isShown() && search.mArrayFollow.size() == 1);
		assertEquals("on", button(search.mLvActual, 0));
		assertTrue(listText(search.mLvActual).contains("팬셋\n부산 해운대구"));
		tapFollow(search.mLvActual, 0);
		waitFor(() -> "off".equals(button(search.mLvActual, 0)));
		assertFalse(follows(1, 3));
		tapFollow(search.mLvActual, 0);
		waitFor(() -> "on".equals(button(search.mLvActual, 0)));
		assertTrue(follows(1, 3));

		// Item positions include header views, as in row(); position 1 here opens the single
		// result, member "3".
		shadowOf(search.mLvActual).performItemClick(1);
		OtherProfileActivity profile = next(screen, OtherProfileActivity.class);
		assertEquals("3", profile.getIntent().getStringExtra("member_srl"));
	}

	@Test
	public void followersAndFollowingPageFollowAndTakeBackTheProfileResult() throws Exception {
		// 21 new followers plus fan1's two existing ones make 23, more than the first page of 20.
		for (int i = 0; i < 21; i++)
			member("팔로워" + i, "대구 중구", 1);
		FriendMainActivity screen = open("fan1@fanmaum.test");
		screen.findViewById(R.id.friendmain_layout04).performClick();
		waitFor(() -> screen.mFollower != null && screen.mFollower.mArrayFollow.size() == 20);
		FriendFollowerFragment follower = screen.mFollower;

		// The last row comes into view and the scroll stops: the second page follows.
		ListView list = follower.mLvActualList;
		// Lays out through row 19 and then fires the list's own scroll listener with
		// SCROLL_STATE_IDLE, read from AbsListView by reflection, since the test never really
		// scrolls.
		row(list, 19);
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> follower.mArrayFollow.size() == 23);
		// Index 21 is the first of the older followers, after the 21 new ones.
		assertEquals("팬셋", follower.mArrayFollow.get(21).getStrNick());

		// Away to the first tab and back: the list starts again from the first page.
		screen.findViewById(R.id.friendmain_layout01).performClick();
		settle();
		screen.findViewById(R.id.friendmain_layout04).performClick();
		waitFor(() -> follower.mArrayFollow.size() == 20);
		settle();
		assertEquals(20, follower.mArrayFollow.size());

		// Follow back the newest follower from its row.
		long newest = Long.parseLong(follower.mArrayFollow.get(0).getStrMemberSrl());
		assertEquals("off", button(list, 0));
		tapFollow(list, 0);
		waitFor(() -> "on".equals(button(list, 0)));
		assertTrue(follows(1, newest));

		// Following: 팬셋 and 팬둘. Unfollow 팬둘 in its profile; that row alone takes the status.
		screen.findViewById(R.id.friendmain_layout03).performClick();
		FriendFollowingFragment following = screen.mFollowing;
		waitFor(() -> following.mArrayFollow.size() == 2);
		assertEquals("팬둘", following.mArrayFollow.get(1).getStrNick());
		toggleInProfile(screen, following.mLvActualList, 1, () -> !follows(1, 2));
		assertEquals("off", button(following.mLvActualList, 1));
		assertEquals("on", button(following.mLvActualList, 0));
		// The follower tab's first row still holds "3", the value the search test's comment gives
		// for a mutual follow, so the profile result touched only the following tab.
		assertEquals("3", follower.mArrayFollow.get(0).getStrBtn());

		// The profile returned "1" (팬둘 follows fan1): the row follows again, and unfollows 팬셋.
		tapFollow(following.mLvActualList, 1);
		waitFor(() -> "on".equals(button(following.mLvActualList, 1)));
		assertTrue(follows(1, 2));
		tapFollow(following.mLvActualList, 0);
		waitFor(() -> "off".equals(button(following.mLvActualList, 0)));
		assertFalse(follows(1, 3));
	}

	@Test
	public void followingAndFollowersShowTheirEmptyStates() throws Exception {
		// A member with no follows and no followers, whose email open() uses directly.
		State.Member alone = member("혼자", "광주 북구");
		FriendMainActivity screen = open(alone.email);
		screen.findViewById(R.id.friendmain_layout03).performClick();
		// Each empty tab shows mLayoutHide with its own string: searchmainxml10 for following,
		// searchmainxml11 for followers.
		waitFor(() -> screen.mFollowing != null && screen.mFollowing.mLayoutHide.isShown());
		assertFalse(screen.mFollowing.mLvPullList.isShown());
		assertTrue(text(screen.mFollowing.mView).contains(mContext.getString(R.string.searchmainxml10)));
		screen.findViewById(R.id.friendmain_layout04).performClick();
		waitFor(() -> screen.mFollower != null && screen.mFollower.mLayoutHide.isShown());
		assertTrue(text(screen.mFollower.mView).contains(mContext.getString(R.string.searchmainxml11)));
	}
}
