package alsara.fanmaum.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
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
import org.json.JSONObject;

/**
 * Logs in with e-mail and password. A successful login stores the session and the member's
 * details that the other screens read, closes every open screen and opens the main screen.
 */
public class LoginActivity extends Activity implements OnTask {
	EditText mEtEmail, mEtPassword;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mEtEmail = (EditText) findViewById(R.id.login_etemail);
		mEtPassword = (EditText) findViewById(R.id.login_etpassword);
	}

	public void onLogin(View v) {
		if (Utils.checkLength(mEtEmail)) {
			Utils.setToast(this, R.string.login01);
		} else if (Utils.checkLength(mEtPassword)) {
			Utils.setToast(this, R.string.login02);
		} else {
			setHttpLogin();
		}
	}

	// 둘러보기: the main screen opens without a login.
	public void onGuest(View v) {
		ActivityManager.getInstance().allEndActivity();
		startActivity(new Intent(this, TabMainActivity.class));
	}

	private void setHttpLogin() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("email", mEtEmail.getText().toString().trim()));
		mParams.add(new BasicNameValuePair("password", mEtPassword.getText().toString()));
		// The push channel id, "" while the push service hasn't bound yet.
		mParams.add(new BasicNameValuePair("gcm_id", AlsaraSetting.getGCM_ID(this)));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LOGIN, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			if (result.contains("success")) {
				getJsonData1(result);
			} else {
				Utils.setToast(this, R.string.login03);
			}
		}
	}

	private void getJsonData1(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String sskey = json.getString("sskey");
			String email = json.getString("email");
			String nick = json.getString("nick");
			// A member without a picture gives a URL containing "null", which the screens test.
			String picture = URLAddress.IMAGE_URL + json.getString("picture_base") + json.getString("picture");
			String heart = json.getString("heart");
			String star_srl = json.getString("star_srl");
			String star_name = json.getString("star_name");

			AlsaraSetting.setSSKEY(this, sskey);
			AlsaraSetting.setEMAIL_ID(this, email);
			AlsaraSetting.setPASSWORD(this, mEtPassword.getText().toString());
			AlsaraSetting.setNICK_NAME(this, nick);
			AlsaraSetting.setPROFILE_IMG(this, picture);
			AlsaraSetting.setMY_HEART(this, heart);
			StarSetting.setSTAR_SELECT_INDEX(this, star_srl);
			StarSetting.setSTAR_SELECT_NAME(this, star_name);
			// The flag goes last, so a reply missing a key leaves the user logged out.
			AlsaraSetting.setLOGIN_OK(this, true);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.setToast(this, R.string.networkerror);
			return;
		}
		// Screens opened as a guest are closed, so every screen is built again for the member.
		ActivityManager.getInstance().allEndActivity();
		startActivity(new Intent(this, TabMainActivity.class));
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
