/*
 * Hosts a two-page ViewPager, with the friend list on page 0 and the talk list on page 1. An
 * underline indicator and two text labels track the current page. FriendListFragment writes its
 * count into mTvMain[0], so that array must exist before the fragment's reply arrives. Results for
 * request 10015 are passed on to the talk fragment, and back navigation removes this activity from
 * ActivityManager and resets the sliding menu's shown flag.
 */
package alsara.fanmaum.left.msg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.UnderlinePageIndicator;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;

public class MsgMainActivity extends FragmentActivity {

	ViewPager mPager;
	PagerAdpater mPagerAdpater;
	UnderlinePageIndicator mIndicator;

	FriendListFragment mFriendList;
	FriendTalkFragment mFriendTalk;

	public TextView[] mTvMain;
	ImageView mImgNoti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_message);
		setView();
	}

	private void setView() {
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		mImgNoti = (ImageView) findViewById(R.id.msg_imgnoti);

		mPagerAdpater = new PagerAdpater(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdpater);
		mIndicator.setViewPager(mPager);
		// The listener sits on the indicator, which drives the pager, so tapping a label or
		// swiping both recolor the tabs.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				settabColor(position);
			}
		});

		mTvMain = new TextView[] { (TextView) findViewById(R.id.msg_tv01), (TextView) findViewById(R.id.msg_tv02) };
		settabColor(0);
	}

	/**
	 * Greys every label and then highlights the selected one, so position must be 0 or 1 to match
	 * the two labels.
	 */
	private void settabColor(int position) {
		for (int i = 0; i < mTvMain.length; i++) {
			mTvMain[i].setTextColor(Color.parseColor("#7f7f7f"));
		}
		mTvMain[position].setTextColor(Color.parseColor("#e82b47"));
	}

	/**
	 * Jumps the pager to the page, and the page change listener then recolors the labels.
	 */
	public void onMsg01(View v) {
		mPager.setCurrentItem(0);
	}

	public void onMsg02(View v) {
		mPager.setCurrentItem(1);
	}

	public class PagerAdpater extends FragmentPagerAdapter {
		public PagerAdpater(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment for the position exists yet, so
		 * after recreation these fields may never be assigned here.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = mFriendList = FriendListFragment.getInstance();
				break;

			case 1:
				fragment = mFriendTalk = FriendTalkFragment.getInstance();
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			// Keeps the count matched to the two cases above, because any other position would
			// return null.
			return 2;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Restored fragments are attached without going through getItem, so this keeps mFriendTalk
		// set after recreation.
		if (fragment instanceof FriendTalkFragment) {
			mFriendTalk = (FriendTalkFragment) fragment;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped here and never reach super.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 10015:
				mFriendTalk.onActivityResult(requestCode, resultCode, data);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onBack(View v) {
		onBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		// Returns the default result, so the normal back handling still runs after onBack.
		return super.onKeyDown(keyCode, event);
	}

	public void onBack() {
		ActivityManager.getInstance().deleteActivity(MsgMainActivity.this);
		if (BaseActivity.mBaseActivity != null) {
			SlidingMenu sm = BaseActivity.mBaseActivity.sm;
			// The shown flag is static, so resetting it affects every SlidingMenu user.
			SlidingMenu.isShow = false;
		}
	}
}
