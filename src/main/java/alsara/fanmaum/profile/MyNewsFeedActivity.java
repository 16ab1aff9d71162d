/*
 * Shows a paged feed of posts, either the viewer's own or another member's, in a staggered grid,
 * and lets the user like or unlike each post. setView reads the intent extras, sends the first
 * page request and wires the adapter and load-more listener. Each request goes through
 * Utils.setHttp with this activity as the callback, and onTask dispatches on the result code. Page
 * replies are parsed by getJsonData1 and appended to mArrayNewsFeed, the list the adapter also
 * holds. A like click stores the row's position and views in fields that the matching onTask
 * branch reads later to update that row.
 */
package alsara.fanmaum.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.StaggeredGridView;
import alsara.fanmaum.adapter.NewsFeedAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshStaggeredGridView;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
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

public class MyNewsFeedActivity extends Activity implements OnTask{

	PullToRefreshStaggeredGridView mGvStag;
	TextView mTvNavi;
	
	String mStrMemberSrl;
	boolean isMy;
	
	ArrayList<NewsFeedList> mArrayNewsFeed;
	NewsFeedAdapter mAdapterNewsFeed;
	
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;
	
	/**
	 * mIntPosition is the index of the last tapped post; the like reply handlers read it after the
	 * request returns, so they act on whichever post was tapped most recently.
	 */
	int mIntPosition, mIntMoreCnt;
	
