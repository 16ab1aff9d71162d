/*
 * Shows one month of a star's fan timeline as a pull-to-refresh staggered grid, loaded page by
 * page through Utils.setHttp with this activity as the OnTask listener. Requests tagged DATA1 load
 * a page, appending to the list or replacing it after a child screen returned RESULT_OK; requests
 * tagged DATA2 come from pull-to-refresh and replace the list. The page number mIntIDX, the
 * server's moreCnt and the isInit flag are shared by the listeners, the two parsers and
 * onActivityResult. setHttpTimeLineMonth reads mIntIDX when it is called, so the index must be set
 * before each request. Tapping a tile opens the day screen, and the upload button opens the upload
 * screen for logged-in users.
 */
package alsara.fanmaum.left.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.STGVAdapter;
import alsara.fanmaum.StaggeredGridView.StaggeredGridView;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.TimeLineList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshStaggeredGridView;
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

public class TimeLineMonthActivity extends Activity implements OnTask{

	
	PullToRefreshStaggeredGridView 							mGvStag;
	
	STGVAdapter												mAdapterStag;
	
	/**
	 * Backing list shared with the grid adapter and handed whole to the day screen; the parsers
	 * change it in place and the grid redraws on notifyDataSetChanged.
	 */
	ArrayList<TimeLineList>									mArrayTimeline;
	
	TextView												mTvMonth;
	
	AsyncTask												mAsyncTask;
	List<NameValuePair>										mParams;
	
	String													mStrMonth,mStrYear;
	int 													mIntPosition;
	/**
	 * Taken from the server's moreCnt on every page load and every non-empty refresh; load-more
	 * stops once mIntIDX-1 equals it.
	 */
	int														mIntMoreCnt;
	
