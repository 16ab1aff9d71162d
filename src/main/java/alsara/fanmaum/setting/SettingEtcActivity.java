/*
 * Shows three on/off switches for stored alert settings and keeps each switch's image, its cached
 * flag and the stored value in step. setView reads the three flags through AlsaraSetting once,
 * draws each button and attaches one shared click listener. Each click writes the negated cached
 * flag, redraws from the stored value and then flips the cache. Index 0, 1 and 2 pair the buttons
 * with the MYNEWS, FANMIND and SAVE alerts in both arrays.
 */
package alsara.fanmaum.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import alsara.fanmaum.R;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.utils.ActivityManager;

public class SettingEtcActivity extends Activity {

	/**
	 * Parallel arrays: isAlert[i] caches the stored flag for mBtn[i], so a click knows which value
	 * to write without reading it first.
	 */
	Button[] mBtn = new Button[3];
	boolean[] isAlert = new boolean[3];
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_settingetc);

		setView();
	}


	private void setView() {
		mBtn[0] = (Button) findViewById(R.id.settingetc_btn01);
		mBtn[1] = (Button) findViewById(R.id.settingetc_btn02);
		mBtn[2] = (Button) findViewById(R.id.settingetc_btn03);

		isAlert[0] = AlsaraSetting.getALERT_MYNEWS(this);
		isAlert[1] = AlsaraSetting.getALERT_FANMIND(this);
		isAlert[2] = AlsaraSetting.getALERT_SAVE(this);
		

		for (int i=0; i<mBtn.length; i++) {
			setEtc(mBtn[i], isAlert[i]);
			mBtn[i].setOnClickListener(mClick);
		}

	}

	private void setEtc(Button btn, boolean is) {
		if (is) {
			btn.setBackgroundResource(R.drawable.swich_on);
		} else {
			btn.setBackgroundResource(R.drawable.swich_off);
		}
	}

	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settingetc_btn01:
				AlsaraSetting.setALERT_MYNEWS(SettingEtcActivity.this, !isAlert[0]);
				// Redraws from the value read back after the write, then flips the cache so the
				// next click writes the opposite again; e.g. stored true writes false, draws the
				// off image, and the cache becomes false.
				setEtc(mBtn[0], AlsaraSetting.getALERT_MYNEWS(SettingEtcActivity.this));
				isAlert[0] = isAlert[0]? false:true;
				break;
			case R.id.settingetc_btn02:
				AlsaraSetting.setALERT_FANMIND(SettingEtcActivity.this, !isAlert[1]);
				setEtc(mBtn[1], AlsaraSetting.getALERT_FANMIND(SettingEtcActivity.this));
				isAlert[1] = isAlert[1]? false:true;
				break;
			case R.id.settingetc_btn03:
				AlsaraSetting.setALERT_SAVE(SettingEtcActivity.this, !isAlert[2]);
				setEtc(mBtn[2], AlsaraSetting.getALERT_SAVE(SettingEtcActivity.this));
				isAlert[2] = isAlert[2]? false:true;
				break;
			default:
				break;
			}
		}
	};


	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen is removed from ActivityManager and the key still goes to super, so the
		// default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