	ImageView mImgLike;
	TextView mTvLikeCnt;
	/**
	 * One listener serves every row. The like area carries its position and views as keyed tags;
	 * any other clicked view must carry its position as an Integer plain tag and opens the detail
	 * screen.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(v.getId() == R.id.listnewsfeed_leftlayout){
				
				// 좋아요 시 사용할 변수값입니다.
				mIntPosition = (Integer)v.getTag(R.string.newsfeedpopupxml01);
				// The views are kept so onTask can repaint just this row when the like reply
				// arrives, without rebinding the adapter.
				mImgLike = (ImageView) v.getTag(R.string.newsfeedpopupxml02);				
				mTvLikeCnt = (TextView) v.getTag(R.string.newsfeedpopupxml03);	
				
				onLikeorUnlike(mIntPosition);
				
			}else{
				mIntPosition = (Integer)v.getTag();
				Intent intent = new Intent(MyNewsFeedActivity.this, NewsFeedDetailActivity.class);			
				// The detail screen receives the post serial, not the list index.
				intent.putExtra("newsfeedsrl", mArrayNewsFeed.get(mIntPosition).getStrNewsFeedSrl());
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ActivityManager here; onBack and onKeyDown remove it again.
		ActivityManager.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_mynewsfeed);
		setView();
		
	}
	
	private void setView(){
		String nick = getIntent().getStringExtra("nick");
		isMy = getIntent().getBooleanExtra("isMy", false);
		
		if(isMy){
			// "0" marks the first page; the request builders then leave out last_srl.
			setHttpMyNewsFeed("0");
		}else{
			mStrMemberSrl = getIntent().getStringExtra("member_srl");
			setHttpYourNewsFeed("0");
		}
		
		mArrayNewsFeed = new ArrayList<NewsFeedList>();
		mAdapterNewsFeed = new NewsFeedAdapter(MyNewsFeedActivity.this, mArrayNewsFeed, mClick);
		
		mGvStag = (PullToRefreshStaggeredGridView)findViewById(R.id.mynewsfeed_list);
		mTvNavi = (TextView)findViewById(R.id.navi_tv01);
		// The title string depends on whether this is a BestNewsFeedActivity, and its {MYNAME}
		// placeholder is replaced with the nick extra.
		mTvNavi.setText(getString(this instanceof BestNewsFeedActivity ? R.string.bestnewsfeedxml01 : R.string.listnewsfeedxml02).replace("{MYNAME}", nick));
		
		int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin2);
		mGvStag.getRefreshableView().setItemMargin(margin);
		mGvStag.getRefreshableView().setAdapter(mAdapterNewsFeed);
		
		// Pull gestures are disabled and the refresh listener below is empty, so new pages come
		// only through the load-more listener.
		mGvStag.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mGvStag.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
			}
		});
		
		mGvStag.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener(){

			@Override
			public void onLoadmore() {
				
				// Another page is requested only when the count is a positive multiple of 20,
				// using the last item's serial as last_srl. For example, 40 items requests the
				// page after the 40th post, while 37 items means the last reply was short and no
				// request is sent.
				if(!mArrayNewsFeed.isEmpty() && mArrayNewsFeed.size() % 20 == 0){
					
					if(isMy){						
						setHttpMyNewsFeed(mArrayNewsFeed.get(mArrayNewsFeed.size() - 1).getStrNewsFeedSrl());
					}else{
						setHttpYourNewsFeed(mArrayNewsFeed.get(mArrayNewsFeed.size() - 1).getStrNewsFeedSrl());
					}
				}
			}
		});
		
	} 
	
	// 본인 게시글에 접속 했을때 사용하는 콜 함수입니다.
	private void setHttpMyNewsFeed(String lastsrl){
		mParams = new ArrayList<NameValuePair>();		
		// Session key parameters come from Utils.getSSKEY, whose returned list replaces mParams.
		mParams = Utils.getSSKEY(MyNewsFeedActivity.this, mParams);			
		mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(MyNewsFeedActivity.this)));
		
		// 첫 페이지가 아닐 때만 last_srl을 보냅니다.
		if(!lastsrl.equals("0")){
			mParams.add(new BasicNameValuePair("last_srl", lastsrl));
		}
		
		// Both feed requests use DATA1 so that onTask routes their replies to getJsonData1; the
		// endpoint depends on the subclass check.
		Utils.setHttp(MyNewsFeedActivity.this, mAsyncTask, mParams, this instanceof BestNewsFeedActivity ? URLAddress.MY_BEST_NEWSFEED : URLAddress.MY_NEWSFEED_LIST, AsyncTaskValue.DATA1, MyNewsFeedActivity.this);
		
	}
	
	//	타 게시글에 접속 했을때 사용하는 콜 함수입니다.
	private void setHttpYourNewsFeed(String lastsrl){
		mParams = new ArrayList<NameValuePair>();
		// other_srl names the member whose posts are shown, taken from the member_srl extra.
		mParams.add(new BasicNameValuePair("other_srl", mStrMemberSrl));
		mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(MyNewsFeedActivity.this)));
		mParams = Utils.getSSKEY(MyNewsFeedActivity.this, mParams);		
		
		// 첫 페이지가 아닐 때만 last_srl을 보냅니다.
		if(!lastsrl.equals("0")){
			mParams.add(new BasicNameValuePair("last_srl", lastsrl));
		}
		
		Utils.setHttp(MyNewsFeedActivity.this, mAsyncTask, mParams, this instanceof BestNewsFeedActivity ? URLAddress.YOUR_BEST_NEWSFEED : URLAddress.YOUR_NEWSFEED_LIST, AsyncTaskValue.DATA1, MyNewsFeedActivity.this);
		
	}
	
	// 좋아요를 클릭하였을 때 사용되는 콜함수입니다.
		private void onLikeorUnlike(int position){
			if(AlsaraSetting.getLOGIN_OK(MyNewsFeedActivity.this)){
				// A btn of "y" means the viewer already likes the post, so the tap sends a cancel
				// (DATA2); any other value sends a like (DATA3).
				if(mArrayNewsFeed.get(position).getStrBtn().equals("y")){
					mParams = Utils.setLikeCancel(MyNewsFeedActivity.this, mParams, 
							mArrayNewsFeed.get(position).getStrNewsFeedSrl(), "newsfeed");
					
					Utils.setHttp(MyNewsFeedActivity.this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA2, MyNewsFeedActivity.this);
				}else{
					mParams = Utils.setLike(MyNewsFeedActivity.this, mParams, 
										mArrayNewsFeed.get(position).getStrNewsFeedSrl(), "newsfeed");
					
					Utils.setHttp(MyNewsFeedActivity.this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA3, MyNewsFeedActivity.this);
				}				
			}else{
				// A viewer who is not logged in gets a dialog, and no request is sent.
				Utils.showDialog(MyNewsFeedActivity.this);
			}
		}
	
	@Override
	public void onTask(int output, String result) {
		if(output == AsyncTaskValue.DATA1_NUM){
			// 받은 json데이터를 이용해서 arraylist에 값을 넣어주는 함수
			getJsonData1(result);
			
		}else if(output == AsyncTaskValue.DATA2_NUM){
			
			// Only a reply containing "success" changes anything; any other reply leaves the row
			// as it was.
			if(result.contains("success")){
				mArrayNewsFeed.get(mIntPosition).setStrBtn("n");
				mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);
				
				String likecnt = mArrayNewsFeed.get(mIntPosition).getStrLikeCnt();
				
				// The count is written to both the model and the visible text, so a later rebind
				// shows the same number; for example, "5" becomes 4. Integer.parseInt throws if
				// like_cnt is not integer text.
				int count = Integer.parseInt(likecnt) - 1;
				mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mTvLikeCnt.setText(String.valueOf(count));
				
				Utils.setToast(MyNewsFeedActivity.this, R.string.likecancel);
			}
			
		}else if(output == AsyncTaskValue.DATA3_NUM){
		
			if(result.contains("success")){
				mArrayNewsFeed.get(mIntPosition).setStrBtn("y");
				mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
				
				String likecnt = mArrayNewsFeed.get(mIntPosition).getStrLikeCnt();
				
				int count = Integer.parseInt(likecnt) + 1;
				mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mTvLikeCnt.setText(String.valueOf(count));
				
				Utils.setToast(MyNewsFeedActivity.this, R.string.likeok);
			}			
			
		}
		
	}

	/**
	 * Parsed items are appended and the list is never cleared, so each page adds to those already
	 * shown.
	 */
	private void getJsonData1(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			String Data = jsonObject.getString("Data");
			// A Data value of "null" means no posts; returning here also skips the adapter
			// notification.
			if(Data.equals("null"))
				return;
				
			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {

				String newsfeed_srl = jsonArray.getJSONObject(i).getString("newsfeed_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String text = jsonArray.getJSONObject(i).getString("text");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				String reply_cnt = jsonArray.getJSONObject(i).getString("reply_cnt");
				String time = jsonArray.getJSONObject(i).getString("time");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				
				String imageInfo = jsonArray.getJSONObject(i).getString("imageInfo");
				JSONObject jsonObject1 = new JSONObject(imageInfo);				
				String image_base = jsonObject1.getString("image_base");
				String image = jsonObject1.getString("image");
				// The full image URL is the image base address followed by image_base and image.
				image = URLAddress.IMAGE_URL + image_base + image;
				String width = jsonObject1.getString("width");
				String height = jsonObject1.getString("height");

				mArrayNewsFeed.add(new NewsFeedList(newsfeed_srl, title, text, nick, like_cnt, reply_cnt, time, btn, image, width, height));
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mAdapterNewsFeed.notifyDataSetChanged();

	}
	
	/**
	 * A layout-bound back handler that follows the same unregister path as the back key.
	 */
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ActivityManager.getInstance().deleteActivity(this);
		}
		
		// The back key still reaches the default handling after unregistering.
		return super.onKeyDown(keyCode, event);
	}
	
}
