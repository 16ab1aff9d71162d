/*
 * Builds and runs the app's left side menu: it inflates the menu view once, wires each menu entry
 * to open its screen, and for logged-in users fetches profile data and per-section latest times
 * from the server. Control runs from onActivityCreated to setView, which loads the newest local
 * alert time, binds the views, and either shows guest placeholders or sends the request in
 * setHttpMyInfo. The reply reaches onTask and then getJsonData1, which stores the profile and
 * notification flags in the shared settings and then paints them through setProfile, setHeartMind
 * and setNotiCheck. The static mLeftContext holds the live instance from setView until
 * onDestroyView.
 */
package alsara.fanmaum;

import static alsara.fanmaum.info.AlsaraSetting.getEMAIL_ID;
import static alsara.fanmaum.info.AlsaraSetting.getLOGIN_OK;
import static alsara.fanmaum.info.AlsaraSetting.getMY_HEART;
import static alsara.fanmaum.info.AlsaraSetting.getNICK_NAME;
import static alsara.fanmaum.info.AlsaraSetting.getPROFILE_IMG;
import static alsara.fanmaum.info.AlsaraSetting.getSSKEY;
import static alsara.fanmaum.info.AlsaraSetting.setMY_HEART;
import static alsara.fanmaum.info.AlsaraSetting.setNICK_NAME;
import static alsara.fanmaum.info.AlsaraSetting.setPROFILE_IMG;
import static alsara.fanmaum.info.NotiInfoSetting.getALERT_LIST;
import static alsara.fanmaum.info.NotiInfoSetting.getALERT_LIST_NOTI;
import static alsara.fanmaum.info.NotiInfoSetting.getEVENT;
import static alsara.fanmaum.info.NotiInfoSetting.getEVENT_NOTI;
import static alsara.fanmaum.info.NotiInfoSetting.getFRIEND;
import static alsara.fanmaum.info.NotiInfoSetting.getFRIEND_NOTI;
import static alsara.fanmaum.info.NotiInfoSetting.getSTAR_REQUEST;
import static alsara.fanmaum.info.NotiInfoSetting.getSTAR_REQUEST_NOTI;
import static alsara.fanmaum.info.NotiInfoSetting.setALERT_LIST;
import static alsara.fanmaum.info.NotiInfoSetting.setALERT_LIST_NOTI;
import static alsara.fanmaum.info.NotiInfoSetting.setEVENT;
import static alsara.fanmaum.info.NotiInfoSetting.setEVENT_NOTI;
import static alsara.fanmaum.info.NotiInfoSetting.setFRIEND;
import static alsara.fanmaum.info.NotiInfoSetting.setFRIEND_NOTI;
import static alsara.fanmaum.info.NotiInfoSetting.setSTAR_REQUEST;
import static alsara.fanmaum.info.NotiInfoSetting.setSTAR_REQUEST_NOTI;
import static alsara.fanmaum.utils.AsyncTaskValue.DATA1;
import static alsara.fanmaum.utils.AsyncTaskValue.DATA1_NUM;
import static alsara.fanmaum.utils.AsyncTaskValue.DATA2;
import static alsara.fanmaum.utils.URLAddress.IMAGE_URL;
import static alsara.fanmaum.utils.Utils.setHttp;
import static alsara.fanmaum.utils.Utils.showDialog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.db.AlertDB;
import alsara.fanmaum.db.TalkDB;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.alert.AlertActivity;
import alsara.fanmaum.left.event.EventActivity;
import alsara.fanmaum.left.friend.FriendMainActivity;
import alsara.fanmaum.left.msg.MsgMainActivity;
import alsara.fanmaum.left.notify.NotifyActivity;
import alsara.fanmaum.left.offerwall.GetMaumActivity;
import alsara.fanmaum.left.point.MyPointActivity;
import alsara.fanmaum.left.requeststar.RequestStarActivity;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.setting.SettingActivity;
import alsara.fanmaum.setting.account.SetProfileImageActivity;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeftMenuFragment extends Fragment implements OnTask{
	
	/**
	 * Set to this in setView and reset to null in onDestroyView, so it is null before the menu is
	 * first set up and after its view is destroyed.
	 */
	public static LeftMenuFragment mLeftContext;
	Context mContext;
	View mView;
	RelativeLayout[] mLayout;
	/**
	 * The index order matters: 0 to 2 are the friend, message and alert buttons, and 3 to 6 are
	 * the menu rows. mClick and setNotiCheck swap backgrounds by these indices, so reordering the
	 * array breaks the badge handling.
	 */
	public Button[] mBtn;
	TextView mTvNick, mTvMind;
	ImageView mImgProfile;
	SQLiteDatabase sqlDatabase;
	TalkDB mDbTalk;
	AlertDB mDbAlert;
	/**
	 * Newest alert time stored locally for this user, read in onAlertGetTime. It stays "0" when
	 * the table has no rows for the user, so in that case the server's news time always wins the
	 * comparison in getJsonData1.
	 */
	String mStrAlertTime = "0";
	/**
	 * Returns a new fragment on each call, with no arguments attached.
	 */
	public static LeftMenuFragment getInstance() {
		LeftMenuFragment mMain = new LeftMenuFragment();	
		return mMain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and reused whenever the view is recreated; onDestroyView
		// detaches it from its old parent so it can be returned here again without Android
		// rejecting a view that already has a parent.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_left, null);
		}

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setView needs getActivity(), which is available by this point in the lifecycle.
		setView();
	}

	private void setView() {
	    mContext = getActivity();	
	    mLeftContext = this;
	    if (mView == null) {
			mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_left, null);
		}
	    mDbTalk = new TalkDB(mContext);
	    mDbAlert = new AlertDB(mContext);
	    // This must run before setHttpMyInfo, because getJsonData1 compares the server's news time
	    // against mStrAlertTime.
	    onAlertGetTime();
	    mImgProfile = (ImageView)mView.findViewById(R.id.left_profile);
	    mLayout = new RelativeLayout[] {(RelativeLayout)mView.findViewById(R.id.left_uplayout),
	    		(RelativeLayout)mView.findViewById(R.id.left_downlayout),
	    		(RelativeLayout)mView.findViewById(R.id.left_layout01)};
	    mBtn = new Button[] {(Button)mView.findViewById(R.id.left_upbtn01),
	    		(Button)mView.findViewById(R.id.left_upbtn02),
	    		(Button)mView.findViewById(R.id.left_upbtn03),
	    		(Button)mView.findViewById(R.id.left_layout02),
	    		(Button)mView.findViewById(R.id.left_layout03),
	    		(Button)mView.findViewById(R.id.left_layout04),
	    		(Button)mView.findViewById(R.id.left_layout05)};
	    Button timeline = (Button)mView.findViewById(R.id.left_layout06);
	    // The timeline button is not part of mBtn or mClick, and it opens its screen whether or
	    // not the user is logged in.
	    timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startActivity(new Intent(mContext, alsara.fanmaum.left.timeline.TimeLineActivity.class));
			}
		});
	    for (int i = 0; i < mLayout.length; i++) {
	    	mLayout[i].setOnClickListener(mClick);
		}
	    for (int i = 0; i < mBtn.length; i++) {
	    	mBtn[i].setOnClickListener(mClick);
		}
        mTvNick = (TextView)mView.findViewById(R.id.left_tv01);
        mTvMind = (TextView)mView.findViewById(R.id.left_tv02);
        mImgProfile.setOnClickListener(mClick);
        
	    // On the guest path no request is sent, so the notification badges keep the backgrounds
	    // set in the layout.
	    if(getLOGIN_OK(mContext)) {
	    	setHttpMyInfo();
	    } else {
	    	mTvNick.setText(R.string.guest01);
	    	mTvMind.setText(R.string.guest02);
	    	mImgProfile.setBackgroundResource(R.drawable.profile_basic02);
	    }
	    
	}
	
	
	
	/**
	 * Queries this user's alert rows ordered by datetime descending and keeps column index 9 of
	 * the first row. The result therefore depends on that column's position in the table. The
	 * helper is closed in finally even if the query throws.
	 */
	private void onAlertGetTime() {
		sqlDatabase = mDbAlert.getWritableDatabase();
		sqlDatabase = mDbAlert.getReadableDatabase();
		try {
			String query = "select * from alert where userid = ? order by datetime desc";
			Cursor cursor = sqlDatabase.rawQuery(query, new String[] {String.valueOf(getEMAIL_ID(mContext))});
			if (cursor.getCount() != 0) {
				// The break means only the first row, which is the newest, is read.
				while (cursor.moveToNext()) {
					mStrAlertTime = cursor.getString(9);
					break;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mDbAlert.close();
		}
		
	}
	
	/**
	 * Dispatches on the clicked view's id. Most entries open their screen only when logged in and
	 * otherwise show the dialog from Utils.showDialog. The event and star-request rows open for
	 * everyone but clear their badge only for a logged-in user. Settings always opens. The message
	 * button only resets its drawable, because its badge comes from the talk table rather than
	 * from a stored flag.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_uplayout :
				if(getLOGIN_OK(mContext)) {
					mContext.startActivity(new Intent(mContext, MyProfileActivity.class));
				} else {
					showDialog(getActivity());
				}
				break;
			case R.id.left_downlayout :
				if(getLOGIN_OK(mContext)) {
					mContext.startActivity(new Intent(mContext, MyPointActivity.class));
				} else {
					showDialog(getActivity());
				}
				break;
			case R.id.left_profile :
				if(getLOGIN_OK(mContext)) {
					Intent intent = new Intent(mContext, SetProfileImageActivity.class);
					mContext.startActivity(intent);
				} else {
					showDialog(getActivity());
				}
				break;
			case R.id.left_upbtn01 :
				if(getLOGIN_OK(mContext)) {
					setFRIEND_NOTI(mContext, false);
					mBtn[0].setBackgroundResource(R.drawable.btn_left_middle_btn01);
					mContext.startActivity(new Intent(mContext, FriendMainActivity.class));
				} else {
					showDialog(getActivity());
				}
				break;
			case R.id.left_upbtn02 :
				if(getLOGIN_OK(mContext)) {
					mContext.startActivity(new Intent(mContext, MsgMainActivity.class));
					mBtn[1].setBackgroundResource(R.drawable.btn_left_middle_btn02);
				} else {
					showDialog(getActivity());
				}
				break;
			case R.id.left_upbtn03 :
				if(getLOGIN_OK(mContext)) {
					mContext.startActivity(new Intent(mContext, AlertActivity.class));
					mBtn[2].setBackgroundResource(R.drawable.btn_left_middle_btn03);
					setALERT_LIST_NOTI(mContext, false);
				} else {
					showDialog(getActivity());
				}
				break;
			case R.id.left_layout01 :
				if(getLOGIN_OK(mContext)) {
					mContext.startActivity(new Intent(mContext, GetMaumActivity.class));
				} else {
					showDialog(getActivity());
				}
				break;
			case R.id.left_layout02 :
				if(getLOGIN_OK(mContext)) {
					setEVENT_NOTI(mContext, false);
					mBtn[3].setBackgroundResource(R.drawable.btn_l_menu01);
				}
				mContext.startActivity(new Intent(mContext, EventActivity.class));	
				break;
			case R.id.left_layout03 :
				if(getLOGIN_OK(mContext)) {
					setSTAR_REQUEST_NOTI(mContext, false);
					mBtn[4].setBackgroundResource(R.drawable.btn_l_menu02);
				}
				mContext.startActivity(new Intent(mContext, RequestStarActivity.class));
				break;
			case R.id.left_layout04 :
				if(getLOGIN_OK(mContext)) {
					Intent intent = new Intent(mContext, NotifyActivity.class);
					intent.putExtra("where", 0);
					mContext.startActivity(intent);
				} else {
					showDialog(getActivity());
				}
				break;

			case R.id.left_layout05 :
				mContext.startActivity(new Intent(mContext, SettingActivity.class));
				break;
			default:
				break;
			}
		}
	};
	
	//---------------------------- default Setting
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	private void setHttpMyInfo() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", getSSKEY(mContext)));
		// Posts the session key to LEFT_MENU tagged DATA1. The reply arrives asynchronously
		// through onTask.
		setHttp(mContext, mAsyncTask, mParams, URLAddress.LEFT_MENU, DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		// Only DATA1_NUM is handled; replies with any other output value, such as the one
		// settest's request produces, are ignored.
		if (output == DATA1_NUM) {
			getJsonData1(result);
		}
	}

	/**
	 * Each of the five top-level fields is read as a string and re-parsed as a JSON array. If any
	 * step throws, the rest of the parsing is skipped, but the UI refresh at the end still runs
	 * with whatever values are already stored.
	 */
	private void getJsonData1(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String UserInfo = json.getString("userInfo");
			String friendTime = json.getString("friendTime");
			String eventTime = json.getString("eventTime");
			String starTime = json.getString("starTime");
			String newsTime = json.getString("newsTime");
			
			
			JSONArray jsonArray = new JSONArray(UserInfo);
			// If userInfo holds several elements, each one overwrites the stored nick, picture and
			// heart, so the last element wins.
			for (int i = 0; i < jsonArray.length(); i++) {
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String my_heart = jsonArray.getJSONObject(i).getString("my_heart");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				// The image URL is built by concatenation. A picture field of "null" therefore
				// leaves "null" inside the URL, which setProfile checks for.
				String picture_total = IMAGE_URL + picture_base + picture;
				setNICK_NAME(mContext, nick);
				setPROFILE_IMG(mContext, picture_total);
				setMY_HEART(mContext, my_heart);

				mTvNick.setText(nick);
			}
			String MyID = getEMAIL_ID(mContext);
			jsonArray = new JSONArray(friendTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				String time = jsonArray.getJSONObject(i).getString("time");
				// The server sends the literal string "null" when there is no time, and that
				// clears the flag. Otherwise the flag is raised only when the time differs from
				// the one stored for this user, so an unchanged time leaves a flag that was
				// cleared by a click cleared.
				if (time.equals("null")) {
					setFRIEND_NOTI(mContext, false);
				} else {
					if (!getFRIEND(mContext, MyID).equals(time)) {
						setFRIEND(mContext, MyID, time);
						setFRIEND_NOTI(mContext, true);
					}
				}
			}
			jsonArray = new JSONArray(eventTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				String time = jsonArray.getJSONObject(i).getString("time");
				if (time.equals("null")) {
					setEVENT_NOTI(mContext, false);
				} else {
					if (!getEVENT(mContext, getEMAIL_ID(mContext)).equals(time)) {
						setEVENT(mContext, getEMAIL_ID(mContext), time);
						setEVENT_NOTI(mContext, true);	
					}
				}
			}
			jsonArray = new JSONArray(starTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				String time = jsonArray.getJSONObject(i).getString("time");
				if (time.equals("null")) {
					setSTAR_REQUEST_NOTI(mContext, false);
				} else {
					if (!getSTAR_REQUEST(mContext, MyID).equals(time)) {
						setSTAR_REQUEST(mContext, MyID, time);
						setSTAR_REQUEST_NOTI(mContext, true);
					}
				}
			}
			jsonArray = new JSONArray(newsTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				String time = jsonArray.getJSONObject(i).getString("time");
				if (time.equals("null")) {
					setALERT_LIST_NOTI(mContext, false);
				} else {
					// Stripping the separators turns the time into a plain digit string for
					// Long.parseLong; for example "10-20 30:40" becomes "10203040".
					time = time.replace(":", "");
					time = time.replace("-", "");
					time = time.replace(" ", "");

					// Whichever of the local alert time and the server time is larger is stored,
					// and the flag is raised only if that value differs from the stored one. For
					// example, with local "0" and server "10203040", the server value is saved. A
					// local value that is not numeric throws here and ends the parsing.
					if(Long.parseLong(mStrAlertTime) > Long.parseLong(time)){
						if (!getALERT_LIST(mContext, MyID).equals(mStrAlertTime)) {
							setALERT_LIST(mContext, MyID, mStrAlertTime);
							setALERT_LIST_NOTI(mContext, true);
						}
					}else{
						if (!getALERT_LIST(mContext, MyID).equals(time)) {
							setALERT_LIST(mContext, MyID, time);
							setALERT_LIST_NOTI(mContext, true);
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// These calls run even after a parse failure, so the menu still shows the values stored
		// earlier.
		setProfile();
		setHeartMind();
		setNotiCheck();
	}
	
	/**
	 * A stored URL containing "null" shows the default picture; any other URL is loaded into the
	 * view by ImageLoader.
	 */
	public void setProfile() {
		if(getPROFILE_IMG(mContext).contains("null")) {
			mImgProfile.setBackgroundResource(R.drawable.profile_basic02);
		} else {
			ImageLoader.getInstance().displayImage(getPROFILE_IMG(mContext), mImgProfile);
		}
	}
	
	public void setHeartMind() {
		// Shows the stored heart value, formatted by Utils.getMoney, in place of the guest text.
		mTvMind.setText(Utils.getMoney(getMY_HEART(mContext)));
	}
	
	/**
	 * This method only switches buttons to their "_new" drawables and never resets them; resetting
	 * happens in mClick when the entry is tapped. The message badge appears when at least one talk
	 * row for this user has alert '1'.
	 */
	public void setNotiCheck() {
		if (getFRIEND_NOTI(mContext)) {
			mBtn[0].setBackgroundResource(R.drawable.btn_left_middle_btn01_new);
		}
		if (getEVENT_NOTI(mContext)) {
			mBtn[3].setBackgroundResource(R.drawable.btn_l_menu01_new);
		}
		if (getSTAR_REQUEST_NOTI(mContext)) {
			mBtn[4].setBackgroundResource(R.drawable.btn_l_menu02_new);
		}
		if (getALERT_LIST_NOTI(mContext)) {
			mBtn[2].setBackgroundResource(R.drawable.btn_left_middle_btn03_new);
		}
		sqlDatabase = mDbTalk.getReadableDatabase();
		try {
			String query = "select * from talk where iam = ? AND alert ='1'";
			Cursor cursor = sqlDatabase.rawQuery(query, new String[] {String.valueOf(getEMAIL_ID(mContext))});
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					mBtn[1].setBackgroundResource(R.drawable.btn_left_middle_btn02_new);
					break;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mDbTalk.close();
		}
	}
	
	//---------------------------- default Setting
	

	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		mLeftContext = null;
		if (mView != null) {
			// Detaching the retained view from its old container lets onCreateView hand the same
			// view to a new container.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
				parent.removeView(mView);
		}
	}
	/**
	 * Public way to refresh the nickname from the stored setting without a server request.
	 */
	public void setNick() {
		mTvNick.setText(getNICK_NAME(mContext));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10021 refreshes the nickname; any other result is only passed to
		// super.
		if (requestCode == 10021) {
			mTvNick.setText(AlsaraSetting.getNICK_NAME(mContext));
		}
	}
	/**
	 * Private helper that sends a fixed newsfeed_srl to PUSH_TEST tagged DATA2; onTask does not
	 * process its reply.
	 */
	private void settest() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("newsfeed_srl", "36"));
		setHttp(mContext, mAsyncTask, mParams, URLAddress.PUSH_TEST, DATA2, this);
	}	
}
