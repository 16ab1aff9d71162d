/*
 * Shows every ongoing support, sorted three ways: newest first, nearest deadline, or member name.
 * Each sort has its own request method and endpoint. setBackground records the chosen tab in
 * mIntPosition so a pull-to-refresh repeats the same sort. Tab changes and the first load use the
 * DATA1 tag and refreshes use DATA2, and onTask sends the reply to the matching parser to rebuild
 * mArraySupport. isName tells both parsers to also read each entry's member name.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.SupportingAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 진행 중인 서포팅 리스트 Activity
 */
public class SupportIngAllActivity extends Activity implements OnTask {

	PullToRefreshListView mLvPullList;
	ListView mLvActualList;
	/**
	 * Index of the current sort tab (0 newest, 1 deadline, 2 name), written only by setBackground.
	 */
	int mIntPosition;

	SupportingAdapter mAdapterSupport;
	ArrayList<SupportList> mArraySupport;

	/**
	 * Parallel arrays of tab labels and tab buttons, indexed the same way as mIntPosition.
	 */
	TextView[] mTvTitle = new TextView[3];
	RelativeLayout[] mBtn = new RelativeLayout[3];

	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	/**
	 * True only while the name sort is active; the replies for that sort are read with an extra
	 * "name" field.
	 */
	boolean isName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered with ActivityManager, and onBack and the back key remove it
		// through the same manager.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_supportingall);

