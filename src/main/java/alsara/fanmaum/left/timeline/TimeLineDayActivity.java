/*
 * Shows a month's timeline images one per ViewPager page, starting from the list and position
 * given in the Intent. The buttons save the current image, like or unlike it, open comments, or
 * open StarTermActivity. Paging uses two counters: onPageSelected raises mIntIDX when the last
 * image is shown, setHttpTimeLineMonth sends it, and the DATA1 branch of onTask appends the reply
 * and sets mIntLoadedIDX to match. Like requests return as DATA2 and are applied to the item
 * recorded in mIntLike. Like changes made here or in CommentActivity set RESULT_OK.
 */
package alsara.fanmaum.left.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.TimeLineList;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.BitmapSave;
import alsara.fanmaum.utils.TouchImageView;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TimeLineDayActivity extends Activity implements OnTask {

	ViewPager mPager;
	ImageAdapter mImageAdapter;
	/**
	 * Index 3 is timelineday_btn04, the like button; its image follows the liked state of the
	 * shown item.
	 */
	ImageButton mBtn[];
	
	List<NameValuePair> mParams;
	ArrayList<TimeLineList> mTimeLinelist;
	Bitmap mBitMap;
	
	AsyncTask mAsyncTask;
	/**
	 * Hidden target view that the image loader draws into when an image is saved.
	 */
	ImageView mImgHide;
	
	String mStrYear;
	String mStrMonth;
	/**
	 * Index of the item a like request was sent for. The DATA2 reply updates that item even if the
	 * pager has moved on since.
	 */
	int mIntLike;
	int mPosition = 0;

	/**
	 * mIntIDX is the page requested and mIntLoadedIDX the last page appended. They differ only
	 * between a page request and its reply.
	 */
	int mIntIDX;
	int mIntLoadedIDX;
	int mIntExtra;
	/**
	 * Starts from the "total" extra and is replaced by each successfully parsed reply's moreCnt.
	 */
	int mIntMoreCnt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_timelineday);
		
		setView();
	}


	private void setView() {

		Intent intent = getIntent();
		
		mStrYear = intent.getStringExtra("year");
		mStrMonth = intent.getStringExtra("month");
		mTimeLinelist = intent.getParcelableArrayListExtra("list");
		mPosition = intent.getIntExtra("position", 0);
		mIntMoreCnt = intent.getIntExtra("total", 0);
		mIntIDX = intent.getIntExtra("idx", 0);
		// Starting equal means the first extra request asks for idx + 1.
		mIntLoadedIDX = mIntIDX;
		
		mImgHide = (ImageView) findViewById(R.id.hide_img);
		
		mBtn = new ImageButton[] { (ImageButton) findViewById(R.id.timelineday_btn01),
								   (ImageButton) findViewById(R.id.timelineday_btn02),
								   (ImageButton) findViewById(R.id.timelineday_btn03),
								   (ImageButton) findViewById(R.id.timelineday_btn04),
								   (ImageButton) findViewById(R.id.timelineday_btn05),
								   (ImageButton) findViewById(R.id.timelineday_btn06),
								   (ImageButton) findViewById(R.id.timelineday_btn07)};
		
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mImageAdapter = new ImageAdapter(TimeLineDayActivity.this);
		mPager.setAdapter(mImageAdapter);
		mPager.setCurrentItem(mPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
			public void onPageSelected(int arg0) {
				
				// Tracks the shown page; onActivityResult writes the comment result into the item
				// at this index.
				mPosition = arg0;
				
				if(mTimeLinelist.get(arg0).getStrMyLike().equals("y")) {
					mBtn[3].setImageResource(R.drawable.b1110_btn04_on);
				} else {
					mBtn[3].setImageResource(R.drawable.b1110_btn04);
				}
				
				// On the last page a further page is requested only when the list length is a
				// multiple of 20 and mIntMoreCnt differs from mIntLoadedIDX - 1. The page after the
				// last loaded one is asked for, again if its reply has not come.
				if(arg0 == mTimeLinelist.size() - 1 &&
				   mTimeLinelist.size() % 20 == 0 &&
				   mIntMoreCnt != mIntLoadedIDX - 1) {
					
					// For example, with 40 items, mIntLoadedIDX 2 and mIntMoreCnt 5, reaching item
					// 39 sets mIntIDX to 3 and sends a request. A list of 47 items would send
					// nothing.
					mIntIDX = mIntLoadedIDX + 1;
					setHttpTimeLineMonth(AsyncTaskValue.DATA1);
				}
			}
		});

		// The page listener was attached after setCurrentItem, so the initial like icon is set
		// here by hand.
		if(mTimeLinelist.get(mPosition).getStrMyLike().equals("y")) {
			mBtn[3].setImageResource(R.drawable.b1110_btn04_on);
		} else {
			mBtn[3].setImageResource(R.drawable.b1110_btn04);
		}
		
		for (int i = 0; i < mBtn.length; i++) {
			mBtn[i].setOnClickListener(mClick);
		}
	}
	
	private void setHttpTimeLineMonth(String data) {

		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(TimeLineDayActivity.this)));
		mParams.add(new BasicNameValuePair("year", mStrYear));
		mParams.add(new BasicNameValuePair("month", mStrMonth));
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
		// Utils.getSSKEY may replace the list, so its return value is kept.
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.TIMELINE_LIST_MONTH, data, this);
	}
	private void ImageLike() {

		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			// 좋아요 / 취소, 결과는 DATA2
			mIntLike = mPager.getCurrentItem();
			String srl = mTimeLinelist.get(mIntLike).getStrTimeLineSrl();
			// A liked item ("y") sends a cancel and any other sends a like. The local state
			// changes only when the DATA2 reply contains "success".
			if (mTimeLinelist.get(mIntLike).getStrMyLike().equals("y")) {
				mParams = Utils.setLikeCancel(this, mParams, srl, "timeline");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA2, this);
			} else {
				mParams = Utils.setLike(this, mParams, srl, "timeline");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA2, this);
			}
		}
	}

	private void replyConfirm() {

		// Refreshed so that onActivityResult updates the item whose comments were opened.
		mPosition = mPager.getCurrentItem(); 
		
		Intent intent = new Intent(TimeLineDayActivity.this, CommentActivity.class);
		intent.putExtra("mylike", mTimeLinelist.get(mPosition).getStrMyLike());
		intent.putExtra("likecnt", mTimeLinelist.get(mPosition).getStrLikeCnt());
		intent.putExtra("srl",  mTimeLinelist.get(mPosition).getStrTimeLineSrl());
		// Request code 10011 is the one onActivityResult matches.
		startActivityForResult(intent, 10011);
		overridePendingTransition(R.anim.slid_up1, R.anim.slid_up2);
	}

	private void starTerm() {

		if (AlsaraSetting.getLOGIN_OK(this)) {
			mIntLike = mPager.getCurrentItem();

			Intent intent = new Intent(TimeLineDayActivity.this,
					StarTermActivity.class);
			intent.putExtra("year", mStrYear);
			intent.putExtra("month", mStrMonth);
			intent.putExtra("srl", mTimeLinelist.get(mIntLike)
					.getStrTimeLineSrl());
			startActivity(intent);
			overridePendingTransition(R.anim.slid_up1, R.anim.slid_up2); 
		} else {
			Utils.showDialog(this);
		}
	}

	private void downImage() {

		Utils.makeDir(TimeLineDayActivity.this);

		int nowPosition = mPager.getCurrentItem();
		
		String url = mTimeLinelist.get(nowPosition).getStrIcon();
		
		// Takes the text after the last '/', so ".../b/pic.png" gives "pic.png", which is saved as
		// "pic.png.jpg".
		final int sub = url.lastIndexOf("/");
		final String fileName = url.substring(sub + 1);
		
		// Loads through ImageLoader only to get the bitmap. Saving happens in onLoadingComplete,
		// and a failed or cancelled load shows nothing.
		ImageLoader.getInstance().displayImage(url, mImgHide,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						mBitMap = loadedImage;
						
						if (mBitMap != null) {

							String strFilePath = Environment.getExternalStorageDirectory().toString()
									+ "/Fanmaum";
							BitmapSave.SaveBitmapToFileCache(
									TimeLineDayActivity.this, mBitMap,
									strFilePath,
									"/" + fileName + ".jpg");
							Utils.setScannerFile(TimeLineDayActivity.this, fileName
									+ ".jpg");
						} else {
							// A completed load with no bitmap shows the timelineday01 toast
							// instead of saving.
							Utils.setToast(TimeLineDayActivity.this,
									R.string.timelineday01);
						}
					
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only btn01, btn03, btn04 and btn05 have a case; clicks on the other registered
			// buttons do nothing here.
			switch (v.getId()) {
			case R.id.timelineday_btn01:
				downImage();
				break;

			case R.id.timelineday_btn03:
				starTerm();
				break;

			case R.id.timelineday_btn05:
				replyConfirm();
				break;

			case R.id.timelineday_btn04:
				ImageLike();
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ActivityManager.getInstance().deleteActivity(this);
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			
			
			if (requestCode == 10011) {

				String mLikeCnt = data.getStringExtra("cnt");
				String mylike = data.getStringExtra("mylike");

				if (mylike.equals("y")) {
					mBtn[3].setImageResource(R.drawable.b1110_btn04_on);
				} else {
					mBtn[3].setImageResource(R.drawable.b1110_btn04);
				}

				// Writes the returned like state and count into the item at mPosition, which
				// replyConfirm set.
				mTimeLinelist.get(mPosition).setStrMyLike(mylike);
				mTimeLinelist.get(mPosition).setStrLikeCnt(mLikeCnt);
				// 월별 화면이 다시 불러오도록
				setResult(RESULT_OK);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 이미지 어댑터
	 */
	public class ImageAdapter extends PagerAdapter {

		private LayoutInflater mInflater;
		Context mContext;

		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			// Reads the shared list, so pages appended in onTask appear after
			// notifyDataSetChanged.
			return mTimeLinelist.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// Creates a new zoomable view for each page, with no reuse; destroyItem removes it
			// again.
			TouchImageView mImage = new TouchImageView(mContext);

			ImageLoader.getInstance().displayImage(mTimeLinelist.get(position).getStrIcon(), mImage);
			Log.e(String.valueOf(position), mTimeLinelist.get(position).getStrIcon());
			container.addView(mImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return mImage;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page object is its own view, so identity is enough.
			return view == obj;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, so pages are rebuilt from mTimeLinelist.
			return null;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	/**
	 * AsyncTask callback
	 */
	@Override
	public void onTask(int output, String result) {

		if(output == AsyncTaskValue.DATA1_NUM) {
			
			// 다음 페이지를 뒤에 붙인다. A page asked for twice is added once.
			if(mIntLoadedIDX == mIntIDX)
				return;
			try {
				// Items go into a temporary list first, so a reply that fails partway adds nothing
				// to mTimeLinelist.
				JSONObject data = new JSONObject(result).getJSONObject("Data");
				int moreCnt = Integer.parseInt(data.getString("moreCnt"));
				JSONArray jsonArray = data.getJSONArray("List");
				ArrayList<TimeLineList> page = new ArrayList<TimeLineList>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					page.add(new TimeLineList(item.getString("timeline_list_srl"), item.getString("star_srl"),
							item.getString("year"), item.getString("month"),
							URLAddress.IMAGE_URL + item.getString("image_base") + item.getString("image"),
							item.getString("like_cnt"), item.getString("reply_cnt"), item.getString("btn"),
							item.getString("width"), item.getString("height")));
				}
				// moreCnt and the new items are committed together, only after the whole reply has
				// parsed.
				mIntMoreCnt = moreCnt;
				mTimeLinelist.addAll(page);
			} catch (Exception e) {
				e.printStackTrace();
				// Rolling mIntIDX back makes the next line leave mIntLoadedIDX unchanged, so the
				// same page is asked for again the next time the last image is selected.
				mIntIDX = mIntLoadedIDX;
			}
			mIntLoadedIDX = mIntIDX;
			mImageAdapter.notifyDataSetChanged();
			
		} else if(output == AsyncTaskValue.DATA2_NUM) {
			
			// 좋아요 결과: 상태와 개수를 바꾸고 월별 화면이 다시 불러오도록
			if(result.contains("success")) {
				TimeLineList item = mTimeLinelist.get(mIntLike);
				// The new state is the opposite of the stored one, and the count follows it. For
				// example, "5" with state "n" becomes "y" and "6".
				boolean isLike = !item.getStrMyLike().equals("y");
				item.setStrMyLike(isLike ? "y" : "n");
				item.setStrLikeCnt(String.valueOf(Utils.subStringInt(item.getStrLikeCnt()) + (isLike ? 1 : -1)));
				// The icon changes only if the pager still shows the item the request was for.
				if(mPager.getCurrentItem() == mIntLike) {
					mBtn[3].setImageResource(isLike ? R.drawable.b1110_btn04_on : R.drawable.b1110_btn04);
				}
				setResult(RESULT_OK);
			}
		}
		
	}

}
