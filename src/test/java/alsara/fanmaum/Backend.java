package alsara.fanmaum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Server;

/**
 * Shared by the tests: starts the backend replacement (stubs/server) on a loopback port, points the
 * app at it (URLAddress reads the system property fanmaum.server when it loads), and lets the main
 * looper run until the answer of a request has arrived. Each test begins with the seed's state.
 */
public final class Backend {
	private static Server sServer;
	private static int sPort;

	private Backend() {
	}

	/** The server, started afresh from the seed file; the port stays the same for the whole run. */
	public static Server fresh() throws Exception {
		if (sServer != null) {
			sServer.stop();
		}
		for (int i = 0; ; i++) {
			try {
				sServer = Server.start(sPort);
				break;
			} catch (java.net.BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		sPort = sServer.port();
		System.setProperty("fanmaum.server", sServer.baseUrl());
		return sServer;
	}

	public static Server server() {
		return sServer;
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets pending answers arrive and the looper settle for a moment. */
	public static void settle() {
		long end = System.currentTimeMillis() + 400;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Waits until the screen starts the expected one, and starts it as the system would. Screens
	 * that earlier answers started meanwhile (the attendance card, say) are passed over.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent[] found = new Intent[1];
		StringBuilder others = new StringBuilder();
		try {
			waitFor(() -> {
				Intent intent;
				while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
					if (intent.getComponent().getClassName().equals(expected.getName())) {
						found[0] = intent;
						return true;
					}
					others.append(' ').append(intent.getComponent().getShortClassName());
				}
				return false;
			});
		} catch (AssertionError e) {
			throw new AssertionError(expected.getSimpleName() + " not started; started:" + others);
		}
		return start(expected, found[0]);
	}

	/** Logs in through the login screen as a seed member and returns the main screen it opens. */
	public static TabMainActivity login(String email) throws Exception {
		alsara.fanmaum.login.LoginActivity login = start(alsara.fanmaum.login.LoginActivity.class);
		((TextView) login.findViewById(R.id.login_etemail)).setText(email);
		((TextView) login.findViewById(R.id.login_etpassword)).setText("pass1234");
		login.onLogin(null);
		return next(login, TabMainActivity.class);
	}

	/** The text of every shown TextView under the view, one per line. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public static String text(Activity screen) {
		return text(screen.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
