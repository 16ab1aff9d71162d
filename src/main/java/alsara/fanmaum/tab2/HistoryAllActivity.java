/*
 * Shows a paged, pull-to-refresh list of history posts under three sort tabs (newest, oldest, by
 * name), and lets the user open a post or toggle its like. Every request goes out through
 * Utils.setHttp with this activity as the callback. onTask routes each reply by its code:
 * DATA1_NUM to getJsonData1 for first, tab and further pages, DATA2_NUM to getJsonData2 for pull
 * refresh, and DATA3_NUM and DATA4_NUM for like and unlike. Paging rests on shared fields: mIntIDX
 * is the page sent as "index", mIntLoadedIDX is the last page stored, isLoadMore decides append or
 * replace, and mIntSort is the active tab. setBackground runs before each tab request so that the
 * reply replaces the rows from page 1.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.HistoryAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.HistoryList;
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

/**
 * Implements OnTask so that this instance receives the reply to every request it starts.
 */
public class HistoryAllActivity extends Activity implements OnTask {

	/**
	 * Parallel arrays indexed by tab number 0 to 2: the title views recoloured by setBackground,
	 * and their button layouts.
	 */
	TextView[] mTvTitle = new TextView[3];
	RelativeLayout[] mBtn = new RelativeLayout[3];

	/**
	 * True only while the by-name tab is chosen; the parsers then also read each row's "name"
	 * field and use the longer HistoryList constructor.
	 */
	boolean isName = false;

	List<NameValuePair> mParams;
	ArrayList<HistoryList> mArrayHistory;
	HistoryAdapter mAdapterHistory;

	AsyncTask mAsyncTask;

	PullToRefreshListView mLvPullList;
	ListView mLvActualList;

	/**
	 * mIntPosition is a row index into mArrayHistory set by mClick; mIntSort is the active tab,
	 * with 0 for newest, 1 for oldest and 2 for by name.
	 */
	int mIntPosition, mIntSort;
	/**
	 * Count of further pages from the last reply's "moreCnt", compared in onLastItemVisible.
	 */
	int mIntMoreCnt;
	/**
	 * Page number sent as "index" by the three setHttp methods; 1 is the first page.
	 */
	int mIntIDX = 1;
	/**
	 * Last page stored in mArrayHistory, or 0 when none; the load-more listener requests the page
	 * after it.
	 */
	int mIntLoadedIDX;
	/**
	 * Set by a load-more request so that getJsonData1 appends; setBackground clears it so that a
	 * tab reply replaces the rows.
	 */
	boolean isLoadMore;
	boolean firstDragFlag = true;
	boolean dragFlag = false;
	float startYPosition = 0;
	float endYPosition = 0;