		setView();
	}

	private void setView() {
		// 최신 진행중인 서포팅 정보 가져오기
		setHttpSupportRecently(AsyncTaskValue.DATA1);

		mArraySupport = new ArrayList<SupportList>();
		mAdapterSupport = new SupportingAdapter(this, mArraySupport, false, mClick, true);
		mLvPullList = (PullToRefreshListView) findViewById(R.id.supportingall_list);
		mLvPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh repeats whichever sort is selected, using DATA2 so the reply goes to
				// getJsonData2.
				if (mIntPosition == 0) {
					setHttpSupportRecently(AsyncTaskValue.DATA2);
				} else if (mIntPosition == 1) {
					setHttpSupportEndTime(AsyncTaskValue.DATA2);
				} else {
					setHttpSupportName(AsyncTaskValue.DATA2);
				}
			}
		});
		Utils.setPullListMode(mLvPullList);

		mTvTitle[0] = (TextView) findViewById(R.id.supportingall_tv01);
		mTvTitle[1] = (TextView) findViewById(R.id.supportingall_tv02);
		mTvTitle[2] = (TextView) findViewById(R.id.supportingall_tv03);

		mBtn[0] = (RelativeLayout) findViewById(R.id.supportingall_btn01);
		mBtn[1] = (RelativeLayout) findViewById(R.id.supportingall_btn02);
		mBtn[2] = (RelativeLayout) findViewById(R.id.supportingall_btn03);

		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SupportIngAllActivity.this, SupportIngDetailActivity.class);
				// Positions are one ahead of list indexes, so position 1 maps to mArraySupport
				// index 0.
				intent.putExtra("supportsrl", mArraySupport.get(position - 1).getStrSupportSrl());
				startActivity(intent);
			}
		});
		mLvActualList.setAdapter(mAdapterSupport);

		// Highlights the newest tab to match the request already started above.
		setBackground(0);
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	/**
	 * Dispatches on the id of the three sort buttons. Each button sets isName before its request
	 * so the reply is parsed with or without names, then highlights its tab and reloads with
	 * DATA1.
	 */
	public void onClick(View v) {
		// Scrolls back to the top so the new sort order starts at its first row.
		mLvActualList.setSelection(0);
		switch (v.getId()) {
		case R.id.supportingall_btn01:
			isName = false;
			setBackground(0);
			setHttpSupportRecently(AsyncTaskValue.DATA1);
			break;
		case R.id.supportingall_btn02:
			isName = false;
			setBackground(1);
			setHttpSupportEndTime(AsyncTaskValue.DATA1);
			break;
		case R.id.supportingall_btn03:
			isName = true;
			setBackground(2);
			setHttpSupportName(AsyncTaskValue.DATA1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTask(int output, String result) {
		// Logs the raw reply body of every request, tagged with the class name.
		Log.e(getClass().getSimpleName(), result);
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			getJsonData2(result);
		}
	}

	private void getJsonData1(String result) {
		// The list is cleared before parsing, so switching tabs replaces the rows instead of
		// appending to them.
		mArraySupport.removeAll(mArraySupport);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getString("Data");

			// A JSON null Data field comes back from org.json as the text "null", so the list is
			// hidden.
			if (data.equals("null")) {
				mLvPullList.setVisibility(View.GONE);
				return;
			} else {
				mLvPullList.setVisibility(View.VISIBLE);
			}

			JSONArray jsonArray = new JSONArray(data);
			for (int i=0; i<jsonArray.length(); i++){
				String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
				String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
				String star_member_srl = jsonArray.getJSONObject(i).getString("star_member_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
				String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
				String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
				String end_time = jsonArray.getJSONObject(i).getString("end_time");
				// Replies loaded this way mark every entry as not ready, while refreshes in
				// getJsonData2 take is_ready from the server.
				String is_ready = "N";
				String icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;

				if (isName) {
					// 이름으로 정렬 시, 멤버 이름 추가
					String name = jsonArray.getJSONObject(i).getString("name");
					mArraySupport.add(new SupportList(support_srl, star_srl, star_member_srl, title, heart_goal, heart_now, icon, end_time, name, is_ready));
				} else {
					mArraySupport.add(new SupportList(support_srl, star_srl, star_member_srl, title, heart_goal, heart_now, icon, end_time, is_ready));
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		mAdapterSupport.notifyDataSetChanged();
	}

	/**
	 * Old rows are kept until the reply has parsed and Data is not null, so a failed or empty
	 * refresh leaves them in memory.
	 */
	private void getJsonData2(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getString("Data");

			if (data.equals("null")) {
				mLvPullList.setVisibility(View.GONE);
				mLvPullList.onRefreshComplete();
				return;
			} else {
				mLvPullList.setVisibility(View.VISIBLE);
			}

			JSONArray jsonArray = new JSONArray(data);
			// 서포팅 내역 갱신
			mArraySupport.removeAll(mArraySupport);
			for (int i=0; i<jsonArray.length(); i++){
				String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
				String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
				String star_member_srl = jsonArray.getJSONObject(i).getString("star_member_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
				String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
				String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
				String end_time = jsonArray.getJSONObject(i).getString("end_time");
				String is_ready = jsonArray.getJSONObject(i).getString("is_ready");
				String icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;

				if (isName) {
					// 이름으로 정렬 시, 멤버 이름 추가
					String name = jsonArray.getJSONObject(i).getString("name");
					mArraySupport.add(new SupportList(support_srl, star_srl, star_member_srl, title, heart_goal, heart_now, icon, end_time, name, is_ready));
				} else {
					mArraySupport.add(new SupportList(support_srl, star_srl, star_member_srl, title, heart_goal, heart_now, icon, end_time, is_ready));
				}
			}
			// The adapter is notified only on success; if an exception is thrown, the spinner is
			// still stopped below.
			mAdapterSupport.notifyDataSetChanged();
		} catch (Exception e){
			e.printStackTrace();
		}
		mLvPullList.onRefreshComplete();
	}

	/**
	 * array must be 0, 1 or 2, because the arrays hold three entries. All labels are greyed, then
	 * the chosen one is set red.
	 */
	private void setBackground(int array) {
		mIntPosition = array;
		for (int i=0; i<mBtn.length; i++){
			mTvTitle[i].setTextColor(Color.parseColor("#7f7f7f"));
		}
		mTvTitle[array].setTextColor(Color.parseColor("#e82b47"));
	}

	/**
	 * 최신 순
	 */
	private void setHttpSupportRecently(String data) {
		// All three sort requests send an empty parameter list and differ only in endpoint.
		mParams = new ArrayList<NameValuePair>();

		Utils.setHttp(SupportIngAllActivity.this, mAsyncTask, mParams, URLAddress.SUPPROTING_ALL_NEW, data, this);
	}

	/**
	 * 마감 임박 순
	 */
	private void setHttpSupportEndTime(String data) {
		mParams = new ArrayList<NameValuePair>();

		Utils.setHttp(SupportIngAllActivity.this, mAsyncTask, mParams, URLAddress.SUPPORTING_ENDTIME, data, this);
	}

	/**
	 * 이름 순
	 */
	private void setHttpSupportName(String data) {
		mParams = new ArrayList<NameValuePair>();

		Utils.setHttp(SupportIngAllActivity.this, mAsyncTask, mParams, URLAddress.SUPPORTING_NAME, data, this);
	}

	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After removal from the manager, super.onKeyDown still runs, so the default back
			// handling also takes place.
			ActivityManager.getInstance().deleteActivity(this);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
