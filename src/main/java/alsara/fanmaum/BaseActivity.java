/*
 * Hosts a sliding side menu. On creation it stores itself in a static field, sets activity_base as
 * the view behind the content, puts the LeftMenuFragment instance into menu_frame under the tag
 * "left", and configures the SlidingMenu's shadow, offset, fade and touch mode. onDestroy clears
 * the static reference.
 */
package alsara.fanmaum;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	public SlidingMenu sm;
	LeftMenuFragment mFrag;
	/**
	 * Holds the most recently created instance and is null after onDestroy, so any reader must
	 * check for null.
	 */
	public static BaseActivity mBaseActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBaseActivity = this;
		setBehindContentView(R.layout.activity_base);
		setView(savedInstanceState);
	}

	private void setView(Bundle savedInstanceState) {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mFrag = LeftMenuFragment.getInstance();
		t.replace(R.id.menu_frame, mFrag, "left");
		t.commit();

		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(2);
		sm.setShadowDrawable(R.drawable.menu_line);
		sm.setShadowWidthRes(R.dimen.shadow_width2);
		SlidingMenu.isShow = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaseActivity = null;
	}
}
