/*
 * Lists the followers or followings of the signed-in user or of another member, loaded page by
 * page as the last row comes into view. The "following" and "me" extras pick the title and
 * endpoint. Own lists reply on DATA1 to getJsonData1 and another member's on DATA4 to
 * getJsonData4; both append to mArrayFollow and switch to an empty-state panel when it has no
 * rows. A row's button sends a follow or unfollow request whose DATA2 reply toggles that row's
 * status code. Row taps open OtherProfileActivity for a result, and isUpdate, returned as "update"
 * on back, records whether any follow state changed.
 */
package alsara.fanmaum.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.FollowAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.FollowList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowActivity extends Activity implements OnTask{
	
	//about view
	PullToRefreshListView mLvPullList;
	ListView mLvActualList;
	TextView mTvNavi, mTvHide;
	RelativeLayout mLayoutHide;
	
	//about adapter
	ArrayList<FollowList> mArrayFollow;
	FollowAdapter mAdapterFollow;
	
	//about http
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;
	
	//about paging 
	int mIntMoreCnt;
	int mIntIDX = 1;
	int mIntLoadedIDX;
	/**
	 * isFollowing picks following over follower lists; isMe picks the signed-in user's endpoints
	 * over those for mStrMemberSrl.
	 */
	boolean isFollowing;
	boolean isMe;
	String mStrMemberSrl;
	

	//about btn 
	int mIntPosition;
	int mIntFollowPosition;
	
	/**
	 * Set once any row's follow status changes here or in a profile opened from here; sent back to
	 * the caller as "update".
	 */
	boolean isUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_follow);
		
		setView();
	}

	private void setView(){
		isFollowing = getIntent().getBooleanExtra("following", false);
		isMe = getIntent().getBooleanExtra("me", false);
		
		mStrMemberSrl = getIntent().getStringExtra("member");
		
		mTvNavi = (TextView) findViewById(R.id.navi_tv01);
		
		mTvHide = (TextView) findViewById(R.id.follow_tv);
		mLayoutHide = (RelativeLayout) findViewById(R.id.follow_layouthide);
		
		if(isFollowing){
			mTvNavi.setText(getString(R.string.following));
		}
		else{
			mTvNavi.setText(getString(R.string.follower));
		}
		
		mArrayFollow = new ArrayList<FollowList>();
		mAdapterFollow = new FollowAdapter(this, mArrayFollow, mClick);
		
		
		mLvPullList = (PullToRefreshListView) findViewById(R.id.follow_list);
		// Pull-to-refresh is turned off, so the list only grows through the last-item listener and
		// is never reset.
		mLvPullList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.setAdapter(mAdapterFollow);
		
		
		
		mLvPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
				// Same rule as elsewhere: paging stops only when the last loaded page - 1 equals
				// moreCnt exactly. The page after the last loaded one is asked for, again if its
				// reply has not come.
				if(!(mIntMoreCnt == mIntLoadedIDX-1)){
					
					// setHttpMe and setHttpOther both send the shared mIntIDX, so it must be set
					// before either call.
					mIntIDX = mIntLoadedIDX+1;
					if(isMe){
						setHttpMe();
					}
					else{
						setHttpOther();
					}
				}
			}
		});
		
		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Subtracts one to map the list position onto an mArrayFollow index, so position 1
				// reads row 0; the index is kept for onActivityResult.
				mIntPosition = position-1;
				Intent goIntent = new Intent(FollowActivity.this, OtherProfileActivity.class);
				goIntent.putExtra("member_srl", mArrayFollow.get(mIntPosition).getStrMemberSrl());
				// Request code 10019 is matched in onActivityResult to write the profile's changed
				// follow status back to this row.
				startActivityForResult(goIntent, 10019);
				
			}
		});

		
		// The first page, index 1, is requested once the views and listeners are in place.
		if(isMe){
			setHttpMe();
		}
		else{
			setHttpOther();
		}

	}

	
	/**
	 * Sends the page in mIntIDX for the signed-in user to the following or follower endpoint,
	 * tagged DATA1.
	 */
	private void setHttpMe(){
		
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
			
		if(isFollowing){
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOWING_ME, AsyncTaskValue.DATA1, this);
		}
		else{
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOWER_ME, AsyncTaskValue.DATA1, this);
		}
	}
	
	
	/**
	 * Same for another member: member_srl plus the session key, tagged DATA4 so that getJsonData4
	 * parses rows that always carry a relation object.
	 */
	private void setHttpOther(){

		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("member_srl", mStrMemberSrl));
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		
		if(isFollowing){
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOWING_YOU, AsyncTaskValue.DATA4, this);
		}
		else{
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOWER_YOU, AsyncTaskValue.DATA4, this);
		}
	}

	
	/**
	 * Follow and unfollow both answer on DATA2, and the reply toggles the row at mIntFollowPosition.
	 * Each request answers through its own callback, which first sets that field to the row
	 * tapped for it; row clicks leave it alone.
	 */
	private void setHttpFollow(String othersrl, OnTask onTask){

		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", othersrl));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW, AsyncTaskValue.DATA2, onTask);
	}
	
	
	/**
	 * Unfollow counterpart of setHttpFollow; its reply is handled identically, because the toggle
	 * comes from the row's current code, not from the endpoint.
	 */
	private void setHttpUnFollow(String othersrl, OnTask onTask){

		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", othersrl));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW_UN, AsyncTaskValue.DATA2, onTask);
	}
	
	
	@Override
	public void onTask(int output, String result) {
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}
		else if(output == AsyncTaskValue.DATA2_NUM){

			// Any reply text containing "success" counts. The code swaps 0 with 2 and 1 with 3:
			// tapping a row at "1" sends a follow and turns it to "3", and tapping again sends an
			// unfollow and restores "1". Other codes stay as they are.
			if(result.contains("success")){
				isUpdate = true;
				
				String status = mArrayFollow.get(mIntFollowPosition).getStrBtn();
			
				if(status.equals("0"))
					mArrayFollow.get(mIntFollowPosition).setStrBtn("2");
				
				else if(status.equals("1"))
					mArrayFollow.get(mIntFollowPosition).setStrBtn("3");
				
				else if(status.equals("2"))
					mArrayFollow.get(mIntFollowPosition).setStrBtn("0");
				
				else if(status.equals("3"))
					mArrayFollow.get(mIntFollowPosition).setStrBtn("1");
				
				
				mAdapterFollow.notifyDataSetChanged();
			}
			
		}
		else if(output == AsyncTaskValue.DATA4_NUM){
			getJsonData4(result);
		}
	}
	
	
	/**
	 * Row button handler. The tag holds the row index; codes "2" and "3" send an unfollow, and any
	 * other code sends a follow.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			OnTask onTask = new OnTask() {
				@Override
				public void onTask(int output, String result) {
					mIntFollowPosition = position;
					FollowActivity.this.onTask(output, result);
				}
			};
			
			String othersrl = mArrayFollow.get(position).getStrMemberSrl();
			if(mArrayFollow.get(position).getStrBtn().equals("2")
					|| mArrayFollow.get(position).getStrBtn().equals("3")){
				setHttpUnFollow(othersrl, onTask);
			}
			else{
				setHttpFollow(othersrl, onTask);
			}
		}
	};
	
	
	/**
	 * Parses an own-list page from Data.List and stores Data.moreCnt. Following rows get status
	 * "2" and the row's own address; follower rows take status and address from the nested
	 * relation object.
	 */
	private void getJsonData1(String result){
		// A page asked for twice is added once.
		if(mIntLoadedIDX == mIntIDX)
			return;
		try {
			JSONObject json_all = new JSONObject(result);
			
			String data = json_all.getString("Data");
			JSONObject data_all = new JSONObject(data);
			String List = data_all.getString("List");
			String moreCnt = data_all.getString("moreCnt");
			mIntMoreCnt = Integer.parseInt(moreCnt);
			

			JSONArray jsonArray = new JSONArray(List);

			for(int i = 0; i<jsonArray.length(); i++){
				
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				
				
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				String icon = URLAddress.IMAGE_URL + picture_base + picture; 
				
			
				if(isFollowing){
					String address = jsonArray.getJSONObject(i).getString("address");
					mArrayFollow.add(new FollowList(member_srl, nick, icon, address, "2"));
				
				}
				else{
					String relation = jsonArray.getJSONObject(i).getString("relation");
					JSONObject realtion_obj = new JSONObject(relation);		
					String status = realtion_obj.getString("status");
					String address = realtion_obj.getString("address");
					
					mArrayFollow.add(new FollowList(member_srl, nick, icon, address, status));	
				}
			
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
			// On failure mIntLoadedIDX stays put: with page 2 loaded and page 3 failing, both
			// indices are 2, so the next last-item event asks for page 3 again.
			mIntIDX = mIntLoadedIDX;
		}
		mIntLoadedIDX = mIntIDX;
		
		mAdapterFollow.notifyDataSetChanged();
		
		
		// The empty-state panel replaces the list only when no rows are loaded at all, with text
		// chosen by list type.
		if(isFollowing){
			if(mArrayFollow.size() == 0){
				mTvHide.setText(getString(R.string.searchmainxml10));
				mLvPullList.setVisibility(View.GONE);
				mLayoutHide.setVisibility(View.VISIBLE);
			}
			else{
				mLvPullList.setVisibility(View.VISIBLE);
				mLayoutHide.setVisibility(View.GONE);
			}
		}
		else{
			if(mArrayFollow.size() == 0){
				mTvHide.setText(getString(R.string.searchmainxml11));
				mLvPullList.setVisibility(View.GONE);
				mLayoutHide.setVisibility(View.VISIBLE);
			}
			else{
				mLvPullList.setVisibility(View.VISIBLE);
				mLayoutHide.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Parses another member's page, with the same Data.List and moreCnt layout as getJsonData1,
	 * but every row, following lists included, takes status and address from relation.
	 */
	private void getJsonData4(String result){
		// Same duplicate-page guard as getJsonData1.
		if(mIntLoadedIDX == mIntIDX)
			return;
		try {
			JSONObject json_all = new JSONObject(result);
			
			String data = json_all.getString("Data");
			JSONObject data_all = new JSONObject(data);
			String List = data_all.getString("List");
			String moreCnt = data_all.getString("moreCnt");
			mIntMoreCnt = Integer.parseInt(moreCnt);
			

			JSONArray jsonArray = new JSONArray(List);

			for(int i = 0; i<jsonArray.length(); i++){

				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				String icon = URLAddress.IMAGE_URL + picture_base + picture; 
				
				String relation = jsonArray.getJSONObject(i).getString("relation");
				JSONObject realtion_obj = new JSONObject(relation);		
				String status = realtion_obj.getString("status");
				String address = realtion_obj.getString("address");

				mArrayFollow.add(new FollowList(member_srl, nick, icon, address, status));	

			}
		
		} 
		catch (Exception e) {
			e.printStackTrace();
			mIntIDX = mIntLoadedIDX;
		}
		mIntLoadedIDX = mIntIDX;
		mAdapterFollow.notifyDataSetChanged();
		
		if(isFollowing){
			if(mArrayFollow.size() == 0){
				mTvHide.setText(getString(R.string.searchmainxml10));
				mLvPullList.setVisibility(View.GONE);
				mLayoutHide.setVisibility(View.VISIBLE);
			}
			else{
				mLvPullList.setVisibility(View.VISIBLE);
				mLayoutHide.setVisibility(View.GONE);
			}
		}
		else{
			if(mArrayFollow.size() == 0){
				mTvHide.setText(getString(R.string.searchmainxml11));
				mLvPullList.setVisibility(View.GONE);
				mLayoutHide.setVisibility(View.VISIBLE);
			}
			else{
				mLvPullList.setVisibility(View.VISIBLE);
				mLayoutHide.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a RESULT_OK reply for request 10019 that sets "update" changes anything; the
		// profile's "status" extra is written to the row at mIntPosition.
		if(resultCode == RESULT_OK){
			if(requestCode == 10019){
				
				boolean update = data.getBooleanExtra("update", false);
				
				if(update){
					String status = data.getStringExtra("status");
					
					mArrayFollow.get(mIntPosition).setStrBtn(status);
					isUpdate = true;
					mAdapterFollow.notifyDataSetChanged();
				}
			}		
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBack(View v){
		onBack();
	}
	
	/**
	 * Returns isUpdate to the caller as "update" on this activity's own Intent, then passes the
	 * activity to ActivityManager.deleteActivity.
	 */
	private void onBack(){
		setResult(RESULT_OK,  getIntent().putExtra("update", isUpdate));
		ActivityManager.getInstance().deleteActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the update flag the same way before the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			onBack();
		
		return super.onKeyDown(keyCode, event);
	}

}
