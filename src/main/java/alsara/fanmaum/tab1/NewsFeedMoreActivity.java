/*
 * Shows one category's news feed in a pull-to-refresh staggered grid, loading items page by page
 * and letting the user like, unlike or open each one. setView reads the category from the
 * launching intent, sends the first list request and wires the adapter, refresh and load-more
 * listeners. Every request goes through Utils.setHttp and returns to onTask, which routes by
 * request code: DATA1 pages are parsed into mArrayNewsFeed, while DATA2 and DATA3 confirm an
 * unlike or a like. The like result is applied to the row in mIntPosition and to the views taken
 * from that row's tags, so the click handler must set them before sending.
 */
package alsara.fanmaum.tab1;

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

public class NewsFeedMoreActivity extends Activity implements OnTask {
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	PullToRefreshStaggeredGridView mGvStag;
	ArrayList<NewsFeedList> mArrayNewsFeed;
	NewsFeedAdapter mAdapterNewsFeed;
	ImageView mImgLike;

	String mStrCateGory;
	String mStrCateGoryName;
	String mStrKeyword;

	TextView mTvTitle;
	TextView mTvLikeCnt;
	
	/**
	 * Set true by a pull-to-refresh and false after returning from the detail screen; getJsonData1
	 * ends the refresh animation only while it is true, and it stays true through later load-more
	 * pages.
	 */
	boolean isRefresh;
	
