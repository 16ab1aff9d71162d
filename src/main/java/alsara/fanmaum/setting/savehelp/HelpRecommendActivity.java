/*
 * Shows a title and body text from string resources on the shared help layout, registering with
 * ActivityManager and closing through its deleteActivity on either back action.
 */
package alsara.fanmaum.setting.savehelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;

/**
 * Help page: how recommending earns hearts. The other help pages are this page with their own
 * title and text.
 */
public class HelpRecommendActivity extends Activity {
	/**
	 * Subclass instance initializers run after these defaults and before onCreate, so setView
	 * shows whichever values a subclass assigned.
	 */
	int mIntTitle = R.string.helprecommend01, mIntText = R.string.helprecommend02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_helppage);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		((TextView) findViewById(R.id.navi_tv01)).setText(mIntTitle);
		((TextView) findViewById(R.id.helppage_tv01)).setText(mIntText);
	}

	// 이전
	public void onBack(View v) {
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
