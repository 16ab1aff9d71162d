/*
 * Drives the post detail and notice screens in Robolectric against the in-process backend,
 * checking both what is rendered and what ends up in the server `State`. Each test seeds or edits
 * `State` inside `synchronized (st)`, logs in, and opens the feed. It then taps views or calls
 * click handlers directly, and polls with `waitFor` because loads finish asynchronously. The
 * helpers at the end (`row`, `field`, `gif`, `open`) are shared with `NewsFeedTest`, and this
 * class imports that test's navigation helpers in turn.
 */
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
	/**
	 * Resolves string resources, so toasts can be compared against the exact text the app shows.
	 */
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from `Backend.fresh()` rather than from what
		// an earlier test left behind.
		Backend.fresh();
	}

	@Test
	public void detailShowsThePostAndLeadsOn() throws Exception {
		// The live server state; the app only sees edits made here after it next loads from the
		// server.
		State st = Backend.server().state();
		synchronized (st) {
			State.Post p = st.posts.get(NewsFeedTest.srl(st, "블루웨이브 콘서트 후기"));
			// 베스트 글은 좋아요를 취소할 수 없다
			p.best = false;
			// Appends a generated GIF after the post's existing image, which gives the two image
			// views waited for below.
			p.images.add(gif(st));
		}
		// `feed` switches the logged-in main screen to the news-feed tab and waits for the first
		// page to load.
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		NewsFeedDetailActivity detail = open(main, "블루웨이브 콘서트 후기");
		String shown = text(detail);
		assertTrue(shown, shown.contains("팬하나") && shown.contains("6일 전") && shown.contains("어제 콘서트 정말 최고였어요!")
				&& shown.contains("#콘서트") && shown.contains("#후기") && shown.contains("좋아요 2개"));

		// 사진: 확대
		LinearLayout images = (LinearLayout) detail.mHeader.findViewById(R.id.newsfeeddetail_imageLayout);
		// Image views are added after the detail loads, so the test waits for them instead of
		// reading the layout straight away.
		waitFor(() -> images.getChildCount() == 2);
		// The GIF at index 1 must be displayed through the Ion image library's drawable,
		// identified here only by class name.
		assertEquals("IonDrawable", ((android.widget.ImageView) images.getChildAt(1)).getDrawable().getClass().getSimpleName());
		images.getChildAt(1).performClick();
		Intent zoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom screen receives every image URL plus the tapped index. The first URL is the
		// post's seeded image, and position 1 is the GIF that was tapped.
		assertTrue(zoom.getStringArrayExtra("image")[0].endsWith("/static/img/wide.png"));
		assertEquals(1, zoom.getIntExtra("position", 0));

		// 작성자, 해시태그
		detail.mHeader.findViewById(R.id.newsfeeddetail_img).performClick();
		// The logged-in user wrote this post, so tapping the author picture opens their own
		// profile. The related post below opens another user's profile instead.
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
		// A second call cancels the like. This works only because `best` was cleared on the post
		// above.
		detail.onLike(null);
		waitFor(() -> text(detail).contains("좋아요 2개"));
		detail.onLikeList(null);
		Intent likers = shadowOf(detail).getNextStartedActivity();
		assertEquals(LikeListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals("newsfeed", likers.getStringExtra("board"));
		assertEquals(detail.mStrNewsFeedSrl, likers.getStringExtra("srl"));

		// 당겨서 새로고침
		synchronized (st) {
			// Only the server copy changes, so the new text can appear only after a real reload.
			st.posts.get(srl).text = "다시 봐도 최고";
		}
		// Dragging from y 0 to 900 is a downward pull on the list, which triggers pull-to-refresh.
		drag(detail.findViewById(R.id.newsfeeddetail_list), 0, 900);
		waitFor(() -> text(detail).contains("다시 봐도 최고"));
		// A refresh must replace the images, not add to them, so the count stays at 2.
		assertEquals(2, images.getChildCount());

		// 관련 글 → 그 글의 상세, 다른 사람의 프로필
		detail.mLvActual.setSelection(detail.mLvActual.getCount() - 1);
		waitFor(() -> find(detail.mFooter, "입덕했어요") != null);
		View related = find(detail.mFooter, "입덕했어요");
		// Climbs from the matched title up to the clickable container that owns the click
		// listener.
		while (related.getId() != R.id.viewpager_layout01) {
			related = (View) related.getParent();
		}
		related.performClick();
		// Opening a related post finishes the current detail screen instead of stacking a second
		// one on top of it.
		assertTrue(detail.isFinishing());
		NewsFeedDetailActivity next = next(detail, NewsFeedDetailActivity.class);
		waitFor(() -> text(next).contains("블루웨이브 입덕 기념 인사드려요."));
		next.mHeader.findViewById(R.id.newsfeeddetail_img).performClick();
		Intent profile = shadowOf(next).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("member_srl"));
	}

	@Test
	public void repliesComeBestFirstThenInPagesAndMineAlone() throws Exception {
		State st = Backend.server().state();
		synchronized (st) {
			long srl = NewsFeedTest.srl(st, "블루웨이브 콘서트 후기");
			// Seeds one reply by member 1, dated a day earlier, then 20 newer replies by member 2.
			// Together with the post's seeded replies, this is enough to need a second page.
			st.reply("newsfeed", srl, 1, "내가 쓴 댓글", new java.util.ArrayList<>(), State.now().minusDays(1));
			for (int i = 1; i <= 20; i++) {
				st.reply("newsfeed", srl, 2, "댓글 " + i, new java.util.ArrayList<>(), State.now());
			}
		}
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		NewsFeedDetailActivity detail = open(main, "블루웨이브 콘서트 후기");
		// 21 rows: the best reply pinned at the top, followed by a page of the 20 newest replies.
		waitFor(() -> detail.mArrayComment.size() == 21);
		View best = row(detail, 0);
		// `tv08` marks the best reply. It shows on the pinned row and is gone on ordinary rows.
		assertTrue(best.findViewById(R.id.listcomment_tv08).getVisibility() == View.VISIBLE);
		assertEquals("저도 갔어요!", field(best, R.id.listcomment_tv03));
		// Replies are newest first, so the last one added ("댓글 20") leads the page.
		assertEquals("댓글 20", field(row(detail, 1), R.id.listcomment_tv03));
		assertTrue(row(detail, 1).findViewById(R.id.listcomment_tv08).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, detail.mLayoutMore.getVisibility());

		detail.onMore(null);
		// 21 + 3 = 24. The last page holds the remaining older replies, after which the more
		// button hides.
		waitFor(() -> detail.mArrayComment.size() == 24);
		assertEquals("내가 쓴 댓글", field(row(detail, 21), R.id.listcomment_tv03));
		// The best reply appears again at its own place in time order, below the user's day-old
		// reply.
		assertEquals("저도 갔어요!", field(row(detail, 23), R.id.listcomment_tv03));
		assertEquals(View.GONE, detail.mLayoutMore.getVisibility());

		detail.onMyReply(null);
		waitFor(() -> detail.mArrayComment.size() == 1);
		assertEquals("내가 쓴 댓글", field(row(detail, 0), R.id.listcomment_tv03));
		// Only the user's own reply shows the `tv07` delete control.
		assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.listcomment_tv07).getVisibility());
		// `onMyReply` toggles, so a second call returns to the full first page of 21 rows.
		detail.onMyReply(null);
		waitFor(() -> detail.mArrayComment.size() == 21);
	}

	@Test
	public void replyWithAMentionLikeReportAndDeleteIt() throws Exception {
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		NewsFeedDetailActivity detail = open(main, "블루웨이브 콘서트 후기");
		State st = Backend.server().state();
		long srl = Long.valueOf(detail.mStrNewsFeedSrl);
		// The seeded post carries three replies.
		waitFor(() -> detail.mArrayComment.size() == 3);

		// 빈 댓글은 거절
		detail.onUpload(null);
		// An empty input is rejected locally with a toast, and no reply is sent.
		assertEquals(mContext.getString(R.string.notmsg), ShadowToast.getTextOfLatestToast());

		// 닉네임을 누르면 멘션이 들어간다
		row(detail, 1).findViewById(R.id.listcomment_tv01).performClick();
		// Tapping a nickname puts it into the input followed by one space, ready for the message
		// text.
		assertEquals("팬셋 ", detail.mEtInput.getText().toString());
		detail.mEtInput.append("고마워요");
		detail.onUpload(null);
		// The new reply lands at row 1, directly below the pinned best reply, and the list reaches
		// 4 rows.
		waitFor(() -> detail.mArrayComment.size() == 4);
		assertEquals("팬셋 고마워요", field(row(detail, 1), R.id.listcomment_tv03));
		assertEquals("", detail.mEtInput.getText().toString());
		State.Reply mine;
		synchronized (st) {
			mine = st.replies("newsfeed", srl).get(0);
			assertEquals("팬셋 고마워요", mine.text);
			// The server parses the leading nickname out of the text and stores it as a mention.
			assertEquals(java.util.Arrays.asList("팬셋"), mine.mentions);
		}

		// 다른 사람 댓글: 좋아요, 취소, 신고
		View theirs = row(detail, 2);
		assertEquals("팬하나 님 부러워요", field(theirs, R.id.listcomment_tv03));
		// `listcomment_layout01` toggles the like on a reply, and `tv05` shows that reply's like
		// count.
		theirs.findViewById(R.id.listcomment_layout01).performClick();
		waitFor(() -> "1".equals(field(row(detail, 2), R.id.listcomment_tv05)));
		// The reply's server id comes from the adapter's model, not from the view.
		long reply = Long.valueOf(detail.mArrayComment.get(2).getStrReplySrl());
		synchronized (st) {
			assertEquals(1, st.likes("reply", reply).size());
		}
		row(detail, 2).findViewById(R.id.listcomment_layout01).performClick();
		waitFor(() -> "0".equals(field(row(detail, 2), R.id.listcomment_tv05)));
		// `tv06` reports the reply after the confirm dialog is accepted. The report record stores
		// the reply id as a string.
		row(detail, 2).findViewById(R.id.listcomment_tv06).performClick();
		NewsFeedTest.confirm();
		waitFor(() -> mContext.getString(R.string.reportok).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			assertEquals(String.valueOf(reply), st.records.get("report").get(0).get("srl"));
		}

		// 내 댓글 삭제
		row(detail, 1).findViewById(R.id.listcomment_tv07).performClick();
		NewsFeedTest.confirm();
		waitFor(() -> mContext.getString(R.string.delok).equals(ShadowToast.getTextOfLatestToast()) && detail.mArrayComment.size() == 3);
		synchronized (st) {
			assertFalse(st.replies.containsKey(mine.srl));
		}
	}

	@Test
	public void noticeShowsItsPeriodLikesAndReplies() throws Exception {
		State st = Backend.server().state();
		synchronized (st) {
			// Looks up the seeded notice by title, then gives it 20 extra replies from member 3.
			long srl = st.feedNotices.values().stream().filter(n -> n.title.equals("블루웨이브 게시판 이용 안내")).findFirst().get().srl;
			for (int i = 1; i <= 20; i++) {
				st.reply("newsfeed_notice", srl, 3, "공지 댓글 " + i, new java.util.ArrayList<>(), State.now());
			}
		}
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		LinearLayout header = (LinearLayout) main.findViewById(R.id.test);
		waitFor(() -> header.getChildCount() == 1);
		((ViewGroup) header.getChildAt(0)).getChildAt(0).performClick();
		NewsFeedNoticeActivity notice = next(main, NewsFeedNoticeActivity.class);
		State.Notice n = st.feedNotices.get(Long.valueOf(notice.mStrNoticeSrl));
		java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("yyyy.MM.dd");
		waitFor(() -> text(notice).contains("블루웨이브 게시판 이용 안내"));
		String shown = text(notice);
		// The notice's period is shown as begin "~" end, with both dates formatted as yyyy.MM.dd.
		assertTrue(shown, shown.contains(day.format(n.begin) + " ~ " + day.format(n.end)) && shown.contains("서로 존중하는 게시판을 만들어 주세요.")
				&& shown.contains("좋아요 1개"));
		waitFor(() -> ((ViewGroup) notice.mHeader.findViewById(R.id.newsfeednotice_imageLayout)).getChildCount() == 1);

		// The seeded notice is already liked by this user (count 1). The first call cancels to 0,
		// and the second restores the like.
		notice.onLike(null);
		waitFor(() -> text(notice).contains("좋아요 0개"));
		notice.onLike(null);
		waitFor(() -> text(notice).contains("좋아요 1개"));
		synchronized (st) {
			assertEquals(1, st.likes("newsfeed_notice", n.srl).size());
		}

		// 댓글: 끝까지 넘기면 다음 20개, 쓰기, 지우기
		waitFor(() -> notice.mArrayComment.size() == 20);
		// Scrolling to the end loads the next page. That page holds only the one seeded reply,
		// giving 20 + 1 = 21.
		notice.mLvActualList.smoothScrollToPosition(notice.mLvActualList.getCount() - 1);
		waitFor(() -> notice.mArrayComment.size() == 21);
		assertEquals("확인했습니다", notice.mArrayComment.get(20).getStrText());
		notice.mEtInput.setText("잘 읽었어요");
		notice.onUpload(null);
		// After posting, the list reloads to a first page of 20 with the new reply at its top.
		waitFor(() -> notice.mArrayComment.size() == 20 && notice.mArrayComment.get(0).getStrText().equals("잘 읽었어요"));
		assertEquals("잘 읽었어요", field(row(notice.mAdapterComment, notice.mLvActualList, 0), R.id.listcomment_tv03));
		row(notice.mAdapterComment, notice.mLvActualList, 0).findViewById(R.id.listcomment_tv07).performClick();
		waitFor(() -> mContext.getString(R.string.delok).equals(ShadowToast.getTextOfLatestToast()));
		// After the delete, the reload is headed by the newest of the added replies.
		waitFor(() -> notice.mArrayComment.size() == 20 && notice.mArrayComment.get(0).getStrText().equals("공지 댓글 20"));
		synchronized (st) {
			// 20 added replies + 1 seeded reply; the posted reply is gone from the server.
			assertEquals(21, st.replies("newsfeed_notice", n.srl).size());
		}
		notice.onBack(null);
		assertTrue(notice.isFinishing());

		// 알림에서 열린 공지: 뒤로 가면 메인 화면
		Intent push = new Intent(mContext, alsara.fanmaum.IntroActivity.class).putExtra("type", "7").putExtra("newsfeed_notice_srl", notice.mStrNoticeSrl);
		alsara.fanmaum.IntroActivity intro = Backend.start(alsara.fanmaum.IntroActivity.class, push);
		NewsFeedNoticeActivity pushed = next(intro, NewsFeedNoticeActivity.class);
		waitFor(() -> text(pushed).contains("블루웨이브 게시판 이용 안내"));
		pushed.onBack(null);
		next(pushed, TabMainActivity.class);
	}

	/** The reply row at the adapter position, as the list shows it. */
	static View row(NewsFeedDetailActivity detail, int position) {
		// Reads the detail screen's reply adapter and list.
		return row(detail.mAdapterComment, detail.mLvActual, position);
	}

	static View row(android.widget.BaseAdapter adapter, android.widget.ListView list, int position) {
		// A null convertView makes the adapter build a new row from its current data. This works
		// for rows scrolled off screen, but each result is a snapshot, so tests call `row` again
		// after every change.
		return adapter.getView(position, null, list);
	}

	static String field(View row, int id) {
		// The id must name a `TextView` inside the row.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** An uploaded GIF image. */
	static State.Img gif(State st) throws Exception {
		// Encodes a blank 40×30 RGB image as GIF bytes with ImageIO.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", out);
		State.Img img = new State.Img();
		img.base = "newsfeed/";
		// `st.next()` gives a fresh number, so the name does not clash with other uploads. Both
		// callers hold the `State` lock while calling this.
		img.name = st.next() + ".gif";
		// The width and height match the encoded image; the edit test later checks that width 40
		// survives.
		img.width = 40;
		img.height = 30;
		// Stores the bytes under base + name, so the backend can serve the file at that path.
		st.uploads.put(img.base + img.name, out.toByteArray());
		return img;
	}

	/**
	 * Taps the card with the given title and waits for the detail screen to show that title.
	 * `settle()` then lets the remaining loads finish before the caller starts checking.
	 */
	static NewsFeedDetailActivity open(TabMainActivity main, String title) throws Exception {
		card(main, title).performClick();
		NewsFeedDetailActivity detail = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(detail).contains(title));
		settle();
		return detail;
	}
}
