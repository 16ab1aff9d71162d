/*
 * Shows one member's standing with a single star: the member's score, counters and rank among the
 * star's supporters, plus the star's top-ten supporter list. setView reads the intent, picks
 * between the signed-in member's view (the "me" extra) and another member's view, and sends one of
 * two requests. It then binds the widget arrays that getJsonData1 fills when the reply reaches
 * onTask. The reply's StarLove array drives the header and counters. Its LoveTop10 array fills the
 * ranking rows, hides the unused ones and tags each row so mClick can open that member's profile.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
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

public class StarLoveActivity extends Activity implements OnTask {

	TextView mTvStarLove, mTvTopTitle;
	/**
	 * Index i here and in mTvNick, mTvMaum, mLayoutRank and mLayoutRankAll is the i-th LoveTop10
	 * entry. All five arrays hold ten views and getJsonData1 indexes them together, so their order
	 * must match.
	 */
	FadeInRoundedImageView[] mImgProfile;
	ImageView mImgMyProfile;
	ImageView mImgStarProfile;
	TextView[] mTvNick, mTvMaum, mTvStar;
	/**
	 * mStrStar starts as the intent extra and is overwritten by star_srl from the reply.
	 * mStrStarName is set only by the reply, so it is null until one has been parsed.
	 */
	String mStrStar, mStrStarName, mStrNick, mStrYourIcon, mStrMemberSrl;
	RelativeLayout[] mLayoutRank;
	RelativeLayout[] mLayoutRankAll;
	View mViewRank;
	/**
	 * Set from the "me" extra. It selects the request, the header text and whose picture goes into
	 * mImgMyProfile.
	 */
	boolean isMe;
	
	AsyncTask mAsyncTask;
	/**
	 * Rebuilt on each request; holds the form pairs handed to Utils.setHttp.
	 */
	List<NameValuePair> mParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_starlove);
		setView();
	}
	
	/**
	 * Reads the extras and binds every widget. getJsonData1 writes into the arrays assigned
	 * further down, so they must be in place by the time the reply reaches onTask.
	 */
	private void setView(){
		isMe = getIntent().getBooleanExtra("me", false);
		mStrStar = getIntent().getStringExtra("starsrl");
		
		mTvStarLove = (TextView) findViewById(R.id.starlove_tvstarlove);
		if(isMe){
			mTvStarLove.setText(getString(R.string.profilexml02));
			setHttpStarLove();
			// 내 서포트 마음을 누르면 이 스타에 보낸 서포트 목록으로 간다
			findViewById(R.id.starlove_starlove02).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mStrStar is read at click time, so after a reply it carries the star_srl
					// from the response rather than the intent value.
					startActivity(new Intent(StarLoveActivity.this, SupportEntryMaumActivity.class).putExtra("starsrl", mStrStar));
				}
			});
		}else{
			// Only the other-member path reads these extras; mStrNick and mStrYourIcon stay null
			// when isMe is true.
			mStrMemberSrl = getIntent().getStringExtra("member_srl");
			mStrYourIcon = getIntent().getStringExtra("profile");
			mStrNick = getIntent().getStringExtra("nick");
			setHttpYourStarLove();
			mTvStarLove.setText(getString(R.string.profilexml10).replace("{NICK}", mStrNick));
		}
		
		mViewRank = findViewById(R.id.starlove_ranklayout);
		mTvTopTitle = (TextView) mViewRank.findViewById(R.id.starlovetop_title);
		mImgMyProfile = (ImageView) findViewById(R.id.starlove_imgmyprofile);
		mImgStarProfile = (ImageView) findViewById(R.id.starlove_imgstarprofile);
		if(isMe){
			// A picture address containing the text "null" is taken as no picture, and the bundled
			// default is set as the background instead of loading anything.
			if(AlsaraSetting.getPROFILE_IMG(this).contains("null")){
				mImgMyProfile.setBackgroundResource(R.drawable.profile_basic01);
			}else {
				ImageLoader.getInstance().displayImage(AlsaraSetting.getPROFILE_IMG(this), mImgMyProfile);
			}
		}else{
			if(mStrYourIcon.contains("null")){
				mImgMyProfile.setBackgroundResource(R.drawable.profile_basic01);
			}else {
				ImageLoader.getInstance().displayImage(mStrYourIcon, mImgMyProfile);
			}
		}

		
		mImgProfile = new FadeInRoundedImageView[]{
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg01),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg02),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg03),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg04),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg05),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg06),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg07),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg08),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg09),
				(FadeInRoundedImageView) mViewRank.findViewById(R.id.starlove_topimg10),
		};
		
		mTvNick = new TextView[]{
				(TextView) findViewById(R.id.starlove_toptvname01),
				(TextView) findViewById(R.id.starlove_toptvname02),
				(TextView) findViewById(R.id.starlove_toptvname03),
				(TextView) findViewById(R.id.starlove_toptvname04),
				(TextView) findViewById(R.id.starlove_toptvname05),
				(TextView) findViewById(R.id.starlove_toptvname06),
				(TextView) findViewById(R.id.starlove_toptvname07),
				(TextView) findViewById(R.id.starlove_toptvname08),
				(TextView) findViewById(R.id.starlove_toptvname09),
				(TextView) findViewById(R.id.starlove_toptvname10),
		};
		
		// getJsonData1 relies on this fixed slot order: 0 is the title bar, 1 to 3 are the star
		// name, summary and rank line, 4 to 7 are the four counters, and 8 is the total label.
		mTvStar = new TextView[]{
			(TextView) findViewById(R.id.navi_tv01), // 0
			(TextView) findViewById(R.id.starlove_tvstarname), // 1
			(TextView) findViewById(R.id.starlove_tvstacontent), // 2
			(TextView) findViewById(R.id.starlove_tvstarrank), // 3
			
			(TextView) findViewById(R.id.starlove_starlove01), // 4
			(TextView) findViewById(R.id.starlove_starlove02), // 5
			(TextView) findViewById(R.id.starlove_starlove03), // 6
			(TextView) findViewById(R.id.starlove_starlove04), // 7
			(TextView) findViewById(R.id.starlove_startotal), // 8
		};
		
		mLayoutRankAll = new RelativeLayout[]{
				(RelativeLayout) findViewById(R.id.starlove_toplayout01),
				(RelativeLayout) findViewById(R.id.starlove_toplayout02),
				(RelativeLayout) findViewById(R.id.starlove_toplayout03),
				(RelativeLayout) findViewById(R.id.starlove_toplayout04),
				(RelativeLayout) findViewById(R.id.starlove_toplayout05),
				(RelativeLayout) findViewById(R.id.starlove_toplayout06),
				(RelativeLayout) findViewById(R.id.starlove_toplayout07),
				(RelativeLayout) findViewById(R.id.starlove_toplayout08),
				(RelativeLayout) findViewById(R.id.starlove_toplayout09),
				(RelativeLayout) findViewById(R.id.starlove_toplayout10),
		};
		
		mLayoutRank = new RelativeLayout[]{
				(RelativeLayout) findViewById(R.id.starlove_ranklayout01),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout02),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout03),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout04),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout05),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout06),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout07),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout08),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout09),
				(RelativeLayout) findViewById(R.id.starlove_ranklayout10),
		};
		
		mTvMaum = new TextView[]{
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum01),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum02),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum03),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum04),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum05),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum06),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum07),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum08),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum09),
				(TextView) mViewRank.findViewById(R.id.starlove_toptvmaum10),
		};
		
		// Every row shares one listener, which tells rows apart only by the tags getJsonData1 sets
		// on them.
		for(int i = 0; i < mLayoutRankAll.length; i++){
			mLayoutRankAll[i].setOnClickListener(mClick);
		}
		
		
	}
	
	/**
	 * Own view: identifies the caller by the stored session key and asks for that member's
	 * standing with mStrStar. The reply comes back tagged DATA1.
	 */
	private void setHttpStarLove(){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("star_srl", mStrStar));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.STAR_LOVE, AsyncTaskValue.DATA1, this);
	}
	
	/**
	 * Other member's view: sends that member's serial instead of a session key and uses the
	 * other-member endpoint. The reply uses the same DATA1 tag, so one parser handles both views.
	 */
	private void setHttpYourStarLove(){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("other_srl", mStrMemberSrl));
		mParams.add(new BasicNameValuePair("star_srl", mStrStar));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.STAR_LOVE_OTHER, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		// Only the DATA1 reply is expected here; any other output value is ignored.
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}
	}
	
	/**
	 * Both reply fields are strings that hold JSON arrays and are parsed a second time. Any parse
	 * failure or missing key ends in the catch, leaving whatever was already drawn.
	 */
	private void getJsonData1(String result){
		String StarLove, LoveTop10;
		try {
			JSONObject json = new JSONObject(result);
			StarLove = json.getString("StarLove");
			LoveTop10 = json.getString("LoveTop10");
			
			String lovepoint, icon_base, icon, ranking, support_heart, timeline_cnt, newsfeed_cnt, totalUser;
			double rank;
			int percent;
			JSONArray jsonArray = new JSONArray(StarLove);
			// Each StarLove element rewrites the same header views, so with several elements the
			// last one stays on screen.
			for(int i = 0; i < jsonArray.length(); i++){
				lovepoint = jsonArray.getJSONObject(i).getString("lovepoint");
				mStrStar = jsonArray.getJSONObject(i).getString("star_srl");
				mStrStarName = jsonArray.getJSONObject(i).getString("star_name");
				icon_base = jsonArray.getJSONObject(i).getString("icon_base");
				icon = jsonArray.getJSONObject(i).getString("icon");
				ranking = jsonArray.getJSONObject(i).getString("ranking");
				support_heart = jsonArray.getJSONObject(i).getString("support_heart");
				timeline_cnt = jsonArray.getJSONObject(i).getString("timeline_cnt");
				newsfeed_cnt = jsonArray.getJSONObject(i).getString("newsfeed_cnt");
				totalUser = jsonArray.getJSONObject(i).getString("totalUser");
				
				// The cast truncates toward zero, so 12.9 becomes 12. ranking and totalUser
				// themselves are shown unchanged in the rank line.
				rank = Utils.getPercent(ranking, totalUser);
				percent = (int)rank;
				
				mTvStar[0].setText(getString(R.string.profilexml01).replace("{STAR}", mStrStarName));
				mTvStar[1].setText(getString(R.string.starlovexml03).replace("{STAR}", mStrStarName));
				mTvTopTitle.setText(getString(R.string.starlovexml01).replace("{STAR}", mStrStarName));
				// The own view puts a fixed label in place of {NICK}, while the other view uses
				// the nickname from the intent. The star name is wrapped in a font tag so
				// Html.fromHtml draws it in the accent color.
				if(isMe){
					mTvStar[2].setText(Html.fromHtml(getString(R.string.starlove04)
							.replace("{NICK}", getString(R.string.profile03))
							.replace("{STAR}", "<font color=#e82b47>"+mStrStarName+"</font>")));
				}else{
					mTvStar[2].setText(Html.fromHtml(getString(R.string.starlove04)
							.replace("{NICK}", mStrNick)
							.replace("{STAR}", "<font color=#e82b47>"+mStrStarName+"</font>")));
				}

				mTvStar[3].setText(Html.fromHtml(getString(R.string.profile02)
						.replace("{TOTAL}", "<font color=#e82b47>"+totalUser+"</font>")
						.replace("{MY}", "<font color=#e82b47>"+ranking+"</font>")
						.replace("{RANK}", "<font color=#e82b47>"+String.valueOf(percent)+"</font>")));
				mTvStar[4].setText(Utils.getMoney(lovepoint));
				mTvStar[5].setText(Utils.getMoney(support_heart));
				mTvStar[6].setText(Utils.getMoney(timeline_cnt));
				mTvStar[7].setText(Utils.getMoney(newsfeed_cnt));
				mTvStar[8].setText(getString(R.string.starlovexml02).replace("{STAR}", mStrStarName));
				
				// The address is the image host, the base path and the file name joined with no
				// separator added.
				String staricon = URLAddress.IMAGE_URL+icon_base+icon;
				ImageLoader.getInstance().displayImage(staricon, mImgStarProfile);
				
			}
			
			String member_srl, nick, picture_base, picture;
			JSONArray jsonArray1 = new JSONArray(LoveTop10);
			// Entry i goes into row i of every ten-slot array. More than ten entries would index
			// past the arrays and end in the catch.
			for(int i = 0; i < jsonArray1.length(); i++){
				member_srl = jsonArray1.getJSONObject(i).getString("member_srl");
				nick = jsonArray1.getJSONObject(i).getString("nick");
				lovepoint = jsonArray1.getJSONObject(i).getString("lovepoint");
				picture_base = jsonArray1.getJSONObject(i).getString("picture_base");
				picture = jsonArray1.getJSONObject(i).getString("picture");
				
				String icon1 = URLAddress.IMAGE_URL+picture_base+picture;
				// Uses the same "null" text check as the member picture. Here the default drawable
				// is decoded and set as the image rather than the background.
				if(icon1.contains("null")){
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.profile_basic01);
					mImgProfile[i].setImageBitmap(bm);
				}else {
					ImageLoader.getInstance().displayImage(icon1, mImgProfile[i]);
				}
				
				mTvMaum[i].setText(getString(R.string.score).replace("{NUMBER}", Utils.getMoney(lovepoint)));
				mTvNick[i].setText(nick);
				// Two resource ids serve as tag keys: one holds the member serial, and two holds
				// the row index that mClick uses to read the nickname.
				mLayoutRankAll[i].setTag(R.string.one, member_srl);
				mLayoutRankAll[i].setTag(R.string.two, i);
			}
			
			// Hides every row from the entry count up to ten. With 7 entries, indices 7, 8 and 9
			// go GONE.
			for(int i = jsonArray1.length(); i < 10; i++){
				mTvMaum[i].setVisibility(View.GONE);
				mLayoutRank[i].setVisibility(View.GONE);
				mLayoutRankAll[i].setVisibility(View.GONE);
			}
			// The last visible row gets the bottom-edge background; with 7 entries that is index
			// 6. With no entries the index is -1, and the exception goes to the catch after the
			// rows were already hidden.
			mLayoutRankAll[jsonArray1.length() - 1].setBackgroundResource(R.drawable.btn_affection_bottom);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Passes the star serial and name as they stand after the last parsed reply.
	 */
	public void onRankAll(View v){
		Intent intent = new Intent(this, RankAllActivity.class);
		intent.putExtra("starsrl", mStrStar);
		intent.putExtra("starname", mStrStarName);
		startActivity(intent);
	}
	
	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Looks up the row's nickname through its index tag. No profile is opened when that
			// nickname equals the signed-in member's own.
			Integer position = (Integer) v.getTag(R.string.two);
			if( ! mTvNick[position].getText().toString().equals(AlsaraSetting.getNICK_NAME(StarLoveActivity.this))){
				String strMember = (String) v.getTag(R.string.one);
				Intent intent = new Intent(StarLoveActivity.this, OtherProfileActivity.class);
				intent.putExtra("member_srl", strMember);
				startActivity(intent);
			}
		}
	};

	
	
	/**
	 * Removes this screen from ActivityManager and clears the base activity's sliding-menu isShow
	 * flag when a base activity exists.
	 */
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(StarLoveActivity.this);
		if(BaseActivity.mBaseActivity != null){
			BaseActivity.mBaseActivity.sm.isShow = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same cleanup as onBack, then still lets the default key handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(StarLoveActivity.this);
			if(BaseActivity.mBaseActivity != null){
				BaseActivity.mBaseActivity.sm.isShow = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
