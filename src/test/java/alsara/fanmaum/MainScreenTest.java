/*
 * Drives the app's main screen under Robolectric against the server that Backend provides. Each
 * test reaches TabMainActivity in one of two ways: as a guest through the first-run flow, or
 * through Backend.login. It then clicks views, swipes pages, presses Back or hands activity
 * results back by hand, and checks titles, background drawables, toasts, dialogs, started intents
 * and server or preference state. Tests that edit the server's State do it inside a block
 * synchronized on that object. Several tests restart the app through IntroActivity to see what
 * carries over to the next launch. The helpers at the end wrap Robolectric shadows: they populate
 * list rows, drain the queue of started intents and read the resource id a background drawable was
 * created from.
 */
package alsara.fanmaum;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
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

import alsara.fanmaum.db.AlertDB;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.NotiInfoSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.left.alert.AlertActivity;
import alsara.fanmaum.left.event.EventActivity;
import alsara.fanmaum.left.friend.FriendMainActivity;
import alsara.fanmaum.left.msg.MsgMainActivity;
import alsara.fanmaum.left.msg.TalkActivity;
import alsara.fanmaum.left.notify.NotifyActivity;
import alsara.fanmaum.left.offerwall.GetMaumActivity;
import alsara.fanmaum.left.point.MyPointActivity;
import alsara.fanmaum.left.requeststar.RequestStarActivity;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.RankAllActivity;
import alsara.fanmaum.right.RightMenuPopupActivity;
import alsara.fanmaum.setting.SettingActivity;
import alsara.fanmaum.setting.account.SetProfileImageActivity;
import backend.State;

