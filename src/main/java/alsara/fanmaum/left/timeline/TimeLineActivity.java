/*
 * Requests the selected star's timeline for one year from TIMELINE_LIST and shows it as a strip of
 * year labels above a pull-to-refresh list of months. Each request sends star_srl and the shared
 * mStrYear. The reply comes back through onTask, which picks a parser from the request code and
 * from whether the strip is empty. The two parsers fill the same mArrayTimeLine that the adapter
 * wraps. Year taps, the arrow buttons and row taps all go through shared fields: year taps change
 * mStrYear and mIntPosition before re-requesting, and row taps pass mIntPosition on to
 * TimeLineMonthActivity.
 */
package alsara.fanmaum.left.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.TimeLineAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.TimeLineList;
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
 * Shows the year strip and the month list for the selected star. The first reply that parses
 * builds the year labels; later replies only replace the month list and recolour the labels.
 */
public class TimeLineActivity extends Activity implements OnTask {

	CustomHorizontalScrollView mHorizontal;
	/**
	 * Holds the year TextViews. When it has no children, onTask sends even a DATA2 reply to
	 * getJsonData1.
	 */
	LinearLayout mLayoutScroll;
	PullToRefreshListView mLvPullList;
	ListView mLvActualList;

	TimeLineAdapter mAdapterTimeline;
	
	ImageButton mBtnLeft;
	ImageButton mBtnRight;
	Button mBtnUpload;
	
	List<NameValuePair> mParams;
	
