/*
 * Shows the contact form and sends its three fields as one request. onNext checks that name,
 * e-mail and text are filled, and setHttpContact builds the name/value parameters, passes them
 * through Utils.getSSKEY and starts the request. onTask receives the answer and closes the screen
 * on success. Every way out (the back button, the back key, success) goes through
 * ActivityManager.deleteActivity, which takes the screen off the registry and finishes it.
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

/**
 * Company / partnership contact: a cover text and a small form (name, e-mail, text) sent as one
 * contact request.
 */
public class ComPanyCoverActivity extends Activity implements OnTask {
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;
	EditText mEtName, mEtEmail, mEtText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_companycover);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mEtName = (EditText) findViewById(R.id.company_etname);
		mEtEmail = (EditText) findViewById(R.id.company_etemail);
		mEtText = (EditText) findViewById(R.id.company_ettext);
	}

	private void setHttpContact() {
		mParams = new ArrayList<NameValuePair>();
		// Values are trimmed, so spaces around a field are not sent.
		mParams.add(new BasicNameValuePair("name", mEtName.getText().toString().trim()));
		mParams.add(new BasicNameValuePair("email", mEtEmail.getText().toString().trim()));
		mParams.add(new BasicNameValuePair("text", mEtText.getText().toString().trim()));
		// A guest sends an empty session key.
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.CONTACT, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		// Replies with any other output code are ignored. A reply containing "success" anywhere
		// counts as sent; anything else shows the network error and keeps the form open for
		// another try.
		if (output == AsyncTaskValue.DATA1_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.contact04);
				ActivityManager.getInstance().deleteActivity(this);
			} else {
				Utils.setToast(this, R.string.networkerror);
			}
		}
	}

	// Fields are checked in order and only the first blank one is reported.
	public void onNext(View view) {
		if (Utils.checkLength(mEtName)) {
			Utils.setToast(this, R.string.contact01);
		} else if (Utils.checkLength(mEtEmail)) {
			Utils.setToast(this, R.string.contact02);
		} else if (Utils.checkLength(mEtText)) {
			Utils.setToast(this, R.string.contact03);
		} else {
			setHttpContact();
		}
	}

	public void onBack(View view) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key also closes through the registry, so the screen leaves its list, and
			// the event still goes on to super.
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
