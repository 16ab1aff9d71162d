/*
 * Shows a fixed layout and registers itself with ActivityManager on creation; the on-screen back
 * control and the hardware back key both close it through ActivityManager.deleteActivity, which
 * drops it from the registry and finishes it.
 */
package alsara.fanmaum.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;

/**
 * Terms of use and the privacy policy, as text.
 */
public class LawActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_law);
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