	/**
	 * 1-based page number sent as index; refresh and any OK child result reset it to 1.
	 */
	int														mIntIDX     = 1;
	/**
	 * Set by onActivityResult so that the next DATA1 response replaces the list instead of
	 * appending to it.
	 */
	boolean													isInit      = false;
	boolean													isLoadMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_timelinemonth);
		
		setView();
	}
	
	private void setView() {

		mStrMonth      = getIntent().getStringExtra("month");
		mStrYear       = getIntent().getStringExtra("year");
		
		mArrayTimeline = new ArrayList<TimeLineList>();
		
		// This request is issued before mGvStag and mAdapterStag are assigned, and getJsonData1
		// uses both, so the response must not be handled during this call.
		setHttpTimeLineMonth(AsyncTaskValue.DATA1);
		
		View header    = getLayoutInflater().inflate(R.layout.header_timeline, null);
		mTvMonth       = (TextView) header.findViewById(R.id.timelinedetail_tv01);
		
		mTvMonth.setText(getString(R.string.timeline03).replace("{MONTH}", mStrMonth));
		
		mGvStag        = (PullToRefreshStaggeredGridView) findViewById(R.id.timeline_stag);
		mGvStag.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
		
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				
				// Refresh restarts at page 1 and is tagged DATA2, so getJsonData2 replaces the
				// list and ends the pull animation.
				mIntIDX = 1;
				setHttpTimeLineMonth(AsyncTaskValue.DATA2);							
			}
		});
		
		mGvStag.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			
			@Override
			public void onLoadmore() {
				
				// With moreCnt 2, requests go out for page 2 and then page 3, and at mIntIDX 3 the
				// check 2 == 2 stops further loads; the index is raised first because the request
				// reads it.
				if(mIntMoreCnt != (mIntIDX-1)){
					mIntIDX += 1;
					setHttpTimeLineMonth(AsyncTaskValue.DATA1);
				}
				
			}
		});
		
		int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin);
		
		mGvStag.getRefreshableView().setHeaderView(header);
		mGvStag.getRefreshableView().setItemMargin(margin);
		mGvStag.getRefreshableView().setPadding(margin, 0, margin, 0);		
		
		mAdapterStag   = new STGVAdapter(this, mArrayTimeline, mClick);
		mGvStag.setAdapter(mAdapterStag);
		
	}

	// 타임라인 월별 
	private void setHttpTimeLineMonth(String data) {
		
		mParams = new ArrayList<NameValuePair>();
	    // Params carry the selected star, year, month and page; Utils.getSSKEY returns the list
	    // that is actually sent, so its result replaces mParams.
	    mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(this)));
	    mParams.add(new BasicNameValuePair("year", mStrYear));
	    mParams.add(new BasicNameValuePair("month", mStrMonth));
	    mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
		mParams = Utils.getSSKEY(this, mParams);
	    
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.TIMELINE_LIST_MONTH, data, this);
		
	}
	
	public void onClick(View v) {
		
		// Request code 1009 comes back to onActivityResult, where an OK result reloads page 1.
		if(AlsaraSetting.getLOGIN_OK(this)){			

			Intent intent = new Intent(this, TimeLineUploadActivity.class);
			intent.putExtra("month", mStrMonth);
			intent.putExtra("year", mStrYear);
			startActivityForResult(intent, 1009);
			
		}else{
			
			Utils.showDialog(this);
			
		}
		
	}
	
	View.OnClickListener mClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Each tile's tag must hold its index as a numeric string, otherwise parseInt throws.
			mIntPosition = Integer.parseInt(v.getTag().toString());
			
			Intent intent = new Intent(TimeLineMonthActivity.this, TimeLineDayActivity.class);
			intent.putExtra("position", mIntPosition);
			intent.putExtra("year", mStrYear);
			intent.putExtra("month", mStrMonth);
			// The day screen gets the page count, the current page and the whole loaded list; an
			// OK result for code 1010 triggers a reload with a toast.
			intent.putExtra("total", mIntMoreCnt);
			intent.putExtra("idx",mIntIDX);
			intent.putExtra("list", mArrayTimeline);
			startActivityForResult(intent, 1010);
			
		}
	};
	
	@Override
	public void onTask(int output, String result) {

		// Responses are routed by the request tag, and any other output code is ignored.
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}else if(output == AsyncTaskValue.DATA2_NUM){
			getJsonData2(result);
		}
		
	}
	
	private void getJsonData1(String result) {

		// Clearing comes before parsing, so after an OK child result the old items are dropped
		// even if the new response fails to parse.
		if(isInit){
			mArrayTimeline.removeAll(mArrayTimeline);
			isInit = false;
		}
		
		try {

			JSONObject jsonDa = new JSONObject(result);
			String     strDa  = jsonDa.getString("Data");
			JSONObject jsonDa2= new JSONObject(strDa);
			String     strDa2 = jsonDa2.getString("List");
			// moreCnt is read before the emptiness check, so an empty page still updates it.
			mIntMoreCnt       = Integer.parseInt(jsonDa2.getString("moreCnt"));			
			
			JSONArray jsonArray = new JSONArray(strDa2);
			
			// An empty List hides the whole grid and returns before the adapter is notified.
			if(jsonArray.length() == 0){
				
				mGvStag.setVisibility(View.GONE);
				return;
								
			}else{
				
				mGvStag.setVisibility(View.VISIBLE);
				
				// Each entry is appended; getString throws on a missing key, including time, and
				// the catch then keeps the entries already added.
				for (int i = 0; i < jsonArray.length(); i++) {

					String timeline_list_srl = jsonArray.getJSONObject(i).getString("timeline_list_srl");
					String star_srl          = jsonArray.getJSONObject(i).getString("star_srl");
					String year              = jsonArray.getJSONObject(i).getString("year");
					String month             = jsonArray.getJSONObject(i).getString("month");
					String image             = jsonArray.getJSONObject(i).getString("image");
					String image_base        = jsonArray.getJSONObject(i).getString("image_base");
					// The image URL is plain concatenation of IMAGE_URL, image_base and image,
					// with no separator inserted.
					String icon              = URLAddress.IMAGE_URL + image_base + image;
					String like_cnt          = jsonArray.getJSONObject(i).getString("like_cnt");
					String reply_cnt         = jsonArray.getJSONObject(i).getString("reply_cnt");
					jsonArray.getJSONObject(i).getString("time");
					String btn               = jsonArray.getJSONObject(i).getString("btn");
					String width             = jsonArray.getJSONObject(i).getString("width");
					String height            = jsonArray.getJSONObject(i).getString("height");
					
					mArrayTimeline.add(new TimeLineList(timeline_list_srl,star_srl,year,month,icon,like_cnt,reply_cnt,btn,width,height));
				
				}
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Also reached after a parse failure, so the grid redraws whatever the list holds.
		mAdapterStag.notifyDataSetChanged();
		
	}
	
	// 타임라인 새로고침(pull to refresh) 
	private void getJsonData2(String result) {

		try {

			JSONObject jsonD  = new JSONObject(result);
			String     strD   = jsonD.getString("Data");
			JSONObject jsonD2 = new JSONObject(strD);
			String     strD2  = jsonD2.getString("List");
			
			JSONArray jsonArray = new JSONArray(strD2);
			
			// An empty refresh keeps the old items and the old moreCnt while hiding the grid;
			// onRefreshComplete runs on this path, on the filled path and in the catch, so the
			// pull indicator stops on every outcome.
			if(jsonArray.length() == 0){
				
				mGvStag.setVisibility(View.GONE);
				mGvStag.onRefreshComplete();
				return;
								
			}else{

				mGvStag.setVisibility(View.VISIBLE);

				// The first page replaces the list, and the refresh ends.
				mIntMoreCnt  = Integer.parseInt(jsonD2.getString("moreCnt"));
				mArrayTimeline.removeAll(mArrayTimeline);
			
				for (int i = 0; i < jsonArray.length(); i++) {

					String timeline_list_srl = jsonArray.getJSONObject(i).getString("timeline_list_srl");
					String star_srl          = jsonArray.getJSONObject(i).getString("star_srl");
					String year              = jsonArray.getJSONObject(i).getString("year");
					String month             = jsonArray.getJSONObject(i).getString("month");
					String image             = jsonArray.getJSONObject(i).getString("image");
					String image_base        = jsonArray.getJSONObject(i).getString("image_base");
					String icon              = URLAddress.IMAGE_URL + image_base + image;
					String like_cnt          = jsonArray.getJSONObject(i).getString("like_cnt");
					String reply_cnt         = jsonArray.getJSONObject(i).getString("reply_cnt");
					jsonArray.getJSONObject(i).getString("time");
					String btn               = jsonArray.getJSONObject(i).getString("btn");
					String width             = jsonArray.getJSONObject(i).getString("width");
					String height            = jsonArray.getJSONObject(i).getString("height");
					
					mArrayTimeline.add(new TimeLineList(timeline_list_srl,star_srl,year,month,icon,like_cnt,reply_cnt,btn,width,height));
					
				}
				mGvStag.onRefreshComplete();
				
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
			mGvStag.onRefreshComplete();
		}
		
		mAdapterStag.notifyDataSetChanged();
		
	}

	// 업로드, 상세 화면 결과 처리 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 // Any OK result, from upload (1009) or day (1010), resets to page 1 and sets isInit so
		 // the DATA1 response replaces the list; a cancelled result leaves the screen as it is.
		 if(resultCode == RESULT_OK) {
			 
	    	 isInit = true;
	    	 mIntIDX = 1;
	    	 
 	    	 if(requestCode == 1010){
 	    		Utils.setToast(this, R.string.timelinemonth01);
 	    	 }

	    	 setHttpTimeLineMonth(AsyncTaskValue.DATA1);
	    	    
	    	 super.onActivityResult(requestCode, resultCode, data);
	    	     
	     }
		
	}

	/**
	 * Makes the ActivityManager.deleteActivity call and nothing more; this method itself calls no
	 * finish.
	 */
	public void onBack(View v) {

		ActivityManager.getInstance().deleteActivity(this);
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key makes the same ActivityManager call and is still passed to
			// super for default handling.
			ActivityManager.getInstance().deleteActivity(this);
			break;

		default:
			break;
		}
    	
		return super.onKeyDown(keyCode, event);
		
	}
	
    
}