	/**
	 * Views of the row whose like was last tapped; the like and unlike replies update them on
	 * success.
	 */
	ImageView mImgLike;
	TextView mTvLikeCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with ActivityManager; both back handlers below remove it again.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_historyall);

		setView();

	}

	private void setView() {

		// Sent with mIntIDX 1 and isName false, so the first reply is page 1 of the newest tab.
		setHttpHistoryNew(AsyncTaskValue.DATA1);

		mArrayHistory = new ArrayList<HistoryList>();
		mAdapterHistory = new HistoryAdapter(this, mArrayHistory, mClick, true);

		mLvPullList = (PullToRefreshListView) findViewById(R.id.historyall_list);

		mTvTitle[0] = (TextView) findViewById(R.id.historyall_tv01);
		mTvTitle[1] = (TextView) findViewById(R.id.historyall_tv02);
		mTvTitle[2] = (TextView) findViewById(R.id.historyall_tv03);
		mBtn[0] = (RelativeLayout) findViewById(R.id.historyall_btn01);
		mBtn[1] = (RelativeLayout) findViewById(R.id.historyall_btn02);
		mBtn[2] = (RelativeLayout) findViewById(R.id.historyall_btn03);

		mLvPullList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh restarts at page 1, and the DATA2 tag sends the reply to
						// getJsonData2, which replaces the rows and sets mIntLoadedIDX back to 1.
						mIntIDX = 1;
						mIntLoadedIDX = 0;

						if (mIntSort == 0) {
							setHttpHistoryNew(AsyncTaskValue.DATA2);
						} else if (mIntSort == 1) {
							setHttpHistoryOld(AsyncTaskValue.DATA2);
						} else if (mIntSort == 2) {
							setHttpHistoryName(AsyncTaskValue.DATA2);
						}
					}
				});

		mLvPullList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Loading stops once the last loaded page - 1 equals moreCnt. With moreCnt 2,
						// pages 2 and 3 are requested, then it stops. With moreCnt 0, nothing more
						// is requested. The page after the last loaded one is asked for, again if
						// its reply has not come.
						if (mIntMoreCnt != mIntLoadedIDX - 1) {
							isLoadMore = true;
							// The page number is set before the request, because the setHttp
							// methods read mIntIDX when they build the "index" parameter.
							mIntIDX = mIntLoadedIDX + 1;

							if (mIntSort == 0) {
								setHttpHistoryNew(AsyncTaskValue.DATA1);
							} else if (mIntSort == 1) {
								setHttpHistoryOld(AsyncTaskValue.DATA1);
							} else if (mIntSort == 2) {
								setHttpHistoryName(AsyncTaskValue.DATA1);
							}

						}
					}
				});

		Utils.setPullListMode(mLvPullList);

		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.setAdapter(mAdapterHistory);

		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 1페이지 이므로 pull100적용시 인덱스 1부터 시작한다
				Intent intent = new Intent(HistoryAllActivity.this,
						HistoryDetailActivity.class);
				intent.putExtra("historysrl",
						mArrayHistory.get(position - 1).getStrHistorySrl());
				startActivity(intent);
			}
		});

		// Highlights the newest tab to match the first request and resets the paging fields.
		setBackground(0);
	}

	public void onClick(View v) {
		// 처음으로 이동
		mLvActualList.setSelection(0);

		// Each tab sets isName before its request because the reply parser reads it to decide
		// whether rows carry a name.
		switch (v.getId()) {

		case R.id.historyall_btn01:
			isName = false;
			setBackground(0);
			setHttpHistoryNew(AsyncTaskValue.DATA1);
			break;

		case R.id.historyall_btn02:
			isName = false;
			setBackground(1);
			setHttpHistoryOld(AsyncTaskValue.DATA1);
			break;

		case R.id.historyall_btn03:
			isName = true;
			setBackground(2);
			setHttpHistoryName(AsyncTaskValue.DATA1);
			break;
		}
	}// onClick

	private void setBackground(int array) {

		// Greys all three titles, then colours the chosen one, so exactly one tab is highlighted.
		for (int i = 0; i < mBtn.length; i++) {
			mTvTitle[i].setTextColor(Color.parseColor("#7f7f7f"));
		}

		mTvTitle[array].setTextColor(Color.parseColor("#e82b47"));
		// onRefresh and onLastItemVisible read the tab number; the row handlers in mClick keep
		// their row index in mIntPosition.
		mIntSort = array;
		// With isLoadMore false and mIntLoadedIDX 0, the next getJsonData1 reply clears the list
		// and stores page 1.
		isLoadMore = false;
		mIntIDX = 1;
		mIntLoadedIDX = 0;
	}

	/** 최신순 히스토리 **/
	private void setHttpHistoryNew(String data) {
		// Builds a fresh list on each call: session parameters from Utils.getSSKEY plus the
		// current mIntIDX as "index". The data tag picks the onTask branch that parses the reply.
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.HISTORY_TOTAL_NEW,
				data, this);
	}

	/** 오래된순 히스토리 **/
	private void setHttpHistoryOld(String data) {
		// Same parameters as setHttpHistoryNew; only the URL differs.
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.HISTORY_TOTAL_OLD,
				data, this);
	}

	/** 지지모임명순 히스토리 **/
	private void setHttpHistoryName(String data) {
		// Same parameters again, aimed at the by-name URL.
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));

		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.HISTORY_TOTAL_NAME, data, this);
	}

	private void HistorySelect(int position, boolean reply) {
		// 히스토리의 글을 선택했을경우 HistoryDetailActivity 로 넘어간다.
		Intent intent = new Intent(this, HistoryDetailActivity.class);
		// Here position is a direct index into mArrayHistory taken from the row's tag, unlike the
		// list-item click, which subtracts one.
		intent.putExtra("historysrl", mArrayHistory.get(position)
				.getStrHistorySrl());
		intent.putExtra("reply", reply);
		startActivity(intent);
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.history_layout04) {
				// The like area carries three tags keyed by string resource ids: the row index,
				// its like image and its count text. They are kept in fields so the later reply
				// can update that row, and so they always hold the row of the most recent like
				// tap.
				mIntPosition = (Integer) v.getTag(R.string.newsfeedpopupxml01);

				mImgLike = (ImageView) v
						.getTag(R.string.newsfeedpopupxml02);

				mTvLikeCnt = (TextView) v
						.getTag(R.string.newsfeedpopupxml03);

				setHttpHistoryLike();

			} else if (v.getId() == R.id.history_layout05) {
				// 댓글을 선택했을경우 HistoryDetailActivity 로 넘어간다.
				mIntPosition = (Integer) v.getTag();
				HistorySelect(mIntPosition, true);

			} else {

				// Any other tagged view in the row opens the post without the reply flag.
				mIntPosition = (Integer) v.getTag();
				HistorySelect(mIntPosition, false);

			}

		}

	};

	/** 히스토리 좋아요 **/
	private void setHttpHistoryLike() {
		// When not logged in, a dialog is shown and nothing is sent.
		if (AlsaraSetting.getLOGIN_OK(this) == true) {
			// A row "btn" flag of "y" means the post is already liked, so the tap sends a cancel
			// tagged DATA4; otherwise it sends a like tagged DATA3.
			if (mArrayHistory.get(mIntPosition).getStrBtn().equals("y")) {
				mParams = Utils.setLikeCancel(this, mParams, mArrayHistory
						.get(mIntPosition).getStrHistorySrl(), "history");

				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL,
						AsyncTaskValue.DATA4, this);
			} else {
				mParams = Utils.setLike(this, mParams, mArrayHistory.get(
						mIntPosition).getStrHistorySrl(), "history");

				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE,
						AsyncTaskValue.DATA3, this);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	@Override
	public void onTask(int output, String result) {

		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			getJsonData2(result);
		} else if (output == AsyncTaskValue.DATA3_NUM) {
			// Only a reply containing "success" changes anything. The row's flag, its count and
			// the remembered views are updated locally without reloading the list; for example, a
			// stored count of 5 becomes 6.
			if (result.contains("success")) {
				mArrayHistory.get(mIntPosition).setStrBtn("y");
				mImgLike.setBackgroundResource(R.drawable.history_like_on);

				int intcnt = Utils.subStringInt(mArrayHistory.get(
						mIntPosition).getStrLikeCnt()) + 1;
				mArrayHistory.get(mIntPosition).setStrLikeCnt(
						String.valueOf(intcnt));

				mTvLikeCnt.setText(String.valueOf(intcnt));
				Utils.setToast(HistoryAllActivity.this, R.string.likeok);
			}
		} else if (output == AsyncTaskValue.DATA4_NUM) {
			// Mirror of the like branch: the flag becomes "n", the count drops by one (6 becomes
			// 5), and the plain image returns.
			if (result.contains("success")) {
				mArrayHistory.get(mIntPosition).setStrBtn("n");

				int intcnt = Utils.subStringInt(mArrayHistory.get(
						mIntPosition).getStrLikeCnt()) - 1;
				mArrayHistory.get(mIntPosition).setStrLikeCnt(
						String.valueOf(intcnt));

				mTvLikeCnt.setText(String.valueOf(intcnt));
				mImgLike.setBackgroundResource(R.drawable.history_like);
				Utils.setToast(HistoryAllActivity.this, R.string.likecancel);
			}
		}
	}

	private void getJsonData1(String result) {
		// A page asked for twice is added once. Only load-more pages are checked: a tab reply
		// replaces the rows, and after quick tab changes the last one must still do so.
		if (isLoadMore && mIntLoadedIDX == mIntIDX)
			return;
		// Without load-more, the list is cleared before parsing, so a first or tab reply shows
		// only its own page.
		if (isLoadMore != true) {
			mArrayHistory.removeAll(mArrayHistory);
		}

		try {
			JSONObject jsonObject = new JSONObject(result);

			String data = jsonObject.getString("Data");

			JSONObject jsonObject1 = new JSONObject(data);
			String List = jsonObject1.getString("List");
			// moreCnt is read before the rows, so even an empty page updates it; a non-numeric
			// value throws into the catch below.
			mIntMoreCnt = Integer.parseInt(jsonObject1.getString("moreCnt"));

			JSONArray jsonArray = new JSONArray(List);

			// An empty List with no rows left to show hides the whole list view and returns early.
			if (jsonArray.length() == 0 && mArrayHistory.isEmpty()) {
				mLvPullList.setVisibility(View.GONE);
				// Returning here skips both the mIntLoadedIDX update and the adapter notify.
				return;
			} else {
				mLvPullList.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < jsonArray.length(); i++) {

				String support_history_srl = jsonArray.getJSONObject(i)
						.getString("support_history_srl");
				String star_srl = jsonArray.getJSONObject(i).getString(
						"star_srl");
				String star_member_srl = jsonArray.getJSONObject(i).getString(
						"star_member_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String text = jsonArray.getJSONObject(i).getString("text");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String reply_cnt = jsonArray.getJSONObject(i).getString(
						"reply_cnt");
				String profile = jsonArray.getJSONObject(i).getString("profile");
				String profile_base = jsonArray.getJSONObject(i).getString(
						"profile_base");
				// Image URLs are IMAGE_URL plus a base path plus a file name, both for the profile
				// icon and for each entry of Image.
				String icon = URLAddress.IMAGE_URL + profile_base + profile;
				String support_time = jsonArray.getJSONObject(i).getString(
						"support_time");
				String btn = jsonArray.getJSONObject(i).getString("btn");

				// 히스토리 아이템의 Array 형태
				String Image = jsonArray.getJSONObject(i).getString("Image");

				JSONArray jsonArray2 = new JSONArray(Image);

				// Holds one URL per image object; an empty Image array gives an empty array.
				String[] mArrays = new String[jsonArray2.length()];

				for (int j = 0; j < jsonArray2.length(); j++) {
					String image_base = jsonArray2.getJSONObject(j).getString(
							"image_base");
					String image = jsonArray2.getJSONObject(j).getString(
							"image");
					mArrays[j] = URLAddress.IMAGE_URL + image_base + image;
				}

				if (isName == true) {
					String name = jsonArray.getJSONObject(i).getString(
							"name");
					mArrayHistory.add(new HistoryList(support_history_srl,
							star_srl, star_member_srl, title, text, like_cnt,
							reply_cnt, icon, support_time, btn, mArrays, name));
				} else {
					mArrayHistory.add(new HistoryList(support_history_srl,
							star_srl, star_member_srl, title, text, like_cnt,
							reply_cnt, icon, support_time, btn, mArrays));
				}

			}

		} catch (Exception e) {
			// A parse error drops the rest of the page. Rows already added stay, and the adapter
			// is still notified below. The failed page is asked for again next time.
			e.printStackTrace();
			mIntIDX = mIntLoadedIDX;
		}
		// After success, this records the page just stored, for example 3 after loading page 3.
		// After the catch, mIntIDX was reset, so the value stays at the previous page.
		mIntLoadedIDX = mIntIDX;
		mAdapterHistory.notifyDataSetChanged();
	}

	private void getJsonData2(String result) {

		try {

			JSONObject jsonObject = new JSONObject(result);

			String data = jsonObject.getString("Data");

			JSONObject jsonObject1 = new JSONObject(data);
			String List = jsonObject1.getString("List");

			JSONArray jsonArray = new JSONArray(List);

			// An empty refresh hides the list but leaves the old rows in mArrayHistory, and it
			// still ends the pull indicator.
			if (jsonArray.length() == 0) {
				mLvPullList.setVisibility(View.GONE);
				mLvPullList.onRefreshComplete();
				return;
			} else {
				mLvPullList.setVisibility(View.VISIBLE);
			}

			// Rows are cleared only once the reply has at least one entry.
			mArrayHistory.removeAll(mArrayHistory);

			mIntMoreCnt = Integer.parseInt(jsonObject1.getString("moreCnt"));

			for (int i = 0; i < jsonArray.length(); i++) {

				String support_history_srl = jsonArray.getJSONObject(i)
						.getString("support_history_srl");
				String star_srl = jsonArray.getJSONObject(i).getString(
						"star_srl");
				String star_member_srl = jsonArray.getJSONObject(i).getString(
						"star_member_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String text = jsonArray.getJSONObject(i).getString("text");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String reply_cnt = jsonArray.getJSONObject(i).getString(
						"reply_cnt");
				String profile = jsonArray.getJSONObject(i).getString("profile");
				String profile_base = jsonArray.getJSONObject(i).getString(
						"profile_base");

				String icon = URLAddress.IMAGE_URL + profile_base + profile;

				String support_time = jsonArray.getJSONObject(i).getString(
						"support_time");
				String btn = jsonArray.getJSONObject(i).getString("btn");

				// 히스토리 아이템의 Array 형태
				String Image = jsonArray.getJSONObject(i).getString("Image");

				JSONArray jsonArray2 = new JSONArray(Image);

				String[] mArrays = new String[jsonArray2.length()];

				for (int j = 0; j < jsonArray2.length(); j++) {
					String image_base = jsonArray2.getJSONObject(j).getString(
							"image_base");
					String image = jsonArray2.getJSONObject(j).getString(
							"image");

					mArrays[j] = URLAddress.IMAGE_URL + image_base + image;
				}

				if (isName == true) {
					String name = jsonArray.getJSONObject(i).getString(
							"name");

					mArrayHistory.add(new HistoryList(support_history_srl,
							star_srl, star_member_srl, title, text, like_cnt,
							reply_cnt, icon, support_time, btn, mArrays, name));

				} else {
					mArrayHistory.add(new HistoryList(support_history_srl,
							star_srl, star_member_srl, title, text, like_cnt,
							reply_cnt, icon, support_time, btn, mArrays));
				}
			}
			// The rows are now page 1 alone.
			mIntLoadedIDX = 1;

		} catch (Exception e) {
			// After a parse error, the notify and onRefreshComplete below still run so the
			// indicator stops; rows added before the error stay.
			e.printStackTrace();
		}
		mAdapterHistory.notifyDataSetChanged();
		mLvPullList.onRefreshComplete();

	}

	/**
	 * Click handler taking a View; it only asks ActivityManager to remove this activity.
	 */
	public void onBack(View v) {

		ActivityManager.getInstance().deleteActivity(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key also removes this activity from ActivityManager, and the key still goes on
		// to the default handling in super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}

		return super.onKeyDown(keyCode, event);
	}

}
