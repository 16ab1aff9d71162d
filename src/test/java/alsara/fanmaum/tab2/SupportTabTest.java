/*
 * Robolectric tests for tab 2's lists against the in-process Backend: the ongoing, delivered and
 * history sub-tabs, the all-campaign and all-history screens, and a campaign's fan list. The
 * static helpers here are shared with SupportDetailTest. list finds a sub-tab's list through its
 * fragment tag, and rows lays a list out tall enough to turn every row into a child view and
 * returns their text. tapRow, started, pull and lastRowShown stand in for taps, screen launches,
 * pull-to-refresh and scrolling to the end. Tests change State directly under its lock, then pull
 * or page to see the app pick up the change.
 */
package alsara.fanmaum.tab2;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.support.v4.app.Fragment;
import android.view.View;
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
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.info.NotiInfoSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.utils.Utils;
import backend.State;

/** Tab 2: the sub-tabs, the lists of supports and histories, the all-screens and a support's fans. */
@RunWith(RobolectricTestRunner.class)
public class SupportTabTest {

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
	}

	@Test
	public void subTabsShowTheirBadgesAndTheMemberPanelFilters() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		// Waits for the history notification flag to arrive after login, so that both badges are
		// up when tab 2 opens.
		waitFor(() -> NotiInfoSetting.getSUPPORT_HISTORY_NOTI(main));
		main.onMain(main.findViewById(R.id.main_btn02));
		View sendBadge = main.findViewById(R.id.supportmain_img01), historyBadge = main.findViewById(R.id.supportmain_img02);
		assertEquals(View.VISIBLE, sendBadge.getVisibility());
		assertEquals(View.VISIBLE, historyBadge.getVisibility());
		ListView ongoing = list(main, "tab10", R.id.supporting_list);
		waitFor(() -> ongoing.getAdapter().getCount() == 3);
		String rows = rows(ongoing);
		assertTrue(rows, rows.contains("하늘 생일 지하철 광고") && rows.contains("블루웨이브 데뷔 기념 쌀화환"));

		// the member panel: "all", the group's three members, each filtering the ongoing list
		main.findViewById(R.id.supportmain_btn).performClick();
		View panel = main.findViewById(R.id.supportmain_bottom);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ListView members = (ListView) main.findViewById(R.id.supportmain_list);
		// The panel's four rows are "all" plus three members; this list has no header row.
		waitFor(() -> members.getAdapter().getCount() == 4);
		assertEquals("전체\n하늘\n바다\n구름\n", rows(members));
		tapRow(members, 1);
		rows = rows(ongoing);
		assertTrue(rows, rows.contains("하늘 생일 지하철 광고") && !rows.contains("쌀화환"));
		// The panel closes only after the pending work runs, hence settle before checking GONE.
		settle();
		assertEquals(View.GONE, panel.getVisibility());

		// the delivered tab clears its badge; the member chosen there filters it, "all" clears it
		main.findViewById(R.id.frag1_btn02).performClick();
		// Opening the delivered sub-tab hides img01 but leaves the history badge alone.
		assertEquals(View.GONE, sendBadge.getVisibility());
		assertEquals(View.VISIBLE, historyBadge.getVisibility());
		// The selected sub-tab's label turns #e82b47 and the others turn #7f7f7f.
		assertEquals(Color.parseColor("#e82b47"), ((TextView) main.findViewById(R.id.frag1_tv02)).getCurrentTextColor());
		assertEquals(Color.parseColor("#7f7f7f"), ((TextView) main.findViewById(R.id.frag1_tv01)).getCurrentTextColor());
		ListView delivered = list(main, "tab11", R.id.supportdelivery_list);
		waitFor(() -> delivered.getAdapter().getCount() == 2);
		main.findViewById(R.id.supportmain_btn).performClick();
		// The member chosen on this sub-tab decides the filter. Member 1 hides 바다's campaign,
		// member 2 shows it, and row 0 ("all") clears the filter.
		tapRow(members, 1);
		assertFalse(rows(delivered).contains("바다 드라마 촬영장 간식"));
		main.findViewById(R.id.supportmain_btn).performClick();
		tapRow(members, 2);
		assertTrue(rows(delivered).contains("바다 드라마 촬영장 간식"));
		main.findViewById(R.id.supportmain_btn).performClick();
		tapRow(members, 0);
		assertTrue(rows(delivered).contains("바다 드라마 촬영장 간식"));

		// Opening the history sub-tab both hides its badge and clears the stored
		// SUPPORT_HISTORY_NOTI flag.
		main.findViewById(R.id.frag1_btn03).performClick();
		assertEquals(View.GONE, historyBadge.getVisibility());
		assertFalse(NotiInfoSetting.getSUPPORT_HISTORY_NOTI(main));
		ListView histories = list(main, "tab12", R.id.history_list);
		waitFor(() -> histories.getAdapter().getCount() == 3);
		main.findViewById(R.id.supportmain_btn).performClick();
		tapRow(members, 2);
		rows = rows(histories);
		assertTrue(rows, rows.contains("바다 촬영장 간식 전달 완료") && !rows.contains("하늘 팬사인회"));

		// another star chosen in the right menu: the tab starts over on its ongoing supports and members
		StarSetting.setSTAR_SELECT_INDEX(main, "3");
		// After the selected star changes, onReFresh rebuilds tab 2 on the ongoing sub-tab with
		// that star's campaigns and members.
		main.onReFresh();
		ListView other = list(main, "tab10", R.id.supporting_list);
		waitFor(() -> other.getAdapter().getCount() == 2);
		assertTrue(rows(other).contains("루나 생일 카페"));
		main.findViewById(R.id.supportmain_btn).performClick();
		// The member list reloads asynchronously, so the test waits for the new names rather than
		// asserting at once.
		waitFor(() -> rows(members).equals("전체\n루나\n솔\n"));
	}

	@Test
	public void ongoingSupportsRefreshOpenTheirDetailAndOfferTheEmptyStateButtons() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn02));
		ListView ongoing = list(main, "tab10", R.id.supporting_list);
		waitFor(() -> ongoing.getAdapter().getCount() == 3);
		assertTrue(rows(ongoing).contains("45%"));
		tapRow(ongoing, 2);
		assertEquals("1", started(main, SupportIngDetailActivity.class).getStringExtra("supportsrl"));

		State st = Backend.server().state();
		synchronized (st) {
			// Member 2 gives 2000 hearts to support 1; after the pull, the row moves from 45% to
			// 65%.
			st.give(st.member(2), "support", 1, 2000, State.now());
		}
		pull(ongoing);
		waitFor(() -> rows(ongoing).contains("65%"));
		// getChildAt(2) is safe because rows, run inside the wait, has laid out every row.
		ongoing.getChildAt(2).findViewById(R.id.listsupport_btn).performClick();
		started(main, SupportIngAllActivity.class);

		synchronized (st) {
			// Removing every not-ready campaign of star 1 empties the list, which brings up
			// hide_layout and its two buttons.
			st.supports.values().removeIf(s -> s.star == 1 && !s.ready);
		}
		pull(ongoing);
		View empty = main.findViewById(R.id.hide_layout);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		empty.findViewById(R.id.hide_btn01).performClick();
		started(main, alsara.fanmaum.setting.FanClubCoverActivity.class);
		empty.findViewById(R.id.hide_btn02).performClick();
		started(main, SupportIngAllActivity.class);
	}

	@Test
	public void deliveredSupportsShowTheirSendDateRefreshAndOpenTheirDetail() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn02));
		main.findViewById(R.id.frag1_btn02).performClick();
		ListView delivered = list(main, "tab11", R.id.supportdelivery_list);
		waitFor(() -> delivered.getAdapter().getCount() == 2);
		State st = Backend.server().state();
		State.Support sent = st.supports.get(4L);
		String rows = rows(delivered);
		assertTrue(rows, rows.contains("바다 드라마 촬영장 간식") && rows.contains(Utils.chageDate(State.time(sent.send)) + " 전달"));

		synchronized (st) {
			// Marking support 1 ready with a send date of now moves it into the delivered list,
			// which reaches 3 items after the pull.
			State.Support done = st.supports.get(1L);
			done.ready = true;
			done.send = State.now();
		}
		pull(delivered);
		waitFor(() -> delivered.getAdapter().getCount() == 3);
		assertTrue(rows(delivered).contains("하늘 생일 지하철 광고"));
		tapRow(delivered, 2);
		// Support 1 is listed first, which pushes srl 4 to position 2.
		assertEquals("4", started(main, SupportDeliveryDetailActivity.class).getStringExtra("supportsrl"));
	}

	@Test
	public void historiesPageRefreshLikeAndOpenTheirDetail() throws Exception {
		State st = Backend.server().state();
		// Adds 22 older histories for star 1, placed 30 to 51 days back.
		for (int i = 0; i < 22; i++) {
			addHistory(st, 1, 0, "지난 후기 " + i, -30 - i);
		}
		TabMainActivity main = Backend.login("fan2@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn02));
		main.findViewById(R.id.frag1_btn03).performClick();
		ListView histories = list(main, "tab12", R.id.history_list);
		// The first page is the header plus 20 rows. Scrolling to the end adds the last 4, and a
		// pull goes back to the first page.
		waitFor(() -> histories.getAdapter().getCount() == 21);
		lastRowShown(histories);
		waitFor(() -> histories.getAdapter().getCount() == 25);
		pull(histories);
		settle();
		waitFor(() -> histories.getAdapter().getCount() == 21);

		// the newest is 하늘's report (liked by fan3): like it, then take the like back
		long srl = Long.parseLong(((alsara.fanmaum.list.HistoryList) histories.getAdapter().getItem(1)).getStrHistorySrl());
		// rows lays the list out so that child 1 is the row at adapter position 1.
		rows(histories);
		View row = histories.getChildAt(1);
		TextView count = (TextView) row.findViewById(R.id.listhistory_tv05);
		assertEquals("1", count.getText().toString());
		// history_layout04 toggles the like: the count goes from 1 to 2 and the icon becomes
		// history_like_on.
		row.findViewById(R.id.history_layout04).performClick();
		waitFor(() -> "2".equals(count.getText().toString()));
		assertEquals(main.getString(R.string.likeok), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.history_like_on, shadowOf(row.findViewById(R.id.listhistory_img03).getBackground()).getCreatedFromResId());
		synchronized (st) {
			assertEquals(2, st.likes("history", srl).size());
		}
		row.findViewById(R.id.history_layout04).performClick();
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(main.getString(R.string.likecancel), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			assertEquals(1, st.likes("history", srl).size());
		}

		// history_layout05 opens the detail for that row's srl, the same as tapping the row.
		row.findViewById(R.id.history_layout05).performClick();
		assertEquals(String.valueOf(srl), started(main, HistoryDetailActivity.class).getStringExtra("historysrl"));
		tapRow(histories, 2);
		assertEquals(((alsara.fanmaum.list.HistoryList) histories.getAdapter().getItem(2)).getStrHistorySrl(),
				started(main, HistoryDetailActivity.class).getStringExtra("historysrl"));
	}

	@Test
	public void aFilteredHistoryRowIsTheOneLikedAndOpened() throws Exception {
		TabMainActivity main = Backend.login("fan2@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn02));
		main.findViewById(R.id.frag1_btn03).performClick();
		ListView histories = list(main, "tab12", R.id.history_list);
		waitFor(() -> histories.getAdapter().getCount() == 3);
		main.findViewById(R.id.supportmain_btn).performClick();
		ListView members = (ListView) main.findViewById(R.id.supportmain_list);
		waitFor(() -> members.getAdapter().getCount() == 4);
		// Filtering to member 2 puts the starMember 12 history at position 1. fan2 already likes
		// it, so the tap takes the like back.
		tapRow(members, 2);
		State st = Backend.server().state();
		long sea = st.histories.values().stream().filter(h -> h.starMember == 12).findFirst().get().srl;
		rows(histories);
		histories.getChildAt(1).findViewById(R.id.history_layout04).performClick();
		waitFor(() -> main.getString(R.string.likecancel).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			assertEquals(null, st.like("history", sea, st.member(2)));
		}
		tapRow(histories, 1);
		assertEquals(String.valueOf(sea), started(main, HistoryDetailActivity.class).getStringExtra("historysrl"));

		// back to all: the row unliked under the filter shows it there too
		main.findViewById(R.id.supportmain_btn).performClick();
		tapRow(members, 0);
		rows(histories);
		// Back under "all", the same history sits at position 2 and shows count 1. The like taken
		// back under the filter carries over.
		assertEquals(String.valueOf(sea), ((alsara.fanmaum.list.HistoryList) histories.getAdapter().getItem(2)).getStrHistorySrl());
		assertEquals("1", ((TextView) histories.getChildAt(2).findViewById(R.id.listhistory_tv05)).getText().toString());
	}

	@Test
	public void allOngoingAndDeliveredSupportsSortRefreshAndOpenTheirDetail() throws Exception {
		// Started without logging in. The count of 5 is the header plus four campaigns, and srls
		// skips position 0.
		SupportIngAllActivity ongoing = Backend.start(SupportIngAllActivity.class);
		ListView list = ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) ongoing.findViewById(R.id.supportingall_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("6 2 3 1", srls(list));
		// btn02 and btn03 each re-sort the list; the expected srl orders pin both sorts down.
		ongoing.findViewById(R.id.supportingall_btn02).performClick();
		waitFor(() -> srls(list).equals("2 3 1 6"));
		ongoing.findViewById(R.id.supportingall_btn03).performClick();
		waitFor(() -> srls(list).equals("6 2 1 3"));
		assertTrue(rows(list).contains("레드문 루나"));
		State st = Backend.server().state();
		synchronized (st) {
			// Support 6 is renumbered 7 and begun a day ago, and a copy of support 2 is added as
			// 8, begun now. After the pull, 7 sits at position 1.
			State.Support s = st.supports.get(6L);
			s.begin = State.now().minusDays(1);
			st.supports.remove(6L);
			s.srl = 7;
			st.supports.put(7L, s);
			st.supports.put(8L, copy(st.supports.get(2L), 8));
		}
		pull(list);
		waitFor(() -> list.getAdapter().getCount() == 6);
		tapRow(list, 1);
		assertEquals("7", started(ongoing, SupportIngDetailActivity.class).getStringExtra("supportsrl"));

		synchronized (st) {
			// Member 3 gives 1500 hearts to support 5 before the delivered-all screen opens.
			st.give(st.member(3), "support", 5, 1500, State.now());
		}
		SupportDeliveryAllActivity delivered = Backend.start(SupportDeliveryAllActivity.class);
		ListView done = ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) delivered.findViewById(R.id.supportreadyall_list)).getRefreshableView();
		waitFor(() -> done.getAdapter().getCount() == 3);
		assertEquals("4 5", srls(done));
		delivered.findViewById(R.id.supportreadyall_btn02).performClick();
		waitFor(() -> srls(done).equals("5 4"));
		delivered.findViewById(R.id.supportreadyall_btn03).performClick();
		waitFor(() -> rows(done).contains("레드문"));
		synchronized (st) {
			State.Support s = st.supports.get(1L);
			s.ready = true;
			s.send = State.now();
		}
		pull(done);
		// After support 1 is marked delivered and the list is pulled, it appears last, under the
		// sort chosen last.
		waitFor(() -> srls(done).equals("5 4 1"));
		tapRow(done, 2);
		assertEquals("4", started(delivered, SupportDeliveryDetailActivity.class).getStringExtra("supportsrl"));
	}

	@Test
	public void allHistoriesKeepTheirSortWhilePagingAfterALike() throws Exception {
		State st = Backend.server().state();
		for (int i = 0; i < 22; i++) {
			// 22 histories of star 3, member 31, are added. They stay out of fan1's tab, which
			// still counts 3, but the all-history screen lists them.
			addHistory(st, 3, 31, "지난 후기 " + i, -30 - i);
		}
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.onMain(main.findViewById(R.id.main_btn02));
		main.findViewById(R.id.frag1_btn03).performClick();
		ListView histories = list(main, "tab12", R.id.history_list);
		waitFor(() -> histories.getAdapter().getCount() == 3);
		rows(histories);
		// history_btn on a row opens HistoryAllActivity.
		histories.getChildAt(2).findViewById(R.id.history_btn).performClick();
		HistoryAllActivity all = Backend.next(main, HistoryAllActivity.class);
		ListView list = ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) all.findViewById(R.id.historyall_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertTrue(rows(list).startsWith("하늘 팬사인회 서포트 후기"));

		all.findViewById(R.id.historyall_btn02).performClick();
		// The btn02 sort puts "지난 후기 21", the oldest added (51 days back), first.
		waitFor(() -> rows(list).startsWith("지난 후기 21"));
		list.getChildAt(6).findViewById(R.id.history_layout04).performClick();
		waitFor(() -> all.getString(R.string.likeok).equals(ShadowToast.getTextOfLatestToast()));
		lastRowShown(list);
		// After a like, the next page must keep the chosen sort. The newest history, the fan-sign
		// report, is last at position 25 of 26.
		waitFor(() -> list.getAdapter().getCount() == 26);
		assertEquals("하늘 팬사인회 서포트 후기", ((alsara.fanmaum.list.HistoryList) list.getAdapter().getItem(25)).getStrTitle());
		pull(list);
		// The pull goes back to the first page and keeps the chosen sort.
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertTrue(rows(list).startsWith("지난 후기 21"));

		all.findViewById(R.id.historyall_btn03).performClick();
		waitFor(() -> rows(list).contains("레드문 루나"));
		tapRow(list, 1);
		assertEquals(((alsara.fanmaum.list.HistoryList) list.getAdapter().getItem(1)).getStrHistorySrl(),
				started(all, HistoryDetailActivity.class).getStringExtra("historysrl"));
	}

	@Test
	public void aSupportsFansPageAndOpenTheirProfiles() throws Exception {
		State st = Backend.server().state();
		// 21 extra members each get 100 hearts and give all of them to support 1. With 팬하나 and 팬둘
		// that makes 23 fans: a first page of 20 plus the header, then 24 after paging.
		for (int i = 0; i < 21; i++) {
			State.Member m = new State.Member();
			m.srl = st.next();
			m.nick = "응원팬" + i;
			m.email = "cheer" + i + "@fanmaum.test";
			st.members.put(m.srl, m);
			st.addHearts(m, 100, "test", State.now());
			st.give(m, "support", 1, 100, State.now());
		}
		Backend.login("fan1@fanmaum.test");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportListActivity.class);
		intent.putExtra("supportsrl", "1");
		SupportListActivity fans = Backend.start(SupportListActivity.class, intent);
		ListView list = ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) fans.findViewById(R.id.support_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 21);
		String rows = rows(list);
		// Rows are ordered by hearts given, so 팬하나 with 3,000 comes first.
		assertTrue(rows, rows.startsWith("팬하나\n3,000") && rows.contains("팬둘\n1,500"));
		lastRowShown(list);
		waitFor(() -> list.getAdapter().getCount() == 24);
		tapRow(list, 2);
		// Position 2 is member 2, another member, whose profile opens with member_srl "2".
		// Position 1 is fan1, whose profile opens MyProfileActivity.
		assertEquals("2", started(fans, alsara.fanmaum.profile.OtherProfileActivity.class).getStringExtra("member_srl"));
		tapRow(list, 1);
		started(fans, alsara.fanmaum.profile.MyProfileActivity.class);
		pull(list);
		waitFor(() -> list.getAdapter().getCount() == 21);
	}

	/** The list of a sub-tab (its fragment tag in the main screen) once its fragment has its view. */
	static ListView list(TabMainActivity main, String tag, int id) {
		// Fragment transactions are asynchronous, so the wait covers both the fragment being added
		// and its view being created.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		// The id names a PullToRefreshListView wrapper; getRefreshableView returns the ListView
		// inside it.
		return ((alsara.fanmaum.pulltorefresh.PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
	}

	/** Lays the list out tall enough for all its rows and returns their text (header rows left out). */
	static String rows(ListView list) {
		// Running pending main-looper work first lets adapter updates land before the layout.
		shadowOf(Looper.getMainLooper()).idle();
		// An exact 720 by 30000 size gives every row its own child view, so none are recycled
		// away.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 30000);
		StringBuilder out = new StringBuilder();
		// Header children are skipped only if they are on screen; the start index is headers minus
		// the first visible position, never below zero.
		for (int i = Math.max(0, list.getHeaderViewsCount() - list.getFirstVisiblePosition()); i < list.getChildCount(); i++) {
			out.append(Backend.text(list.getChildAt(i)));
		}
		return out.toString();
	}

	/** Waits until the screen started the expected one and returns its intent (not started). */
	static Intent started(android.app.Activity from, Class<?> expected) {
		// A one-element array lets the lambda pass its result out.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			// Each call drains the shadow's queue of started intents. Intents for other classes
			// are thrown away, so a later started() cannot find them.
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent().getClassName().equals(expected.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	static void pull(ListView list) {
		// The touch events go to the pull-to-refresh wrapper, which is the list's parent.
		View pull = (View) list.getParent();
		settle();
		rows(list);
		list.setSelection(0);
		// Selecting position 0 between two layouts leaves the list at its top. The drag below
		// starts from there.
		rows(list);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 200 and then 1200, and up at 1200: a 1190-pixel downward drag
		// over 150 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 1200, 0));
	}

	/** Scrolls the last row into view and lets the scroll come to rest. */
	static void lastRowShown(ListView list) {
		int count = list.getAdapter().getCount();
		// Calls the list's own scroll listener with the last three rows visible out of count, then
		// reports the idle state. The tests then wait for the next page.
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScroll(list, count - 3, 3, count);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A delivery report of a star in the server's state, `days` from now. */
	private static void addHistory(State st, long star, long starMember, String title, double days) {
		State.History h = new State.History();
		h.srl = st.next();
		h.star = star;
		h.starMember = starMember;
		h.title = title;
		h.text = title;
		// The profile is borrowed from an existing history, so State must already hold at least
		// one.
		h.profile = st.histories.values().iterator().next().profile;
		// Fractional days become whole minutes. For example, -30 days becomes -43200 minutes from
		// now.
		h.time = State.now().plusMinutes(Math.round(days * 24 * 60));
		st.histories.put(h.srl, h);
	}

	/** The support srls of the rows, in order. */
	private static String srls(ListView list) {
		StringBuilder out = new StringBuilder();
		// Starts at 1 to skip the single header row of these lists.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			out.append(i > 1 ? " " : "").append(((alsara.fanmaum.list.SupportList) list.getAdapter().getItem(i)).getStrSupportSrl());
		}
		return out.toString();
	}

	/** A copy of a campaign under another srl, begun now. */
	private static State.Support copy(State.Support from, long srl) {
		// Only the copied fields carry over. The new campaign gets the given srl, a begin of now
		// and the title plus " 2".
		State.Support s = new State.Support();
		s.srl = srl;
		s.star = from.star;
		s.title = from.title + " 2";
		s.text = from.text;
		s.warning = from.warning;
		s.goal = from.goal;
		s.thumbnail = from.thumbnail;
		s.sns = from.sns;
		s.begin = State.now();
		s.end = from.end;
		return s;
	}

	/** Taps the row at an adapter position (the pull lists' header row counted). */
	static void tapRow(ListView list, int position) {
		rows(list);
		// The child index is the adapter position minus the first visible position, because rows
		// has already laid out every row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
