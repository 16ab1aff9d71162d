/*
 * Exercises the star photo timeline under Robolectric against the Backend server: the year strip
 * and month list, the month grid with paging and pull refresh, the day pager with like, save,
 * replies and date request, the date picker's limits, the reply screen, the upload screen, and the
 * login prompt guests get. Most tests start a screen directly with the intent its calling screen
 * builds (the month, comment and upload helpers), and read or seed the server's State only inside
 * synchronized blocks on it. The waitFor calls poll until asynchronous loads show up in the
 * screens' lists. Private helpers reach list listeners by reflection and dispatch touch events to
 * act as scrolling and pulling.
 */
package alsara.fanmaum.left.timeline;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.StaggeredGridView;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import backend.State;

/** The star's photo timeline, from the left menu to the month grid, the pager, dates, replies and uploads. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {
	/**
	 * Login of the member whose srl is FAN1_SRL; replies and likes made after this login are
	 * checked against FAN1_SRL.
	 */
	static final String FAN1 = "fan1@fanmaum.test";
	/**
	 * STAR is the star every helper selects photos of; photos() adds its photos as FAN2_SRL.
	 */
	static final long STAR = 1, FAN1_SRL = 1, FAN2_SRL = 2;

	Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Current time as State gives it, used for this month's labels, for the dates of added photos
	 * and for the upload age check.
	 */
	LocalDateTime mNow = State.now();

	@Before
	public void setUp() throws Exception {
		// Resets the test server so each test starts from the same seeded data.
		Backend.fresh();
	}

	@Test
	public void timelineOpensFromTheLeftMenuWithYearsMonthsArrowsRefreshAndUndatedUpload() throws Exception {
		TabMainActivity main = Backend.login(FAN1);
		main.showMenu();
		main.findViewById(R.id.left_layout06).performClick();
		TimeLineActivity tl = next(main, TimeLineActivity.class);
		LinearLayout strip = tl.findViewById(R.id.timeline_layout02);
		// A row's text is the month number, a line break and the photo count; undated photos are
		// listed as month 99.
		String thisMonth = mNow.getMonthValue() + "월\n1장";
		waitFor(() -> rows(tl).contains(thisMonth));
		assertTrue(rows(tl).contains("99월\n1장"));
		// One label per year from this year back to 2012, newest first, so index i holds this year
		// minus i.
		assertEquals(mNow.getYear() - 2012 + 1, strip.getChildCount());
		assertEquals(String.valueOf(mNow.getYear()), label(strip, 0).getText().toString());
		assertEquals("2012", label(strip, strip.getChildCount() - 1).getText().toString());

		// An older year shows its months; its label turns red.
		LocalDateTime old = mNow.minusMonths(14);
		TextView oldLabel = label(strip, mNow.getYear() - old.getYear());
		oldLabel.performClick();
		// The old year's rows replace this year's rows instead of being added to them.
		waitFor(() -> rows(tl).contains(old.getMonthValue() + "월\n1장") && !rows(tl).contains(thisMonth));
		assertEquals(Color.parseColor("#e82b47"), oldLabel.getCurrentTextColor());
		assertEquals(Color.parseColor("#7f7f7f"), label(strip, 0).getCurrentTextColor());
		// Position 1 is taken as the old month's row; its intent carries the month zero-padded and
		// the year, both as strings.
		list(tl).performItemClick(null, 1, 0);
		Intent month = shadowOf(tl).getNextStartedActivity();
		assertEquals(TimeLineMonthActivity.class.getName(), month.getComponent().getClassName());
		assertEquals(String.format("%02d", old.getMonthValue()), month.getStringExtra("month"));
		assertEquals(String.valueOf(old.getYear()), month.getStringExtra("year"));

		// A photo added meanwhile shows after a pull, each month once.
		photos(1, old.getYear(), 3);
		pull(tl.findViewById(R.id.timeline_list));
		waitFor(() -> rows(tl).contains("3월\n1장"));
		// List size equal to the number of distinct months shows the refresh replaced the rows
		// instead of appending them.
		assertEquals(tl.mArrayTimeLine.size(), tl.mArrayTimeLine.stream().map(t -> t.getStrMonth()).distinct().count());

		// The arrows scroll the strip to its ends.
		HorizontalScrollView scroll = tl.findViewById(R.id.timeline_horizontal);
		tl.findViewById(R.id.timeline_btn02).performClick();
		// btn02 scrolls the year strip to its right end and btn01 back to 0.
		waitFor(() -> scroll.getScrollX() > 0);
		tl.findViewById(R.id.timeline_btn01).performClick();
		waitFor(() -> scroll.getScrollX() == 0);

		// The upload button uploads undated photos.
		tl.findViewById(R.id.timeline_btn03).performClick();
		TimeLineUploadActivity up = next(tl, TimeLineUploadActivity.class);
		assertTrue(text(up).contains("날짜 미정 사진 올리기"));
	}

	@Test
	public void monthGridPagesRefreshesWithoutDuplicatesOpensThePagerAndReloadsAfterUpload() throws Exception {
		Backend.login(FAN1);
		// 24 added plus the one seeded this month makes 25, and the first page holds 20.
		photos(24, mNow.getYear(), mNow.getMonthValue());
		TimeLineMonthActivity m = month(mNow.getYear(), mNow.getMonthValue());
		waitFor(() -> m.mArrayTimeline.size() == 20);
		assertTrue(text(m).contains(mNow.getMonthValue() + "월"));

		StaggeredGridView grid = m.mGvStag.getRefreshableView();
		// The first load-more brings the last 5; the second finds nothing more, so the list stays
		// at 25.
		loadMore(grid);
		waitFor(() -> m.mArrayTimeline.size() == 25);
		loadMore(grid);
		settle();
		assertEquals(25, m.mArrayTimeline.size());

		pull(m.mGvStag);
		// Also waits for the refreshing label to go, so the count is read after the refresh has
		// finished.
		waitFor(() -> m.mArrayTimeline.size() == 20 && !text(m).contains(mContext.getString(R.string.pulltorefresh_refreshing)));
		// 20 distinct srls shows the pull reloaded the first page rather than appending it to the
		// 25.
		assertEquals(20, m.mArrayTimeline.stream().map(t -> t.getStrTimeLineSrl()).distinct().count());

		// A photo opens the pager at its place; its last page asks for the next one.
		cell(grid, 18).performClick();
		TimeLineDayActivity day = open(m, TimeLineDayActivity.class);
		assertEquals(18, day.mPager.getCurrentItem());
		day.mPager.setCurrentItem(19);
		waitFor(() -> day.mPager.getAdapter().getCount() == 25);

		// Upload opens its screen; a successful upload reloads the first page.
		m.onClick(null);
		Intent upload = shadowOf(m).getNextStartedActivity();
		assertEquals(TimeLineUploadActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(String.format("%02d", mNow.getMonthValue()), upload.getStringExtra("month"));
		// The photo is added before RESULT_OK is delivered, so the reload's first item must be
		// this new photo.
		long added = photos(1, mNow.getYear(), mNow.getMonthValue()).get(0);
		shadowOf(m).receiveResult(upload, Activity.RESULT_OK, null);
		waitFor(() -> m.mArrayTimeline.get(0).getStrTimeLineSrl().equals(String.valueOf(added)));
		assertEquals(20, m.mArrayTimeline.size());
	}

	@Test
	public void pagerSavesLikesAndUnlikesOpensRepliesAndDateAndTheGridFollows() throws Exception {
		Backend.login(FAN1);
		// Last month holds two seeded photos, which the wait below expects.
		LocalDateTime last = mNow.minusMonths(1);
		TimeLineMonthActivity m = month(last.getYear(), last.getMonthValue());
		waitFor(() -> m.mArrayTimeline.size() == 2);
		StaggeredGridView grid = m.mGvStag.getRefreshableView();
		cell(grid, 0).performClick();
		TimeLineDayActivity day = open(m, TimeLineDayActivity.class);
		ImageView like = day.findViewById(R.id.timelineday_btn04);
		day.mPager.setCurrentItem(1);
		long srl = Long.parseLong(day.mTimeLinelist.get(1).getStrTimeLineSrl());

		// A like is saved on the server, the button turns to the on drawable and the item's count
		// goes to 1.
		like.performClick();
		waitFor(() -> liked("timeline", srl));
		waitFor(() -> drawn(like) == R.drawable.b1110_btn04_on);
		assertEquals("1", day.mTimeLinelist.get(1).getStrLikeCnt());
		// Paging away and back shows the button follows each page's own like state.
		day.mPager.setCurrentItem(0);
		assertEquals(R.drawable.b1110_btn04, drawn(like));
		day.mPager.setCurrentItem(1);
		assertEquals(R.drawable.b1110_btn04_on, drawn(like));
		// After a like the pager's result is RESULT_OK, which the grid later uses to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(day).getResultCode());

		// Saved into the Fanmaum folder and handed to the media scanner.
		String url = day.mTimeLinelist.get(1).getStrIcon();
		// File name is the icon URL's last segment plus .jpg inside Fanmaum under external
		// storage, e.g. an icon ending in star1.png is saved as Fanmaum/star1.png.jpg.
		File saved = new File(Environment.getExternalStorageDirectory(), "Fanmaum/" + url.substring(url.lastIndexOf('/') + 1) + ".jpg");
		day.findViewById(R.id.timelineday_btn01).performClick();
		waitFor(() -> saved.length() > 0);
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

		// Replies and the date request open for the page shown.
		day.findViewById(R.id.timelineday_btn05).performClick();
		Intent replies = shadowOf(day).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals(String.valueOf(srl), replies.getStringExtra("srl"));
		// The reply screen receives the shown page's like state and count as the strings y and 1.
		assertEquals("y", replies.getStringExtra("mylike"));
		assertEquals("1", replies.getStringExtra("likecnt"));
		day.findViewById(R.id.timelineday_btn03).performClick();
		Intent date = shadowOf(day).getNextStartedActivity();
		assertEquals(StarTermActivity.class.getName(), date.getComponent().getClassName());
		assertEquals(String.valueOf(srl), date.getStringExtra("srl"));

		// The grid reloads with the new like when the pager returns.
		shadowOf(m).receiveResult(new Intent(m, TimeLineDayActivity.class), shadowOf(day).getResultCode(), null);
		waitFor(() -> "바뀐 내용을 반영했습니다.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "y".equals(item(m, srl).getStrMyLike()) && "1".equals(item(m, srl).getStrLikeCnt()));

		// A second tap on the same page unlikes, and the count drops back to 0.
		like.performClick();
		waitFor(() -> !liked("timeline", srl));
		waitFor(() -> drawn(like) == R.drawable.b1110_btn04);
		assertEquals("0", day.mTimeLinelist.get(1).getStrLikeCnt());
	}

	@Test
	public void dateRequestWrapsMonthsTakesTodayForUndatedAndStaysBetweenDebutAndToday() throws Exception {
		Backend.login(FAN1);
		// The undated photo has month 99; the date screen starts it at this month, not at 99.
		State.Photo undated = photo(p -> p.month == 99);
		StarTermActivity term = start(StarTermActivity.class, new Intent(mContext, StarTermActivity.class)
				.putExtra("year", String.valueOf(mNow.getYear())).putExtra("month", "99").putExtra("srl", String.valueOf(undated.srl)));
		TextView year = term.findViewById(R.id.starterm_tv01), month = term.findViewById(R.id.starterm_tv03);
		assertEquals(String.valueOf(mNow.getYear()), year.getText().toString());
		assertEquals(String.valueOf(mNow.getMonthValue()), month.getText().toString());

		// Months wrap both ways; the year doesn't follow.
		for (int i = mNow.getMonthValue(); i < 12; i++) {
			term.findViewById(R.id.starterm_btn04).performClick();
		}
		assertEquals("12", month.getText().toString());
		term.findViewById(R.id.starterm_btn04).performClick();
		assertEquals("1", month.getText().toString());
		term.findViewById(R.id.starterm_btn05).performClick();
		assertEquals("12", month.getText().toString());
		assertEquals(String.valueOf(mNow.getYear()), year.getText().toString());

		// A date to come, and one before the debut (2012), are refused.
		term.findViewById(R.id.starterm_btn02).performClick();
		term.onSend(null);
		waitFor(() -> mContext.getString(R.string.starterm01).equals(ShadowToast.getTextOfLatestToast()));
		while (!year.getText().toString().equals("2011")) {
			term.findViewById(R.id.starterm_btn03).performClick();
		}
		term.onSend(null);
		waitFor(() -> mContext.getString(R.string.starterm03).equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal touched the server, so the photo is still undated.
		assertEquals(99, undated.month);

		// From 2011 and 12, one year up and one month down give 2012 and 11, which is accepted and
		// written to the photo.
		term.findViewById(R.id.starterm_btn02).performClick();
		term.findViewById(R.id.starterm_btn05).performClick();
		term.onSend(null);
		waitFor(() -> term.isFinishing());
		assertEquals(mContext.getString(R.string.starterm02), ShadowToast.getTextOfLatestToast());
		synchronized (st()) {
			assertEquals(2012, undated.year);
			assertEquals(11, undated.month);
		}
	}

	@Test
	public void repliesShowWriteWithMentionsLikeThePhotoAndAReplyAndCloseWithTheLikeState() throws Exception {
		Backend.login(FAN1);
		// Picks a photo of STAR that already has replies; the seeded reply text is awaited below.
		State.Photo photo = photo(p -> !st().replies("timeline", p.srl).isEmpty());
		CommentActivity c = comment(photo, "n", "1");
		waitFor(() -> replies(c).contains("멋져요"));
		// The seeded reply has no mentions, and its nick array comes back null rather than empty.
		assertNull(c.mCommentList.get(0).getArrNick());
		assertTrue(text(c).contains("좋아요 1개"));

		// Sending an empty input is refused with the notmsg toast.
		c.onUpload(null);
		assertEquals(mContext.getString(R.string.notmsg), ShadowToast.getTextOfLatestToast());

		// A tap on a nick puts it into the input as a mention.
		EditText input = c.findViewById(R.id.supportingdetail_et01);
		// Tapping the reply's nick puts that nick and a space into the input, ahead of the text
		// appended next.
		row(c, "멋져요").findViewById(R.id.listcomment_tv01).performClick();
		input.append("고마워요");
		assertEquals("팬둘 고마워요", input.getText().toString());
		c.onUpload(null);
		waitFor(() -> replies(c).contains("팬둘 고마워요"));
		// The input is emptied after a successful send.
		assertEquals("", input.getText().toString());
		synchronized (st()) {
			// The new reply is first in the server's list for the photo and is saved with FAN1 as
			// author and the nick as its only mention.
			State.Reply mine = st().replies("timeline", photo.srl).get(0);
			assertEquals(FAN1_SRL, mine.member);
			assertEquals(List.of("팬둘"), mine.mentions);
		}

		// The photo's like and a reply's like follow the answers.
		c.onLike(null);
		waitFor(() -> text(c).contains("좋아요 2개"));
		assertTrue(liked("timeline", photo.srl));
		View replyLike = row(c, "멋져요").findViewById(R.id.listcomment_layout01);
		// Index 1, because the new reply now sits above the seeded one at index 0.
		long replySrl = Long.parseLong(c.mCommentList.get(1).getStrReplySrl());
		replyLike.performClick();
		waitFor(() -> ((TextView) row(c, "멋져요").findViewById(R.id.listcomment_tv05)).getText().toString().equals("1"));
		assertTrue(liked("reply", replySrl));
		// The row is looked up again because the list may have been redrawn after the first like;
		// this second tap undoes it.
		row(c, "멋져요").findViewById(R.id.listcomment_layout01).performClick();
		waitFor(() -> !liked("reply", replySrl));

		c.onClose(null);
		waitFor(() -> c.isFinishing());
		// Closing hands the like state and count back to the pager as mylike and cnt.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("y", shadowOf(c).getResultIntent().getStringExtra("mylike"));
		assertEquals("2", shadowOf(c).getResultIntent().getStringExtra("cnt"));
	}

	@Test
	public void memberDeletesOwnReplyAndReportsAnothersOnAPhoto() throws Exception {
		Backend.login(FAN1);
		State.Photo photo = photo(p -> !st().replies("timeline", p.srl).isEmpty());
		State.Reply mine;
		synchronized (st()) {
			// Seeded straight into state as FAN1's reply with no mentions, so the screen offers
			// delete on it.
			mine = st().reply("timeline", photo.srl, FAN1_SRL, "지울 댓글", List.of(), mNow);
		}
		CommentActivity c = comment(photo, "n", "1");
		waitFor(() -> replies(c).contains("지울 댓글") && replies(c).contains("멋져요"));

		// tv06 opens the report dialog on another member's reply, and btn02 confirms it.
		row(c, "멋져요").findViewById(R.id.listcomment_tv06).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		waitFor(() -> mContext.getString(R.string.reportok).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st()) {
			// The first report record must name the reported reply's srl.
			assertEquals(c.mCommentList.get(replies(c).indexOf("멋져요")).getStrReplySrl(), st().records.get("report").get(0).get("srl"));
		}

		// tv07 on FAN1's own reply deletes it after confirming; the reload must still show the
		// other reply.
		row(c, "지울 댓글").findViewById(R.id.listcomment_tv07).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		waitFor(() -> mContext.getString(R.string.delok).equals(ShadowToast.getTextOfLatestToast()) && replies(c).contains("멋져요"));
		assertFalse(replies(c).contains("지울 댓글"));
		synchronized (st()) {
			assertFalse(st().replies.containsKey(mine.srl));
		}
	}

	@Test
	public void repliesSwitchToMineLoadMoreOneByOneAndRefreshWithoutDuplicates() throws Exception {
		Backend.login(FAN1);
		State.Photo photo = photo(p -> !st().replies("timeline", p.srl).isEmpty());
		synchronized (st()) {
			// 21 replies dated 29 down to 9 minutes ago, so reply 21 is newest; reply 1 mentions
			// FAN1's nick and reply 5 is FAN1's own.
			for (int i = 1; i <= 21; i++) {
				st().reply("timeline", photo.srl, i == 5 ? FAN1_SRL : FAN2_SRL, "댓글" + i + (i == 1 ? " 팬하나" : ""),
						i == 1 ? List.of("팬하나") : List.of(), mNow.minusMinutes(30 - i));
			}
		}
		// Opened with mylike y; the first page holds the 20 newest, so the older seeded reply is
		// not yet shown.
		CommentActivity c = comment(photo, "y", "1");
		waitFor(() -> c.mCommentList.size() == 20);
		assertFalse(replies(c).contains("멋져요"));
		ListView lv = ((PullToRefreshListView) c.findViewById(R.id.comment_list)).getRefreshableView();
		// Each scroll to the end loads one more: first reply 1 with its mention as the nick array,
		// then the seeded reply.
		scrollToEnd(lv);
		waitFor(() -> c.mCommentList.size() == 21);
		assertArrayEquals(new String[] { "팬하나" }, c.mCommentList.get(20).getArrNick());
		scrollToEnd(lv);
		waitFor(() -> c.mCommentList.size() == 22 && "멋져요".equals(c.mCommentList.get(21).getStrText()));

		// The list is brought back to its top before the pull, since pull-to-refresh starts only
		// from the top.
		lv.setSelection(0);
		shadowOf(lv).populateItems();
		pull(c.findViewById(R.id.comment_list));
		waitFor(() -> c.mCommentList.size() == 20 && !text(c).contains(mContext.getString(R.string.pulltorefresh_refreshing)));

		// onReply switches to FAN1's replies only (just reply 5) and the next call switches back
		// to all 20.
		c.onReply(null);
		waitFor(() -> c.mCommentList.size() == 1);
		assertEquals("댓글5", c.mCommentList.get(0).getStrText());
		c.onReply(null);
		waitFor(() -> c.mCommentList.size() == 20);
	}

	@Test
	public void uploadKeepsSixPicksAndOneAddCellAndSendsDatedOrUndated() throws Exception {
		Backend.login(FAN1);
		// Registers Gallery under gallery.test so picked content URIs resolve to a file path.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		// An image file from the project; its path becomes the picked URI's path, which Gallery
		// returns.
		String image = Paths.get("stubs/server/static/img/star1.png").toAbsolutePath().toString();
		TimeLineUploadActivity up = upload(mNow.getYear(), mNow.getMonthValue());
		assertTrue(text(up).contains(mNow.getYear() + "년 " + String.format("%02d", mNow.getMonthValue()) + "월 사진 올리기"));
		// Uploading with nothing picked is refused with timelineupload02.
		up.onUpload(null);
		assertEquals(mContext.getString(R.string.timelineupload02), ShadowToast.getTextOfLatestToast());

		// Cancelled picks leave a single add cell.
		shadowOf(up).receiveResult(picker(up), Activity.RESULT_CANCELED, null);
		tapCell(up, 0);
		shadowOf(up).receiveResult(picker(up), Activity.RESULT_CANCELED, null);
		assertEquals(1, up.mImageList.size());

		// Six picks fill the grid; the sixth cell opens no seventh pick.
		for (int i = 0; i < 6; i++) {
			// Each pick taps the last cell, which is the add cell until six images fill all six
			// cells.
			tapCell(up, up.mImageList.size() - 1);
			shadowOf(up).receiveResult(picker(up), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://gallery.test" + image)));
		}
		assertEquals(6, up.mImageList.size());
		// With six images there is no add cell, so tapping cell 5 starts no picker.
		tapCell(up, 5);
		assertNull(picker(up));
		// A view tagged 2 acts as the remove button of the third cell; removing one brings the add
		// cell back, giving 6 cells but 5 paths.
		View remove = new View(up);
		remove.setTag(2);
		up.onClick(remove);
		assertEquals(6, up.mImageList.size());
		assertEquals(5, up.mImagePath.size());

		int before = count(p -> true);
		up.onUpload(null);
		waitFor(() -> up.isFinishing());
		assertEquals(mContext.getString(R.string.timelineupload03), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
		// Five photos go up, each dated with the screen's year and month and owned by FAN1, made
		// within the last minute.
		assertEquals(before + 5, count(p -> true));
		assertEquals(5, count(p -> p.member == FAN1_SRL && p.year == mNow.getYear() && p.month == mNow.getMonthValue() && p.time.isAfter(mNow.minusMinutes(1))));

		// With the box checked the photo goes up undated.
		TimeLineUploadActivity up2 = upload(mNow.getYear(), mNow.getMonthValue());
		// The second screen also starts a pick on opening, answered right away with the same
		// image.
		shadowOf(up2).receiveResult(picker(up2), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test" + image)));
		((android.widget.CheckBox) up2.findViewById(R.id.timelineupload_check)).setChecked(true);
		up2.onUpload(null);
		waitFor(() -> up2.isFinishing());
		// Two undated photos: the seeded one plus this upload.
		assertEquals(2, count(p -> p.month == 99));
	}

	@Test
	public void guestsBrowseButLikeDateUploadAndRepliesAskForALogin() throws Exception {
		// Without a login the selected star is set directly so the timeline knows whose photos to
		// show.
		StarSetting.setSTAR_SELECT_INDEX(mContext, String.valueOf(STAR));
		TimeLineActivity tl = start(TimeLineActivity.class);
		waitFor(() -> rows(tl).contains("99월"));
		tl.findViewById(R.id.timeline_btn03).performClick();
		assertLoginDialog(tl);

		TimeLineMonthActivity m = month(mNow.getYear(), mNow.getMonthValue());
		waitFor(() -> m.mArrayTimeline.size() == 1);
		m.onClick(null);
		assertLoginDialog(m);
		cell(m.mGvStag.getRefreshableView(), 0).performClick();
		TimeLineDayActivity day = open(m, TimeLineDayActivity.class);
		day.findViewById(R.id.timelineday_btn04).performClick();
		assertLoginDialog(day);
		day.findViewById(R.id.timelineday_btn03).performClick();
		assertLoginDialog(day);

		CommentActivity c = comment(photo(p -> !st().replies("timeline", p.srl).isEmpty()), "n", "1");
		waitFor(() -> replies(c).contains("멋져요"));
		c.onLike(null);
		assertLoginDialog(c);
		settle();
		synchronized (st()) {
			// Only one timeline like exists, so none of the guest's taps saved a like.
			assertEquals(1, st().likes.stream().filter(l -> l.board.equals("timeline")).count());
		}
	}

	// ---- helpers

	/** Answers the gallery pick: the picked file's path is the uri's path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row holding the uri's path and 1, filling the first two requested columns;
			// MatrixCursor rejects a row whose length differs from the projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getPath(), 1 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Server state; every read and write in these tests locks on this object.
	 */
	private static State st() {
		return Backend.server().state();
	}

	private static State.Photo photo(java.util.function.Predicate<State.Photo> which) {
		synchronized (st()) {
			// Throws NoSuchElementException when no photo of STAR matches.
			return st().photos.values().stream().filter(p -> p.star == STAR && which.test(p)).findFirst().get();
		}
	}

	private static int count(java.util.function.Predicate<State.Photo> which) {
		synchronized (st()) {
			return (int) st().photos.values().stream().filter(which).count();
		}
	}

	/** Adds photos of the star by fan2 for (year, month); returns their srls, newest last. */
	private List<Long> photos(int n, int year, int month) {
		List<Long> out = new ArrayList<>();
		synchronized (st()) {
			State.Img img = photo(p -> true).image;
			for (int i = 0; i < n; i++) {
				State.Photo p = new State.Photo();
				p.srl = st().next();
				p.star = STAR;
				p.member = FAN2_SRL;
				p.year = year;
				p.month = month;
				p.image = img;
				p.time = mNow;
				st().photos.put(p.srl, p);
				out.add(p.srl);
			}
		}
		return out;
	}

	/**
	 * True only for a like by FAN1 on that board and target.
	 */
	private static boolean liked(String board, long srl) {
		synchronized (st()) {
			return st().likes.stream().anyMatch(l -> l.board.equals(board) && l.target == srl && l.member == FAN1_SRL);
		}
	}

	/** Waits until the screen starts the expected one and starts it from a parcelled copy of the intent, as the system does. */
	private static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent().getClassName().equals(expected.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		// A round trip through a Parcel gives the new screen a copy of the intent, not the
		// caller's object.
		Parcel parcel = Parcel.obtain();
		found[0].writeToParcel(parcel, 0);
		// Rewinds to the start; otherwise reading would begin at the end of the written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return start(expected, copy);
	}

	/** The intent TimeLineActivity builds for a month row. */
	private TimeLineMonthActivity month(int year, int month) {
		return start(TimeLineMonthActivity.class, new Intent(mContext, TimeLineMonthActivity.class)
				.putExtra("month", String.format("%02d", month)).putExtra("year", String.valueOf(year)));
	}

	/** The intent TimeLineDayActivity builds for the replies. */
	private CommentActivity comment(State.Photo photo, String mylike, String likecnt) {
		return start(CommentActivity.class, new Intent(mContext, CommentActivity.class)
				.putExtra("mylike", mylike).putExtra("likecnt", likecnt).putExtra("srl", String.valueOf(photo.srl)));
	}

	/** The intent TimeLineMonthActivity builds for the upload. */
	private TimeLineUploadActivity upload(int year, int month) {
		return start(TimeLineUploadActivity.class, new Intent(mContext, TimeLineUploadActivity.class)
				.putExtra("month", String.format("%02d", month)).putExtra("year", String.valueOf(year)));
	}

	/**
	 * Returns null when the srl is not in the grid's list.
	 */
	private static alsara.fanmaum.list.TimeLineList item(TimeLineMonthActivity m, long srl) {
		return m.mArrayTimeline.stream().filter(t -> t.getStrTimeLineSrl().equals(String.valueOf(srl))).findFirst().orElse(null);
	}

	private static TextView label(LinearLayout strip, int i) {
		return (TextView) strip.getChildAt(i);
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.timeline_list)).getRefreshableView();
	}

	private static String rows(Activity a) {
		ListView lv = list(a);
		// populateItems creates the row views so their text can be read.
		shadowOf(lv).populateItems();
		return text(lv);
	}

	private static List<String> replies(CommentActivity c) {
		return c.mCommentList.stream().map(r -> r.getStrText()).collect(Collectors.toList());
	}

	/** The shown reply row whose text holds the given text. */
	private static View row(CommentActivity c, String textOfRow) {
		ListView lv = ((PullToRefreshListView) c.findViewById(R.id.comment_list)).getRefreshableView();
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// A child whose adapter position (first visible plus index) is below
			// getHeaderViewsCount is a header and is skipped.
			if (lv.getFirstVisiblePosition() + i >= lv.getHeaderViewsCount() && text(lv.getChildAt(i)).contains(textOfRow)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no reply row " + textOfRow);
	}

	/** The grid cell of the given position, once the grid has laid it out. */
	private static View cell(StaggeredGridView grid, int position) {
		View[] found = new View[1];
		waitFor(() -> {
			// Measures and lays out the grid at 480 by 4000 on every poll, since nothing draws it
			// in the test; a cell shows up once its data has arrived.
			grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 480, 4000);
			found[0] = find(grid, position);
			return found[0] != null;
		});
		return found[0];
	}

	private static View find(View v, int position) {
		// A cell root carries its position as an Integer tag; Integer.equals makes a null or other
		// tag fail to match.
		if (v.getId() == R.id.gridtimeline_layout01 && Integer.valueOf(position).equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), position);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The gallery pick the screen asked for (other screens started meanwhile passed over), or null. */
	private static Intent picker(Activity a) {
		Intent intent;
		// Takes started intents off the queue until it finds a pick action; the ones passed over
		// are lost.
		while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
			if (Intent.ACTION_PICK.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private static void tapCell(TimeLineUploadActivity up, int position) {
		GridView grid = up.findViewById(R.id.timelineupload_grid);
		// Clicks with no view, using the position as the item id.
		grid.performItemClick(null, position, position);
	}

	private static int drawn(ImageView v) {
		// Resource id the shown drawable was made from, compared with the like drawables.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void assertLoginDialog(Activity a) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(text(d.getWindow().getDecorView()).contains(a.getString(R.string.core_login_title)));
		// Dismissed so the next check sees a newly shown dialog rather than this one.
		d.dismiss();
	}

	/** The grid's load-more, as a scroll near its end fires it. */
	private static void loadMore(StaggeredGridView grid) throws Exception {
		// The listener is private to StaggeredGridView, so it is read by reflection and called
		// directly.
		Field f = StaggeredGridView.class.getDeclaredField("mOnLoadmoreListener");
		f.setAccessible(true);
		((StaggeredGridView.OnLoadmoreListener) f.get(grid)).onLoadmore();
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Down near the top, then moves to 200 and 1500 px before lifting, a drag long enough to
		// start the refresh.
		float[] ys = { 10, 200, 1500 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
	}

	/** A scroll that comes to rest with the last row on screen. */
	private static void scrollToEnd(ListView lv) throws Exception {
		// Selects the last row and creates the views before calling the list's own scroll listener
		// with the visible range and then an idle state.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(lv).populateItems();
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(lv);
		listener.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getCount());
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
