package alsara.fanmaum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.login.LoginActivity;
import alsara.fanmaum.utils.ActivityManager;

/**
 * First-run screen, opened by IntroActivity while APP_FIRST is still true. Leaving it forward, to
 * the login screen or on as a guest, clears APP_FIRST, so later launches skip it.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_start);
	}

	// 로그인
	public void onLogin(View v) {
		AlsaraSetting.setAPP_FIRST(this, false);
		startActivity(new Intent(this, LoginActivity.class));
		ActivityManager.getInstance().deleteActivity(this);
	}

	// 둘러보기: a guest first chooses the star to follow, then the main screen opens.
	public void onGuest(View v) {
		AlsaraSetting.setAPP_FIRST(this, false);
		startActivity(new Intent(this, FirstStarActivity.class));
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
