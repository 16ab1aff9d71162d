package alsara.fanmaum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start (not one of the tests): starts the backend replacement, boots the app from the
 * manifest's launcher under Robolectric, lets its flow run and prints each screen that shows, with
 * its visible text and that of a dialog showing on it. -Dstart.login=<seed e-mail> logs in on the
 * first-run screen first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Backend.fresh();
		System.out.println("backend replacement at " + Backend.server().baseUrl());
		Activity screen = Backend.start(IntroActivity.class);
		String login = System.getProperty("start.login");
		while (screen != null) {
			Backend.settle();
			System.out.println("== screen: " + screen.getClass().getName());
			System.out.print(Backend.text(screen));
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog:");
				System.out.print(Backend.text(dialog.getWindow().getDecorView()));
			}
			if (login != null && screen instanceof StartActivity) {
				((StartActivity) screen).onLogin(null);
			} else if (login != null && screen instanceof alsara.fanmaum.login.LoginActivity) {
				screen = Backend.login(login);
				continue;
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null : Backend.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
	}
}
