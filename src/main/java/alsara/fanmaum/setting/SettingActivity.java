/*
 * The settings menu has seven rows that share one click listener, and each row opens its matching
 * screen. The account and daily rows first check AlsaraSetting.getLOGIN_OK and show
 * Utils.showDialog when it is false. setView wires up the rows and shows the installed
 * versionName. Both back paths remove the activity through ActivityManager and clear
 * SlidingMenu.isShow when BaseActivity.mBaseActivity is set.
 */
package alsara.fanmaum.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.DailyActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.setting.account.AccountActivity;
import alsara.fanmaum.setting.savehelp.SaveHelpActivity;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.Utils;

public class SettingActivity extends Activity {
	/**
	 * Dispatches on the clicked view's id, and any id outside the seven rows does nothing.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_layout01:
				if(AlsaraSetting.getLOGIN_OK(SettingActivity.this)) {
					startActivity(new Intent(SettingActivity.this, AccountActivity.class));		
				} else {
					Utils.showDialog(SettingActivity.this);
				}
				break;
			case R.id.setting_layout02:
				startActivity(new Intent(SettingActivity.this, SettingEtcActivity.class));
				break;
			case R.id.setting_layout03:
				if(AlsaraSetting.getLOGIN_OK(SettingActivity.this)) {
					Intent intent = new Intent(SettingActivity.this, DailyActivity.class);
					// DailyActivity is opened from here with the "start" extra set to false.
					intent.putExtra("start", false);
					startActivity(intent);		
				} else {
					Utils.showDialog(SettingActivity.this);
				}
				break;
			case R.id.setting_layout04:
				startActivity(new Intent(SettingActivity.this, ComPanyCoverActivity.class));
				break;
			case R.id.setting_layout05:
				startActivity(new Intent(SettingActivity.this, FanClubCoverActivity.class));
				break;
			case R.id.setting_layout06:
				startActivity(new Intent(SettingActivity.this, NoticeActivity.class));
				break;
			case R.id.setting_layout07:
				startActivity(new Intent(SettingActivity.this, LawActivity.class));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Held in layout01 to layout07 order, and every element gets mClick.
	 */
	RelativeLayout[] mSettingLayout;
	TextView mTvVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		setView();
	}
	
	private void setView() {
		mSettingLayout = new RelativeLayout[]{
				(RelativeLayout)findViewById(R.id.setting_layout01),
				(RelativeLayout)findViewById(R.id.setting_layout02),
				(RelativeLayout)findViewById(R.id.setting_layout03),
				(RelativeLayout)findViewById(R.id.setting_layout04),
				(RelativeLayout)findViewById(R.id.setting_layout05),
				(RelativeLayout)findViewById(R.id.setting_layout06),
				(RelativeLayout)findViewById(R.id.setting_layout07),
		};
		mTvVersion = (TextView)findViewById(R.id.setting_tv07);
		
		// Every row listed in the array must exist in the layout, because setOnClickListener is
		// called on each one.
		for(int i = 0; i < mSettingLayout.length; i++) {
			mSettingLayout[i].setOnClickListener(mClick);	
		}
		// If the package lookup fails, the label keeps whatever text the layout gave it.
		try {
      // Flag value 0 asks for basic package info, which includes versionName.
      PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
      String mVersion = i.versionName;
      // For example, a versionName of "1.2" is shown as "Ver.1.2".
      mTvVersion.setText("Ver." + mVersion);
    } catch (PackageManager.NameNotFoundException e) {
    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			// The back key runs the same cleanup as the on-screen back button, and default
			// handling then continues.
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onSaveHelp(View view) {
		startActivity(new Intent(SettingActivity.this, SaveHelpActivity.class));
	}
	
	public void onBack(View view) {
		onBack();
	}
	
	/**
	 * Both the back button and the back key use this method.
	 */
	public void onBack() {
		ActivityManager.getInstance().deleteActivity(this);
		// SlidingMenu.isShow is reset only when a BaseActivity instance has been recorded.
		if (BaseActivity.mBaseActivity != null) {
			SlidingMenu.isShow = false;
		}
	}
}
