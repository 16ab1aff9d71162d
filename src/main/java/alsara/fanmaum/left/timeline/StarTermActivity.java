/*
 * Lets the user choose a year and month with step buttons and send them, with the timeline entry's
 * srl and the selected star, as a timeline request; the server's answer is shown as a toast. The
 * starting values come from the intent, and a month of "99" means the current year and month.
 * Closing slides the panel down before finishing.
 */
package alsara.fanmaum.left.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StarTermActivity extends Activity implements OnTask {

	/**
	 * Set by slidDown so that later Back presses do not start the slide again.
	 */
	boolean isOnce;
	TextView mYear, mMonth;
	String mStrYear, mStrMonth;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	Button mBtn;
	RelativeLayout mLayout;
	String mStrSrl, mStrCnt;
	String sToday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity2(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_starterm);
		getWindow().setLayout(-1, -1);

		setView();

	}

	private void setView() {
		mBtn = (Button) findViewById(R.id.starterm_btn06);
		mStrYear = getIntent().getStringExtra("year");
		mStrMonth = getIntent().getStringExtra("month");
		mStrSrl = getIntent().getStringExtra("srl");
		// The first four characters are taken as the year and the next two as the month.
		sToday = Utils.getCalTime();
		if (mStrMonth.equals("99")) {
			mStrYear = sToday.substring(0, 4);
			mStrMonth = sToday.substring(4, 6);
		}

		mYear = (TextView) findViewById(R.id.starterm_tv01);
		mMonth = (TextView) findViewById(R.id.starterm_tv03);

		mLayout = (RelativeLayout) findViewById(R.id.starterm_layout00);
		// A leading zero is dropped, so "03" shows as "3"; the step buttons and the request read
		// the month from this label.
		if (mStrMonth.startsWith("0")) {
			mStrMonth = mStrMonth.substring(1);
		}
		mYear.setText(mStrYear);
		mMonth.setText(mStrMonth);

	}

	/**
	 * Back is always consumed; only the first press starts the slide, and other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isChk = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isChk = true;
			if (!isOnce) {
				slidDown();
			}
		} else {
			isChk = super.onKeyDown(keyCode, event);
		}
		return isChk;
	}

	public void onClose(View v) {
		slidDown();
	}

	/**
	 * Slides the panel down by 1.2 times its own height over 900 ms, keeps it there, then finishes
	 * and leaves the ActivityManager.
	 */
	private void slidDown() {
		isOnce = true;
		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1.2f);

		slide.setDuration(900);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		mLayout.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtn.setVisibility(View.GONE);
				finish();
				ActivityManager.getInstance().deleteActivity2(
						StarTermActivity.this);
			}
		});

	}

	/**
	 * Year and month are read back from the labels, so a request sends what the step buttons last
	 * showed; the month goes through Utils.changeCal.
	 */
	private void setHttpTimeLineRequest() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("year", mYear.getText().toString()));
		mParams.add(new BasicNameValuePair("month", Utils.changeCal(mMonth
				.getText().toString())));
		mParams.add(new BasicNameValuePair("star_srl", StarSetting
				.getSTAR_SELECT_INDEX(this)));
		mParams.add(new BasicNameValuePair("timeline_list_srl", mStrSrl));
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting
				.getSSKEY(this)));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.TIMELINE_REQUEST,
				AsyncTaskValue.DATA1, this);
	}

	public void onSend(View v) {
		setHttpTimeLineRequest();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starterm_btn02:
			upYear();
			break;
		case R.id.starterm_btn03:
			downYear();
			break;
		case R.id.starterm_btn04:
			upMonth();
			break;
		case R.id.starterm_btn05:
			downMonth();
			break;
		}
	}

	/**
	 * The year has no bounds in either direction.
	 */
	private void upYear() {
		int year = Integer.parseInt(mYear.getText().toString());
		year += 1;
		mYear.setText(String.valueOf(year));
	}

	private void downYear() {
		int year = Integer.parseInt(mYear.getText().toString());
		year -= 1;
		mYear.setText(String.valueOf(year));
	}

	/**
	 * January steps back to 12 without changing the year.
	 */
	private void downMonth() {
		int month = Integer.parseInt(mMonth.getText().toString());
		if (month == 1) {
			month = 12;
		} else {
			month -= 1;
		}
		mMonth.setText(String.valueOf(month));
	}

	/**
	 * December steps on to 1 without changing the year.
	 */
	private void upMonth() {
		int month = Integer.parseInt(mMonth.getText().toString());
		if (month == 12) {
			month = 1;
		} else {
			month += 1;
		}
		mMonth.setText(String.valueOf(month));
	}

	/**
	 * The first substring that matches picks the toast, and only the first branch closes the
	 * panel, with no slide. An answer matching none of them shows nothing.
	 */
	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			if (result.contains("succes")) {
				Utils.setToast(this, R.string.starterm02);
				finish();
			} else if (result.contains("debut error")) {
				Utils.setToast(this, R.string.starterm03);
			} else if (result.contains("big time error")) {
				Utils.setToast(this, R.string.starterm01);
			}
		}
	}
}
