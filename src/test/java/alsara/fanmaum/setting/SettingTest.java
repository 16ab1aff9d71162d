/*
 * Robolectric tests of the settings screens, reached from the main screen's sliding menu for a
 * signed-in fan or for a guest who came through the first-run screens. Each test opens a settings
 * row or help topic, then checks the screen started, a dialog or toast shown, the stored alert
 * flags, or the records the backend kept. Intents are read from the shadow activity's started
 * queue, so rows can be checked without launching each screen. The backend state is reset before
 * each test and kept in mState for direct checks and changes.
 */
package alsara.fanmaum.setting;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import alsara.fanmaum.Backend;
import alsara.fanmaum.DailyActivity;
import alsara.fanmaum.FirstStarActivity;
import alsara.fanmaum.IntroActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.StartActivity;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.setting.account.AccountActivity;
import alsara.fanmaum.setting.savehelp.HelpAdActivity;
import alsara.fanmaum.setting.savehelp.HelpBuyActivity;
import alsara.fanmaum.setting.savehelp.HelpDailyActivity;
import alsara.fanmaum.setting.savehelp.HelpRecommendActivity;
import alsara.fanmaum.setting.savehelp.HelpWriteActivity;
import alsara.fanmaum.setting.savehelp.SaveHelpActivity;
import backend.State;

