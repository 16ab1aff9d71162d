/*
 * Drives the likers screen against the stub backend: 25 likes are seeded on one news-feed post,
 * the post is opened from the news tab, and its likers list is checked. The list loads in pages of
 * 20 as it is scrolled to the end, a row opens that member's profile, and the row's follow button
 * toggles the follow both on screen and in the server's state.
 */
package alsara.fanmaum;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import backend.State;

/** The members who liked a post: pages of 20, their profiles, following them from the row. */
@RunWith(RobolectricTestRunner.class)
public class LikeListTest {

	@Before
	public void setUp() throws Exception {
		// A fresh server each time, so the likes and follows added here never carry into another
		// test.
		Backend.fresh();
	}

	@Test
	public void likersComeInPagesOpenProfilesAndFollowFromTheRow() throws Exception {
		State st = Backend.server().state();
		long post;
		// The state is locked whenever the test reads or changes it, since the server reaches it
		// from its own threads.
		synchronized (st) {
			post = st.posts.values().stream().filter(p -> p.title.equals("입덕했어요")).findFirst().get().srl;
			// Member 2 likes first, then members 501 to 524, giving 25 likes in all.
			st.like("newsfeed", post, 2, State.now());
			for (int i = 1; i <= 24; i++) {
				State.Member m = new State.Member();
				m.srl = 500 + i;
				m.email = "liker" + i + "@fanmaum.test";
				m.nick = "좋아요" + i;
				m.star = 1;
				m.joined = State.now();
				st.members.put(m.srl, m);
				st.like("newsfeed", post, m.srl, State.now());
			}
		}
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn03));
		waitFor(() -> text(main).contains("입덕했어요"));
		alsara.fanmaum.tab3.NewsFeedTest.card(main.findViewById(R.id.newsfeed_stag), "입덕했어요").performClick();
		NewsFeedDetailActivity detail = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(detail).contains("좋아요 25개"));
		detail.onLikeList(null);
		LikeListActivity likers = next(detail, LikeListActivity.class);
		ListView list = ((PullToRefreshListView) likers.findViewById(R.id.likelist_list)).getRefreshableView();
		// 21 is one page of 20 rows plus the list's header at position 0.
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertTrue(text(likers).contains("좋아요24"));

		// 끝까지 넘기면 다음 페이지
		for (int i = 0; i < 10 && list.getAdapter().getCount() < 26; i++) {
			// Scrolling to the last row asks for the next page, and settle lets its answer arrive.
			// The loop stops at 26 (header plus 25 likers) or after 10 tries.
			list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
			settle();
		}
		assertEquals(26, list.getAdapter().getCount());
		// The earliest like, member 2's, comes last, so the list runs newest first.
		assertEquals("팬둘", ((alsara.fanmaum.list.FollowList) list.getAdapter().getItem(25)).getStrNick());

		// 줄을 누르면 그 회원의 프로필
		list.setSelection(0);
		settle();
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent profile = shadowOf(likers).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
		// Row 1, just below the header, is member 524, the last to like.
		assertEquals("524", profile.getStringExtra("member_srl"));

		// 줄의 버튼: 팔로우, 다시 누르면 취소
		follow(likers, list, 1);
		waitFor(() -> button(list, 1) == R.drawable.btn_friend_on);
		synchronized (st) {
			assertNotNull(st.follow(st.member(1), st.member(524)));
		}
		follow(likers, list, 1);
		waitFor(() -> button(list, 1) == R.drawable.btn_friend_off);
		synchronized (st) {
			assertNull(st.follow(st.member(1), st.member(524)));
		}
	}

	private static void follow(LikeListActivity likers, ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.listfollow_img02).performClick();
	}

	/** The drawable the follow button of the row shows. */
	private static int button(ListView list, int position) {
		// A row built with no view to reuse shows the adapter's current state, so it reflects the
		// follow answer.
		ImageView button = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.listfollow_img02);
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
