package alsara.fanmaum.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;

/**
 * Cover page of the fan-club registration: what registering a fan club is for, and the way on to
 * the form (FanClubActivity).
 */
public class FanClubCoverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_fanclubcover);
	}

	// The form closes itself after sending, so this cover closes when the form opens.
	public void onNext(View view) {
		startActivity(new Intent(this, FanClubActivity.class));
		ActivityManager.getInstance().deleteActivity(this);
	}

	public void onBack(View view) {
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
