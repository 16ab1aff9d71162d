/*
 * Drives the account screen under Robolectric against a backend state rebuilt before each test.
 * Each test logs a seed member in, opens settings from the side menu and then the account screen,
 * and works its fields, buttons and dialogs. It then checks three things: the latest toast, the
 * values read back through AlsaraSetting, and the member record in the backend State. Reads of
 * State always happen inside synchronized(mState). The helper open must run before account,
 * because account clicks through mMain, which open (or the picture test itself) sets.
 */
package alsara.fanmaum.setting.account;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import alsara.fanmaum.Backend;
import alsara.fanmaum.FirstStarActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.login.LoginActivity;
import alsara.fanmaum.login.WhereLiveActivity;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.setting.SettingActivity;
import backend.State;

/** The account screen: profile, city and tags, nick, password, picture, logout and deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Application context, used to resolve string resources for toast checks and to read the
	 * stored settings.
	 */
	Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Replaced in setUp, so every test starts from the seed members and never sees another test's
	 * changes.
	 */
	State mState;
	/**
	 * The main tab screen of the logged-in member; account() clicks its menu row, and later checks
	 * read its text and whether it is finishing.
	 */
	TabMainActivity mMain;

	@Before
	public void setUp() throws Exception {
		mState = Backend.fresh().state();
	}

	/** Logs in as fan1 and opens the account from the settings, waiting for its city. */
	private AccountActivity open() throws Exception {
		return open("fan1@fanmaum.test", "서울 강남구");
	}

	private AccountActivity open(String email, String city) throws Exception {
		mMain = Backend.login(email);
		mMain.showMenu();
		// Backend.settle runs after the menu opens and before account() clicks a row in it.
		Backend.settle();
		return account(city);
	}

	/**
	 * Goes from the open menu to settings, then to the account screen, picking up each started
	 * activity with next.
	 */
	private AccountActivity account(String city) throws Exception {
		mMain.findViewById(R.id.left_layout05).performClick();
		SettingActivity settings = next(mMain, SettingActivity.class);
		settings.findViewById(R.id.setting_layout01).performClick();
		AccountActivity account = next(settings, AccountActivity.class);
		// Seeing the city in the screen text is taken as the sign that the account data has
		// loaded; without this wait, the field checks below could read empty fields.
		waitFor(() -> text(account).contains(city));
		return account;
	}

	private static EditText field(AccountActivity account, int id) {
		return (EditText) account.findViewById(id);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The seed member keyed 1L, whom open() logs in; read under the state's lock like every other
	 * State access here.
	 */
	private State.Member fan1() {
		synchronized (mState) {
			return mState.members.get(1L);
		}
	}

	/** Taps the right (confirm) button of the dialog the screen just showed. */
	private static void confirm(Dialog before) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Comparing against the dialog seen before the tap proves the screen showed a new dialog,
		// not one left over from an earlier step.
		assertTrue(dialog != before && dialog.isShowing());
		dialog.findViewById(R.id.customdialog_btn02).performClick();
	}

	@Test
	public void accountLoadsCityAndTagsAndSavesNickTagsAndCity() throws Exception {
		AccountActivity account = open();
		assertEquals("팬하나", field(account, R.id.account_etnick).getText().toString());
		assertEquals("댄스", field(account, R.id.account_ettag1).getText().toString());
		assertEquals("커버", field(account, R.id.account_ettag2).getText().toString());
		assertEquals("", field(account, R.id.account_ettag3).getText().toString());
		waitFor(() -> shows(account, R.id.account_imgprofile, U1) && shows(account, R.id.account_imgbackground, U1));

		field(account, R.id.account_etnick).setText("새팬하나");
		field(account, R.id.account_ettag3).setText("공연");
		account.onCity(null);
		WhereLiveActivity where = next(account, WhereLiveActivity.class);
		ListView cities = (ListView) where.findViewById(R.id.wherelive_list);
		// The list's rows are built first so the row at position 1 exists to be clicked; that row
		// leads to 부산광역시, as checked below.
		shadowOf(cities).populateItems();
		shadowOf(cities).performItemClick(1);
		assertTrue(where.isFinishing());
		// Robolectric does not pass the picker's result back by itself, so the intent that account
		// started and the result where set are handed over by hand.
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent,
				shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
		assertEquals("부산광역시", ((TextView) account.findViewById(R.id.account_tvcity)).getText().toString());

		account.onInsert(null);
		// The save answers asynchronously, so the success toast is awaited rather than checked at
		// once.
		waitFor(() -> mContext.getString(R.string.account06).equals(toast()));
		State.Member m = fan1();
		synchronized (mState) {
			assertEquals("새팬하나", m.nick);
			// The three tag fields are stored in field order, so the new tag 3 ends the list.
			assertEquals(List.of("댄스", "커버", "공연"), m.tags);
			assertEquals("부산광역시", m.address);
		}
		assertEquals("새팬하나", AlsaraSetting.getNICK_NAME(mContext));
		// Besides the stored setting, the already open main screen also shows the new nick.
		assertTrue(text(mMain).contains("새팬하나"));
	}

	@Test
	public void tagsAndNickKeepTheirRulesAndATakenNickIsRefused() throws Exception {
		AccountActivity account = open();
		EditText tag = field(account, R.id.account_ettag3);
		// This input, with a hyphen, space and exclamation mark, leaves the field empty. The
		// eleven-character text after it is cut to its first ten characters.
		tag.setText("a-b c!");
		assertEquals("", tag.getText().toString());
		tag.setText("가나다라마바사아자차카");
		assertEquals("가나다라마바사아자차", tag.getText().toString());

		// 댄스 is already tag 1, so the duplicate is refused. The toast is checked without waitFor,
		// so it is already shown when onInsert returns.
		tag.setText("댄스");
		account.onInsert(null);
		assertEquals(mContext.getString(R.string.account08), toast());

		tag.setText("");
		// 팬둘 is a nick the backend refuses as taken.
		field(account, R.id.account_etnick).setText("팬둘");
		account.onInsert(null);
		waitFor(() -> mContext.getString(R.string.account07).equals(toast()));
		// Lets any pending work finish before checking that neither the backend nor the stored
		// setting took the refused nick.
		Backend.settle();
		synchronized (mState) {
			assertEquals("팬하나", fan1().nick);
		}
		assertEquals("팬하나", AlsaraSetting.getNICK_NAME(mContext));
	}

	@Test
	public void memberWithoutPictureSeesTheDefaultsAndChangesThePassword() throws Exception {
		// fan3 has no picture, so the background comes from the profile_bgimage resource and the
		// profile view still holds a bitmap.
		AccountActivity account = open("fan3@fanmaum.test", "부산 해운대구");
		assertEquals(R.drawable.profile_bgimage,
				shadowOf(account.findViewById(R.id.account_imgbackground).getBackground()).getCreatedFromResId());
		assertTrue(((ImageView) account.findViewById(R.id.account_imgprofile)).getDrawable() instanceof BitmapDrawable);
		account.onChangePWD(null);
		ChangePassWord change = next(account, ChangePassWord.class);
		EditText current = (EditText) change.findViewById(R.id.changepwd_et01);
		EditText password = (EditText) change.findViewById(R.id.changepwd_et02);
		EditText again = (EditText) change.findViewById(R.id.changepwd_et03);
		// All three fields are empty here, which gives the changepwd01 toast; the next try
		// mismatches the two new passwords and gives changepwd03.
		change.onNext(null);
		assertEquals(mContext.getString(R.string.changepwd01), toast());
		current.setText("wrong");
		password.setText("newpass99");
		again.setText("newpass98");
		change.onNext(null);
		assertEquals(mContext.getString(R.string.changepwd03), toast());
		again.setText("newpass99");
		change.onNext(null);
		// A wrong current password is only found out by the backend, so this toast is awaited, and
		// the screen stays open for another try.
		waitFor(() -> mContext.getString(R.string.changepwd05).equals(toast()));
		assertFalse(change.isFinishing());

		// pass1234 is fan3's current password: the change succeeds, the screen finishes, and the
		// backend holds newpass99.
		current.setText("pass1234");
		change.onNext(null);
		waitFor(change::isFinishing);
		assertEquals(mContext.getString(R.string.changepwd04), toast());
		synchronized (mState) {
			assertEquals("newpass99", mState.members.get(3L).password);
		}
	}

	@Test
	public void deletingTheAccountLogsOutAndOpensLogin() throws Exception {
		AccountActivity account = open();
		Dialog before = ShadowDialog.getLatestDialog();
		account.onDelAccount(null);
		// The deletion runs only after the right button of the confirm dialog is tapped.
		confirm(before);
		waitFor(() -> mContext.getString(R.string.account05).equals(toast()));
		assertFalse(AlsaraSetting.getLOGIN_OK(mContext));
		// Both the account screen and the main screen finish, the login flag and the member record
		// are gone, and LoginActivity comes next.
		assertTrue(account.isFinishing() && mMain.isFinishing());
		next(account, LoginActivity.class);
		synchronized (mState) {
			assertNull(mState.member("fan1@fanmaum.test"));
		}
	}

	@Test
	public void logoutEndsTheSessionAndTheGuestChoosesAStar() throws Exception {
		AccountActivity account = open();
		Dialog before = ShadowDialog.getLatestDialog();
		account.onLogout(null);
		confirm(before);
		// Unlike deletion, the logout toast is checked at once, and the guest goes on to the
		// first-star choice with an empty session key.
		assertEquals(mContext.getString(R.string.account02), toast());
		FirstStarActivity star = next(account, FirstStarActivity.class);
		assertFalse(AlsaraSetting.getLOGIN_OK(mContext));
		assertEquals("", AlsaraSetting.getSSKEY(mContext));
		assertTrue(account.isFinishing() && mMain.isFinishing());

		ListView list = (ListView) star.findViewById(R.id.firststar_list);
		// The three stars are awaited before the rows are built, so that the search below finds
		// 레드문.
		waitFor(() -> list.getAdapter().getCount() == 3);
		shadowOf(list).populateItems();
		assertTrue(text(list).contains("레드문"));
		// Row order is not assumed: the loop looks for the child showing 레드문 and stops there,
		// since the check above proved such a row exists.
		int index = 0;
		while (!text(list.getChildAt(index)).contains("레드문"))
			index++;
		shadowOf(list).performItemClick(index);
		next(star, TabMainActivity.class);
		String srl;
		synchronized (mState) {
			// The stored selection must be the srl of 레드문 in the backend state, written as a
			// string.
			srl = String.valueOf(mState.stars.values().stream().filter(s -> s.name.equals("레드문")).findFirst().get().srl);
		}
		assertEquals(srl, StarSetting.getSTAR_SELECT_INDEX(mContext));
	}

	@Test
	public void choosingAnOfferedPictureShowsItInTheMenuTheProfileAndTheAccount() throws Exception {
		mMain = Backend.login("fan1@fanmaum.test");
		mMain.showMenu();
		Backend.settle();
		// The profile screen is opened first so the test can check that it too updates once the
		// picture changes.
		mMain.findViewById(R.id.left_uplayout).performClick();
		MyProfileActivity profile = next(mMain, MyProfileActivity.class);
		// Account is reached through mMain's menu again while the profile screen stays open.
		AccountActivity account = account("서울 강남구");
		account.onSetting(null);
		SetProfileImageActivity picker = next(account, SetProfileImageActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.setprofileimage_grid);
		shadowOf(grid).populateItems();
		// The first grid entry asks the system for a gallery picture through ACTION_PICK.
		shadowOf(grid).performItemClick(0);
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A picture in the gallery, as the picker answers it
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Path file;
		// The DATA column gives the file path behind the inserted row; u2.png is copied there so
		// that reading the uri yields a real picture.
		try (Cursor cursor = mContext.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			file = Paths.get(cursor.getString(0));
		}
		Files.createDirectories(file.getParent());
		Files.copy(Paths.get("stubs/server/static/user/u2.png"), file);
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// After the pick, the grid holds two entries; the second, clicked next, is the chosen
		// picture.
		assertEquals(2, grid.getAdapter().getCount());

		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(1);
		waitFor(picker::isFinishing);
		assertEquals(mContext.getString(R.string.setprofile01), toast());
		String picture;
		synchronized (mState) {
			picture = fan1().picture;
		}
		// The backend gave the upload a new file name other than u1.png, and the stored picture
		// URL ends in that name under /static/user/.
		assertTrue(AlsaraSetting.getPROFILE_IMG(mContext).endsWith("/static/user/" + picture) && !picture.equals("u1.png"));
		// All three screens, including the menu and profile opened earlier, switch to the blue
		// picture without being reopened.
		waitFor(() -> shows(mMain, R.id.left_profile, U2) && shows(profile, R.id.myprofile_imgprofile, U2)
				&& shows(account, R.id.account_imgprofile, U2));
	}

	/** Colours of the seed pictures u1.png (pink) and u2.png (light blue). */
	static final int U1 = Color.rgb(255, 150, 150), U2 = Color.rgb(150, 200, 255);

	/** The image view shows a picture of that colour (a JPEG copy may differ slightly). */
	private static boolean shows(Activity screen, int id, int color) {
		// Returns false while no bitmap is set, so waitFor keeps polling until one is loaded.
		Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
		if (!(drawable instanceof BitmapDrawable))
			return false;
		// A pixel near the corner is compared with a summed channel difference below 8. Example:
		// pixel (253,151,149) against U1 (255,150,150) gives 2+1+1=4, a match, which leaves room
		// for JPEG changes.
		int pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(5, 5);
		return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
				+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 8;
	}
}