/** Settings: the menu, the alert switches, the contact forms, notices and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The fresh backend's state, kept so tests can set options such as ads and read the records
	 * sent.
	 */
	State mState;

	@Before
	public void setUp() throws Exception {
		mState = Backend.fresh().state();
	}

	/** Opens the settings from the left menu, as the user does. */
	static SettingActivity open(TabMainActivity main) throws Exception {
		// The menu is shown and pending work settled before the click, so its row is laid out and
		// clickable.
		main.showMenu();
		settle();
		main.findViewById(R.id.left_layout05).performClick();
		return next(main, SettingActivity.class);
	}

	/** From the launcher as a guest: the first-run screen, the first star, the main screen. */
	private TabMainActivity guest() throws Exception {
		// Goes through the intro and start screens, takes the guest route, and picks the first
		// star listed. This ends on the main screen with no account.
		StartActivity first = next(start(IntroActivity.class), StartActivity.class);
		first.onGuest(null);
		FirstStarActivity star = next(first, FirstStarActivity.class);
		ListView list = (ListView) star.findViewById(R.id.firststar_list);
		// The star list loads asynchronously. Its rows are laid out only after the adapter has
		// items, and then the first is clicked.
		waitFor(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		return next(star, TabMainActivity.class);
	}

	private static String started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Returns null when nothing was started, which lets tests assert that a click opened no
		// screen.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void settingsRowsOpenTheirScreensAndBackClosesTheMenuState() throws Exception {
		SettingActivity settings = open(Backend.login("fan1@fanmaum.test"));
		assertTrue(text(settings).contains("Ver.1.0.0"));
		int[] rows = { R.id.setting_layout01, R.id.setting_layout02, R.id.setting_layout03, R.id.setting_layout04,
				R.id.setting_layout05, R.id.setting_layout06, R.id.setting_layout07 };
		Class<?>[] screens = { AccountActivity.class, SettingEtcActivity.class, DailyActivity.class, ComPanyCoverActivity.class,
				FanClubCoverActivity.class, NoticeActivity.class, LawActivity.class };
		// The main screen has recorded today's attendance: fan1's fourth day
		waitFor(() -> {
			synchronized (mState) {
				return mState.members.get(1L).attend.size() == 4;
			}
		});
		Intent daily = null;
		// Rows and screens pair up by index; each click's intent is taken from the queue right
		// away so the pairs stay lined up.
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (screens[i] == DailyActivity.class)
				daily = intent;
		}
		// The attendance card marks today, the fourth day, in red
		DailyActivity card = start(DailyActivity.class, daily);
		View today = card.findViewById(R.id.img4);
		// The background is set once attendance loads. The test waits for the red check drawable
		// rather than only a non-null one.
		waitFor(() -> today.getBackground() != null && shadowOf(today.getBackground()).getCreatedFromResId() == R.drawable.daily_check_red);
		settings.onSaveHelp(null);
		assertEquals(SaveHelpActivity.class.getName(), started(settings));

		// SlidingMenu.isShow is a static flag that stays true while the menu is open. The back key
		// on settings must finish the screen and clear it.
		assertTrue(SlidingMenu.isShow);
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertFalse(SlidingMenu.isShow);
	}

	@Test
	public void guestGetsTheLoginDialogForAccountAndAttendanceAndSeesTheAdHelpWhenAdsAreOn() throws Exception {
		// Turning ads on in the server state must make the ad topic show in the help list.
		mState.versionAd = "y";
		SettingActivity settings = open(guest());
		// For a guest, the account and attendance rows each open a login dialog and start no
		// screen. Comparing with the previous dialog shows a new one appeared.
		for (int row : new int[] { R.id.setting_layout01, R.id.setting_layout03 }) {
			Dialog before = ShadowDialog.getLatestDialog();
			settings.findViewById(row).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog != before && dialog.isShowing());
			assertTrue(text(dialog.getWindow().getDecorView()).contains(mContext.getString(R.string.core_login_title)));
			assertNull(started(settings));
			dialog.dismiss();
		}
		// The alert settings row needs no login and opens for a guest too.
		settings.findViewById(R.id.setting_layout02).performClick();
		assertEquals(SettingEtcActivity.class.getName(), started(settings));

		settings.onSaveHelp(null);
		SaveHelpActivity help = next(settings, SaveHelpActivity.class);
		assertTrue(help.findViewById(R.id.savehelp_layoutad).isShown());
		help.onAD(null);
		assertTrue(text(next(help, HelpAdActivity.class)).contains(mContext.getString(R.string.helpad02)));
	}

	@Test
	public void helpTopicsOpenTheirPagesAndTheAdTopicHidesWhenAdsAreOff() throws Exception {
		SettingActivity settings = open(Backend.login("fan1@fanmaum.test"));
		settings.onSaveHelp(null);
		SaveHelpActivity help = next(settings, SaveHelpActivity.class);
		// With ads left off in the fresh state, the ad topic is hidden.
		assertFalse(help.findViewById(R.id.savehelp_layoutad).isShown());
		help.onRecommend(null);
		assertTrue(text(next(help, HelpRecommendActivity.class)).contains(mContext.getString(R.string.helprecommend02)));
		help.onDaily(null);
		assertTrue(text(next(help, HelpDailyActivity.class)).contains(mContext.getString(R.string.helpdaily02)));
		help.onWrite(null);
		assertTrue(text(next(help, HelpWriteActivity.class)).contains(mContext.getString(R.string.helpwrite02)));
		help.onBuy(null);
		HelpBuyActivity buy = next(help, HelpBuyActivity.class);
		assertTrue(text(buy).contains(mContext.getString(R.string.helpbuy02)));
		buy.onBack(null);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void eachAlertSwitchFlipsItsOwnFlagAndPicture() throws Exception {
		SettingActivity settings = open(Backend.login("fan1@fanmaum.test"));
		settings.findViewById(R.id.setting_layout02).performClick();
		SettingEtcActivity etc = next(settings, SettingEtcActivity.class);
		// The three switches, in order, map to the my-news, fan-mind and save alert flags that
		// flags() reads.
		View[] buttons = { etc.findViewById(R.id.settingetc_btn01), etc.findViewById(R.id.settingetc_btn02),
				etc.findViewById(R.id.settingetc_btn03) };
		assertEquals("on on on", switches(buttons));
		// Flipping only the second switch changes only its picture and its flag. The later clicks
		// on the first, third and second switches give "off on off".
		buttons[1].performClick();
		assertEquals("on off on", switches(buttons));
		assertEquals("true false true", flags());
		buttons[0].performClick();
		buttons[2].performClick();
		buttons[1].performClick();
		assertEquals("off on off", switches(buttons));
		assertEquals("false true false", flags());
	}

	private static String switches(View[] buttons) {
		StringBuilder out = new StringBuilder();
		for (View b : buttons) {
			int res = shadowOf(b.getBackground()).getCreatedFromResId();
			// Any drawable other than the two switch pictures shows as "?", so a wrong background
			// fails the comparison.
			out.append(out.length() == 0 ? "" : " ").append(res == R.drawable.swich_on ? "on" : res == R.drawable.swich_off ? "off" : "?");
		}
		return out.toString();
	}

	private String flags() {
		return AlsaraSetting.getALERT_MYNEWS(mContext) + " " + AlsaraSetting.getALERT_FANMIND(mContext) + " "
				+ AlsaraSetting.getALERT_SAVE(mContext);
	}

	@Test
	public void fanClubAndCompanyContactsWantTheirFieldsThenSendAndTermsShow() throws Exception {
		SettingActivity settings = open(Backend.login("fan1@fanmaum.test"));
		settings.findViewById(R.id.setting_layout05).performClick();
		FanClubCoverActivity cover = next(settings, FanClubCoverActivity.class);
		assertTrue(text(cover).contains(mContext.getString(R.string.fanclubcoverxml02)));
		cover.onNext(null);
		FanClubActivity form = next(cover, FanClubActivity.class);
		assertTrue(cover.isFinishing());

		int[] fields = { R.id.fanclub_et01, R.id.fanclub_et02, R.id.fanclub_et03, R.id.fanclub_et04, R.id.fanclub_et05,
				R.id.fanclub_et06, R.id.fanclub_et07, R.id.fanclub_et08, R.id.fanclub_et09 };
		String[] values = { "블루웨이브", "김팬", "kim@fanmaum.test", "파도", "http://fan.test/wave", "응원", "2025-05-01", "한 달", "잘 부탁드려요" };
		// Sending an empty form gives the fanclub01 toast and nothing is sent.
		form.onNext(null);
		assertEquals(mContext.getString(R.string.fanclub01), toast());
		for (int i = 0; i < 8; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		((EditText) form.findViewById(fields[8])).setText("   ");
		form.onNext(null);
		assertEquals(mContext.getString(R.string.fanclub09), toast());
		((EditText) form.findViewById(fields[8])).setText(values[8]);
		form.onNext(null);
		// A complete form sends, shows the fanclub10 toast, closes, and stores a record holding
		// the form values and fan1's member srl, "1".
		waitFor(form::isFinishing);
		assertEquals(mContext.getString(R.string.fanclub10), toast());
		synchronized (mState) {
			Map<String, String> row = mState.records.get("fanclub").get(0);
			assertEquals("블루웨이브", row.get("star_name"));
			assertEquals("잘 부탁드려요", row.get("text"));
			assertEquals("1", row.get("member_srl"));
		}

		settings.findViewById(R.id.setting_layout04).performClick();
		ComPanyCoverActivity company = next(settings, ComPanyCoverActivity.class);
		((EditText) company.findViewById(R.id.company_etname)).setText("알사라");
		// A name alone is not enough: the contact02 toast appears and the form stays open until
		// the email and text are filled in.
		company.onNext(null);
		assertEquals(mContext.getString(R.string.contact02), toast());
		((EditText) company.findViewById(R.id.company_etemail)).setText("biz@fanmaum.test");
		((EditText) company.findViewById(R.id.company_ettext)).setText("제휴를 제안합니다");
		company.onNext(null);
		waitFor(company::isFinishing);
		assertEquals(mContext.getString(R.string.contact04), toast());
		// The sent contact is stored as the first "contact" record with its name and text.
		synchronized (mState) {
			List<Map<String, String>> rows = mState.records.get("contact");
			assertEquals("제휴를 제안합니다", rows.get(0).get("text"));
			assertEquals("알사라", rows.get(0).get("name"));
		}

		settings.findViewById(R.id.setting_layout07).performClick();
		assertTrue(text(next(settings, LawActivity.class)).contains("서비스 이용약관"));
	}

	@Test
	public void noticesListTheirTitlesAndOpenTheirText() throws Exception {
		SettingActivity settings = open(Backend.login("fan1@fanmaum.test"));
		settings.findViewById(R.id.setting_layout06).performClick();
		NoticeActivity notice = next(settings, NoticeActivity.class);
		ExpandableListView list = (ExpandableListView) notice.findViewById(R.id.notice_list);
		// Both notices must load before the rows are laid out, or the order check would see an
		// empty list.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		shadowOf(list).populateItems();
		String shown = text(list);
		// The privacy notice is listed before the service-opening notice, and no body text shows
		// while the groups are collapsed.
		assertTrue(shown.indexOf("개인정보 처리방침 변경 안내") < shown.indexOf("팬마음 서비스 오픈 안내"));
		assertFalse(shown.contains("팬마음이 문을 열었습니다"));
		// Position 1 is the second group while both are collapsed, so this expands the opening
		// notice. Its body then shows below the title, and the other notice's body stays hidden.
		shadowOf(list).performItemClick(1);
		shadowOf(list).populateItems();
		shown = text(list);
		assertTrue(shown.indexOf("팬마음이 문을 열었습니다. 많은 응원 부탁드립니다.") > shown.indexOf("팬마음 서비스 오픈 안내"));
		assertFalse(shown.contains("개인정보 처리방침이 일부 바뀌었습니다."));
	}
}
