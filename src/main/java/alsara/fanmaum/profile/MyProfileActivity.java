/*
 * Builds a profile screen from values stored in AlsaraSetting and from one HTTP request to
 * URLAddress.MY_MEMBER, keyed by the stored sskey. onCreate calls setView, which issues that
 * request, binds fixed-size arrays of views, and shows the locally stored profile image through
 * setProfile. The reply arrives through onTask and is parsed by getJsonData1. That method fills
 * labels directly and appends support and newsfeed entries to two lists, which setSupportList and
 * setNewsFeedList render into two and three preset slots. Click handlers read those same lists by
 * the slot index kept in each view's tag, and onActivityResult clears the lists and repeats the
 * request when certain child screens return OK.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.setting.account.AccountActivity;
import alsara.fanmaum.setting.account.SetProfileImageActivity;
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

public class MyProfileActivity extends Activity implements OnTask{
	/**
	 * Static handle set to the newest instance in onCreate and set back to null in the onDestroy
	 * of any instance.
	 */
	public static MyProfileActivity mProfileContext;
	ImageView mImgSetting;
	LinearLayout mLayoutHide;
	/**
	 * Row containers whose tag holds their slot index (0–1 here, 0–2 in mLayoutNewsFeed); the
	 * click listeners read it back to index mArraySupport or mArrayNewsFeedList.
	 */
	LinearLayout[] mLayoutSupport;
	LinearLayout[] mLayoutNewsFeed;
	LinearLayout mLayoutFanName;
	ImageButton mImgBtn;
	ImageView[] mImgSupport;
	/**
	 * Index 2 receives the star icon in getJsonData1, and indexes 0 and 1 receive the profile
	 * image or default drawables in setProfile.
	 */
	ImageView[] mImage;
	/**
	 * Index 0 shows followingCnt, 1 shows followCnt and 2 shows bestCnt, each formatted through
	 * Utils.getPoint.
	 */
	TextView[] mTvInfo;
	TextView[] mTvStar;
	/**
	 * Four hashtag slots; getJsonData1 fills them in order and turns the first unused one into a
	 * clickable placeholder.
	 */
	TextView[] mTvUserTag;
	TextView mTvFanName;
	TextView mTvAddress;
	TextView[] mTvSupportTitle;
	TextView[] mTvSupportDay;
	TextView[] mTvSupportMaum;
	SeekBar[] mSeekSupport;
	TextView[] mTvSupportPer;
	ImageView[] mImgNewsfeed;
	TextView[] mTvNewsfeed;
	TextView mTvSupportName;
	TextView mTvNewsFeedName;
	/**
	 * Both lists are only ever appended to while parsing, so every reload must clear them first,
	 * as onActivityResult does.
	 */
	ArrayList<SupportList> mArraySupport;
	ArrayList<NewsFeedList> mArrayNewsFeedList;
	View mViewSupport, mViewNewsfeed;
	FadeInRoundedImageView mImageProfile;

	/**
	 * Star serial and name from the last StarLove entry parsed; onRankAll and onStarLove pass them
	 * as extras, and they stay null until a reply has been parsed.
	 */
	String mStrStar, mStrStarName;
	TextView mTvNick, mTvNavi;
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProfileContext = this;
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_myprofile);
		setView();
	}
	
	/**
	 * The request is issued before the lists and views below are assigned, and getJsonData1 uses
	 * all of them, so the reply must be handled only after setView returns.
	 */
	private void setView(){
		setHttpMyProfile();
		mArraySupport = new ArrayList<SupportList>();
		mArrayNewsFeedList = new ArrayList<NewsFeedList>();
		mLayoutHide = (LinearLayout)findViewById(R.id.myprofile_hidelayout01);
		mLayoutHide.setVisibility(View.GONE);
		mImageProfile = (FadeInRoundedImageView)findViewById(R.id.myprofile_imgprofile);
		mViewSupport = findViewById(R.id.myprofile_support);
		mViewNewsfeed = findViewById(R.id.myprofile_newsfeed);
		
		mImgBtn = (ImageButton)findViewById(R.id.navi_set);
		mImgBtn.setVisibility(View.VISIBLE);
		mTvNick = (TextView)findViewById(R.id.myprofile_tvnickname);
		mTvNavi = (TextView)findViewById(R.id.navi_tv01);
		mTvNavi.setText(AlsaraSetting.getNICK_NAME(this));
		
		
		mImage = new ImageView[]{
			(ImageView)findViewById(R.id.myprofile_imgbackground),
			(ImageView)findViewById(R.id.myprofile_imgmyprofile),
			(ImageView)findViewById(R.id.myprofile_imgstarprofile),
		};
		mTvInfo = new TextView[]{
			(TextView)findViewById(R.id.myprofile_followtv01),
			(TextView)findViewById(R.id.myprofile_followtv02),
			(TextView)findViewById(R.id.myprofile_followtv03),
		};
		mLayoutFanName = (LinearLayout)findViewById(R.id.myprofile_layouttag01);
		mTvStar = new TextView[]{
			(TextView)findViewById(R.id.myprofile_tvstarname),
			(TextView)findViewById(R.id.myprofile_tvstacontent),
			(TextView)findViewById(R.id.myprofile_tvstarrank),
			(TextView)findViewById(R.id.myprofile_starlove01),
			(TextView)findViewById(R.id.myprofile_tvpoint),
		};
		mTvFanName = (TextView)findViewById(R.id.myprofile_tvtag01);
		mTvAddress = (TextView)findViewById(R.id.myprofile_tvtag02);
		mTvUserTag = new TextView[]{
			(TextView)findViewById(R.id.myprofile_tvtag03),
			(TextView)findViewById(R.id.myprofile_tvtag04),
			(TextView)findViewById(R.id.myprofile_tvtag05),
			(TextView)findViewById(R.id.myprofile_tvtag06),
		};
		mLayoutSupport = new LinearLayout[]{
			(LinearLayout)mViewSupport.findViewById(R.id.entrysupport_layout01),
			(LinearLayout)mViewSupport.findViewById(R.id.entrysupport_layout02)
		};
		mImgSupport = new ImageView[]{
			(ImageView)mViewSupport.findViewById(R.id.entrysupport_img01),
			(ImageView)mViewSupport.findViewById(R.id.entrysupport_img02)
		};
		mTvSupportTitle = new TextView[]{
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvtitle01),
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvtitle02),
		};
		mTvSupportDay = new TextView[]{
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvdday01),
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvdday02)
		};
		mTvSupportMaum = new TextView[]{
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvmaum01),
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvmaum02)
		};
		mSeekSupport = new SeekBar[]{
			(SeekBar)mViewSupport.findViewById(R.id.entrysupport_seekbar01),
			(SeekBar)mViewSupport.findViewById(R.id.entrysupport_seekbar02)
		};
		mTvSupportPer = new TextView[]{
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvper01),
			(TextView)mViewSupport.findViewById(R.id.entrysupport_tvper02),
		};
		mImgNewsfeed = new ImageView[]{
			(ImageView)mViewNewsfeed.findViewById(R.id.mynewsfeed_img01),
			(ImageView)mViewNewsfeed.findViewById(R.id.mynewsfeed_img02),
			(ImageView)mViewNewsfeed.findViewById(R.id.mynewsfeed_img03),
		};
		mTvNewsfeed = new TextView[]{
			(TextView)mViewNewsfeed.findViewById(R.id.mynewsfeed_tvtitle01),
			(TextView)mViewNewsfeed.findViewById(R.id.mynewsfeed_tvtitle02),
			(TextView)mViewNewsfeed.findViewById(R.id.mynewsfeed_tvtitle03),
		};
		mLayoutNewsFeed = new LinearLayout[]{
			(LinearLayout)mViewNewsfeed.findViewById(R.id.mynewsfeed_layout01),
			(LinearLayout)mViewNewsfeed.findViewById(R.id.mynewsfeed_layout02),
			(LinearLayout)mViewNewsfeed.findViewById(R.id.mynewsfeed_layout03)
		};
		mTvSupportName = (TextView)mViewSupport.findViewById(R.id.entrysupport_tv01);
		mTvNewsFeedName = (TextView)mViewNewsfeed.findViewById(R.id.mynewsfeed_tv01);
		
		// The tag stores the slot index so one shared listener can tell which list entry was
		// tapped.
		for(int i = 0; i < mLayoutSupport.length; i++){
			mLayoutSupport[i].setTag(i);
			mLayoutSupport[i].setOnClickListener(mSupportClick);
		}
		for(int i = 0; i < mLayoutNewsFeed.length; i++){
			mLayoutNewsFeed[i].setTag(i);
			mLayoutNewsFeed[i].setOnClickListener(mNewsFeedClick);
		}
		
		mImgSetting = (ImageView)findViewById(R.id.myprofile_imgsetting);
		mImgSetting.setVisibility(View.VISIBLE);
		mImgSetting.setOnClickListener(mImageClick);
		mImageProfile.setOnClickListener(mImageClick);
		
		// Uses stored settings only, so the header images appear without waiting for the server
		// reply.
		setProfile();
	}
	
	/**
	 * Builds a fresh parameter list holding only the stored sskey and hands it to Utils.setHttp
	 * with the DATA1 tag; the reply comes back through onTask as DATA1_NUM. Every reload calls
	 * this again.
	 */
	private void setHttpMyProfile(){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_MEMBER, AsyncTaskValue.DATA1, this);
		
	}
		
	
	
	/**
	 * Routes a finished request by its output code; only DATA1_NUM is handled and any other code
	 * is ignored.
	 */
	public void onTask(int output, String result){
		switch(output){
		case AsyncTaskValue.DATA1_NUM:
			getJsonData1(result);
			break;
		}
	}
	
	/**
	 * Each top-level field is read as a string and reparsed as a JSONArray. A missing key or
	 * malformed array throws, the catch logs it, and the remaining labels keep their old text, yet
	 * setSupportList and setNewsFeedList still run on whatever entries were appended before the
	 * failure.
	 */
	private void getJsonData1(String result){
		try {
			JSONObject json = new JSONObject(result);
			String UserInfo = json.getString("UserInfo");
			String StarLove = json.getString("StarLove");
			String followCnt = json.getString("followCnt");
			String followingCnt = json.getString("followingCnt");
			String bestCnt = json.getString("bestCnt");
			String Hashtags = json.getString("Hashtags");
			String SupportList = json.getString("SupportList");
			String NewsFeedList = json.getString("NewsFeedList");
			String Fan = json.getString("Fan");
			
			mTvInfo[0].setText(Utils.getPoint(followingCnt));
			mTvInfo[1].setText(Utils.getPoint(followCnt));
			mTvInfo[2].setText(Utils.getPoint(bestCnt));
			
			JSONArray jsonArray;
			
			jsonArray = new JSONArray(UserInfo);
			// Each entry overwrites the same two labels, so with several entries only the last one
			// stays visible.
			for(int i = 0; i < jsonArray.length(); i++){
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String address = jsonArray.getJSONObject(i).getString("address");
				
				mTvAddress.setText(address);
				mTvNick.setText(nick);
				
				
			}
			jsonArray = new JSONArray(StarLove);
			// Here too the last entry wins, both for the labels and for mStrStar and mStrStarName,
			// which later clicks use.
			for(int i = 0; i < jsonArray.length(); i++){
				String lovepoint = jsonArray.getJSONObject(i).getString("lovepoint");
				mStrStar = jsonArray.getJSONObject(i).getString("star_srl");
				mStrStarName = jsonArray.getJSONObject(i).getString("star_name");
				String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
				String icon = jsonArray.getJSONObject(i).getString("icon");
				String ranking = jsonArray.getJSONObject(i).getString("ranking");
				jsonArray.getJSONObject(i).getString("support_heart");
				jsonArray.getJSONObject(i).getString("timeline_cnt");
				jsonArray.getJSONObject(i).getString("newsfeed_cnt");
				String totalUser = jsonArray.getJSONObject(i).getString("totalUser");
				double rank = Utils.getPercent(ranking, totalUser);
				// The cast drops the fraction, so 12.8 becomes 12.
				int percent = (int)rank;
				// Image addresses are built by joining IMAGE_URL, the base path and the file name,
				// with no separator added.
				String picture = URLAddress.IMAGE_URL + icon_base + icon;
				String point = getString(R.string.point);
				ImageLoader.getInstance().displayImage(picture, mImage[2]);
				mTvStar[0].setText(getString(R.string.profilexml01).replace("{STAR}", mStrStarName));
				// The placeholder is replaced with HTML markup, so the text goes through
				// Html.fromHtml to render the line break and the red font.
				mTvStar[1].setText(Html.fromHtml(getString(R.string.profile01).replace("{SCORE}", "<br><font color=#e82b47>"+Utils.getMoney(lovepoint) + point + "</font>")));
				mTvStar[2].setText(Html.fromHtml(getString(R.string.profile02).replace("{TOTAL}", "<br><font color=#e82b47>"+totalUser + "</font>").replace("{MY}", "<font color=#e82b47>"+ranking + "</font>").replace("{RANK}", "<font color=#e82b47>"+String.valueOf(percent) +"</font>")));
				mTvStar[3].setText(Utils.getMoney(lovepoint));
				mTvStar[4].setText(getString(R.string.starlovexml02).replace("{STAR}", mStrStarName));
				
				
			}
			jsonArray = new JSONArray(Hashtags);
			for(int i = 0; i < jsonArray.length(); i++){
				String hashtag = jsonArray.getJSONObject(i).getString("hashtag");
				mTvUserTag[i].setText("#" + hashtag);
			}
			// Example with two hashtags: slots 0 and 1 show the tags, slots 2 and 3 get the
			// placeholder text and mTagClick, and the next loop hides slot 3, leaving slot 2 as
			// the single visible placeholder. With no hashtags only slot 0 stays visible; with
			// four, no placeholder is set up.
			if(jsonArray.length() != 4){
				for(int i = jsonArray.length(); i < mTvUserTag.length; i++){
					mTvUserTag[i].setText(getString(R.string.myprofile01));
					mTvUserTag[i].setOnClickListener(mTagClick);
				}
				// Starts one past the last filled slot so the first empty slot stays visible;
				// hidden slots are shown again only in onActivityResult for request 10021.
				for(int i = jsonArray.length() + 1; i < mTvUserTag.length; i++){
					mTvUserTag[i].setVisibility(View.GONE);
				}
			}
			
			jsonArray = new JSONArray(SupportList);
			for(int i = 0; i < jsonArray.length(); i++){
				String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
				String supporttitle = jsonArray.getJSONObject(i).getString("title");
				String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
				String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
				String thumbnail_base= jsonArray.getJSONObject(i).getString("sns_base");
				String thumbnail= jsonArray.getJSONObject(i).getString("sns");
				String icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
				String end_time = jsonArray.getJSONObject(i).getString("end_time");
				String is_ready = jsonArray.getJSONObject(i).getString("is_ready");
				
				mArraySupport.add(new SupportList(support_srl, supporttitle, heart_goal, heart_now, icon, end_time, is_ready));
			}
			jsonArray = new JSONArray(NewsFeedList);
			for(int i = 0; i < jsonArray.length(); i++){
				String newsfeed_srl = jsonArray.getJSONObject(i).getString("newsfeed_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String image = jsonArray.getJSONObject(i).getString("image");
				String image_base = jsonArray.getJSONObject(i).getString("image_base");
				String icon = URLAddress.IMAGE_URL + image_base + image;
				
				mArrayNewsFeedList.add(new NewsFeedList(newsfeed_srl, title, icon, 0));
				
			}
			jsonArray = new JSONArray(Fan);
			for(int i = 0; i < jsonArray.length(); i++){
				String fanname = jsonArray.getJSONObject(i).getString("fan_name");
				// A JSON null read through getString comes back as the text "null", so that value
				// and a blank name both hide the fan-name row.
				if(fanname.equals("null") || fanname.trim().length() == 0){
					mLayoutFanName.setVisibility(View.GONE);
				} else {
					mTvFanName.setText(fanname);
					mLayoutFanName.setVisibility(View.VISIBLE);
				}
			}
			// Section headings use the locally stored nickname, not the nick from the reply.
			mTvSupportName.setText(getString(R.string.profilexml07).replace("{NAME}", AlsaraSetting.getNICK_NAME(this)));
			mTvNewsFeedName.setText(getString(R.string.profilexml08).replace("{NAME}", AlsaraSetting.getNICK_NAME(this)));
		}catch(Exception e){
			e.printStackTrace();
		}
		// These run even after a parse failure, rendering the lists as far as they were filled.
		setSupportList();
		setNewsFeedList();
	}
	
	/**
	 * Shows at most the two preset support slots. The section is hidden for an empty list, and the
	 * second slot is first shown and then hidden again for a single entry, so a refresh that grows
	 * from one entry to two displays both.
	 */
	private void setSupportList(){
		String mStrToday = Utils.getTime();
		
		if(mArraySupport.size() == 0){
			mViewSupport.setVisibility(View.GONE);
		} else {
			mViewSupport.setVisibility(View.VISIBLE);
			mLayoutSupport[1].setVisibility(View.VISIBLE);
			if(mArraySupport.size() == 1)
				mLayoutSupport[1].setVisibility(View.GONE);	
			for(int i = 0; i < mArraySupport.size(); i++){
				ImageLoader.getInstance().displayImage(mArraySupport.get(i).getStrIcon(), mImgSupport[i]);
				mTvSupportTitle[i].setText(mArraySupport.get(i).getStrTitle());
				
				// Example: a difference of -3 prints "D + 3" by cutting the minus sign off the
				// decimal string, 0 prints "D - Day", and a positive value fills {DAY} in
				// listsupportxml03.
				int dday = Utils.GetDifferenceOfDate(mArraySupport.get(i).getStrEndTime(), mStrToday);
				if(dday > 0){
					mTvSupportDay[i].setText(getString(R.string.listsupportxml03).replace("{DAY}", String.valueOf(dday)));
				} else if(dday == 0){
					mTvSupportDay[i].setText("D - Day");
				} else if(dday < 0){
					mTvSupportDay[i].setText("D + " + String.valueOf(dday).substring(1));
				}
				
				// The truncated percentage is shown as text and also used as the seek bar
				// progress.
				double result = Utils.getPercent(mArraySupport.get(i).getStrHeartNow(), mArraySupport.get(i).getStrHeartGoal());
				int percent = (int)result;
				mTvSupportPer[i].setText(String.valueOf(percent));
				mSeekSupport[i].setProgress(percent);
			}
		}
		
	}
	
	/**
	 * Follows the same pattern with three slots: slots 1 and 2 are shown first, then hidden to
	 * match a list of one or two entries.
	 */
	private void setNewsFeedList(){
		if(mArrayNewsFeedList.size() == 0){
			mViewNewsfeed.setVisibility(View.GONE);
		} else {
			mViewNewsfeed.setVisibility(View.VISIBLE);
			mLayoutNewsFeed[1].setVisibility(View.VISIBLE);
			mLayoutNewsFeed[2].setVisibility(View.VISIBLE);
			if(mArrayNewsFeedList.size() == 1){
				mLayoutNewsFeed[1].setVisibility(View.GONE);
				mLayoutNewsFeed[2].setVisibility(View.GONE);
			}
			if(mArrayNewsFeedList.size() == 2)
				mLayoutNewsFeed[2].setVisibility(View.GONE);
				
			for(int i = 0; i < mArrayNewsFeedList.size(); i++){
				// If the image base or file name came back as JSON null, the joined address
				// contains "null", and the slot gets the no_image drawable instead of a load.
				if(mArrayNewsFeedList.get(i).getStrIcon().contains("null")){
					mImgNewsfeed[i].setBackgroundResource(R.drawable.no_image);
				} else {
					ImageLoader.getInstance().displayImage(mArrayNewsFeedList.get(i).getStrIcon(), mImgNewsfeed[i]);
				}
				mTvNewsfeed[i].setText(mArrayNewsFeedList.get(i).getStrTitle());
			}
		}
	}
	
	/**
	 * Shared by the settings icon and the round profile image; both open SetProfileImageActivity.
	 */
	View.OnClickListener mImageClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyProfileActivity.this, SetProfileImageActivity.class);
			startActivity(intent);
		}
		
	};
	
	View.OnClickListener mSupportClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag set in setView is the slot index, which matches the list index because slots
			// are filled from entry 0 upward.
			int position = (Integer)v.getTag();
			String srl = mArraySupport.get(position).getStrSupportSrl();
			String isready = mArraySupport.get(position).getStrIsReady();
			
			Intent intent;
			// Only an is_ready of exactly "N" opens SupportIngDetailActivity; any other value
			// opens the delivery detail screen.
			if(isready.equals("N")){
				intent = new Intent(MyProfileActivity.this, SupportIngDetailActivity.class);
			} else {
				intent = new Intent(MyProfileActivity.this, SupportDeliveryDetailActivity.class);
			}
			intent.putExtra("supportsrl", srl);
			
			startActivity(intent);
		}
		
	};
	
	View.OnClickListener mNewsFeedClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			String srl = mArrayNewsFeedList.get(position).getStrNewsFeedSrl();
			
			Intent intent;
			intent = new Intent(MyProfileActivity.this, NewsFeedDetailActivity.class);
			intent.putExtra("newsfeedsrl", srl);
			
			// Request code 10018 makes onActivityResult reload the whole profile when the detail
			// screen returns RESULT_OK.
			startActivityForResult(intent, 10018);
		}
		
	};
	
	/**
	 * Attached only to placeholder hashtag slots; it opens the same account screen as onSetting
	 * under request code 10021.
	 */
	View.OnClickListener mTagClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyProfileActivity.this, AccountActivity.class);
			intent.putExtra("profile", true);
			startActivityForResult(intent, 10021);
		}
		
	};
	
	public void onShowSupport(View v){
		Intent intent = new Intent(MyProfileActivity.this, EntrySupportActivity.class);
		// The stored nickname and the "me" flag tell the list screen to show the user's own
		// entries.
		intent.putExtra("nick", AlsaraSetting.getNICK_NAME(this));
		intent.putExtra("me", true);
		startActivity(intent);
	}
	
	public void onBestBoard(View v){
		
		Intent intent = new Intent(MyProfileActivity.this, BestNewsFeedActivity.class);
		intent.putExtra("nick", AlsaraSetting.getNICK_NAME(this));
		intent.putExtra("isMy", true);
		startActivity(intent);
		
	}
	
	public void onShowNewsfeed(View v){
		Intent intent = new Intent(MyProfileActivity.this, MyNewsFeedActivity.class);
		intent.putExtra("nick", AlsaraSetting.getNICK_NAME(this));
		intent.putExtra("isMy", true);
		startActivity(intent);
	}
	
	/**
	 * mStrStar and mStrStarName come from the last parsed StarLove entry and are null before any
	 * reply.
	 */
	public void onRankAll(View v){
		Intent intent = new Intent(MyProfileActivity.this, RankAllActivity.class);
		intent.putExtra("starsrl", mStrStar);
		intent.putExtra("starname", mStrStarName);
		startActivity(intent);
	}
	
	public void onStarAllLove(View v){
		Intent intent = new Intent(MyProfileActivity.this, StarAllLoveActivity.class);
		intent.putExtra("me", true);
		startActivity(intent);
	}
	
	public void onStarLove(View v){
		Intent intent = new Intent(MyProfileActivity.this, StarLoveActivity.class);
		intent.putExtra("me", true);
		intent.putExtra("starsrl", mStrStar);
		startActivity(intent);
	}
	
	/**
	 * Both follow buttons share request code 10020; the returned "update" extra decides whether
	 * the profile reloads.
	 */
	public void onFollowing(View v){
		Intent intent = new Intent(MyProfileActivity.this, FollowActivity.class);
		intent.putExtra("me", true);
		intent.putExtra("following", true);
		startActivityForResult(intent, 10020);
	}
	
	public void onFollower(View v){
		Intent intent = new Intent(MyProfileActivity.this, FollowActivity.class);
		intent.putExtra("me", true);
		intent.putExtra("following", false);
		startActivityForResult(intent, 10020);
	}
	
	/**
	 * Unlike onKeyDown, this only hands the activity to ActivityManager and leaves
	 * SlidingMenu.isShow unchanged.
	 */
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(this);
	}

	public void onSetting(View v){
		Intent intent = new Intent(MyProfileActivity.this, AccountActivity.class);
		intent.putExtra("profile", true);
		startActivityForResult(intent, 10021);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, including the call to super.
		if(resultCode == RESULT_OK){
			if(requestCode == 10020){
				boolean update = data.getBooleanExtra("update", false);
				if(update){
					// removeAll with the list itself empties it. This is needed because
					// getJsonData1 only appends, so without it the slots would keep showing the
					// older entries.
					mArrayNewsFeedList.removeAll(mArrayNewsFeedList);
					mArraySupport.removeAll(mArraySupport);
					setHttpMyProfile();
				}
			} else if(requestCode == 10018){
				mArrayNewsFeedList.removeAll(mArrayNewsFeedList);
				mArraySupport.removeAll(mArraySupport);
				setHttpMyProfile();
			} else if(requestCode == 10021){
				// getJsonData1 hides unused hashtag slots but never shows them again, so after
				// account edits all four are made visible before the reload works out which ones
				// to hide.
				for(int i = 0; i < mTvUserTag.length; i++){
					mTvUserTag[i].setVisibility(View.VISIBLE);
				}
				
				mArrayNewsFeedList.removeAll(mArrayNewsFeedList);
				mArraySupport.removeAll(mArraySupport);
				setHttpMyProfile();
			} 
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Back also removes the activity through ActivityManager and, when
		// BaseActivity.mBaseActivity exists, resets SlidingMenu.isShow; returning the super result
		// keeps the default back handling.
		case KeyEvent.KEYCODE_BACK :
			ActivityManager.getInstance().deleteActivity(this);
			if(BaseActivity.mBaseActivity != null){
				SlidingMenu.isShow = false;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
		
	}

	/**
	 * The stored image address is checked for the text "null". If it is there, default drawables
	 * are used; otherwise the same address is loaded into the background view, the small profile
	 * view and the round profile view.
	 */
	public void setProfile(){
		if(AlsaraSetting.getPROFILE_IMG(this).contains("null")){
			
			mImage[0].setBackgroundResource(R.drawable.profile_bgimage);
			mImage[1].setBackgroundResource(R.drawable.profile_basic01);
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.profile_basic01);
        	mImageProfile.setImageBitmap(bm);
        	
        } else {
        	ImageLoader.getInstance().displayImage(AlsaraSetting.getPROFILE_IMG(this), mImage[0]);
			ImageLoader.getInstance().displayImage(AlsaraSetting.getPROFILE_IMG(this), mImage[1]);
        	ImageLoader.getInstance().displayImage(AlsaraSetting.getPROFILE_IMG(this), mImageProfile);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so it no longer points at this destroyed screen.
		mProfileContext = null;
	}

}
