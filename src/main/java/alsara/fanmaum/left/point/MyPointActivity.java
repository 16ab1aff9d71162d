package alsara.fanmaum.left.point;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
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
 * The member's heart balance and the log of every change to it, newest first, 20 rows a page.
 */
public class MyPointActivity extends Activity implements OnTask {
	TextView mTvHeart, mTvEmpty;
	PullToRefreshListView mLvPull;
	ListView mLvActual;
	ArrayList<PointList> mArrayPoint;
	PointAdapter mAdapterPoint;

	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	/**
	 * mIntIDX is the 1-based page to request, mIntLoadedIDX the last page loaded, and mIntMoreCnt
	 * is the server's moreCnt, the number of pages after the first.
	 */
	int mIntIDX = 1, mIntLoadedIDX, mIntMoreCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_mypoint);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mTvHeart = (TextView) findViewById(R.id.mypoint_tvheart);
		mTvEmpty = (TextView) findViewById(R.id.mypoint_tvempty);

		mArrayPoint = new ArrayList<PointList>();
		mAdapterPoint = new PointAdapter(this, mArrayPoint);
		mLvPull = (PullToRefreshListView) findViewById(R.id.mypoint_list);
		mLvPull.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvActual = mLvPull.getRefreshableView();
		mLvActual.setAdapter(mAdapterPoint);

		mLvPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Pages 1 to moreCnt + 1 are requested, then paging stops. The page after the last
				// loaded one is asked for, again if its reply has not come.
				if (mIntMoreCnt != (mIntLoadedIDX - 1)) {
					mIntIDX = mIntLoadedIDX + 1;
					setHttpMyPoint();
				}
			}
		});

		setHttpMyPoint();
	}

	private void setHttpMyPoint() {
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_POINT, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		}
	}

	private void getJsonData1(String result) {
		// A page asked for twice is added once.
		if (mIntLoadedIDX == mIntIDX)
			return;
		try {
			JSONObject json = new JSONObject(result);
			mIntMoreCnt = Integer.parseInt(json.getString("moreCnt"));
			mTvHeart.setText(Utils.getMoney(json.getString("Heart")));

			String Data = json.getString("Data");
			// "null" means the log is empty.
			if (Data.equals("null")) {
				if (mArrayPoint.size() == 0) {
					mTvEmpty.setVisibility(View.VISIBLE);
				}
				return;
			}
			mTvEmpty.setVisibility(View.GONE);

			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {
				String heart = jsonArray.getJSONObject(i).getString("heart");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				mArrayPoint.add(new PointList(heart, text, time));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIntIDX = mIntLoadedIDX;
		}
		mIntLoadedIDX = mIntIDX;
		mAdapterPoint.notifyDataSetChanged();
	}

	/**
	 * One row of the log: the change in hearts (negative when spent), what it was for and when.
	 */
	public static class PointList {
		String mStrHeart, mStrText, mStrTime;

		public PointList(String heart, String text, String time) {
			this.mStrHeart = heart;
			this.mStrText = text;
			this.mStrTime = time;
		}

		public String getStrHeart() {
			return mStrHeart;
		}

		public String getStrText() {
			return mStrText;
		}

		public String getStrTime() {
			return mStrTime;
		}
	}

	public class PointAdapter extends BaseAdapter {
		private ArrayList<PointList> mList;
		private LayoutInflater layout_In;

		public PointAdapter(Context context, ArrayList<PointList> list) {
			mList = list;
			layout_In = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PointList getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = layout_In.inflate(R.layout.list_mypoint, null);
				holder.mTvText = (TextView) convertView.findViewById(R.id.listmypoint_tv01);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.listmypoint_tv02);
				holder.mTvHeart = (TextView) convertView.findViewById(R.id.listmypoint_tv03);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			PointList point = mList.get(position);
			holder.mTvText.setText(point.getStrText());
			holder.mTvTime.setText(point.getStrTime());
			// A gain shows with "+", a spend with the "-" it already has.
			String heart = Utils.getMoney(point.getStrHeart());
			if (!point.getStrHeart().startsWith("-")) {
				heart = "+" + heart;
			}
			holder.mTvHeart.setText(heart);
			return convertView;
		}

		class Holder {
			TextView mTvText, mTvTime, mTvHeart;
		}
	}

	public void onBack(View v) {
		onBack();
	}

	/**
	 * Opened from the side menu, so the menu flag is cleared as the other menu screens do.
	 */
	public void onBack() {
		ActivityManager.getInstance().deleteActivity(this);
		if (BaseActivity.mBaseActivity != null) {
			BaseActivity.mBaseActivity.sm.isShow = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
