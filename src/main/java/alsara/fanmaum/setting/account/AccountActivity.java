/*
 * Account screen that loads the member's city and up to four tags at start, lets the user edit
 * nickname, tags and city, and runs logout and account deletion behind confirm dialogs. Each
 * request goes through Utils.setHttp with a code, and onTask routes each reply by that code, which
 * chains the save: nickname check, nickname change, tag save, then address change, each request
 * waiting for the previous reply to contain "success". mParams is rebuilt for every request, and
 * mStrAddress and mTagsLoaded, set from the load reply, decide whether the tag and address
 * requests are sent. When opened with the "profile" extra, a finished save returns RESULT_OK and
 * closes the screen.
 */
package alsara.fanmaum.setting.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.FirstStarActivity;
import alsara.fanmaum.LeftMenuFragment;
import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.login.LoginActivity;
import alsara.fanmaum.login.WhereLiveActivity;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CustomDialog;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends Activity implements OnTask {

	CustomDialog mDialog;
	ImageView mImgBackground;
	FadeInRoundedImageView mImgProfile;
	TextView mTvEmail;
	TextView mTvNick;
	TextView mTvCity;

	EditText mEtNick;
	EditText[] mEtUserTag;
	RelativeLayout[] mLayout;

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy so it is null
	 * once the screen is gone.
	 */
	public static AccountActivity mAccountActivity;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	String mStrAddress;
	/**
	 * Set once the load reply's Hashtags list is parsed; until then setHttpInsert02 avoids sending
	 * a tag list that holds only the session key.
	 */
	boolean mTagsLoaded;
	boolean isProfile;
	Button mBtnProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		mAccountActivity = this;
		
		setContentView(R.layout.activity_account);

		setView();
	}

	private void setView() {

		// Requests the member's data with the session key; the reply comes back to onTask as DATA4
		// and is parsed by getJsonData4.
		setHttpHashTag();

		// True when the caller wants the screen closed with RESULT_OK after a completed save; see
		// setHttpInsert03 and the DATA5 branch of onTask.
		isProfile = getIntent().getBooleanExtra("profile", false);

		mImgBackground = (ImageView) findViewById(R.id.account_imgbackground);
		mImgProfile = (FadeInRoundedImageView) findViewById(R.id.account_imgprofile);
		mTvCity = (TextView) findViewById(R.id.account_tvcity);

		mEtNick = (EditText) findViewById(R.id.account_etnick);
		mEtNick.setText(AlsaraSetting.getNICK_NAME(this));
		// Puts the cursor after the stored nickname.
		mEtNick.setSelection(mEtNick.getText().toString().length());


		mImgProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountActivity.this,
						SetProfileImageActivity.class));
			}
		});

		mEtUserTag = new EditText[] {
				(EditText) findViewById(R.id.account_ettag1),
				(EditText) findViewById(R.id.account_ettag2),
				(EditText) findViewById(R.id.account_ettag3),
				(EditText) findViewById(R.id.account_ettag4) };

		// Both filters apply to every edit: eidtfilter rejects disallowed inserted text and
		// LengthFilter caps each tag field, like the nickname, at 10 characters.
		for (int i = 0; i < mEtUserTag.length; i++) {
			mEtUserTag[i].setFilters(new InputFilter[] { eidtfilter,
					new InputFilter.LengthFilter(10) });
		}

		mEtNick.setFilters(new InputFilter[] { eidtfilter,
				new InputFilter.LengthFilter(10) });

		setProfile();
	}

	public void setProfile() {
		// A stored URL containing "null" falls back to the bundled default picture and background;
		// otherwise the same URL is loaded into both views.
		if (AlsaraSetting.getPROFILE_IMG(this).contains("null")) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.profile_basic02);
			mImgProfile.setImageBitmap(bm);
			mImgBackground.setBackgroundResource(R.drawable.profile_bgimage);
		} else {
			ImageLoader.getInstance().displayImage(
					AlsaraSetting.getPROFILE_IMG(this), mImgProfile);
			ImageLoader.getInstance().displayImage(
					AlsaraSetting.getPROFILE_IMG(this), mImgBackground);
		}
	}

	public void onSetting(View v) {
		startActivity(new Intent(this, SetProfileImageActivity.class));
	}

	public void onLogout(View v) {
		setLogout();
	}

	public void onDelAccount(View v) {
		setDelAccount();
	}

	public void onChangePWD(View v) {
		startActivity(new Intent(this, ChangePassWord.class));
	}

	public void setDelAccount() {
		String title = getString(R.string.account03);
		String content = getString(R.string.account04);
		String left = getString(R.string.cancel);
		String right = getString(R.string.confirmation);

		// The left button only closes the dialog; the right one closes it and sends the delete
		// request, whose reply is handled as DATA1 in onTask.
		mDialog = new CustomDialog(this, title, content, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				setHttpDelAccount();

			}
		}, left, right);

		mDialog.show();
	}

	private void setHttpHashTag() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting
				.getSSKEY(this)));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_MEMBER,
				AsyncTaskValue.DATA4, this);
	}

	private void setHttpDelAccount() {
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.DEL_ACCOUNT,
				AsyncTaskValue.DATA1, this);
	}

	public void onCity(View v) {
		Intent intent = new Intent(this, WhereLiveActivity.class);
		intent.putExtra("isBirth", false);
		// Request code 1000 is matched in onActivityResult, which shows the chosen place in
		// mTvCity; the place is only sent on the next save.
		startActivityForResult(intent, 1000);
	}

	/**
	 * Returns true when any tag field passing the Utils.checkLength test has the same text as
	 * another field; e.g. tags "a", "b", "a", "" match at i=0, j=2 and again at i=2, j=0. The i !=
	 * j test stops a field matching itself.
	 */
	private boolean getCheckSameUser() {
		boolean check = false;

		for (int i = 0; i < mEtUserTag.length; i++) {
			for (int j = 0; j < mEtUserTag.length; j++) {
				if (!Utils.checkLength(mEtUserTag[i]) && i != j
						&& mEtUserTag[i].getText().toString().equals(mEtUserTag[j].getText().toString())) {
					check = true;
				}
			}
		}
		return check;
	}

	/**
	 * Entry point of the save: duplicate tags stop it with a toast before any request is sent.
	 */
	public void onInsert(View v) {
		if (getCheckSameUser()) {
			Utils.setToast(this, R.string.account08);
		} else {
			setHttpInsert01();
		}
	}

	private void setHttpInsert01() {
		// An unchanged nickname skips both nickname requests and goes straight to the tags;
		// otherwise the CHECK_NICK reply (DATA6) decides whether CHANGE_NICK is sent.
		if (mEtNick.getText().toString().trim().equals(AlsaraSetting.getNICK_NAME(this)) ) {
			setHttpInsert02();
		} else {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("nick", mEtNick.getText().toString()
				.trim()));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.CHECK_NICK,
				AsyncTaskValue.DATA6, this);
		}
	}

	private void setHttpInsert01_o1() {
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("nick", mEtNick.getText().toString()
				.trim()));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.CHANGE_NICK,
				AsyncTaskValue.DATA2, this);
	}

	private void setHttpInsert02() {
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		for (int i = 0; i < mEtUserTag.length; i++) {
			if (!Utils.checkLength(mEtUserTag[i])) {
				// The field's index, not a running count, names the parameter: tags typed in
				// fields 0 and 2 go out as hashtag[0] and hashtag[2].
				mParams.add(new BasicNameValuePair("hashtag[" + String.valueOf(i)
						+ "]", mEtUserTag[i].getText().toString().trim()));
			}
		}
		// Until the stored tags are loaded, a save with only the session key (no tag typed)
		// leaves them as they are instead of wiping them.
		if (!mTagsLoaded && mParams.size() == 1) {
			setHttpInsert03();
			return;
		}

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.ADD_USERTAG,
				AsyncTaskValue.DATA3, this);
	}

	private void setHttpInsert03() {

		// mStrAddress holds the city from the load reply, so only a changed city is sent; before
		// that reply arrives it is null and any city text counts as changed.
		if (!mTvCity.getText().toString().equals(mStrAddress)) {
			mParams = new ArrayList<NameValuePair>();
			mParams = Utils.getSSKEY(this, mParams);
			mParams.add(new BasicNameValuePair("address", mTvCity.getText().toString()
					.trim()));

			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.CHANGE_ADDRESS,
					AsyncTaskValue.DATA5, this);
		} else {
			// With nothing to send, the success toast and the profile-mode close happen here
			// instead of in the DATA5 branch of onTask.
			Utils.setToast(this, R.string.account06);
			if (isProfile) {
				setResult(RESULT_OK);
				ActivityManager.getInstance().deleteActivity(this);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				String where = data.getStringExtra("wherelive");
				mTvCity.setText(where);
			}
		}
	}

	public void setLogout() {
		String title = getString(R.string.accountxml05);
		String content = getString(R.string.account01);
		String left = getString(R.string.cancel);
		String right = getString(R.string.confirmation);

		mDialog = new CustomDialog(this, title, content, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming starts FirstStarActivity with the "logout" extra; this screen is not
				// removed from ActivityManager here.
				mDialog.dismiss();
				Utils.setToast(AccountActivity.this, R.string.account02);
				Intent intent = new Intent(AccountActivity.this, FirstStarActivity.class);
				intent.putExtra("logout", true);
				startActivity(intent);
			}
		}, left, right);

		mDialog.show();
	}

	// Accepts only letters and digits (Hangul, Latin, CJK)
	protected InputFilter eidtfilter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
        	 // Returning "" drops the whole inserted chunk, not only the failing characters, and
        	 // returning null keeps the input as typed. A space matches the pattern but then fails
        	 // the isLetterOrDigit loop, so it is rejected as well.
        	 Pattern ps = Pattern
        	 .compile("[ㄱ-ㅣ가-힣a-zA-Z0-9" + " " + "\\u4e00-\\u9fff]*+");
        	 if (!ps.matcher(source).matches()) {
        		 return "";
        	 }
        	 
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAccountActivity = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBack(View v) {
		onBack();
	}

	/**
	 * Both the back key and the layout's back button remove this screen through ActivityManager.
	 */
	public void onBack() {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public void onTask(int output, String result) {
		// A reply counts as successful when its text contains "success"; other replies end the
		// chain silently, except DATA6, which shows a toast.
		if (output == AsyncTaskValue.DATA1_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.account05);
				// A deleted account clears the login flag, ends every activity tracked by
				// ActivityManager and opens the login screen.
				AlsaraSetting.setLOGIN_OK(this, false);
				ActivityManager.getInstance().allEndActivity();
				startActivity(new Intent(this, LoginActivity.class));
			}

		} else if (output == AsyncTaskValue.DATA2_NUM) {
			if (result.contains("success")) {
				// The new nickname is stored and the side menu refreshed only if it exists, then
				// the chain moves on to the tags.
				AlsaraSetting.setNICK_NAME(this, mEtNick.getText().toString().trim());
				if (LeftMenuFragment.mLeftContext != null) {
					LeftMenuFragment.mLeftContext.setNick();
				}
				setHttpInsert02();
			}

		} else if (output == AsyncTaskValue.DATA3_NUM) {
			if (result.contains("success")) {
				setHttpInsert03();
			}
			
		} else if (output == AsyncTaskValue.DATA4_NUM) {
			getJsonData4(result);
			
		} else if (output == AsyncTaskValue.DATA5_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.account06);
				if (isProfile) {
					setResult(RESULT_OK);
					ActivityManager.getInstance().deleteActivity(this);
				}
			}
			
		} else if (output == AsyncTaskValue.DATA6_NUM) {
			if (result.contains("success")) {
				setHttpInsert01_o1();
			} else {
				Utils.setToast(this, R.string.account07);
			}
		}
	}

	private void getJsonData4(String result) {
		try {
			// UserInfo and Hashtags arrive as JSON text inside the object and are parsed again as
			// arrays. With several UserInfo entries the last address wins. Any parse error is only
			// logged, leaving mTagsLoaded false if it happens before the Hashtags array is parsed.
			JSONObject json = new JSONObject(result);
			String UserInfo = json.getString("UserInfo");
			JSONArray jsonArray = new JSONArray(UserInfo);

			for (int i = 0; i < jsonArray.length(); i++) {
				jsonArray.getJSONObject(i).getString("nick");
				mStrAddress = jsonArray.getJSONObject(i).getString("address");
				mTvCity.setText(mStrAddress);
			}

			String Hashtags = json.getString("Hashtags");
			jsonArray = new JSONArray(Hashtags);
			// Set before the fields are filled, so an empty Hashtags array still marks the tags as
			// loaded, and a later save with no tags is then sent to ADD_USERTAG.
			mTagsLoaded = true;

			for (int i = 0; i < jsonArray.length(); i++) {
				String hashtag = jsonArray.getJSONObject(i).getString("hashtag");
				// Tags fill the fields in reply order, field i getting entry i.
				mEtUserTag[i].setText(hashtag);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
