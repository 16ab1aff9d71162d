/*
 * Collects the current password, a new one and its confirmation, checks them locally, then posts
 * the current and new password with the session parameters from Utils.getSSKEY to
 * URLAddress.CHANGE_PWD. The reply arrives in onTask: a reply containing "success" stores the new
 * password through AlsaraSetting and closes the screen, and any other reply only shows a toast.
 * The screen registers with ActivityManager and every exit goes through deleteActivity.
 */
package alsara.fanmaum.setting.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Changes the password: the current one, the new one and the new one again. The server checks the
 * current password.
 */
public class ChangePassWord extends Activity implements OnTask {
	EditText mEtPassword, mEtNewPassword, mEtNewPassword2;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_changepassword);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mEtPassword = (EditText) findViewById(R.id.changepwd_et01);
		mEtNewPassword = (EditText) findViewById(R.id.changepwd_et02);
		mEtNewPassword2 = (EditText) findViewById(R.id.changepwd_et03);
	}

	/**
	 * Checks run in order and the first failing one shows its toast and stops; the confirmation
	 * field is only compared with the new password, and only the last branch sends anything.
	 */
	public void onNext(View v) {
		if (Utils.checkLength(mEtPassword)) {
			Utils.setToast(this, R.string.changepwd01);
		} else if (Utils.checkLength(mEtNewPassword)) {
			Utils.setToast(this, R.string.changepwd02);
		} else if (!mEtNewPassword.getText().toString().equals(mEtNewPassword2.getText().toString())) {
			Utils.setToast(this, R.string.changepwd03);
		} else {
			setHttpChangePwd();
		}
	}

	private void setHttpChangePwd() {
		mParams = new ArrayList<NameValuePair>();
		// The list becomes whatever Utils.getSSKEY returns, and the password pairs are added to
		// that list.
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("password", mEtPassword.getText().toString()));
		mParams.add(new BasicNameValuePair("new_password", mEtNewPassword.getText().toString()));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.CHANGE_PWD, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			// Success is a substring test, so any reply text containing "success" counts.
			if (result.contains("success")) {
				AlsaraSetting.setPASSWORD(this, mEtNewPassword.getText().toString());
				Utils.setToast(this, R.string.changepwd04);
				ActivityManager.getInstance().deleteActivity(this);
			} else {
				Utils.setToast(this, R.string.changepwd05);
			}
		}
	}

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
