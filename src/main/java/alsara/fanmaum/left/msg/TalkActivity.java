/*
 * A one-to-one chat screen for the member named in the intent extras. setView reads the extras and
 * profile settings, then getMsg fills the shared mArrayTalk list from the local talk table for
 * that member and the current account. onUpload sends the input text to the server. A success
 * reply reaches onTask, which appends the message and then calls onSendMsg to store it and clear
 * the input. getNewMsg appends incoming messages for this member, and onMore's confirm button
 * deletes the whole conversation and closes the screen.
 */
package alsara.fanmaum.left.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.adapter.TalkAdapter;
import alsara.fanmaum.db.TalkDB;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.TalkList;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.reply.BubbleEditText;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CustomDialog;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TalkActivity extends Activity implements OnTask {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance of this
	 * screen exists.
	 */
	static public Context mTalkContext = null;

	CustomDialog mCustomDialog;

	ArrayList<TalkList> mArrayTalk;
	BubbleEditText mEtInput;
	ListView mLvTalk;
	TalkAdapter mAdapterTalk;
	TextView mTvTitle;

	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	/**
	 * onBack reads isNoti01 and isTalkList: isNoti01 goes to the tab main screen, otherwise
	 * isTalkList reports RESULT_OK to the caller.
	 */
	boolean isTalkList, isNoti01, isNoti02;

	/**
	 * Serial of the other member; it keys every query and is the filter getNewMsg uses.
	 */
	public String mStrMemberSrl;

	String mStrIcon, mStrYourIcon;
	String mStrYourNick, mStrMyNick;
	/**
	 * mStrText is captured at send time, so onTask and onSendMsg use the sent text even if the
	 * input changes while the request runs; mStrToday is the send time set in onTask.
	 */
	String mStrToday, mStrText, mStrMyID;

	TalkDB mDbTalk;
	SQLiteDatabase sqlDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTalkContext = this;
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_talk);
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keypad flag is true only while this screen is in the foreground; onPause and
		// onDestroy reset it.
		AlsaraSetting.setKEYPAD_INFO(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AlsaraSetting.setKEYPAD_INFO(this, false);
	}

	/**
	 * The profile fields are loaded before getMsg runs, because its update and select statements
	 * bind mStrIcon, mStrMyNick and mStrMyID.
	 */
	private void setView() {

		isTalkList = getIntent().getBooleanExtra("talklist", false);
		isNoti01 = getIntent().getBooleanExtra("noti1", false);
		isNoti02 = getIntent().getBooleanExtra("noti2", false);

		mStrMemberSrl = getIntent().getStringExtra("member");
		mStrYourNick = getIntent().getStringExtra("yournick");
		mStrYourIcon = getIntent().getStringExtra("yourIcon");
		mDbTalk = new TalkDB(this);

		mEtInput = (BubbleEditText) findViewById(R.id.supportingdetail_et01);
		mEtInput.setHint("");
		mEtInput.setSelection(0);

		mTvTitle = (TextView) findViewById(R.id.navi_tv01);
		mTvTitle.setText(mStrYourNick);

		mArrayTalk = new ArrayList<TalkList>();
		// The adapter reads mArrayTalk directly, so every append below is followed by
		// notifyDataSetChanged.
		mAdapterTalk = new TalkAdapter(this, mArrayTalk, mYouClick, mMeClick);
		mLvTalk = (ListView) findViewById(R.id.talk_list);
		mLvTalk.setAdapter(mAdapterTalk);

		mStrIcon = AlsaraSetting.getPROFILE_IMG(this);
		mStrMyNick = AlsaraSetting.getNICK_NAME(this);
		mStrMyID = AlsaraSetting.getEMAIL_ID(this);

		getMsg();
	}

	// HttpClient Setting
	private void setHttpTalk() {

		Log.e("before", String.valueOf(System.currentTimeMillis()));
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting
				.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", mStrMemberSrl));
		mStrText = mEtInput.getText().toString();
		mParams.add(new BasicNameValuePair("text", mStrText));
		// The reply comes back through onTask tagged with DATA1, where only a success reply stores
		// the message.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SEND_MSG,
				AsyncTaskValue.DATA1, this);
	}

	// send button: warns on empty input, otherwise sends the message
	public void onUpload(View v) {
		if (Utils.checkLength(mEtInput))
			Utils.setToast(this, R.string.talk03);
		else
			setHttpTalk();
	}

	// SQLiteDB send MSG
	private void onSendMsg() {

		try {
			sqlDatabase = mDbTalk.getWritableDatabase();
			// The literals set alert and you to '0', which marks an outgoing message. iam stores
			// the current account's ID so each account sees only its own conversations.
			String query = "INSERT INTO talk (membersrl, myicon, youricon, mynick, yournick, content, datetime, alert, you, iam) VALUES ("
					+ "?, ?, ?, ?, ?, ?, ?, '0', '0', ?)";

			// String.valueOf turns a null field into the text "null", not SQL NULL; for example, a
			// missing yourIcon extra is stored as "null".
			sqlDatabase.execSQL(query, new Object[] {
					String.valueOf(mStrMemberSrl), String.valueOf(mStrIcon),
					String.valueOf(mStrYourIcon), String.valueOf(mStrMyNick),
					String.valueOf(mStrYourNick), String.valueOf(mStrText),
					String.valueOf(mStrToday), String.valueOf(mStrMyID) });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The helper is closed after every operation; getMsg and onDelMsg open it again when
			// they need it.
			mDbTalk.close();
		}

		// The input is cleared only after the row is written, and only if it still holds the sent
		// text.
		if (mEtInput.getText().toString().equals(mStrText)) {
			mEtInput.setText("");
			mEtInput.setHint("");
			mEtInput.setSelection(0);
		}
	}

	// SQLiteDB get MSG
	private void getMsg() {

		try {
			sqlDatabase = mDbTalk.getReadableDatabase();
			// The writable handle replaces the readable one, so the update and the select run in
			// one transaction on the same connection.
			sqlDatabase = mDbTalk.getWritableDatabase();

			sqlDatabase.beginTransaction();

			// refresh icons and nicknames stored with the other member's messages
			String query = "update talk set myicon=?, "
					+ "youricon=? ," + "yournick =?"
					+ " ," + "mynick = ?"
					+ " where membersrl=?"
					+ " AND you='1'" + " AND iam=?";
			sqlDatabase.execSQL(query, new Object[] {
					String.valueOf(mStrIcon), String.valueOf(mStrYourIcon),
					String.valueOf(mStrYourNick), String.valueOf(mStrMyNick),
					String.valueOf(mStrMemberSrl), String.valueOf(mStrMyID) });

			query = "select * from talk where membersrl = ?"
					+ " AND " + "iam=?" + " order by datetime";
			Cursor cursor = sqlDatabase.rawQuery(query, new String[] {
					String.valueOf(mStrMemberSrl), String.valueOf(mStrMyID) });

			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {

					// Indexes 1–7 follow the column order of onSendMsg's insert; index 0 and index
					// 8 (alert) are not read, and index 9 is the you flag.
					String membersrl = cursor.getString(1);
					String myicon = cursor.getString(2);
					String youricon = cursor.getString(3);
					String mynick = cursor.getString(4);
					String yournick = cursor.getString(5);
					String text = cursor.getString(6);
					String datetime = cursor.getString(7);
					String you = cursor.getString(9);

					// An incoming row shows the other member's icon and nickname; any other value
					// shows your own.
					if (you.equals("1")) {
						mArrayTalk.add(new TalkList(youricon, yournick, text,
								datetime, membersrl, you));
					} else
						mArrayTalk.add(new TalkList(myicon, mynick, text,
								datetime, membersrl, you));
				}
			}

			mAdapterTalk.notifyDataSetChanged();
			// Selecting position getCount() scrolls to the newest message; with 5 rows it asks for
			// position 5, just past the last row.
			mLvTalk.setSelection(mAdapterTalk.getCount());
			// This is reached only when nothing threw, so after an exception endTransaction rolls
			// the icon update back.
			sqlDatabase.setTransactionSuccessful();
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			sqlDatabase.endTransaction();
			mDbTalk.close();
		}
	}

	@Override
	public void onTask(int output, String result) {

		// Failed or other replies do nothing, so the input keeps its text and can be sent again.
		if (output == AsyncTaskValue.DATA1_NUM && result.contains("success")) {

			Log.e("after", String.valueOf(System.currentTimeMillis()));

			// The text was taken from the input when it was sent. onSendMsg then stores it
			// and clears the input, so this order must hold.
			mStrToday = Utils.getCalTime();
			// "0" marks the row as your own message, matching the you='0' that onSendMsg writes.
			mArrayTalk.add(new TalkList(mStrIcon, mStrMyNick, mStrText,
					mStrToday, mStrMemberSrl, "0"));

			mAdapterTalk.notifyDataSetChanged();
			mLvTalk.setSelection(mAdapterTalk.getCount());

			onSendMsg();
		}
	}

	// cancel, confirm btn
	public void onMore(View v) {

		String title = getString(R.string.talk01);
		String content = getString(R.string.talk02);
		String lBtnText = getString(R.string.cancel);
		String rBtnText = getString(R.string.confirmation);
		mCustomDialog = new CustomDialog(this, title, content, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
				onDelMsg();
			}
		}, lBtnText, rBtnText);
		mCustomDialog.show();
	}

	// SQLiteDB del MSG
	private void onDelMsg() {

		try {
			sqlDatabase = mDbTalk.getWritableDatabase();
			sqlDatabase.beginTransaction();
			// Removes every message exchanged with this member under the current account.
			String query = "delete from talk where membersrl = ?"
					+ " AND " + "iam=?";
			sqlDatabase.execSQL(query, new Object[] {
					String.valueOf(mStrMemberSrl), String.valueOf(mStrMyID) });
			sqlDatabase.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			sqlDatabase.endTransaction();
			mDbTalk.close();
		}

		// The caller gets RESULT_OK after the delete, then ActivityManager closes this screen.
		setResult(RESULT_OK);
		ActivityManager.getInstance().deleteActivity(this);
	}

	// incoming message, shown only if it belongs to this conversation
	public void getNewMsg(String membersrl, String icon, String nick,
			String text, String today, String srl) {

		// A message for another conversation is dropped; with mStrMemberSrl "12", a push for "34"
		// is not shown.
		if (mStrMemberSrl.equals(membersrl)) {
			// "1" marks the message as incoming, and srl becomes the member serial that mYouClick
			// opens.
			mArrayTalk.add(new TalkList(icon, nick, text, today, srl, "1"));

			mAdapterTalk.notifyDataSetChanged();
			mLvTalk.setSelection(mAdapterTalk.getCount());
		}
	}

	public void onBack(View v) {
		onBack();
	}

	private void onBack() {

		if (isNoti01)
			Utils.goToTabMain(this);
		else if (isTalkList)
			setResult(RESULT_OK);

		if (BaseActivity.mBaseActivity != null) {
			// Resets the shared slide-menu flag on the base activity when it exists.
			BaseActivity.mBaseActivity.sm.isShow = false;
		}

		ActivityManager.getInstance().deleteActivity(this);
	}

	// back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBack runs its navigation first, then the superclass still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTalkContext = null;
		AlsaraSetting.setKEYPAD_INFO(this, false);
	}

	View.OnClickListener mYouClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The adapter must tag each avatar view with its Integer row position; that position
			// selects the row whose member profile is opened.
			int position = (Integer) v.getTag();

			Intent intent = new Intent(TalkActivity.this,
					OtherProfileActivity.class);
			intent.putExtra("member_srl", mArrayTalk.get(position)
					.getStrMemberSrl());
			startActivity(intent);
		}
	};

	View.OnClickListener mMeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(TalkActivity.this,
					MyProfileActivity.class);
			startActivity(intent);
		}
	};
}