/** The main screen: tabs, help, badges, Back, both side menus and the daily attendance. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final String ADMIN_ROW = "찾는 스타가 없나요? 눌러서 관리자에게 요청하세요.";
	/**
	 * The Robolectric application; it serves string resources and is the context for the
	 * preference and database classes read below.
	 */
	Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test. The tests edit server state directly and expect seed values such as
	 * six right-menu rows for fan1, so each one needs the backend reset.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.fresh();
	}

	@Test
	public void bottomButtonsAndSwipesSwitchTabsWithTheirTitleAndButtons() throws Exception {
		// A guest who picked a star lands on the first tab, whose title is that star's name.
		TabMainActivity main = guest("한별");
		TextView title = (TextView) main.findViewById(R.id.main_title);
		assertEquals("한별", title.getText().toString());
		// Tab indexes are zero-based, so main_btn03 selects tab 2.
		assertTabButtons(main, 0);

		// A bottom button and a swipe must both move the pager and update the title and button
		// drawables, so this test checks one of each.
		main.findViewById(R.id.main_btn03).performClick();
		assertEquals(mContext.getString(R.string.profilexml05), title.getText().toString());
		assertTabButtons(main, 2);

		// 스와이프
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Setting the pager item stands in for a swipe; the page-change path alone has to update
		// the title and highlight button 1.
		assertEquals(mContext.getString(R.string.profilexml03), title.getText().toString());
		assertTabButtons(main, 1);

		// On the fourth tab the title bar is swapped out: main_navilayout01 hides and the edit
		// field tabmain_et01 shows in its place.
		main.findViewById(R.id.main_btn04).performClick();
		assertTabButtons(main, 3);
		assertFalse(main.findViewById(R.id.main_navilayout01).isShown());
		assertTrue(main.findViewById(R.id.tabmain_et01).isShown());

		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
		// Going back to page 0 restores the star-name title and keeps the other bar,
		// main_navilayout02, hidden.
		assertTrue(title.isShown());
		assertEquals("한별", title.getText().toString());
		assertFalse(main.findViewById(R.id.main_navilayout02).isShown());
	}

	@Test
	public void menuButtonsOpenTheSideMenusAndTheyClose() throws Exception {
		// onLeft toggles the left menu, so a second call closes it. The guest label is only in the
		// view text while the menu is open.
		TabMainActivity main = guest("한별");
		main.onLeft(null);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(text(main).contains(mContext.getString(R.string.guest01)));
		main.onLeft(null);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertFalse(text(main).contains(mContext.getString(R.string.guest01)));

		// The right menu fills its list after a request, so the test waits for the section header
		// text instead of asserting at once.
		main.onRight(null);
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		waitFor(() -> text(main).contains(mContext.getString(R.string.rightmenu02)));
		// Back with a side menu open closes the menu. It must not raise the exit dialog (latest
		// dialog stays null) or finish the activity.
		pressBack(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(main.isFinishing());
	}

	@Test
	public void helpPopupShowsUntilItsLastPageIsTappedAndNotAgain() throws Exception {
		TabMainActivity main = guest("한별");
		// The help popup is a PopupWindow kept in mWindow that appears some time after the screen
		// starts, hence the wait.
		waitFor(() -> main.mWindow != null && main.mWindow.isShowing());
		View help = main.mWindow.getContentView();
		ViewPager pages = (ViewPager) help.findViewById(R.id.help_viewpager);
		assertEquals(5, pages.getAdapter().getCount());
		// The help pager has five pages, so index 4 is the last; the tap that dismisses is made
		// there.
		pages.setCurrentItem(4);
		// Lets the pager build the page at index 4 before the lookup below.
		settle();
		pages.findViewById(R.id.help_layout).performClick();
		// Dismissing clears mWindow to null and records HELP_POPUP as true in the settings; that
		// flag is what suppresses the popup on the relaunch below.
		assertNull(main.mWindow);
		assertTrue(AlsaraSetting.getHELP_POPUP(mContext));

		// A second launch through the intro goes straight to the main screen for this guest, and
		// with the flag set no popup window is created.
		TabMainActivity again = next(start(IntroActivity.class), TabMainActivity.class);
		settle();
		assertNull(again.mWindow);
	}

	@Test
	public void badgesFollowTheSelectedStarsLastTimesAndClearWhenTheTabOpens() throws Exception {
		// fan1's seed data has content newer than anything stored locally, so both tab badges come
		// on once the main screen has loaded.
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		View news = main.findViewById(R.id.main_imgnoti02);
		waitFor(() -> news.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_imgnoti01).getVisibility());

		// Opening tab 2 hides its own badge at once. Opening tab 1 clears the SUPPORT_NOTI flag
		// behind the other badge.
		main.findViewById(R.id.main_btn03).performClick();
		assertEquals(View.GONE, news.getVisibility());
		main.findViewById(R.id.main_btn02).performClick();
		assertFalse(NotiInfoSetting.getSUPPORT_NOTI(mContext));

		// 같은 시간이면 다시 켜지지 않고, 선택한 스타에 새 글이 올라오면 다시 켜진다
		TabMainActivity later = next(start(IntroActivity.class), TabMainActivity.class);
		settle();
		// The relaunch compares the same server times with the ones stored on the first run, so
		// the badge stays off.
		assertEquals(View.GONE, later.findViewById(R.id.main_imgnoti02).getVisibility());
		// Every direct edit of the server state in these tests holds the State's monitor, because
		// the app's requests are answered while the test runs.
		State st = Backend.server().state();
		synchronized (st) {
			State.Post post = new State.Post();
			// st.next() supplies a fresh srl, so the post neither collides with a seed post nor
			// replaces one in the map.
			post.srl = st.next();
			post.member = 2;
			post.star = 1;
			post.category = 3;
			post.title = "새 글";
			post.text = "새 글";
			// Dated one minute after now, so the post is newer than the time the earlier launches
			// stored; that is what turns the badge back on for star 1.
			post.time = State.now().plusMinutes(1);
			st.posts.put(post.srl, post);
		}
		TabMainActivity last = next(start(IntroActivity.class), TabMainActivity.class);
		// The badge comes back only after the relaunch's requests return, so this waits instead of
		// asserting.
		waitFor(() -> last.findViewById(R.id.main_imgnoti02).getVisibility() == View.VISIBLE);
	}

	@Test
	public void backAsksBeforeLeavingAndLeavesOnConfirm() throws Exception {
		TabMainActivity main = guest("한별");
		// The first Back on the main screen only opens a confirm dialog showing exit02; the
		// activity keeps running.
		pressBack(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(text(dialog.getWindow().getDecorView()).contains(mContext.getString(R.string.exit02)));
		assertFalse(main.isFinishing());
		// customdialog_btn01 is the cancel side: the dialog closes and the app stays.
		dialog.findViewById(R.id.customdialog_btn01).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		pressBack(main);
		// customdialog_btn02 confirms, and the activity starts finishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void leftMenuShowsTheMemberOpensEachRowAndClearsItsBadges() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onLeft(null);
		waitFor(() -> text(main).contains("팬하나"));
		waitFor(() -> ((TextView) main.findViewById(R.id.left_tv02)).getText().toString().equals("5,005"));
		// The profile image path sent by the server is stored in the settings as a URL ending in
		// the seed picture's path.
		assertTrue(AlsaraSetting.getPROFILE_IMG(mContext).endsWith("/static/user/u1.png"));

		View friends = main.findViewById(R.id.left_upbtn01);
		// The _new drawables are the badge state of the friends button and of left_layout03,
		// before any row is opened.
		assertEquals(R.drawable.btn_left_middle_btn01_new, background(friends));
		assertEquals(R.drawable.btn_l_menu02_new, background(main.findViewById(R.id.left_layout03)));
		drain(main);
		int[] rows = { R.id.left_uplayout, R.id.left_downlayout, R.id.left_profile, R.id.left_upbtn01, R.id.left_upbtn02, R.id.left_upbtn03,
				R.id.left_layout01, R.id.left_layout02, R.id.left_layout03, R.id.left_layout04, R.id.left_layout05 };
		// Each of the eleven rows is clicked in order. The expected list pairs row i with screen
		// i, so reordering either array breaks the match.
		for (int row : rows) {
			main.findViewById(row).performClick();
		}
		assertEquals(List.of(MyProfileActivity.class.getName(), MyPointActivity.class.getName(), SetProfileImageActivity.class.getName(),
				FriendMainActivity.class.getName(), MsgMainActivity.class.getName(), AlertActivity.class.getName(), GetMaumActivity.class.getName(),
				EventActivity.class.getName(), RequestStarActivity.class.getName(), NotifyActivity.class.getName(), SettingActivity.class.getName()),
				drain(main));
		// Opening those rows turns both badged drawables back to their plain versions.
		assertEquals(R.drawable.btn_left_middle_btn01, background(friends));
		assertEquals(R.drawable.btn_l_menu02, background(main.findViewById(R.id.left_layout03)));

		// 다음 실행에도 서버 시간이 그대로면 배지는 꺼진 채로 있다
		TabMainActivity later = next(start(IntroActivity.class), TabMainActivity.class);
		settle();
		// After a relaunch with unchanged server times, the friends badge stays plain.
		assertEquals(R.drawable.btn_left_middle_btn01, background(later.findViewById(R.id.left_upbtn01)));
	}

	@Test
	public void alertBadgeReturnsForALocalAlertAMinuteNewerThanTheServers() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		// The alerts button starts with its badge, because the server's alert list is newer than
		// anything seen.
		waitFor(() -> background(main.findViewById(R.id.left_upbtn03)) == R.drawable.btn_left_middle_btn03_new);
		main.findViewById(R.id.left_upbtn03).performClick();
		// After the click, the settings hold the server's latest alert time for fan1 as a string
		// that Long.parseLong must accept.
		String server = NotiInfoSetting.getALERT_LIST(mContext, "fan1@fanmaum.test");

		// 푸시로 받은 멘션 알림 (서버의 마지막 시간보다 1분 뒤)
		AlertDB db = new AlertDB(mContext);
		// Adding 100 to that stored value is what the comment above calls one minute later. The
		// row's userid is fan1, so it counts for this member.
		db.getWritableDatabase().execSQL("insert into alert (type, board, boardtype, srl, context, nick, icon, userid, datetime, member, mention) values (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { "mention", "newsfeed", "n", "1", "@팬하나", "팬둘", "null", "fan1@fanmaum.test", String.valueOf(Long.parseLong(server) + 100), "2", "팬하나" });
		// Closed before the relaunch so the app's own AlertDB opens the database with the new row
		// committed.
		db.close();

		TabMainActivity later = next(start(IntroActivity.class), TabMainActivity.class);
		// The locally stored mention is newer than the server's last alert time, so the badge
		// comes back on the next launch.
		waitFor(() -> background(later.findViewById(R.id.left_upbtn03)) == R.drawable.btn_left_middle_btn03_new);
	}

	@Test
	public void rightMenuListsTheStarsFiltersAndChoosesOnTheServer() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onRight(null);
		ListView all = (ListView) main.findViewById(R.id.right_list01);
		// For fan1 the seeded right menu has six rows, grouped under section headers.
		waitFor(() -> all.getAdapter().getCount() == 6);
		String list = text(populated(all));
		// The first row carries the rightmenu01 header with a star name and count; the rightmenu02
		// header starts a later row, so a header shares its row view with the first star under it.
		assertTrue(list, list.startsWith(mContext.getString(R.string.rightmenu01) + "\n블루웨이브\n2\n한별\n2\n" + mContext.getString(R.string.rightmenu02) + "\n블루웨이브"));

		((EditText) main.findViewById(R.id.right_et)).setText("레드");
		ListView found = (ListView) main.findViewById(R.id.right_list02);
		assertFalse(all.isShown());
		// The search result is one row with the rightmenu03 header, the match and its count,
		// followed by the admin request row.
		assertEquals(mContext.getString(R.string.rightmenu03) + "\n레드문\n1\n" + ADMIN_ROW + "\n", text(populated(found)));
		found.performItemClick(found.getChildAt(0), 0, 0);
		waitFor(() -> mContext.getString(R.string.right03).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (Backend.server().state()) {
			assertEquals(3, Backend.server().state().member("fan1@fanmaum.test").star);
		}
		// The chosen star's name is also kept locally, and the right menu closes.
		assertEquals("레드문", StarSetting.getSTAR_SELECT_NAME(mContext));
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void rightMenuRowButtonChangesFavouritesOrOpensTheRankingAndTheLastRowTheOperatorChat() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onRight(null);
		ListView all = (ListView) main.findViewById(R.id.right_list01);
		waitFor(() -> all.getAdapter().getCount() == 6);
		drain(main);

		// 전체 스타의 레드문(5번째 줄): 즐겨찾기 추가
		RightMenuPopupActivity popup = popup(main, all, 4);
		assertTrue(text(popup).contains("레드문"));
		popup.findViewById(R.id.rightmenupopup_tv01).performClick();
		// Robolectric leaves the popup's result undelivered; receiveResult passes the popup's
		// result code and intent to the main screen by hand.
		shadowOf(main).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		// A successful add shows toast right01 and reloads the list, which grows from six rows to
		// seven with the new favourite.
		waitFor(() -> mContext.getString(R.string.right01).equals(ShadowToast.getTextOfLatestToast()) && all.getAdapter().getCount() == 7);
		synchronized (Backend.server().state()) {
			assertTrue(Backend.server().state().member("fan1@fanmaum.test").favs.contains(3L));
		}
		// The list must be enabled again after the reload.
		assertTrue(all.isEnabled());

		popup = popup(main, all, 0);
		// rightmenupopup_tv02 on row 0 opens the ranking screen for that row's star, passed as the
		// "starname" extra.
		popup.findViewById(R.id.rightmenupopup_tv02).performClick();
		shadowOf(main).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		Intent rank = shadowOf(main).getNextStartedActivity();
		assertEquals(RankAllActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals("블루웨이브", rank.getStringExtra("starname"));

		// The last row is not a star; tapping it opens TalkActivity with member "96".
		int last = all.getAdapter().getCount() - 1;
		populated(all).performItemClick(all.getChildAt(last), last, 0);
		Intent talk = shadowOf(main).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("96", talk.getStringExtra("member"));
	}

	@Test
	public void failedFavouriteChangeLeavesTheListsUsable() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onRight(null);
		ListView all = (ListView) main.findViewById(R.id.right_list01);
		waitFor(() -> all.getAdapter().getCount() == 6);
		// 다른 기기에서 이미 즐겨찾기에 넣었다: 서버는 추가를 거절한다
		synchronized (Backend.server().state()) {
			// Adding the favourite on the server first makes the app's add request fail, while the
			// reload still finds the star, hence seven rows.
			Backend.server().state().member("fan1@fanmaum.test").favs.add(3L);
		}
		RightMenuPopupActivity popup = popup(main, all, 4);
		popup.findViewById(R.id.rightmenupopup_tv01).performClick();
		shadowOf(main).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		// Even on the failure path both lists must end up enabled again, or the right menu would
		// stay frozen.
		waitFor(() -> all.isEnabled() && all.getAdapter().getCount() == 7);
		assertTrue(((ListView) main.findViewById(R.id.right_list02)).isEnabled());
	}

	@Test
	public void guestSeesPlaceholdersTheLoginDialogAndChoosesStarsLocally() throws Exception {
		TabMainActivity main = guest("한별");
		main.onLeft(null);
		// A guest sees placeholder strings for nickname and balance and the basic profile drawable
		// instead of member data.
		assertEquals(mContext.getString(R.string.guest01), ((TextView) main.findViewById(R.id.left_tv01)).getText().toString());
		assertEquals(mContext.getString(R.string.guest02), ((TextView) main.findViewById(R.id.left_tv02)).getText().toString());
		assertEquals(R.drawable.profile_basic02, background(main.findViewById(R.id.left_profile)));
		// left_upbtn02 is a members-only row: it shows a login dialog and starts no screen.
		main.findViewById(R.id.left_upbtn02).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(text(login.getWindow().getDecorView()).contains(mContext.getString(R.string.core_login_content)));
		// Cancelling the login dialog lets the test go on with the left menu.
		login.findViewById(R.id.customdialog_btn01).performClick();
		main.findViewById(R.id.left_layout02).performClick();
		// Only the events row opened anything, which shows the members-only click started nothing.
		assertEquals(List.of(EventActivity.class.getName()), drain(main));

		main.onRight(null);
		ListView all = (ListView) main.findViewById(R.id.right_list01);
		// The guest's right menu comes from the server's star list without member favourites: five
		// rows, the chosen star first.
		waitFor(() -> all.getAdapter().getCount() == 5);
		assertTrue(text(populated(all)).startsWith(mContext.getString(R.string.rightmenu01) + "\n한별\n"));
		// Row 3 selects a star locally for a guest, with no server call. STAR_LIST_INDEX stores
		// "2", not the row position 3.
		all.performItemClick(all.getChildAt(3), 3, 0);
		assertEquals("레드문", StarSetting.getSTAR_SELECT_NAME(mContext));
		assertEquals("2", StarSetting.getSTAR_LIST_INDEX(mContext));
		assertFalse(main.getSlidingMenu().isMenuShowing());

		main.onRight(null);
		// Row 4 is the last row. For a guest it opens a new dialog instead of the chat, and
		// nothing is started.
		all.performItemClick(all.getChildAt(4), 4, 0);
		assertTrue(ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(drain(main).isEmpty());
	}

	@Test
	public void memberAttendsOnceADayAndSeesTheCalendarWithTheReward() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		// Login starts the daily attendance card. That is today's attendance, the member's fourth,
		// and its reward dialog is the latest dialog.
		DailyActivity daily = next(main, DailyActivity.class);
		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(text(reward.getWindow().getDecorView()).contains("4일째 출석! 하트 5개를 받았어요."));
		int[] days = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5 };
		// Days 1 to 3 show the gray check of past attendance, day 4 shows today's red check and
		// day 5 an empty cell.
		for (int i = 0; i < 3; i++) {
			assertEquals(R.drawable.daily_check_gray, background(daily.findViewById(days[i])));
		}
		assertEquals(R.drawable.daily_check_red, background(daily.findViewById(days[3])));
		assertEquals(R.drawable.bg_cell, background(daily.findViewById(days[4])));
		synchronized (Backend.server().state()) {
			State.Member fan1 = Backend.server().state().member("fan1@fanmaum.test");
			// The server recorded four attendance days and the balance after the reward.
			assertEquals(4, fan1.attend.size());
			assertEquals(5005, fan1.hearts);
		}

		// 오늘 이미 출석했으면 다시 출석하지 않는다
		TabMainActivity later = next(start(IntroActivity.class), TabMainActivity.class);
		// Two settles let the relaunch's startup requests finish before checking that no
		// attendance card was started.
		settle();
		settle();
		assertTrue(drain(later).isEmpty());
		synchronized (Backend.server().state()) {
			assertEquals(4, Backend.server().state().member("fan1@fanmaum.test").attend.size());
		}
	}

	@Test
	public void calendarFromTheSettingsShowsNoDayBeforeTheFirstAttendance() throws Exception {
		TabMainActivity main = Backend.login("fan3@fanmaum.test");
		// Consumes the attendance card that login for fan3 starts, so later next() calls find the
		// settings screens.
		next(main, DailyActivity.class);
		// 출석 기록이 없는 회원 (서버가 count 0을 보낸다)
		synchronized (Backend.server().state()) {
			// With the record cleared, the server reports count 0 to the calendar.
			Backend.server().state().member("fan3@fanmaum.test").attend.clear();
		}
		main.onLeft(null);
		main.findViewById(R.id.left_layout05).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		setting.findViewById(R.id.setting_layout03).performClick();
		DailyActivity daily = next(setting, DailyActivity.class);
		settle();
		// With count 0 the first day keeps the plain cell, and the screen stays open.
		assertEquals(R.drawable.bg_cell, background(daily.findViewById(R.id.img1)));
		assertFalse(daily.isFinishing());

		// 세션이 끝나 서버가 출석일수 없이 실패로 답해도 화면이 남는다
		synchronized (Backend.server().state()) {
			// Clearing sessions makes the server answer the calendar request with a failure and no
			// count.
			Backend.server().state().sessions.clear();
		}
		setting.findViewById(R.id.setting_layout03).performClick();
		DailyActivity expired = next(setting, DailyActivity.class);
		settle();
		// Even then the calendar keeps plain cells instead of finishing.
		assertEquals(R.drawable.bg_cell, background(expired.findViewById(R.id.img1)));
		assertFalse(expired.isFinishing());
	}

	// ---- helpers

	/** A guest as the program makes one: first run, look around, pick the star. */
	private TabMainActivity guest(String star) throws Exception {
		// A first run goes from the intro to StartActivity. onGuest skips login and leads to the
		// first star choice.
		StartActivity first = next(start(IntroActivity.class), StartActivity.class);
		first.onGuest(null);
		FirstStarActivity pick = next(first, FirstStarActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.firststar_list);
		// The star list is filled from the server, so it is read only after the adapter has rows.
		waitFor(() -> list.getAdapter().getCount() > 0);
		populated(list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row's text begins with the star name followed by a newline, so a name that is only
			// a prefix of another star's name does not match.
			if (text(list.getChildAt(i)).startsWith(star + "\n")) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		// Picking a star starts the main screen; settle lets its first requests finish before the
		// test uses it.
		TabMainActivity main = next(pick, TabMainActivity.class);
		settle();
		return main;
	}

	private RightMenuPopupActivity popup(TabMainActivity main, ListView list, int row) throws Exception {
		// Populates the rows first; getChildAt returns a row view only after population, and its
		// listright_img04 button opens the popup.
		populated(list).getChildAt(row).findViewById(R.id.listright_img04).performClick();
		return next(main, RightMenuPopupActivity.class);
	}

	private static ListView populated(ListView list) {
		// Robolectric does not lay out list rows by itself. populateItems creates the child views
		// that getChildAt, row clicks and text() read.
		shadowOf(list).populateItems();
		return list;
	}

	private static void pressBack(Activity screen) {
		// Sends both halves of a Back press, as a device does, and settles so any dialog or menu
		// change has happened before the caller checks.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The screens started so far, by class name in the order started, passing over the attendance card. */
	private static List<String> drain(Activity from) {
		// Also empties the queue, so a later call sees only screens started after this one.
		List<String> out = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (!intent.getComponent().getClassName().equals(DailyActivity.class.getName())) {
				// Inserting at index 0 reverses the order in which the shadow hands intents back,
				// so the list reads in start order as the doc comment states.
				out.add(0, intent.getComponent().getClassName());
			}
		}
		return out;
	}

	private static int background(View view) {
		// The resource id the background drawable was created from. Comparing it with R.drawable
		// ids shows which state drawable the view uses.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private void assertTabButtons(TabMainActivity main, int on) {
		int[] ids = { R.id.main_btn01, R.id.main_btn02, R.id.main_btn03, R.id.main_btn04 };
		int[] off = { R.drawable.bottom_btn01, R.drawable.bottom_btn02, R.drawable.bottom_btn03, R.drawable.bottom_btn04 };
		int[] onIds = { R.drawable.bottom_btn01_on, R.drawable.bottom_btn02_on, R.drawable.bottom_btn03_on, R.drawable.bottom_btn04_on };
		// Exactly the button at index on must use its _on drawable and the other three their plain
		// one; the message names the failing tab.
		for (int i = 0; i < 4; i++) {
			assertEquals("tab " + i, i == on ? onIds[i] : off[i], background(main.findViewById(ids[i])));
		}
	}
}
