/*
 * Covers the news-feed tab in Robolectric: category tabs, paging, likes, pull-to-refresh, the
 * write → tag flow, editing, the post menu, guest limits and input checks. Screens are chained by
 * hand. `next` picks up the activity that was just started, and `result(to, from)` delivers a
 * finished screen's result back to its caller, so every flow passes results explicitly in order.
 * Gallery picks are faked with `pick` and the `Gallery` content provider, which map a media URI to
 * a copied seed file. The static helpers here (`feed`, `tab`, `card`, `find`, `drag`, `confirm`,
 * `srl`, `gif` users) are shared with `NewsFeedDetailTest`.
 */
package alsara.fanmaum.tab3;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import backend.State;

/** Tab 3: the category tabs and their feeds, writing, editing and the post menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
	/**
	 * Used to look up the expected toast strings.
	 */
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
	}

	@Test
	public void tabsShowTheirPostsWithRefreshPagingLikesAndDetail() throws Exception {
		State st = Backend.server().state();
		synchronized (st) {
			// Twenty posts in category 3, all timestamped now, fill the first page. That pushes
			// the older seeded post "입덕했어요" onto a later page.
			for (int i = 1; i <= 20; i++) {
				post(st, 2, 3, "추가 글 " + i);
			}
		}
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		waitFor(() -> text(main).contains("추가 글 20"));
		assertFalse(text(main).contains("입덕했어요"));

		// 페이지: 끝까지 내리면 다음 20개
		for (int i = 0; i < 10 && !text(main).contains("입덕했어요"); i++) {
			drag(grid(main), 900, 0);
			settle();
		}
		assertTrue(text(main).contains("입덕했어요"));

		// 좋아요, 취소
		View card = card(main, "입덕했어요");
		// `leftlayout` toggles the like. A toast confirms each direction, and `tv05` shows the
		// count.
		card.findViewById(R.id.listnewsfeed_leftlayout).performClick();
		waitFor(() -> mContext.getString(R.string.likeok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", ((TextView) card.findViewById(R.id.listnewsfeed_tv05)).getText().toString());
		long srl = srl(st, "입덕했어요");
		synchronized (st) {
			assertEquals(1, st.likes("newsfeed", srl).size());
		}
		card.findViewById(R.id.listnewsfeed_leftlayout).performClick();
		waitFor(() -> mContext.getString(R.string.likecancel).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", ((TextView) card.findViewById(R.id.listnewsfeed_tv05)).getText().toString());
		synchronized (st) {
			assertEquals(0, st.likes("newsfeed", srl).size());
		}

		// BEST 탭, 다시 자유게시판
		tab(main, "1");
		waitFor(() -> text(main).contains("하늘 직찍") && !text(main).contains("입덕했어요"));
		tab(main, "3");
		waitFor(() -> text(main).contains("추가 글 20") && !text(main).contains("하늘 직찍"));

		// 당겨서 새로고침
		synchronized (st) {
			post(st, 3, 3, "새로 올라온 글");
		}
		// A downward drag on the pull-to-refresh wrapper itself, not its inner grid, refetches the
		// feed so the new post shows.
		drag(main.findViewById(R.id.newsfeed_stag), 0, 900);
		waitFor(() -> text(main).contains("새로 올라온 글"));

		// 글 열기
		card(main, "새로 올라온 글").performClick();
		NewsFeedDetailActivity detail = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(detail).contains("새로 올라온 글"));
	}

	@Test
	public void writeAPostWithImagesAndTags() throws Exception {
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		main.findViewById(R.id.newsfeed_btn).performClick();
		NewsFeedWriteActivity write = next(main, NewsFeedWriteActivity.class);
		// The write screen starts with the current category's board already chosen.
		assertEquals("자유게시판", ((TextView) write.findViewById(R.id.newsfeedwrite_tv01)).getText().toString());

		// 사진 두 장을 고르고 첫 장을 뺀다
		pick(write, "wide.png");
		pick(write, "tall.png");
		View grid = write.findViewById(R.id.newsfeedwrite_grid);
		waitFor(() -> ((ViewGroup) grid).getChildCount() == 2);
		((ViewGroup) grid).getChildAt(0).findViewById(R.id.listwrite_img02).performClick();
		assertEquals(1, write.mArrayStr.size());
		assertTrue(write.mArrayStr.get(0).endsWith("tall.png"));

		// 제목이 비면 거절
		write.onNext(null);
		assertEquals(mContext.getString(R.string.company01), ShadowToast.getTextOfLatestToast());
		((TextView) write.findViewById(R.id.newsfeedwrite_et01)).setText("첫 직찍 올려요");
		((TextView) write.findViewById(R.id.newsfeedwrite_et02)).setText("공항에서 찍었어요");
		write.onNext(null);
		NewsFeedTagActivity tag = next(write, NewsFeedTagActivity.class);
		((TextView) tag.findViewById(R.id.listtag_et01)).setText("공항");
		((TextView) tag.findViewById(R.id.listtag_et02)).setText("직찍2");
		tag.onUpload(null);
		assertTrue(tag.isFinishing());
		// The tag screen finishes itself. Its result must then be handed to the write screen,
		// which uploads the post and finishes.
		result(write, tag);

		waitFor(() -> write.isFinishing());
		assertEquals(mContext.getString(R.string.write03), ShadowToast.getTextOfLatestToast());
		State st = Backend.server().state();
		State.Post p = st.posts.get(srl(st, "첫 직찍 올려요"));
		synchronized (st) {
			assertEquals("공항에서 찍었어요", p.text);
			// Category 3 comes from the tab that was open when writing began.
			assertEquals(3, p.category);
			assertEquals(1, p.images.size());
			assertEquals(java.util.Arrays.asList("공항", "직찍2"), p.tags);
		}
		// Waits until the old card is on screen before delivering the result. The `assertNull`
		// below then proves the result cleared the list.
		waitFor(() -> find(grid(main), "입덕했어요") != null);
		result(main, write);
		// 목록을 비우면 다시 불러오기 전에는 누를 카드가 없다
		assertNull(find(grid(main), "입덕했어요"));
		waitFor(() -> text(main).contains("첫 직찍 올려요"));
	}

	@Test
	public void editOwnPostComesBackFilledAndSavesTheChange() throws Exception {
		State st = Backend.server().state();
		State.Img gif;
		synchronized (st) {
			// Adds a GIF to the post so the edit screen has to download and save it as a file.
			gif = NewsFeedDetailTest.gif(st);
			st.posts.get(srl(st, "하늘 직찍")).images.add(gif);
		}
		// Logs in with the second seed account, which the owner menu below shows to be this post's
		// author.
		TabMainActivity main = feed(Backend.login("fan2@fanmaum.test"));
		tab(main, "5");
		waitFor(() -> text(main).contains("하늘 직찍"));
		card(main, "하늘 직찍").performClick();
		NewsFeedDetailActivity detail = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(detail).contains("#하늘"));
		NewsFeedPopupActivity popup = menu(detail);
		// The author's menu offers edit and delete but not report.
		assertTrue(text(popup).contains("수정하기") && text(popup).contains("삭제하기") && !text(popup).contains("신고하기"));
		popup.findViewById(R.id.pop_layout04).performClick();
		result(detail, popup);
		NewsFeedWriteInsertActivity edit = next(detail, NewsFeedWriteInsertActivity.class);
		// The board label is filled in asynchronously from the post's category.
		waitFor(() -> "직찍".contentEquals(((TextView) edit.findViewById(R.id.newsfeedwrite_tv01)).getText()));
		assertEquals("하늘 직찍", ((TextView) edit.findViewById(R.id.newsfeedwrite_et01)).getText().toString());
		assertEquals("출근길 하늘", ((TextView) edit.findViewById(R.id.newsfeedwrite_et02)).getText().toString());
		// The edit screen keeps the post's GIF as a local file under `files/gif/`. The test waits
		// for that file and for the first two bitmaps before editing.
		java.io.File saved = new java.io.File(edit.getFilesDir(), "gif/" + gif.name);
		waitFor(() -> edit.mAdapterWrite.mBitmap[0] != null && edit.mAdapterWrite.mBitmap[1] != null && saved.exists());

		// 사진 한 장을 더하고 첫 장을 뺀다: 남은 서버 사진들과 고른 사진이 올라간다
		pick(edit, "star1.png");
		ViewGroup grid = (ViewGroup) edit.findViewById(R.id.newsfeedwrite_grid);
		// Waits for four cells after the pick.
		waitFor(() -> grid.getChildCount() == 4);
		grid.getChildAt(0).findViewById(R.id.listwrite_img02).performClick();
		settle();
		((TextView) edit.findViewById(R.id.newsfeedwrite_et01)).setText("하늘 직찍 다시");
		edit.onNext(null);
		NewsFeedTagActivity tag = next(edit, NewsFeedTagActivity.class);
		// The tag screen opens with the post's existing tags already filled in.
		assertEquals("하늘", ((TextView) tag.findViewById(R.id.listtag_et01)).getText().toString());
		assertEquals("직찍", ((TextView) tag.findViewById(R.id.listtag_et02)).getText().toString());
		((TextView) tag.findViewById(R.id.listtag_et03)).setText("출근");
		tag.onUpload(null);
		result(edit, tag);
		waitFor(() -> edit.isFinishing());

		synchronized (st) {
			State.Post p = st.posts.get(Long.valueOf(detail.mStrNewsFeedSrl));
			assertEquals("하늘 직찍 다시", p.title);
			assertEquals(java.util.Arrays.asList("하늘", "직찍", "출근"), p.tags);
			// Trace: removing cell 0 leaves a seeded 80-wide image, then the GIF (40 wide), then
			// the picked star1 (48×48), in that order.
			assertEquals(3, p.images.size());
			assertEquals(80, (int) p.images.get(0).width);
			assertTrue(p.images.get(1).name.endsWith(".gif"));
			assertEquals(40, (int) p.images.get(1).width);
			assertEquals(48, (int) p.images.get(2).width);
			assertEquals(48, (int) p.images.get(2).height);
		}
		// The saved GIF copy is deleted once the edit has been uploaded.
		assertFalse(saved.exists());
		// The edit result makes the detail screen finish, and the detail result makes the main
		// screen reload the feed.
		result(detail, edit);
		assertTrue(detail.isFinishing());
		result(main, detail);
		waitFor(() -> text(main).contains("하늘 직찍 다시"));
		card(main, "하늘 직찍 다시").performClick();
		NewsFeedDetailActivity again = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(again).contains("하늘 직찍 다시") && text(again).contains("#출근"));
	}

	@Test
	public void postMenuSharesAndReportsOthersPostsAndDeletesOwn() throws Exception {
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		State st = Backend.server().state();
		card(main, "입덕했어요").performClick();
		NewsFeedDetailActivity other = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(other).contains("블루웨이브 입덕 기념 인사드려요."));
		NewsFeedPopupActivity popup = menu(other);
		assertTrue(text(popup).contains("공유하기") && text(popup).contains("신고하기"));
		assertFalse(text(popup).contains("수정하기") || text(popup).contains("삭제하기"));
		// For someone else's post, `pop_layout05` reports it after a confirmation. On the user's
		// own post, the same id deletes it (see below).
		popup.findViewById(R.id.pop_layout05).performClick();
		result(other, popup);
		confirm();
		waitFor(() -> mContext.getString(R.string.reportok).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			assertEquals("newsfeed", st.records.get("report").get(0).get("board"));
			assertEquals(other.mStrNewsFeedSrl, st.records.get("report").get(0).get("srl"));
		}
		popup = menu(other);
		// `pop_layout02` shares the post. The share screen gets origin 3 and the post's title and
		// text.
		popup.findViewById(R.id.pop_layout02).performClick();
		result(other, popup);
		Intent share = shadowOf(other).getNextStartedActivity();
		assertEquals(alsara.fanmaum.left.notify.NotifyActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(3, share.getIntExtra("where", 0));
		assertEquals("입덕했어요", share.getStringExtra("title"));
		assertEquals("블루웨이브 입덕 기념 인사드려요.", share.getStringExtra("text"));
		other.onBack(null);

		card(main, "블루웨이브 콘서트 후기").performClick();
		NewsFeedDetailActivity own = next(main, NewsFeedDetailActivity.class);
		waitFor(() -> text(own).contains("어제 콘서트 정말 최고였어요!"));
		popup = menu(own);
		popup.findViewById(R.id.pop_layout05).performClick();
		result(own, popup);
		confirm();
		// Deleting finishes the detail screen with a toast. The result passed to main then reloads
		// the feed without that post.
		waitFor(() -> own.isFinishing());
		assertEquals(mContext.getString(R.string.newsfeeddelok), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			assertFalse(st.posts.containsKey(Long.valueOf(own.mStrNewsFeedSrl)));
		}
		result(main, own);
		waitFor(() -> !text(main).contains("블루웨이브 콘서트 후기") && text(main).contains("입덕했어요"));
	}

	@Test
	public void guestsAreAskedToLogInAndBestPostsKeepTheirLikes() throws Exception {
		// Starting from the first-star chooser without logging in gives a guest session for the
		// chosen star.
		alsara.fanmaum.FirstStarActivity first = Backend.start(alsara.fanmaum.FirstStarActivity.class);
		android.widget.ListView stars = (android.widget.ListView) first.findViewById(R.id.firststar_list);
		waitFor(() -> stars.getAdapter().getCount() > 0);
		for (int i = 0; i < stars.getAdapter().getCount(); i++) {
			if (((alsara.fanmaum.list.RightList) stars.getAdapter().getItem(i)).getName().equals("블루웨이브")) {
				// Clicks every row whose name matches, passing a null view.
				stars.performItemClick(null, i, 0);
			}
		}
		TabMainActivity guest = feed(next(first, TabMainActivity.class));
		card(guest, "입덕했어요").findViewById(R.id.listnewsfeed_leftlayout).performClick();
		// Each guest action that needs an account shows the login dialog, which `assertLoginAsked`
		// then dismisses.
		assertLoginAsked();
		guest.findViewById(R.id.newsfeed_btn).performClick();
		assertLoginAsked();
		card(guest, "입덕했어요").performClick();
		NewsFeedDetailActivity detail = next(guest, NewsFeedDetailActivity.class);
		waitFor(() -> text(detail).contains("좋아요 0개"));
		detail.onLikeList(null);
		// With zero likes, the liker list is not opened; a toast is shown instead.
		assertEquals(mContext.getString(R.string.nolike), ShadowToast.getTextOfLatestToast());
		detail.onLike(null);
		assertLoginAsked();
		detail.mEtInput.setText("안녕하세요");
		detail.onUpload(null);
		assertLoginAsked();

		// 베스트 글의 좋아요는 취소되지 않는다
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		tab(main, "5");
		waitFor(() -> text(main).contains("하늘 직찍"));
		View best = card(main, "하늘 직찍");
		// This user's seeded like on the best post cannot be withdrawn. A toast explains why, and
		// both the count and the server keep 1.
		best.findViewById(R.id.listnewsfeed_leftlayout).performClick();
		waitFor(() -> mContext.getString(R.string.bestnewsfeed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", ((TextView) best.findViewById(R.id.listnewsfeed_tv05)).getText().toString());
		State st = Backend.server().state();
		synchronized (st) {
			assertEquals(1, st.likes("newsfeed", srl(st, "하늘 직찍")).size());
		}
	}

	@Test
	public void writingChecksTheBoardAndTheTags() throws Exception {
		TabMainActivity main = feed(Backend.login("fan1@fanmaum.test"));
		// Writing from the BEST tab has no board picked yet, so `onNext` asks for one.
		tab(main, "1");
		waitFor(() -> text(main).contains("하늘 직찍"));
		main.findViewById(R.id.newsfeed_btn).performClick();
		NewsFeedWriteActivity write = next(main, NewsFeedWriteActivity.class);
		((TextView) write.findViewById(R.id.newsfeedwrite_et01)).setText("제목");
		((TextView) write.findViewById(R.id.newsfeedwrite_et02)).setText("내용");
		write.onNext(null);
		assertEquals(mContext.getString(R.string.write02), ShadowToast.getTextOfLatestToast());
		write.onShow(null);
		android.widget.ListView boards = (android.widget.ListView) write.findViewById(R.id.newsfeedwrite_list);
		// The board list offers three boards; row 1 is "팬아트".
		assertEquals(3, boards.getAdapter().getCount());
		boards.performItemClick(null, 1, 0);
		assertEquals("팬아트", ((TextView) write.findViewById(R.id.newsfeedwrite_tv01)).getText().toString());
		// 목록의 기호는 키보드로 쳐도 남고, 다른 이모지는 긴 글 속에 있어도 빠진다
		android.widget.EditText body = (android.widget.EditText) write.findViewById(R.id.newsfeedwrite_et02);
		body.setText("");
		// Appending a SpannableString sends the symbol through the input filters the way typed
		// text would arrive.
		body.getText().append(new android.text.SpannableString("☀"));
		assertEquals("☀", body.getText().toString());
		// Any other emoji clears the whole field, not just the emoji, and shows a toast.
		body.setText("좋아요😀");
		assertEquals("", body.getText().toString());
		assertEquals(mContext.getString(R.string.noemoji), ShadowToast.getTextOfLatestToast());
		// A body of only spaces counts as empty.
		body.setText("  ");
		write.onNext(null);
		assertEquals(mContext.getString(R.string.company05), ShadowToast.getTextOfLatestToast());
		((TextView) write.findViewById(R.id.newsfeedwrite_et02)).setText("내용");
		write.onNext(null);
		NewsFeedTagActivity tag = next(write, NewsFeedTagActivity.class);

		// 글자와 숫자만, 하나 이상, 같은 태그 두 번은 안 된다
		TextView[] fields = { (TextView) tag.findViewById(R.id.listtag_et01), (TextView) tag.findViewById(R.id.listtag_et02),
				(TextView) tag.findViewById(R.id.listtag_et03) };
		// A tag containing "#" is rejected as a whole, leaving the field empty.
		fields[0].setText("#팬아트");
		assertEquals("", fields[0].getText().toString());
		// Uploading with no tags at all is refused with a toast.
		tag.onUpload(null);
		assertEquals(mContext.getString(R.string.newsfeedtagxml02), ShadowToast.getTextOfLatestToast());
		fields[0].setText("팬아트");
		// The same tag entered twice is refused, and the tag screen stays open.
		fields[2].setText("팬아트");
		tag.onUpload(null);
		assertEquals(mContext.getString(R.string.account08), ShadowToast.getTextOfLatestToast());
		assertFalse(tag.isFinishing());

		// 뒤로: 태그는 남고 글은 올라가지 않는다
		tag.onBack(null);
		waitFor(() -> tag.isFinishing());
		result(write, tag);
		// Back returns the entered tags to the write screen, duplicates included, without
		// uploading anything.
		assertEquals(java.util.Arrays.asList("팬아트", "팬아트"), write.mArrayTag);
		settle();
		assertFalse(write.isFinishing());
		State st = Backend.server().state();
		synchronized (st) {
			assertFalse(st.posts.values().stream().anyMatch(p -> p.title.equals("제목")));
		}
	}

	// ---- helpers

	void assertLoginAsked() {
		// Expects the most recent dialog to be showing the login prompt. It then taps
		// `customdialog_btn01` so the test can go on.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(text(dialog.getWindow().getDecorView()).contains(mContext.getString(R.string.core_login_content)));
		dialog.findViewById(R.id.customdialog_btn01).performClick();
	}

	/** Taps the right (confirm) button of the dialog on screen. */
	static void confirm() {
		// The dialog may appear only after a server reply, so this waits for one to be showing.
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
	}

	/** Opens the post menu of the detail screen. */
	static NewsFeedPopupActivity menu(NewsFeedDetailActivity detail) throws Exception {
		detail.onNewsPopup(null);
		return next(detail, NewsFeedPopupActivity.class);
	}

	/**
	 * Picks a seed image from the gallery: the picker answers with a media address whose row
	 * holds the file path, as the gallery does.
	 */
	static void pick(android.app.Activity screen, String name) throws Exception {
		// Copies the named seed image into the cache folder, where `Gallery` will point to it.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/static/img", name), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
		// Uses reflection because the write and edit screens each declare `onImage` separately.
		screen.getClass().getMethod("onImage", View.class).invoke(screen, (View) null);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the picker with RESULT_OK and a URI whose last path segment is the file name.
		shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/" + name)));
	}

	/** The gallery's media rows: the file of each picked name in the cache folder. */
	public static class Gallery extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { "_data", "_id" });
			cursor.addRow(new Object[] { new java.io.File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath(), 1 });
			return cursor;
		}

		@Override
		public String getType(android.net.Uri uri) {
			// Every item is reported as a PNG, whatever the file is.
			return "image/png";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			// Insert, delete and update change nothing; the tests only query this provider.
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void result(android.app.Activity to, android.app.Activity from) {
		// `from.getIntent()` is the intent `to` started with. `receiveResult` matches it to
		// recover the request code, then delivers `from`'s result code and data.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static State.Post post(State st, long member, long category, String title) {
		State.Post p = new State.Post();
		// `st.next()` gives a fresh id, and the time is set to now, so the post sorts ahead of the
		// seeded ones. Callers hold the `State` lock.
		p.srl = st.next();
		p.member = member;
		p.star = 1;
		p.category = category;
		p.title = title;
		p.text = title + " 내용";
		p.time = State.now();
		st.posts.put(p.srl, p);
		return p;
	}

	static long srl(State st, String title) {
		synchronized (st) {
			// Returns the first post with exactly this title and throws if there is none. The lock
			// is re-entrant, so this can be called inside an outer `synchronized (st)` block.
			return st.posts.values().stream().filter(p -> p.title.equals(title)).findFirst().get().srl;
		}
	}

	/** Taps the news-feed tab of the main screen and waits for its first feed. */
	static TabMainActivity feed(TabMainActivity main) {
		// Switches tabs through the main screen's own handler. It then waits for the "newsfeed"
		// fragment to exist and to hold at least one post.
		main.onMain(main.findViewById(R.id.main_btn03));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("newsfeed") != null
				&& ((NewsFeedFragment) main.getSupportFragmentManager().findFragmentByTag("newsfeed")).mArrayNewsFeed.size() > 0);
		settle();
		return main;
	}

	static View grid(TabMainActivity main) {
		// The inner grid is what scrolls; the wrapper around it handles the pull-to-refresh
		// gesture.
		return ((alsara.fanmaum.pulltorefresh.PullToRefreshStaggeredGridView) main.findViewById(R.id.newsfeed_stag)).getRefreshableView();
	}

	/** The category tab whose srl is the given one. */
	static void tab(TabMainActivity main, String srl) {
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.newsfeed_layout);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Tabs are matched by their view tag, and a missing tag fails the test.
			if (srl.equals(tabs.getChildAt(i).getTag())) {
				tabs.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tab " + srl);
	}

	/** The shown card with this title. */
	public static View card(View root, String title) {
		View found = find(root, title);
		if (found == null) {
			throw new AssertionError("no card " + title);
		}
		// Climbs from the title text up to the card's root layout, which is the view that opens
		// the post.
		while (found.getId() != R.id.listnewsfeed_layout01) {
			found = (View) found.getParent();
		}
		return found;
	}

	static View card(TabMainActivity main, String title) {
		return card(main.findViewById(R.id.newsfeed_stag), title);
	}

	static View find(View view, String text) {
		// A depth-first search that matches only shown `TextView`s whose text is exactly equal.
		// Hidden or recycled views are skipped, and the first match wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger drag on the view from one height to another. */
	public static void drag(View v, float fromY, float toY) {
		// Sends 12 events over 220 ms at x = 50: a down, ten evenly spaced moves, and an up. For a
		// drag from 0 to 900, move 3 is at y = 270, time t + 60.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
