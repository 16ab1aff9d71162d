/*
 * Shows another member's profile and lets the viewer follow or unfollow them and switch follow
 * alarms. onCreate reads the member id and notification flags from the intent, binds the views and
 * posts a profile request. Every server reply comes back through onTask, which uses the DATA1,
 * DATA2 or DATA3 code to choose the handler. The profile reply fills counts, user info, the star
 * section, hashtags and up to two support and three newsfeed preview slots. Follow and alarm
 * replies change mStrStatus, mStrFollower and mStrAlert in place without fetching again, and
 * onBack returns the status and a changed flag to the caller.
 */
package alsara.fanmaum.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.msg.TalkActivity;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OtherProfileActivity extends Activity implements OnTask {
	
	TextView mTvNick, mTvNavi;
	TextView[] mTvInfo, mTvUserTag, mTvStar;
	ImageView mImgFollow;
	ImageView[] mImage;
	ImageButton mImgBtn;
	
	/**
	 * mStrStatus holds the relation code "0" to "3" from the profile reply and stays null until it
	 * is parsed. mStrAlert holds "Y" or "N", or text containing "null" when the server sent no
	 * alarm value.
	 */
	String mStrStarSrl, mStrNick, mStrIcon, mStarIcon, mStrFollower, mStrOtherSrl, mStrStatus, mStrStarName, mStrAlert;
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;
	ArrayList<SupportList> mArraySupport;
	ArrayList<NewsFeedList> mArrayNewsFeedList;
	
	RelativeLayout mLayoutHide;
	LinearLayout mLayoutFriend;
	
	View mViewSupport, mViewNewsfeed;
	LinearLayout[] mLayoutSupport, mLayoutNewsFeed;
	ImageView[] mImgSupport, mImgNewsfeed;
	TextView[] mTvSupportTitle, mTvSupportDay, mTvSupportMaum, mTvSupportPer, mTvNewsfeed;
	SeekBar[] mSeekSupport;
	TextView mTvSupportName, mTvNewsFeedName;
	ImageView mImgHide;
	
	FadeInRoundedImageView mImgProfile;
	TextView mTvLovePoint;
	LinearLayout mLayoutFanName;
	
	/**
	 * isNoti1 and isNoti2 come from the intent and pick the exit path in onBack. isUpdate turns
	 * true after any successful follow or unfollow and is returned to the caller.
	 */
	boolean isNoti1, isNoti2, isUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_myprofile);
		setView();
	}

	private void setView(){
		// The member id must be read before setHttpOtherProfile, because the request sends it. The
		// request goes out before the views below are bound, so getJsonData1 can only touch them
		// if its reply is handled after setView returns.
		mStrOtherSrl = getIntent().getStringExtra("member_srl");
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		isNoti2 = getIntent().getBooleanExtra("noti2", false);
		setHttpOtherProfile();
		mImgProfile = (FadeInRoundedImageView) findViewById(R.id.myprofile_imgprofile);
		
		// getJsonData1 appends to these lists without clearing them, and the click listeners index
		// into them by slot.
		mArraySupport = new ArrayList<SupportList>();
		mArrayNewsFeedList = new ArrayList<NewsFeedList>();
		
		mLayoutFanName = (LinearLayout) findViewById(R.id.myprofile_layouttag01);
		mLayoutHide = (RelativeLayout) findViewById(R.id.myprofile_hidelayout02);
		mImgHide = (ImageView) findViewById(R.id.myprofile_hideimg01);
		
		mTvLovePoint = (TextView) findViewById(R.id.myprofile_tvpoint);
		
		mTvNavi = (TextView) findViewById(R.id.navi_tv01);
		mTvInfo = new TextView[]{(TextView) findViewById(R.id.myprofile_followtv01), (TextView) findViewById(R.id.myprofile_followtv02),
				(TextView) findViewById(R.id.myprofile_followtv03)};
		mImgFollow = (ImageView) findViewById(R.id.myprofile_hideimg02);
		mTvNick = (TextView) findViewById(R.id.myprofile_tvnickname);
		
		mImage = new ImageView[]{(ImageView) findViewById(R.id.myprofile_imgbackground), (ImageView) findViewById(R.id.myprofile_imgmyprofile),
				(ImageView) findViewById(R.id.myprofile_imgstarprofile)};
		
		mTvUserTag = new TextView[]{(TextView) findViewById(R.id.myprofile_tvtag01), (TextView) findViewById(R.id.myprofile_tvtag02),
				(TextView) findViewById(R.id.myprofile_tvtag03), (TextView) findViewById(R.id.myprofile_tvtag04),
				(TextView) findViewById(R.id.myprofile_tvtag05), (TextView) findViewById(R.id.myprofile_tvtag06)};
		
		mTvStar = new TextView[]{(TextView) findViewById(R.id.myprofile_tvstarname), (TextView) findViewById(R.id.myprofile_tvstacontent),
				(TextView) findViewById(R.id.myprofile_tvstarrank), (TextView) findViewById(R.id.myprofile_starlove01),
				(TextView) findViewById(R.id.myprofile_tvpoint)};
		
		mViewSupport = findViewById(R.id.myprofile_support);
		mViewNewsfeed = findViewById(R.id.myprofile_newsfeed);
		mLayoutSupport = new LinearLayout[]{(LinearLayout) mViewSupport.findViewById(R.id.entrysupport_layout01),
				(LinearLayout) mViewSupport.findViewById(R.id.entrysupport_layout02)};
		mImgSupport = new ImageView[]{(ImageView) mViewSupport.findViewById(R.id.entrysupport_img01), (ImageView) mViewSupport.findViewById(R.id.entrysupport_img02)};
		mTvSupportTitle = new TextView[]{(TextView) mViewSupport.findViewById(R.id.entrysupport_tvtitle01), (TextView) mViewSupport.findViewById(R.id.entrysupport_tvtitle02)};
		mTvSupportDay = new TextView[]{(TextView) mViewSupport.findViewById(R.id.entrysupport_tvdday01), (TextView) mViewSupport.findViewById(R.id.entrysupport_tvdday02)};
		mTvSupportMaum = new TextView[]{(TextView) mViewSupport.findViewById(R.id.entrysupport_tvmaum01), (TextView) mViewSupport.findViewById(R.id.entrysupport_tvmaum02)};
		mSeekSupport = new SeekBar[]{(SeekBar) mViewSupport.findViewById(R.id.entrysupport_seekbar01), (SeekBar) mViewSupport.findViewById(R.id.entrysupport_seekbar02)};
		mTvSupportPer = new TextView[]{(TextView) mViewSupport.findViewById(R.id.entrysupport_tvper01), (TextView) mViewSupport.findViewById(R.id.entrysupport_tvper02)};
		
		mImgNewsfeed = new ImageView[]{(ImageView) mViewNewsfeed.findViewById(R.id.mynewsfeed_img01),
				(ImageView) mViewNewsfeed.findViewById(R.id.mynewsfeed_img02), (ImageView) mViewNewsfeed.findViewById(R.id.mynewsfeed_img03)};
		mTvNewsfeed = new TextView[]{(TextView) mViewNewsfeed.findViewById(R.id.mynewsfeed_tvtitle01), (TextView) mViewNewsfeed.findViewById(R.id.mynewsfeed_tvtitle02),
				(TextView) mViewNewsfeed.findViewById(R.id.mynewsfeed_tvtitle03)};
		mLayoutNewsFeed = new LinearLayout[]{(LinearLayout) mViewNewsfeed.findViewById(R.id.mynewsfeed_layout01),
				(LinearLayout) mViewNewsfeed.findViewById(R.id.mynewsfeed_layout02), (LinearLayout) mViewNewsfeed.findViewById(R.id.mynewsfeed_layout03)};

		mTvSupportName = (TextView) mViewSupport.findViewById(R.id.entrysupport_tv01);
		mTvNewsFeedName = (TextView) mViewNewsfeed.findViewById(R.id.mynewsfeed_tv01);
		
		// The tag stores the slot index, so slot i opens list entry i when clicked.
		for(int i=0; i<mLayoutSupport.length; i++){
			mLayoutSupport[i].setTag(i);
			mLayoutSupport[i].setOnClickListener(mSupportClick);
		}
		for(int i=0; i<mLayoutNewsFeed.length; i++){
			mLayoutNewsFeed[i].setTag(i);
			mLayoutNewsFeed[i].setOnClickListener(mNewsFeedClick);
		}
	}

	private void setHttpOtherProfile(){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", mStrOtherSrl));

		// The DATA1 code makes onTask send this reply to getJsonData1.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.OTHER_PROFILE, AsyncTaskValue.DATA1, this);
	}
	
	@Override
	public void onTask(int output, String result) {
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}else if(output == AsyncTaskValue.DATA2_NUM){
			// Success is found by searching the raw body for the substring "success". On any other
			// reply the status, count and icons stay as they are.
			if(result.contains("success")){
				isUpdate = true;
				// Following adds 2 to the status and one to the count. For example, status "0"
				// with 12 followers becomes status "2" with 13 followers. The alarm row is shown
				// and mStrAlert is set to "Y" locally without a request.
				if(mStrStatus.equals("0")){
					mStrFollower = String.valueOf(Utils.subStringInt(mStrFollower)+1);
					mTvInfo[1].setText(Utils.getPoint(mStrFollower));
					mStrStatus = "2";
					mLayoutHide.setVisibility(View.VISIBLE);
					mStrAlert = "Y";
					mImgHide.setVisibility(View.VISIBLE);
					mImgFollow.setBackgroundResource(R.drawable.follow2);
				}else if(mStrStatus.equals("1")){
					mStrFollower = String.valueOf(Utils.subStringInt(mStrFollower)+1);
					mTvInfo[1].setText(Utils.getPoint(mStrFollower));
					mStrStatus = "3";
					mImgFollow.setBackgroundResource(R.drawable.follow3);
					mLayoutHide.setVisibility(View.VISIBLE);
					mStrAlert = "Y";
					mImgHide.setVisibility(View.VISIBLE);
				}else if(mStrStatus.equals("2")){
					// Unfollowing subtracts 2 from the status and one from the count, for example
					// "2" to "0". The alarm row is hidden, but mStrAlert keeps its last value.
					mStrFollower = String.valueOf(Utils.subStringInt(mStrFollower)-1);
					mTvInfo[1].setText(Utils.getPoint(mStrFollower));
					mStrStatus = "0";
					mImgFollow.setBackgroundResource(R.drawable.follow0);
					mLayoutHide.setVisibility(View.GONE);
				}else if(mStrStatus.equals("3")){
					mStrFollower = String.valueOf(Utils.subStringInt(mStrFollower)-1);
					mTvInfo[1].setText(Utils.getPoint(mStrFollower));
					mStrStatus = "1";
					mImgFollow.setBackgroundResource(R.drawable.follow1);
					mLayoutHide.setVisibility(View.GONE);
				}
			}
		}else if(output == AsyncTaskValue.DATA3_NUM){
			// onAlert has already flipped mStrAlert before sending, so a failed reply flips it
			// back. For example, "Y" becomes "N" on tap and returns to "Y" if the reply is not a
			// success.
			if(!result.contains("success")){
				mStrAlert = mStrAlert.equalsIgnoreCase("y") ? "N" : "Y";
			}
			if(result.contains("success")){
				// The icon is updated only after success, so it always matches a value the server
				// accepted.
				if(mStrAlert.equalsIgnoreCase("y")){
					mImgHide.setVisibility(View.VISIBLE);
				}else{
					mImgHide.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Each top-level key is read as a string and then parsed again as an array or object. A
	 * missing key or bad JSON throws, and the catch only logs it. Everything after the catch still
	 * runs with the fields set so far. For example, if "relation" is missing, mStrStatus stays
	 * null and none of the status branches below match.
	 */
	private void getJsonData1(String result){
		try{
			JSONObject json = new JSONObject(result);
			
			String UserInfo = json.getString("UserInfo");
			String StarLove = json.getString("StarLove");
			String followingCnt = json.getString("followingCnt");
			mStrFollower = json.getString("followCnt");
			String bestCnt = json.getString("bestCnt");
			String relation = json.getString("relation");
			String Hashtags = json.getString("Hashtags");
			String SupportList = json.getString("SupportList");
			String NewsFeedList = json.getString("NewsFeedList");
			
			String Fan = json.getString("Fan");
			mStrAlert = json.getString("Alarm");
			// With org.json, getString on a JSON null returns the text "null". In that case the
			// whole alarm row is hidden instead of only the icon.
			if(mStrAlert.contains("null")){
				mLayoutHide.setVisibility(View.GONE);
			}else{
				if(mStrAlert.equalsIgnoreCase("y")){
					mImgHide.setVisibility(View.VISIBLE);
				}else{
					mImgHide.setVisibility(View.GONE);
				}
			}
			
			mTvInfo[0].setText(Utils.getPoint(followingCnt));
			mTvInfo[1].setText(Utils.getPoint(mStrFollower));
			mTvInfo[2].setText(Utils.getPoint(bestCnt));
			
			// Each entry overwrites the nickname, address and icon, so the last entry wins.
			JSONArray jsonArray = new JSONArray(UserInfo);
			for (int i=0; i < jsonArray.length(); i++) {
				// read only so that a missing key fails the parse
				jsonArray.getJSONObject(i).getString("member_srl");
				mStrNick = jsonArray.getJSONObject(i).getString("nick");
				String strIcon1 = jsonArray.getJSONObject(i).getString("picture_base");
				String strIcon2 = jsonArray.getJSONObject(i).getString("picture");
				String strAddress = jsonArray.getJSONObject(i).getString("address");
				
				mTvUserTag[1].setText(strAddress);

				mTvNick.setText(mStrNick);
				// Both path parts are joined to IMAGE_URL. If either part is "null", the URL
				// contains "null" and setProfile falls back to the bundled images.
				mStrIcon = URLAddress.IMAGE_URL+strIcon1+strIcon2;
				setProfile(mStrIcon);
			}
			
			jsonArray = new JSONArray(StarLove);
			for (int i=0; i < jsonArray.length(); i++) {
				String strLovePoint = jsonArray.getJSONObject(i).getString("lovepoint");
				mStrStarSrl = jsonArray.getJSONObject(i).getString("star_srl");
				mStrStarName = jsonArray.getJSONObject(i).getString("star_name");
				String strStarIcon1 = jsonArray.getJSONObject(i).getString("icon_base");
				String strStarIcon2 = jsonArray.getJSONObject(i).getString("icon");
				mStarIcon = URLAddress.IMAGE_URL+strStarIcon1+strStarIcon2;
				String strTotalUser = jsonArray.getJSONObject(i).getString("totalUser");
				String strRank = jsonArray.getJSONObject(i).getString("ranking");
				// read only so that a missing key fails the parse
				jsonArray.getJSONObject(i).getString("support_heart");
				jsonArray.getJSONObject(i).getString("timeline_cnt");
				jsonArray.getJSONObject(i).getString("newsfeed_cnt");
				
				// The value from Utils.getPercent is cast to int, which truncates toward zero, so
				// 12.9 is shown as 12.
				double d = Utils.getPercent(strRank, strTotalUser);
				int percent = (int) d;
				ImageLoader.getInstance().displayImage(mStarIcon, mImage[2]);
				mTvStar[0].setText(getString(R.string.profilexml01).replace("{STAR}", mStrStarName));
	 			String str = getString(R.string.point);
				// Html.fromHtml is needed so the inserted font color tags render as colored text
				// instead of appearing literally.
				mTvStar[1].setText(Html.fromHtml(getString(R.string.profile01).replace("{SCORE}", "<br><font color=#e82b47>"+Utils.getMoney(strLovePoint)+str+"</font>")));
				mTvStar[2].setText(Html.fromHtml(getString(R.string.profile02).replace("{TOTAL}", "<br><font color=#e82b47>"+strTotalUser+"</font>")
						.replace("{MY}", "<font color=#e82b47>"+strRank+"</font>").replace("{RANK}", "<font color=#e82b47>"+String.valueOf(percent)+"</font>")));
				mTvStar[3].setText(Utils.getMoney(strLovePoint));
				
				mTvStar[4].setText(getString(R.string.starlovexml02).replace("{STAR}", mStrStarName));
			}
			
			jsonArray = new JSONArray(Hashtags);
			// Hashtags fill mTvUserTag[2] to [5], four slots, and slots [0] and [1] are used for
			// the fan name and address. A fifth hashtag would throw
			// ArrayIndexOutOfBoundsException. The catch takes it, leaving support, newsfeed, fan
			// and relation unparsed.
			for(int i=0; i<jsonArray.length(); i++){
				String strHashTag = jsonArray.getJSONObject(i).getString("hashtag");
				mTvUserTag[i+2].setText("#"+strHashTag);
			}
			// Unused hashtag slots are hidden. For example, with 2 tags, [2] and [3] are filled
			// and [4] and [5] are set to GONE.
			for(int i=jsonArray.length(); i<mTvUserTag.length-2; i++){
				mTvUserTag[i+2].setVisibility(View.GONE);
			}
			
			// Entries are only collected here. setSupportList draws them after parsing.
			jsonArray = new JSONArray(SupportList);
			for(int i=0; i<jsonArray.length(); i++){
				String strSupportSrl = jsonArray.getJSONObject(i).getString("support_srl");
				String strTitle = jsonArray.getJSONObject(i).getString("title");
				String strHeartGoal = jsonArray.getJSONObject(i).getString("heart_goal");
				String strHeartNow = jsonArray.getJSONObject(i).getString("heart_now");
				String strIcon1 = jsonArray.getJSONObject(i).getString("sns_base");
				String strIcon2 = jsonArray.getJSONObject(i).getString("sns");
				String strIcon = URLAddress.IMAGE_URL+strIcon1+strIcon2;
				String strEndTime = jsonArray.getJSONObject(i).getString("end_time");
				String strIsReady = jsonArray.getJSONObject(i).getString("is_ready");
				mArraySupport.add(new SupportList(strSupportSrl, strTitle, strHeartGoal, strHeartNow, strIcon, strEndTime, strIsReady));
			}
			
			// The icon URL joins image_base before image, the reverse of the order the keys are
			// read. A "null" in either part selects the no_image placeholder later.
			jsonArray = new JSONArray(NewsFeedList);
			for(int i=0; i<jsonArray.length(); i++){
				String strNewsFeedSrl = jsonArray.getJSONObject(i).getString("newsfeed_srl");
				String strTitle = jsonArray.getJSONObject(i).getString("title");
				String strIcon0 = jsonArray.getJSONObject(i).getString("image");
				String strIcon1 = jsonArray.getJSONObject(i).getString("image_base");
				String strIcon = URLAddress.IMAGE_URL+strIcon1+strIcon0;
				mArrayNewsFeedList.add(new NewsFeedList(strNewsFeedSrl, strTitle, strIcon, 0));
			}
			
			jsonArray = new JSONArray(Fan);
			for(int i=0; i<jsonArray.length(); i++){
				String strFanName = jsonArray.getJSONObject(i).getString("fan_name");
				// A fan name of "null" or only whitespace hides the fan row. With several entries,
				// the last one decides.
				if(strFanName.equals("null") || strFanName.trim().length() == 0){
					mLayoutFanName.setVisibility(View.GONE);
				}else{
					mTvUserTag[0].setText(strFanName);
					mLayoutFanName.setVisibility(View.VISIBLE);
				}
			}
			
			if(mStrStarName != null)
				mTvLovePoint.setText(getString(R.string.otherprofile03).replace("{NAME}", mStrStarName));
			
			JSONObject json1 = new JSONObject(relation);
			mStrStatus = json1.getString("status");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// This runs even after a failed parse, so the title may be set to null.
		mTvNavi.setText(mStrNick);

		if(mStrNick != null){
			mTvSupportName.setText(getString(R.string.profilexml07).replace("{NAME}", mStrNick));
			mTvNewsFeedName.setText(getString(R.string.profilexml08).replace("{NAME}", mStrNick));
		}
		
		// Calling equals on the constant avoids a NullPointerException when the status was never
		// parsed. Codes 2 and 3 show the alarm row, and 0 and 1 hide it.
		if("0".equals(mStrStatus)){
			mImgFollow.setBackgroundResource(R.drawable.follow0);
			mLayoutHide.setVisibility(View.GONE);
		}else if("1".equals(mStrStatus)){
			mImgFollow.setBackgroundResource(R.drawable.follow1);
			mLayoutHide.setVisibility(View.GONE);
		}else if("2".equals(mStrStatus)){
			mImgFollow.setBackgroundResource(R.drawable.follow2);
			mLayoutHide.setVisibility(View.VISIBLE);
		}else if("3".equals(mStrStatus)){
			mImgFollow.setBackgroundResource(R.drawable.follow3);
			mLayoutHide.setVisibility(View.VISIBLE);
		}
		
		// These are drawn outside the try, so whatever entries were parsed before a failure are
		// still shown.
		setSupportList();
		setNewsFeedList();
	}
	
	/**
	 * There are two support slots, so the list is expected to hold at most two entries. An empty
	 * list hides the whole section, and one entry hides the second slot.
	 */
	private void setSupportList(){
		String mStrToday = Utils.getTime();
		if(mArraySupport.size() == 0){
			mViewSupport.setVisibility(View.GONE);
		}else{
			if(mArraySupport.size() == 1)
				mLayoutSupport[1].setVisibility(View.GONE);
				
			for(int i=0; i<mArraySupport.size(); i++){
				ImageLoader.getInstance().displayImage(mArraySupport.get(i).getStrIcon(), mImgSupport[i]);
    			mTvSupportTitle[i].setText(mArraySupport.get(i).getStrTitle());
    			// For a positive day count, the listsupportxml03 text is used with {DAY} filled
    			// in. For a negative count the minus sign is cut off, so -3 becomes "D + 3".
    			int dday = Utils.GetDifferenceOfDate(mArraySupport.get(i).getStrEndTime(), mStrToday);
    			if(dday > 0){
    				mTvSupportDay[i].setText(getString(R.string.listsupportxml03).replace("{DAY}", String.valueOf(dday)));
    			}else if(dday == 0){
    				mTvSupportDay[i].setText(String.valueOf("D - Day"));
    			}else if(dday < 0){
    				mTvSupportDay[i].setText("D + "+String.valueOf(dday).substring(1));
    			}
    			// The percent is truncated like the rank, so 45.7 becomes 45. The same number is
    			// shown as text and set as the SeekBar progress.
    			double result = Utils.getPercent(mArraySupport.get(i).getStrHeartNow(), mArraySupport.get(i).getStrHeartGoal());
    			int percent = (int) result;
    			mTvSupportPer[i].setText(String.valueOf(percent));
    			mSeekSupport[i].setProgress(percent);
    		}
		}
	}
	
	/**
	 * There are three newsfeed slots, and slots past the list size are hidden. For example, two
	 * entries hide only slot 2, and an empty list hides the whole section.
	 */
	private void setNewsFeedList(){
		if(mArrayNewsFeedList.size() == 0){
			mViewNewsfeed.setVisibility(View.GONE);
		}else{
			if(mArrayNewsFeedList.size() == 1){
				mLayoutNewsFeed[1].setVisibility(View.GONE);
				mLayoutNewsFeed[2].setVisibility(View.GONE);
			}
			if(mArrayNewsFeedList.size() == 2){
				mLayoutNewsFeed[2].setVisibility(View.GONE);
			}
			for(int i=0; i<mArrayNewsFeedList.size(); i++){
    			// A "null" in the built URL means there is no image, so a local placeholder is
    			// shown instead of loading.
    			if(mArrayNewsFeedList.get(i).getStrIcon().contains("null")){
    				mImgNewsfeed[i].setBackgroundResource(R.drawable.no_image);
    			}else{
    				ImageLoader.getInstance().displayImage(mArrayNewsFeedList.get(i).getStrIcon(), mImgNewsfeed[i]);
    			}
    			mTvNewsfeed[i].setText(mArrayNewsFeedList.get(i).getStrTitle());
    		}
		}
	}
	
	/**
	 * Follow and unfollow share the DATA2 code, so onTask tells them apart by the current
	 * mStrStatus, not by which endpoint was called.
	 */
	private void setHttpFollow(){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", mStrOtherSrl));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW, AsyncTaskValue.DATA2, this);
	}
	
	private void setHttpUnFollow(){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", mStrOtherSrl));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW_UN, AsyncTaskValue.DATA2, this);
	}
	
	/**
	 * One URL is loaded into the background, the small profile image and the rounded profile view.
	 * A URL containing "null" switches all three to bundled defaults.
	 */
	private void setProfile(String strURL) {
		if(strURL.contains("null")){
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.profile_basic01);
			mImgProfile.setImageBitmap(bm);
			mImage[0].setBackgroundResource(R.drawable.default_image);
			mImage[1].setBackgroundResource(R.drawable.profile_basic01);
		}else{
			ImageLoader.getInstance().displayImage(strURL, mImage[0]);
			ImageLoader.getInstance().displayImage(strURL, mImage[1]);
			ImageLoader.getInstance().displayImage(strURL, mImgProfile);
		}
	}
	
	/**
	 * Codes 0 and 1 send a follow request and 2 and 3 send an unfollow. Any other value, such as
	 * null before the profile reply arrives, sends nothing.
	 */
	public void onFriend(View view){
		if("0".equals(mStrStatus) || "1".equals(mStrStatus)){
			setHttpFollow();
		}else if("2".equals(mStrStatus) || "3".equals(mStrStatus)){
			setHttpUnFollow();
		}
	}
	
	/**
	 * If the profile reply has not been handled yet, the nickname and icon extras are null.
	 */
	public void onTalk(View view){
		Intent intent = new Intent(this, TalkActivity.class);
		intent.putExtra("member", mStrOtherSrl);
		intent.putExtra("yournick", mStrNick);
		intent.putExtra("yourIcon", mStrIcon);
		startActivity(intent);
	}
	
	public void onRankAll(View view){
		Intent intent = new Intent(this, RankAllActivity.class);
		intent.putExtra("starsrl", mStrStarSrl);
		intent.putExtra("starname", mStrStarName);
		startActivity(intent);
	}

	public void onStarAllLove(View view){
		Intent intent = new Intent(this, StarAllLoveActivity.class);
		intent.putExtra("nick", mStrNick);
		intent.putExtra("membersrl", mStrOtherSrl);
		startActivity(intent);
	}
	
	public void onStarLove(View view){
		Intent intent = new Intent(this, StarLoveActivity.class);
		intent.putExtra("starsrl", mStrStarSrl);
		intent.putExtra("member_srl", mStrOtherSrl);
		intent.putExtra("profile", mStrIcon);
		intent.putExtra("nick", mStrNick);
		startActivity(intent);
	}
	
	public void onBestBoard(View view){
		Intent intent = new Intent(this, BestNewsFeedActivity.class);
		intent.putExtra("nick", mStrNick);
		intent.putExtra("member_srl", mStrOtherSrl);
		intent.putExtra("isMy", false);
		startActivity(intent);
	}
	
	public void onShowSupport(View view){
		Intent intent = new Intent(this, EntrySupportActivity.class);
		intent.putExtra("nick", mStrNick);
		intent.putExtra("member_srl", mStrOtherSrl);
		startActivity(intent);
	}
	
	public void onShowNewsfeed(View view){
		Intent intent = new Intent(this, MyNewsFeedActivity.class);
		intent.putExtra("nick", mStrNick);
		intent.putExtra("member_srl", mStrOtherSrl);
		startActivity(intent);
	}
	
	public void onFollowing(View view){
		Intent intent = new Intent(this, FollowActivity.class);
		intent.putExtra("me", false);
		intent.putExtra("following", true);
		intent.putExtra("member", mStrOtherSrl);
		startActivity(intent);
	}
	
	public void onFollower(View view){
		Intent intent = new Intent(this, FollowActivity.class);
		intent.putExtra("me", false);
		intent.putExtra("following", false);
		intent.putExtra("member", mStrOtherSrl);
		startActivity(intent);
	}
	
	/**
	 * The slot index in the tag selects the support entry. An is_ready value of "N" opens the
	 * in-progress detail, and any other value opens the delivery detail.
	 */
	View.OnClickListener mSupportClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			String srl = mArraySupport.get(position).getStrSupportSrl();
			String isready = mArraySupport.get(position).getStrIsReady();
			
			Intent intent;
			if(isready.equals("N")){
				intent = new Intent(OtherProfileActivity.this, SupportIngDetailActivity.class);
			}else{
				intent = new Intent(OtherProfileActivity.this, SupportDeliveryDetailActivity.class);
			}
			intent.putExtra("supportsrl", srl);
			startActivity(intent);
		}
	};
	
	View.OnClickListener mNewsFeedClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			String srl = mArrayNewsFeedList.get(position).getStrNewsFeedSrl();
			
			Intent intent = new Intent(OtherProfileActivity.this, NewsFeedDetailActivity.class);
			intent.putExtra("newsfeedsrl", srl);
			// The detail screen is started for a result with request code 10018.
			startActivityForResult(intent, 10018);
		}
	};
	
	/**
	 * The alarm value is flipped before the request is sent, and onTask flips it back if the DATA3
	 * reply is not a success.
	 */
	public void onAlert(View view){
		if(mStrAlert.equalsIgnoreCase("y")){
			mStrAlert = "N";
		}else{
			mStrAlert = "Y";
		}
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("member_srl", mStrOtherSrl));
		mParams.add(new BasicNameValuePair("alarm", mStrAlert));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW_ALARM, AsyncTaskValue.DATA3, this);
	}
	
	public void onBack(View view){
		onBack();
	}
	
	/**
	 * Opened from the first kind of notification, back goes to the main tab screen. Opened from
	 * the second kind, the screen is only removed. Otherwise the status and the isUpdate flag are
	 * returned to the caller with RESULT_OK before the activity is removed through
	 * ActivityManager.
	 */
	private void onBack(){
		if(isNoti1){
			Utils.goToTabMain(this);
		}else if(isNoti2){
			ActivityManager.getInstance().deleteActivity(this);
		}else{
			Intent intent = getIntent();
			intent.putExtra("status", mStrStatus);
			intent.putExtra("update", isUpdate);
			setResult(RESULT_OK, intent);
			ActivityManager.getInstance().deleteActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same exit path as the back button and then still passes the event
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onBack();
		return super.onKeyDown(keyCode, event);
	}
	
}