	/**
	 * Index of the row last clicked; like and unlike responses update this row.
	 */
	int mIntPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_searchresult);
		setView();
	}

	private void setView() {
		// Intent Data
		mStrCateGory = getIntent().getStringExtra("categorysrl");
		mStrCateGoryName = getIntent().getStringExtra("categoryname");
		// "0" means no last_srl, so the first page is requested.
		setHttpNewsFeed(AsyncTaskValue.DATA1, "0");

		// UI
		mGvStag = (PullToRefreshStaggeredGridView) findViewById(R.id.searchresult_stag);

		mArrayNewsFeed = new ArrayList<NewsFeedList>();
		mAdapterNewsFeed = new NewsFeedAdapter(this, mArrayNewsFeed,
				mNewsFeedClick);

		mTvTitle = (TextView) findViewById(R.id.navi_tv01);

		// Set
		mTvTitle.setText(mStrCateGoryName);

		int margin = getResources().getDimensionPixelSize(
				R.dimen.stgv_margin2);
		mGvStag.getRefreshableView().setItemMargin(margin);
		mGvStag.getRefreshableView().setAdapter(mAdapterNewsFeed);
		mGvStag.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				isRefresh = true;
				// Removing the list from itself empties it, so the fresh first page is not
				// appended to stale rows.
				mArrayNewsFeed.removeAll(mArrayNewsFeed);
				setHttpNewsFeed(AsyncTaskValue.DATA1, "0");
			}
		});
		mGvStag.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {

			// With 40 items the next page is requested after the 40th item's srl; with 35 items
			// nothing is sent, since a short page means the list has ended.
			@Override
			public void onLoadmore() {
				// A full page of 20 means more items may follow the last one
				if(mArrayNewsFeed.size() > 0 && mArrayNewsFeed.size() % 20 == 0)
					setHttpNewsFeed(AsyncTaskValue.DATA1, mArrayNewsFeed.get(mArrayNewsFeed.size()-1).getStrNewsFeedSrl());
			}
		});
	}
	
	View.OnClickListener mNewsFeedClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.listnewsfeed_leftlayout) {
				// The like area carries three tags keyed by string resource ids: the row position,
				// its like icon and its count view, which the like response later updates.
				mIntPosition = (Integer) v.getTag(R.string.newsfeedpopupxml01);
				mImgLike = (ImageView) v.getTag(R.string.newsfeedpopupxml02);
				mTvLikeCnt = (TextView) v.getTag(R.string.newsfeedpopupxml03);

				onLikeorUnlike(mIntPosition);
			} else {
				mIntPosition = (Integer) v.getTag();

				final Intent intent = new Intent(
						NewsFeedMoreActivity.this,
						NewsFeedDetailActivity.class);
				intent.putExtra("newsfeedsrl", mArrayNewsFeed.get(mIntPosition).getStrNewsFeedSrl());
				// Request code 10018 makes onActivityResult reload the list when the detail screen
				// closes.
				startActivityForResult(intent, 10018);
			}
		}
	};

	private void onLikeorUnlike(int position) {
		if (AlsaraSetting.getLOGIN_OK(NewsFeedMoreActivity.this)) {
			// "y" marks an item the user already likes, so the tap sends a cancel under DATA2,
			// otherwise a like under DATA3; a user who is not logged in gets a dialog and no
			// request.
			if (mArrayNewsFeed.get(position).getStrBtn().equals("y")) {
				mParams = Utils.setLikeCancel(
						NewsFeedMoreActivity.this, mParams, mArrayNewsFeed
								.get(position).getStrNewsFeedSrl(), "newsfeed");

				Utils.setHttp(NewsFeedMoreActivity.this, mAsyncTask,
						mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA2, NewsFeedMoreActivity.this);
			} else {
				mParams = Utils.setLike(NewsFeedMoreActivity.this,
						mParams, mArrayNewsFeed.get(position).getStrNewsFeedSrl(),
						"newsfeed");

				Utils.setHttp(NewsFeedMoreActivity.this, mAsyncTask,
						mParams, URLAddress.LIKE, AsyncTaskValue.DATA3, NewsFeedMoreActivity.this);
			}
		} else
			Utils.showDialog(NewsFeedMoreActivity.this);
	}

	/**
	 * Builds a fresh parameter list on each call; data is the request code that onTask receives
	 * back with the response.
	 */
	private void setHttpNewsFeed(String data, String lastsrl) {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("category_srl",
				mStrCateGory));
		mParams.add(new BasicNameValuePair("star_srl", StarSetting
				.getSTAR_SELECT_INDEX(NewsFeedMoreActivity.this)));
		// The list returned by getSSKEY replaces mParams, so last_srl is added to that returned
		// list.
		mParams = Utils.getSSKEY(NewsFeedMoreActivity.this, mParams);
		if(!lastsrl.equals("0"))
			mParams.add(new BasicNameValuePair("last_srl", lastsrl));
		Utils.setHttp(NewsFeedMoreActivity.this, mAsyncTask, mParams,
				URLAddress.NEWSFEED_BEST_LIST, data, this);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {

			// Success is found by substring. The stored count is parsed and lowered by one, e.g.
			// "5" becomes 4, then written to both the model and the row's TextView so the row
			// changes without a reload.
			if (result.contains("success")) {
				mArrayNewsFeed.get(mIntPosition).setStrBtn("n");
				mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);
				String likecnt = mArrayNewsFeed.get(mIntPosition)
						.getStrLikeCnt();
				int count = Integer.parseInt(likecnt) - 1;
				mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(
						String.valueOf(count));
				mTvLikeCnt.setText(String.valueOf(count));

				Utils.setToast(NewsFeedMoreActivity.this,
						R.string.likecancel);
			}
		} else if (output == AsyncTaskValue.DATA3_NUM) {
			// Mirror of the unlike branch: "y" is stored and the count goes up by one, e.g. "5"
			// becomes 6.
			if (result.contains("success")) {
				mArrayNewsFeed.get(mIntPosition).setStrBtn("y");
				mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
				String likecnt = mArrayNewsFeed.get(mIntPosition)
						.getStrLikeCnt();
				int count = Integer.parseInt(likecnt) + 1;
				mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(
						String.valueOf(count));
				mTvLikeCnt.setText(String.valueOf(count));

				Utils.setToast(NewsFeedMoreActivity.this, R.string.likeok);

			}
		}
	}

	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The feed array and each entry's imageInfo are read as strings and parsed again as
			// JSON.
			String NewsfeedList = jsonObject.getString("NewsfeedList");

			JSONArray jsonArray = new JSONArray(NewsfeedList);

			for(int i=0; i<jsonArray.length(); i++)
			{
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
				// The image address is the concatenation of IMAGE_URL, image_base and image.
				String icon = URLAddress.IMAGE_URL+image_base+image;
				String width = jsonObject1.getString("width");
				String height = jsonObject1.getString("height");

				mArrayNewsFeed.add(new NewsFeedList(newsfeed_srl, title, text, nick, like_cnt, reply_cnt, time, btn, icon, width, height));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.setToast(NewsFeedMoreActivity.this, R.string.networkerror);
		}
		// Runs after both success and failure, so rows parsed before an error still appear.
		mAdapterNewsFeed.notifyDataSetChanged();
		
		if (isRefresh)
			mGvStag.onRefreshComplete();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The list is cleared and reloaded from the first page whatever resultCode the detail
		// screen returns.
		if (requestCode == 10018) {
			mArrayNewsFeed.removeAll(mArrayNewsFeed);
			isRefresh = false;
			setHttpNewsFeed(AsyncTaskValue.DATA1, "0");

		}
	}

	public void onBack(View v)
	{
		ActivityManager.getInstance().deleteActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is removed from ActivityManager, and the key still goes to super so the
		// normal back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
