package alsara.fanmaum.tab3;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static alsara.fanmaum.tab3.NewsFeedTest.card;
import static alsara.fanmaum.tab3.NewsFeedTest.drag;
import static alsara.fanmaum.tab3.NewsFeedTest.feed;
import static alsara.fanmaum.tab3.NewsFeedTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import alsara.fanmaum.Backend;
import alsara.fanmaum.LikeListActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.ZoomImageActivity;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.tab4.SearchResultActivity;
import backend.State;

/** The post detail, its replies, and the notice detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedDetailTest {
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
	}

	@Test
	public void detailShowsThePostAndLeadsOn() throws Exception {
		State st = Backend.server().state();
		synchronized (st) {
			State.Post p = st.posts.get(NewsFeedTest.srl(st, "블루웨이브 콘서트 후기"));
			// 베스트 글은 좋아요를 취소할 수 없다
			p.best = false;
			p.images.add(gif(st));
		}
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		NewsFeedDetailActivity detail = open(main, "블루웨이브 콘서트 후기");
		String shown = text(detail);
		assertTrue(shown, shown.contains("팬하나") && shown.contains("6일 전") && shown.contains("어제 콘서트 정말 최고였어요!")
				&& shown.contains("#콘서트") && shown.contains("#후기") && shown.contains("좋아요 2개"));

		// 사진: 확대
		LinearLayout images = (LinearLayout) detail.mHeader.findViewById(R.id.newsfeeddetail_imageLayout);
		waitFor(() -> images.getChildCount() == 2);
		assertEquals("IonDrawable", ((android.widget.ImageView) images.getChildAt(1)).getDrawable().getClass().getSimpleName());
		images.getChildAt(1).performClick();
		Intent zoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getStringArrayExtra("image")[0].endsWith("/static/img/wide.png"));
		assertEquals(1, zoom.getIntExtra("position", 0));

		// 작성자, 해시태그
		detail.mHeader.findViewById(R.id.newsfeeddetail_img).performClick();
		assertEquals(MyProfileActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		find(detail.mHeader, "#콘서트").performClick();
		Intent search = shadowOf(detail).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("콘서트", search.getStringExtra("keyword"));
		assertEquals(3, search.getIntExtra("kind", 0));

		// 좋아요, 취소, 좋아요 한 사람
		detail.onLike(null);
		waitFor(() -> text(detail).contains("좋아요 3개"));
		long srl = Long.valueOf(detail.mStrNewsFeedSrl);
		synchronized (st) {
			assertEquals(3, st.likes("newsfeed", srl).size());
		}
		detail.onLike(null);
		waitFor(() -> text(detail).contains("좋아요 2개"));
		detail.onLikeList(null);
		Intent likers = shadowOf(detail).getNextStartedActivity();
		assertEquals(LikeListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals("newsfeed", likers.getStringExtra("board"));
		assertEquals(detail.mStrNewsFeedSrl, likers.getStringExtra("srl"));

		// 당겨서 새로고침
		synchronized (st) {
			st.posts.get(srl).text = "다시 봐도 최고";
		}
		drag(detail.findViewById(R.id.newsfeeddetail_list), 0, 900);
		waitFor(() -> text(detail).contains("다시 봐도 최고"));
		assertEquals(2, images.getChildCount());

		// 관련 글 → 그 글의 상세, 다른 사람의 프로필
		detail.mLvActual.setSelection(detail.mLvActual.getCount() - 1);
		waitFor(() -> find(detail.mFooter, "입덕했어요") != null);
		View related = find(detail.mFooter, "입덕했어요");
		while (related.getId() != R.id.viewpager_layout01) {
			related = (View) related.getParent();
		}
		related.performClick();
		assertTrue(detail.isFinishing());
		NewsFeedDetailActivity next = next(detail, NewsFeedDetailActivity.class);
		waitFor(() -> text(next).contains("블루웨이브 입덕 기념 인사드려요."));
		next.mHeader.findViewById(R.id.newsfeeddetail_img).performClick();
		Intent profile = shadowOf(next).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("member_srl"));
	}

	/** An uploaded GIF image. */
	static State.Img gif(State st) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", out);
		State.Img img = new State.Img();
		img.base = "newsfeed/";
		img.name = st.next() + ".gif";
		img.width = 40;
		img.height = 30;
		st.uploads.put(img.base + img.name, out.toByteArray());
		return img;
	}

	static NewsFeedDetailActivity open(TabMainActivity main, String title) throws Exception {
		card(main, title).performClick();
		NewsFeedDetailActivity detail = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(detail).contains(title));
		settle();
		return detail;
	}
}
