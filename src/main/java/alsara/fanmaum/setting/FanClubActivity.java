/*
 * Collects nine fan-club form fields, checks them in order and submits them as named parameters.
 * onNext shows a toast for the first field that Utils.checkLength flags. Only when no field is
 * flagged does it build the parameter list, pass it through Utils.getSSKEY and hand it to
 * Utils.setHttp, with this activity as the OnTask callback. onTask handles the DATA1_NUM result by
 * showing a confirmation toast and removing the activity through ActivityManager, and both back
 * paths do the same removal.
 */
package alsara.fanmaum.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FanClubActivity extends Activity implements OnTask {
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;	
	/**
	 * Each index is bound to a fixed parameter name in setHttpFanClub and a fixed toast in onNext.
	 */
	EditText[] mEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_fanclub);
		setView();
	}
	
	private void setView() {
		// The order of these views has to match indexes 0 to 8, which both the parameter names and
		// the validation toasts rely on.
		mEt = new EditText[]{
				(EditText)findViewById(R.id.fanclub_et01),
				(EditText)findViewById(R.id.fanclub_et02),
				(EditText)findViewById(R.id.fanclub_et03),
				(EditText)findViewById(R.id.fanclub_et04),
				(EditText)findViewById(R.id.fanclub_et05),
				(EditText)findViewById(R.id.fanclub_et06),
				(EditText)findViewById(R.id.fanclub_et07),
				(EditText)findViewById(R.id.fanclub_et08),
				(EditText)findViewById(R.id.fanclub_et09)
		};
	}
	
	private void setHttpFanClub() {
		mParams = new ArrayList<NameValuePair>();
		// Values are trimmed, so leading and trailing spaces are not sent, and each key is paired
		// with the field at the same index.
		mParams.add(new BasicNameValuePair("star_name", mEt[0].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("name", mEt[1].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("email", mEt[2].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("fan_name", mEt[3].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("fan_url", mEt[4].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("purpose", mEt[5].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("date", mEt[6].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("period", mEt[7].getText().toString().trim()));
		mParams.add(new BasicNameValuePair("text", mEt[8].getText().toString().trim()));
		// The list returned by getSSKEY replaces mParams, so the request sends whatever that call
		// returns.
		mParams = Utils.getSSKEY(FanClubActivity.this, mParams);
		Utils.setHttp(FanClubActivity.this, mAsyncTask, mParams, URLAddress.CONTACT_FANCLUB, AsyncTaskValue.DATA1, FanClubActivity.this);		
	}

	@Override
	public void onTask(int output, String result) {
		// DATA1 is the only request this activity issues, so any other output code is ignored.
		if(output == AsyncTaskValue.DATA1_NUM) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub10);
			// Closing goes through ActivityManager, the same registry the activity joined in
			// onCreate.
			ActivityManager.getInstance().deleteActivity(this);
		}
		
	}
	
	public void onNext(View view) {
		// The checks run from top to bottom and stop at the first flagged field, so each tap shows
		// one toast. For example, if mEt[2] and mEt[5] are both flagged, only fanclub03 appears.
		if(Utils.checkLength(mEt[0])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub01);
		} else if(Utils.checkLength(mEt[1])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub02);
		} else if(Utils.checkLength(mEt[2])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub03);
		} else if(Utils.checkLength(mEt[3])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub04);
		} else if(Utils.checkLength(mEt[4])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub05);
		} else if(Utils.checkLength(mEt[5])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub06);
		} else if(Utils.checkLength(mEt[6])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub07);
		} else if(Utils.checkLength(mEt[7])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub08);
		} else if(Utils.checkLength(mEt[8])) {
			Utils.setToast(FanClubActivity.this, R.string.fanclub09);
		} else {
			// This is reached only when none of the nine fields was flagged.
			setHttpFanClub();
		}
	}	
	
	public void onBack(View view) {
		ActivityManager.getInstance().deleteActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After the activity is deregistered, the back key still falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
