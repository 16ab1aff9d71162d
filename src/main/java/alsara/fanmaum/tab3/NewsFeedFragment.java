/*
 * Shows a paged news feed in a pull-to-refresh staggered grid, with a header row of notice banners
 * and a floating write button. Feed requests go through setHttpNewsFeed, and the request tag picks
 * the parser for the reply: getJsonData1 for the first load, getJsonData4 for a refresh,
 * getJsonData5 for the next page. Like and unlike go through Utils.setHttp and come back through
 * onTask, which updates the row that was tapped last. All parsers append to mArrayNewsFeed, the
 * list the adapter reads, so clearing it must happen before a reload. Vertical drags on the grid
 * slide the write button out or back in.
 */
package alsara.fanmaum.tab3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import alsara.fanmaum.tab1.AsyTaskClient;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTask so the like, unlike and feed replies sent through Utils.setHttp come back to
 * onTask with their numeric tag.
 */
public class NewsFeedFragment extends Fragment implements OnTask{
	View mView;
	Context mContext;
	LinearLayout mLayoutHeader;
	View mViewHeader;
	PullToRefreshStaggeredGridView mGvStag;
	NewsFeedAdapter mAdapterNewsFeed;
	/**
	 * The same list object is handed to NewsFeedAdapter, so it is only ever cleared and appended
	 * in place and never replaced; a new list would leave the adapter showing the old one.
	 */
	ArrayList<NewsFeedList> mArrayNewsFeed;
	ArrayList<NewsFeedList> mArrayBoard;
	List<NameValuePair> mParams;
	int mIntMoreCnt;
	Button mBtnWrite;
	Animation slide;
	RelativeLayout mLayoutHide;
	AsyncTask mAsyncTask;
	/**
	 * mIntPosition, mImgLike and mTvLikeCnt hold the row of the most recent like tap, and onTask
	 * updates them when the reply arrives. A second tap before the reply moves them to the new
	 * row.
	 */
	int mIntPosition;
	ImageView mImgLike;
	TextView mTvLikeCnt;
	String mStrCateGory;
	/**
	 * True until the first ACTION_MOVE of a gesture records its start Y; reset on ACTION_UP so the
	 * next gesture records a fresh start.
	 */
	boolean firstDragFlag = true;
	boolean isRefresh = false;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated only once and then returned on each later call, so the fields bound
		// to it in setView stay valid.
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_newsfeed, null);
		}
		return mView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		Bundle b = getArguments();
		// Arguments must have been set, because b is used without a null check; "board" is passed
		// on to the write screen and "srl" becomes the category sent with every feed request.
		mArrayBoard = b.getParcelableArrayList("board");
		mStrCateGory = b.getString("srl");
		// Saved state, when there is any, takes precedence over the arguments read just above.
		if(savedInstanceState != null) {
			mStrCateGory = savedInstanceState.getString("category");
			mArrayBoard = savedInstanceState.getParcelableArrayList("board");
		}
		setView();
	}
	private void setView() {
		if (mView == null) {
			mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_newsfeed, null);
		}
		// The first-page request goes out before the list and adapter are created below; its reply
		// is parsed by getJsonData1, which appends to that list.
		setHttpNewsFeed(AsyncTaskValue.DATA1,"0");
		mArrayNewsFeed = new ArrayList<NewsFeedList>();
		mAdapterNewsFeed = new NewsFeedAdapter(mContext, mArrayNewsFeed, mClick);
		mGvStag = (PullToRefreshStaggeredGridView) mView.findViewById(R.id.newsfeed_stag);
		mBtnWrite = (Button) mView.findViewById(R.id.newsfeed_btn);
		mBtnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AlsaraSetting.getLOGIN_OK(mContext)){
					Intent i = new Intent(mContext, NewsFeedWriteActivity.class);
					i.putExtra("list", mArrayBoard);
					i.putExtra("category", mStrCateGory);
					getActivity().startActivityForResult(i, 10012);
				}else{
					Utils.showDialog(getActivity());
				}
			}
		});
		mLayoutHide = (RelativeLayout) mView.findViewById(R.id.newsfeed_hidelayout);
		// Spacing between grid cells comes from the stgv_margin2 dimension, converted to pixels.
		int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin2);
		mGvStag.getRefreshableView().setItemMargin(margin);
		
		// The header view holds mLayoutHeader, the row that onAddView fills with notice banners
		// and that getJsonData4 and onActivityResult empty.
		mViewHeader = getActivity().getLayoutInflater().inflate(R.layout.header_newsfeed, null);
		mLayoutHeader = (LinearLayout) mViewHeader.findViewById(R.id.test);
		mGvStag.getRefreshableView().setHeaderView(mViewHeader);
		
		mGvStag.getRefreshableView().setAdapter(mAdapterNewsFeed);
		mGvStag.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				isRefresh = true;
				// removeAll on the list itself empties it in place and keeps the adapter's
				// reference. The grid is redrawn empty before the DATA4 request, whose reply
				// refills it.
				mArrayNewsFeed.removeAll(mArrayNewsFeed);
				mAdapterNewsFeed.notifyDataSetChanged();
				setHttpNewsFeed(AsyncTaskValue.DATA4,"0");
			}
		});
		mGvStag.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				// Turning on isDrag here means the touch listener below ignores gestures until the
				// grid has asked for more items at least once.
				isDrag = true;
				// only page on when the last page was full and there is a last item to continue from
				if(!mArrayNewsFeed.isEmpty() && mArrayNewsFeed.size() % 20 == 0){
					// With 40 items loaded, 40 % 20 is 0, so the next page is requested after item
					// 39's srl. With 35 items the last page was short and nothing is sent.
					setHttpNewsFeed(AsyncTaskValue.DATA5, mArrayNewsFeed.get(mArrayNewsFeed.size()-1).getStrNewsFeedSrl());
				}
			}
		});
		mGvStag.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Every gesture is measured from its first move to its release. With a start Y of
				// 300 and an end Y of 250 the finger went up by 50, more than the 10 pixel
				// threshold, so the button is hidden; moving down by more than 10 shows it again.
				if(isDrag){
					switch (ev.getAction()) {
					case MotionEvent.ACTION_MOVE:
						dragFlag = true;
						if(firstDragFlag){
							startYPosition = ev.getY();
							firstDragFlag = false;
						}
						break;
					case MotionEvent.ACTION_UP:
						endYPosition = ev.getY();
						firstDragFlag = true;
						if(dragFlag){
							if(startYPosition > endYPosition && startYPosition - endYPosition > 10){
								Log.e("down","down");
								onGoneBtn();
							}else if(startYPosition < endYPosition && endYPosition - startYPosition > 10){
								Log.e("up","up");
								onVisbleBtn();
							}
						}
						startYPosition = 0;
						endYPosition = 0;
						break;
					}
				}
				// Returning false leaves the event to the grid, so scrolling and pull-to-refresh
				// keep working while the drag is measured.
				return false;
			}
		});
	}
	/**
	 * isDrag gates the gesture tracking, dragFlag marks that a move was seen, and the two Y values
	 * are pixel positions within the grid view, reset to 0 after each release.
	 */
	boolean isDrag = false;
	boolean dragFlag = false;
	float startYPosition = 0;
	float endYPosition = 0;
	private void onGoneBtn() {
		if(mBtnWrite.getVisibility() != View.GONE){
			// Moves the button down by 1.2 times its own height over 200 ms and keeps it there.
			// The GONE state is set only when the animation ends, so the button stays visible
			// while it slides.
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f);
			slide.setDuration(200);
			slide.setFillAfter(true);			
			slide.setFillEnabled(true); 
		    mBtnWrite.startAnimation(slide);
		    slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Disabling the button as well keeps it from taking clicks while it is hidden.
					mBtnWrite.setVisibility(View.GONE);
					mBtnWrite.setEnabled(false);
				}
			});
		}
	}
	private void onVisbleBtn() {
		if(mBtnWrite.getVisibility() != View.VISIBLE){
			// The button must be VISIBLE before the reverse slide starts, or the animation would
			// not be drawn; it is enabled again only when the slide finishes.
			mBtnWrite.setVisibility(View.VISIBLE);
			slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
			slide.setDuration(200);
			slide.setFillAfter(true);			
			slide.setFillEnabled(true); 
		    mBtnWrite.startAnimation(slide);
		    slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mBtnWrite.setEnabled(true);
				}
			});
		}
	}
	/**
	 * Builds the POST for one feed page: sskey only when logged in, last_srl only when paging, and
	 * always the category and the selected star. The reply is routed by the data tag.
	 */
	private void setHttpNewsFeed(final String data, String lastsrl) {
		RequestParams request = new RequestParams();
		if(AlsaraSetting.getLOGIN_OK(mContext)){
			request.add("sskey",AlsaraSetting.getSSKEY(mContext));
		}
		// The string "0" marks a first page, so no last_srl is sent; any other value is the srl of
		// the last item already shown.
		if(!lastsrl.equals("0")){
			request.add("last_srl", lastsrl);
		}
		request.add("category_srl",mStrCateGory);
		request.add("star_srl",StarSetting.getSTAR_SELECT_INDEX(mContext));
		AsyTaskClient.post(URLAddress.NEWSFEED_LIST, request, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Replies with a tag other than DATA1, DATA5 or DATA4 are ignored.
				if(data.equals(AsyncTaskValue.DATA1)){
					getJsonData1(new String(responseBody));
				}else if(data.equals(AsyncTaskValue.DATA5)){
					getJsonData5(new String(responseBody));
				}else if(data.equals(AsyncTaskValue.DATA4)){
					getJsonData4(new String(responseBody));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure a toast is shown. A refresh has already emptied the list, so the grid is
				// updated and the refresh spinner is ended.
				Utils.setToast(mContext, R.string.networkerror);
				if(data.equals(AsyncTaskValue.DATA4)){
					mAdapterNewsFeed.notifyDataSetChanged();
					mGvStag.onRefreshComplete();
				}
			}
		});
	}
	/**
	 * Row clicks come from NewsFeedAdapter. The like area carries its position, heart image and
	 * count text under keyed tags, while every other clickable view carries only its position as
	 * the plain tag.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.listnewsfeed_leftlayout){
				// The tapped views are stored in fields because the like reply arrives later in
				// onTask and must update this same row.
				mIntPosition = (Integer) v.getTag(R.string.newsfeedpopupxml01);
				mImgLike = (ImageView) v.getTag(R.string.newsfeedpopupxml02);
				mTvLikeCnt = (TextView) v.getTag(R.string.newsfeedpopupxml03);
				onLikeorUnlike(mIntPosition);
			}else{
				mIntPosition = (Integer) v.getTag();
				Intent i = new Intent(mContext, NewsFeedDetailActivity.class);
				i.putExtra("newsfeedsrl", mArrayNewsFeed.get(mIntPosition).getStrNewsFeedSrl());
				// Request code 10018 matches the one that onActivityResult handles by reloading
				// the feed.
				getActivity().startActivityForResult(i, 10018);
			}
		}
	};
	/**
	 * The row's btn value "y" means it is already liked, so the tap sends a cancel tagged DATA2;
	 * any other value sends a like tagged DATA3. Users who are not logged in get the login dialog
	 * and nothing is sent.
	 */
	private void onLikeorUnlike(int position) {
		if(AlsaraSetting.getLOGIN_OK(mContext)){
			if(mArrayNewsFeed.get(position).getStrBtn().equals("y")){
				mParams = Utils.setLikeCancel(mContext, mParams, mArrayNewsFeed.get(position).getStrNewsFeedSrl(), "newsfeed");
				Utils.setHttp(mContext,mAsyncTask,mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA2,NewsFeedFragment.this);
			}else{
				mParams = Utils.setLike(mContext, mParams, mArrayNewsFeed.get(position).getStrNewsFeedSrl(), "newsfeed");
				Utils.setHttp(mContext,mAsyncTask,mParams, URLAddress.LIKE, AsyncTaskValue.DATA3,NewsFeedFragment.this);
			}
		}else{
			Utils.showDialog(getActivity());
		}
	}
	@Override
	public void onTask(int output, String result) {
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}else if(output == AsyncTaskValue.DATA2_NUM){
			if(result.contains("success")){
				mArrayNewsFeed.get(mIntPosition).setStrBtn("n");
				mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);
				String likecnt = mArrayNewsFeed.get(mIntPosition).getStrLikeCnt();
				// The count is kept as a string, so it is parsed, changed by one and stored back.
				// A stored "5" becomes "4" here and "6" on a like.
				int count = Integer.parseInt(likecnt)-1;
				mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mTvLikeCnt.setText(String.valueOf(count));
				Utils.setToast(mContext, R.string.likecancel);
			}else if(result.contains("bestnewsfeed")){
				Utils.setToast(mContext, R.string.bestnewsfeed);
			}
		}else if(output == AsyncTaskValue.DATA3_NUM){
			if(result.contains("success")){
				mArrayNewsFeed.get(mIntPosition).setStrBtn("y");
				mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
				String likecnt = mArrayNewsFeed.get(mIntPosition).getStrLikeCnt();
				int count = Integer.parseInt(likecnt)+1;
				mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mTvLikeCnt.setText(String.valueOf(count));
				Utils.setToast(mContext, R.string.likeok);
			}
		}else if(output == AsyncTaskValue.DATA4_NUM){
			// A refresh that arrives through onTask clears the list here, because the pull
			// listener's clearing only covers the HTTP path.
			mArrayNewsFeed.removeAll(mArrayNewsFeed);
			getJsonData4(result);
		}else if(output == AsyncTaskValue.DATA5_NUM){
			getJsonData5(result);
		}
	}
	/**
	 * Parses the first page: every notice becomes a header banner and every post is appended to
	 * the list. A parse failure is only logged, and posts added before it stay in the list.
	 */
	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			mIntMoreCnt = Integer.parseInt(jsonObject.getString("moreCnt"));
			
			String Notice = jsonObject.getString("Notice");
			String NewsfeedList = jsonObject.getString("NewsfeedList");
			JSONArray jsonArray = new JSONArray(Notice);
			for(int i=0; i < jsonArray.length(); i++){
				String newsfeed_notice_srl = jsonArray.getJSONObject(i).getString("newsfeed_notice_srl");
				String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
				String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				// Image URLs are the shared image host followed by the base path and the file name
				// from the reply.
				String icon = URLAddress.IMAGE_URL+thumbnail_base+thumbnail;
				onAddView(i,icon,newsfeed_notice_srl);
			}
			jsonArray = new JSONArray(NewsfeedList);

			for(int i=0; i < jsonArray.length(); i++){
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
				String icon = URLAddress.IMAGE_URL+image_base+image;
				String width = jsonObject1.getString("width");
				String height = jsonObject1.getString("height");
				mArrayNewsFeed.add(new NewsFeedList(newsfeed_srl, title, text, nick, like_cnt, reply_cnt, time, btn, icon,width,height));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The redraw and the empty check run even after a parse failure, so the screen always
		// matches whatever was appended.
		mAdapterNewsFeed.notifyDataSetChanged();
		// An empty list shows the placeholder layout in place of the grid.
		if(mArrayNewsFeed.size() == 0){
			mLayoutHide.setVisibility(View.VISIBLE);
			mGvStag.setVisibility(View.GONE);
		}else{
			mLayoutHide.setVisibility(View.GONE);
			mGvStag.setVisibility(View.VISIBLE);
		}
	}
	private void getJsonData4(String result) {
		try {
			// Old banners are removed before the notices are parsed again, so a refresh does not
			// stack a second set of them.
			mLayoutHeader.removeAllViews();
			JSONObject jsonObject = new JSONObject(result);
			mIntMoreCnt = Integer.parseInt(jsonObject.getString("moreCnt"));
			
			String Notice = jsonObject.getString("Notice");
			String NewsfeedList = jsonObject.getString("NewsfeedList");
			JSONArray jsonArray = new JSONArray(Notice);
			for(int i=0; i < jsonArray.length(); i++){
				String newsfeed_notice_srl = jsonArray.getJSONObject(i).getString("newsfeed_notice_srl");
				String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
				String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				String icon = URLAddress.IMAGE_URL+thumbnail_base+thumbnail;
				onAddView(i,icon,newsfeed_notice_srl);
			}
			jsonArray = new JSONArray(NewsfeedList);

			for(int i=0; i < jsonArray.length(); i++){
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
				String icon = URLAddress.IMAGE_URL+image_base+image;
				String width = jsonObject1.getString("width");
				String height = jsonObject1.getString("height");
				mArrayNewsFeed.add(new NewsFeedList(newsfeed_srl, title, text, nick, like_cnt, reply_cnt, time, btn, icon,width,height));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterNewsFeed.notifyDataSetChanged();
		// Ends the pull-to-refresh spinner once the new data is in, whether or not parsing
		// succeeded.
		mGvStag.onRefreshComplete();
		if(mArrayNewsFeed.size() == 0){
			mLayoutHide.setVisibility(View.VISIBLE);
			mGvStag.setVisibility(View.GONE);
		}else{
			mLayoutHide.setVisibility(View.GONE);
			mGvStag.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A next page has no notices; only its posts are appended after the items already loaded.
	 */
	private void getJsonData5(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			mIntMoreCnt = Integer.parseInt(jsonObject.getString("moreCnt"));
			
			String NewsfeedList = jsonObject.getString("NewsfeedList");
			JSONArray jsonArray = new JSONArray(NewsfeedList);
			for(int i=0; i < jsonArray.length(); i++){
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
				String icon = URLAddress.IMAGE_URL+image_base+image;
				String width = jsonObject1.getString("width");
				String height = jsonObject1.getString("height");
				mArrayNewsFeed.add(new NewsFeedList(newsfeed_srl, title, text, nick, like_cnt, reply_cnt, time, btn, icon,width,height));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterNewsFeed.notifyDataSetChanged();
		if(mArrayNewsFeed.size() == 0){
			mLayoutHide.setVisibility(View.VISIBLE);
			mGvStag.setVisibility(View.GONE);
		}else{
			mLayoutHide.setVisibility(View.GONE);
			mGvStag.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Each banner's tag holds its notice srl, which is passed to the notice screen.
	 */
	View.OnClickListener mImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			Intent i = new Intent(mContext, NewsFeedNoticeActivity.class);
			i.putExtra("noticesrl", tag);
			mContext.startActivity(i);
		}
	};
	/**
	 * Adds one notice banner to the header: an image sized 342 by 102 dp, loaded by ImageLoader
	 * and stretched to fit, topped by a frame drawable of the same size.
	 */
	@SuppressWarnings({ "deprecation" })
	private void onAddView(int num, String icon, String tag) {
		RelativeLayout layoutReLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only banners after the first get a 10 dp top gap, so the first sits flush with the
		// header.
		if(num != 0){
			layoutParams.setMargins(0, Utils.getDP(mContext, 10), 0, 0);
		}
		layoutReLayout.setLayoutParams(layoutParams);
		ImageView image = new ImageView(mContext);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Utils.getDP(mContext, 342), Utils.getDP(mContext, 102));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(imageParams);
		image.setTag(tag);
		image.setOnClickListener(mImageClick);
		ImageLoader.getInstance().displayImage(icon, image);
		
		// The frame is added after the image, so it is drawn on top of it inside the
		// RelativeLayout.
		ImageView imageBack = new ImageView(mContext);
		imageBack.setBackgroundResource(R.drawable.new_notice_box);
		imageBack.setLayoutParams(imageParams);
		layoutReLayout.addView(image);
		layoutReLayout.addView(imageBack);
		mLayoutHeader.addView(layoutReLayout);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the write screen (10012) or a detail screen (10018) clears the posts
		// and banners and reloads page one, so edits, likes and new posts show up.
		if(requestCode == 10012 || requestCode == 10018){
			mArrayNewsFeed.removeAll(mArrayNewsFeed);
			mAdapterNewsFeed.notifyDataSetChanged();
			mLayoutHeader.removeAllViews();
			setHttpNewsFeed(AsyncTaskValue.DATA1, "0");
		}
	}
	/**
	 * Saves the category and board list so onActivityCreated can restore them when the fragment is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("category", mStrCateGory);
		outState.putParcelableArrayList("board", mArrayBoard);
	}
}
