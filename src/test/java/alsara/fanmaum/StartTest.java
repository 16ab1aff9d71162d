/*
 * Covers the app's start under Robolectric against the Backend server: the version dialog, the
 * first-run screen, password login, the main screen after login, and the session check on a later
 * launch. Each test resets the backend, then starts IntroActivity or LoginActivity and follows
 * started intents with next(). Tests read toasts, dialogs and stored login flags, and some change
 * the server's version fields or the stored session key first.
 */
package alsara.fanmaum;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.login.LoginActivity;

/** The start: the version check, the first run, login, the session check, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The application context used for string resources and the settings read by the assertions.
	 */
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset backend, since tests change the server version and the
		// login state.
		Backend.fresh();
	}

	@Test
	public void newerServerVersionAsksAndGoesOnOnlyWhenItMay() throws Exception {
		// The server reports a version newer than the app's. With versionMove "n", confirming the
		// dialog does not go on.
		Backend.server().state().version = "1.0.1";
		Backend.server().state().versionMove = "n";
		IntroActivity intro = start(IntroActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.customdialog_btn01).performClick();
		Backend.settle();
		// The dialog stays up and no screen is started.
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(intro).getNextStartedActivity());

		Backend.server().state().versionMove = "y";
		intro = start(IntroActivity.class);
		// ShadowDialog still returns the first dialog until the new intro shows its own, so the
		// wait compares against it.
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn01).performClick();
		// With versionMove "y", confirming continues to the first-run screen.
		next(intro, StartActivity.class);
	}

	@Test
	public void firstRunShowsTheStartScreenAndLaterRunsTheMainScreen() throws Exception {
		IntroActivity intro = start(IntroActivity.class);
		// With the app's own version no dialog appears; a first run leads to StartActivity.
		assertNull(ShadowDialog.getLatestDialog());
		StartActivity first = next(intro, StartActivity.class);
		assertTrue(Backend.text(first).contains(mContext.getString(R.string.start01)));
		first.onLogin(null);
		next(first, LoginActivity.class);

		// Once the first run has been through, the next launch goes to the main screen.
		next(start(IntroActivity.class), TabMainActivity.class);
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// With empty fields the check fails at once with toast login01, before any request.
		login.onLogin(null);
		assertEquals(mContext.getString(R.string.login01), ShadowToast.getTextOfLatestToast());

		((android.widget.EditText) login.findViewById(R.id.login_etemail)).setText("fan1@fanmaum.test");
		((android.widget.EditText) login.findViewById(R.id.login_etpassword)).setText("wrong");
		login.onLogin(null);
		// A wrong password is rejected by the server; the toast login03 comes when the answer
		// arrives. LOGIN_OK stays false and nothing is started.
		waitFor(() -> mContext.getString(R.string.login03).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AlsaraSetting.getLOGIN_OK(mContext));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheMainScreenWithItsTabsAndMenus() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		assertTrue(AlsaraSetting.getLOGIN_OK(mContext));
		assertEquals("팬하나", AlsaraSetting.getNICK_NAME(mContext));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The expected title is the name of the star the server records for fan1.
		String star = Backend.server().state().stars.get(Backend.server().state().member("fan1@fanmaum.test").star).name;
		waitFor(() -> Backend.text(main).contains(star));
		main.showMenu();
		waitFor(() -> Backend.text(main).contains("팬하나"));
		main.showSecondaryMenu();
		waitFor(() -> Backend.text(main).contains("한별") && Backend.text(main).contains("레드문"));
	}

	@Test
	public void laterStartChecksTheSession() throws Exception {
		Backend.login("fan1@fanmaum.test");
		next(start(IntroActivity.class), TabMainActivity.class);

		// A session key the server does not know makes the intro's check fail.
		AlsaraSetting.setSSKEY(mContext, "expired");
		IntroActivity intro = start(IntroActivity.class);
		// The intro then sends the user to login with toast intro01 and clears LOGIN_OK.
		next(intro, LoginActivity.class);
		assertEquals(mContext.getString(R.string.intro01), ShadowToast.getTextOfLatestToast());
		assertFalse(AlsaraSetting.getLOGIN_OK(mContext));
	}
}