	/**
	 * The adapter wraps this exact instance, so both parsers clear and refill it in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<TimeLineList> mArrayTimeLine;

	AsyncTask mAsyncTask;
	String mStrYear;
	/**
	 * Bounds of the year strip: mIntSum is the current year and mIntOld is one less than the debut
	 * year, so the label loop can use an exclusive lower bound.
	 */
	int mIntSum;
	int mIntOld;
	/**
	 * Selected year as an int; getJsonData2 highlights the label equal to it and row taps pass it
	 * on as "year". mStrYear holds the same year as text for requests.
	 */
	int mIntPosition;
	boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_timeline);

		setView();
	}

	private void setView() {

		// Uses the first four characters of Utils.getCalTime() as the current year, which is both
		// the initial request year and the selected year.
		mStrYear = Utils.getCalTime().substring(0, 4);
		mIntPosition = Integer.parseInt(mStrYear);
		
		// The first load is tagged DATA1, while pull-to-refresh and year taps use DATA2. Any reply
		// that arrives while the year strip is still empty goes to getJsonData1, which adds the
		// year labels, so they are built once even if the first load failed.
		setHttpTimeLine(AsyncTaskValue.DATA1);
		
		// Both parsers only add rows after clearing, so this instance stays the one the adapter
		// reads.
		mArrayTimeLine = new ArrayList<TimeLineList>();
		mAdapterTimeline = new TimeLineAdapter(this, mArrayTimeLine);

		mLvPullList = (PullToRefreshListView) findViewById(R.id.timeline_list);
		mLvPullList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only pull-triggered loads set this flag, so the refresh spinner is
						// ended for those alone. Year taps leave it false.
						isRefresh = true;
						setHttpTimeLine(AsyncTaskValue.DATA2);
					}
				});
		Utils.setPullListMode(mLvPullList);
		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.setAdapter(mAdapterTimeline);
		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(TimeLineActivity.this, TimeLineMonthActivity.class);
				// Row positions here are one ahead of mArrayTimeLine indexes, so row 1 maps to
				// element 0.
				intent.putExtra("month", mArrayTimeLine.get(position-1).getStrMonth());
				// Passes the selected year, not the row position, even though the field is named
				// mIntPosition.
				intent.putExtra("year", String.valueOf(mIntPosition));
				startActivity(intent);
				
			}
		});

		mBtnLeft = (ImageButton) findViewById(R.id.timeline_btn01);
		mBtnRight = (ImageButton) findViewById(R.id.timeline_btn02);
		mBtnUpload = (Button) findViewById(R.id.timeline_btn03);
		mBtnLeft.setOnClickListener(mClick);
		mBtnRight.setOnClickListener(mClick);
		mBtnUpload.setOnClickListener(mClick);
		
		mHorizontal = (CustomHorizontalScrollView) findViewById(R.id.timeline_horizontal);
		mLayoutScroll = (LinearLayout) findViewById(R.id.timeline_layout02);
	}
	
	private void setHttpTimeLine(String data) {

		// Builds a fresh parameter list on each call. The year comes from mStrYear, so a caller
		// that changes the year must set mStrYear first.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(TimeLineActivity.this)));
		mParams.add(new BasicNameValuePair("year", mStrYear));
		
		// The reply returns through onTask with the numeric code that matches data.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.TIMELINE_LIST, data, TimeLineActivity.this);
		
	}

	@Override
	public void onTask(int output, String result) {

		if ((output == AsyncTaskValue.DATA1_NUM || output == AsyncTaskValue.DATA2_NUM)
				&& mLayoutScroll.getChildCount() == 0) {
			// getJsonData1 only appends, so the list is emptied here; getJsonData2 empties it
			// itself.
			mArrayTimeLine.clear();
			getJsonData1(result);
			// getJsonData1 never ends the pull spinner, so a pull-triggered reply routed here ends
			// it instead.
			if (isRefresh) {
				mLvPullList.onRefreshComplete();
				isRefresh = false;
			}
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			getJsonData2(result);
		}

	}

	private void getJsonData1(String result) {
		
		String Debut;
		String Month;
		String timeline_srl;
		String star_srl;
		String year;
		String month;
		String thumbnail_base;
		String thumbnail;
		String icon;
		String cnt;
		
		try {
			JSONObject jsonObject = new JSONObject(result);

			// The value is discarded, but a missing "Year" key makes getString throw. Control then
			// jumps to the catch before any label is added, so the strip stays empty for the next
			// reply.
			jsonObject.getString("Year");
			Debut = jsonObject.getString("Debut");
			Month = jsonObject.getString("Month");

			// Subtracting one lets the descending loop stop after the debut year. For example,
			// current year Y and debut year Y-3 give mIntOld Y-4 and labels Y, Y-1, Y-2, Y-3.
			mIntOld = Utils.subStringInt(Debut) - 1;
			mIntSum = Utils.subStringInt(mStrYear);
			
			// If the debut year is later than the current year, no labels are built.
			for (int i = mIntSum; i > mIntOld; i--) {

				TextView mText = new TextView(this);
				LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParam.gravity = Gravity.CENTER_VERTICAL;

				// The current year is red with a 5dp left margin, the debut year gets 15dp on both
				// sides, and the others get 20dp on the left. When the debut year is the current
				// year, only the first branch runs.
				if (i == mIntSum) {
					mLayoutParam.leftMargin = Utils.getDP(this, 5);
					mText.setTextColor(Color.parseColor("#e82b47"));
				} else if (i == mIntOld + 1) {
					mLayoutParam.leftMargin = Utils.getDP(this, 15);
					mLayoutParam.rightMargin = Utils.getDP(this, 15);
					mText.setTextColor(Color.parseColor("#7f7f7f"));
					
				} else {
					mLayoutParam.leftMargin = Utils.getDP(this, 20);
					mText.setTextColor(Color.parseColor("#7f7f7f"));
				}

				mText.setText(String.valueOf(i));
				mText.setLayoutParams(mLayoutParam);
				// The year is stored as an Integer tag, and mClick casts it back when a label is
				// tapped.
				mText.setTag(i);
				mText.setOnClickListener(mClick);

				mLayoutScroll.addView(mText);
			}

			// "Month" holds a JSON array as a string, so it is parsed a second time here.
			JSONArray jsonArray = new JSONArray(Month);
			for (int i = 0; i < jsonArray.length(); i++) {

				timeline_srl = jsonArray.getJSONObject(i).getString(
						"timeline_srl");
				star_srl = jsonArray.getJSONObject(i).getString("star_srl");
				year = jsonArray.getJSONObject(i).getString("year");
				month = jsonArray.getJSONObject(i).getString("month");
				thumbnail_base = jsonArray.getJSONObject(i).getString(
						"thumbnail_base");
				thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
				cnt = jsonArray.getJSONObject(i).getString("cnt");

				mArrayTimeLine.add(new TimeLineList(timeline_srl, star_srl,
						year, month, icon, cnt));
			}

		} catch (Exception e) {
			// A failure mid-loop keeps the labels and rows added before it.
			e.printStackTrace();
		}
		// This runs even after a failure, so the adapter catches up with the cleared list.
		mAdapterTimeline.notifyDataSetChanged();
	}

	private void getJsonData2(String result) {

		String Month;
		String timeline_srl;
		String star_srl;
		String year;
		String month;
		String thumbnail_base;
		String thumbnail;
		String icon;
		String cnt;

		// Clearing before parsing means a reply that fails to parse leaves the list empty rather
		// than stale.
		mArrayTimeLine.removeAll(mArrayTimeLine);

		try {
			JSONObject jsonObject = new JSONObject(result);
			
			// Read only so that a reply missing either key throws into the catch.
			jsonObject.getString("Year");
			jsonObject.getString("Debut");
			Month = jsonObject.getString("Month");

			JSONArray jsonArray = new JSONArray(Month);

			for (int i = 0; i < jsonArray.length(); i++) {

				timeline_srl = jsonArray.getJSONObject(i).getString(
						"timeline_srl");
				star_srl = jsonArray.getJSONObject(i).getString("star_srl");
				year = jsonArray.getJSONObject(i).getString("year");
				month = jsonArray.getJSONObject(i).getString("month");
				thumbnail_base = jsonArray.getJSONObject(i).getString(
						"thumbnail_base");
				thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
				cnt = jsonArray.getJSONObject(i).getString("cnt");

				mArrayTimeLine.add(new TimeLineList(timeline_srl, star_srl,
						year, month, icon, cnt));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mAdapterTimeline.notifyDataSetChanged();

		// Ends the spinner only for pull-triggered loads; year taps never set isRefresh.
		if (isRefresh) {
			mLvPullList.onRefreshComplete();
			isRefresh = false;
		}
		
		// Every label is reset to grey, then the one whose text equals mIntPosition turns red, so
		// exactly one label is highlighted when the year exists in the strip.
		for(int i=0; i<mLayoutScroll.getChildCount(); i++) {
			
			TextView text = (TextView) mLayoutScroll.getChildAt(i);
			text.setTextColor(Color.parseColor("#7f7f7f"));

			if(text.getText().toString().equals(String.valueOf(mIntPosition))) {
				text.setTextColor(Color.parseColor("#e82b47"));
			}
		}
		
		
	}
	
	/**
	 * Views other than the two arrow buttons and the upload button are treated as year labels and
	 * must carry an Integer tag.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.timeline_btn01) {
				
				// The arrow buttons jump straight to either end of the year strip rather than
				// stepping one label at a time.
				mHorizontal.fullScroll(View.FOCUS_LEFT);
				
			} else if(v.getId() == R.id.timeline_btn02) {
				
				mHorizontal.fullScroll(View.FOCUS_RIGHT);
				
			} else if(v.getId() == R.id.timeline_btn03) {

				// 날짜 미정 사진 올리기 (로그인 필요)
				if(AlsaraSetting.getLOGIN_OK(TimeLineActivity.this)) {
					Intent intent = new Intent(TimeLineActivity.this, TimeLineUploadActivity.class);
					intent.putExtra("year", "9999");
					intent.putExtra("month", "99");
					startActivity(intent);
				} else {
					Utils.showDialog(TimeLineActivity.this);
				}

			} else {

				// Both year fields change before the request: setHttpTimeLine reads mStrYear, and
				// getJsonData2 highlights by mIntPosition. The strip is already filled, so the
				// DATA2 reply goes to getJsonData2.
				mIntPosition = (Integer) v.getTag();
				mStrYear  = String.valueOf(mIntPosition);
				
				setHttpTimeLine(AsyncTaskValue.DATA2);
			}
		}
	};

	public void onBack(View v) {
		// Only removes this activity from ActivityManager's list; the method does nothing else.
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key removes this activity from ActivityManager, and the default handling in
			// super still runs.
			ActivityManager.getInstance().deleteActivity(this);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
