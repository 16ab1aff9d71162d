/*
 * Lists the supports a member has entered for one star, with the star's name in the title and a
 * total heart count. setView binds the pull-to-refresh list to an adapter over mArraySupportEntry
 * and sends the first request tagged DATA1. Each pull sends the same request tagged DATA2. onTask
 * routes the reply by tag: getJsonData1 appends rows for the first load, while getJsonData2
 * replaces the rows and ends the refresh indicator.
 */
package alsara.fanmaum.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.SupportEntryMaumAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.SupportEntryMaumList;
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

public class SupportEntryMaumActivity extends Activity implements OnTask {

	String mStrStar;
	TextView mTvTitle, mTvMaum;
	PullToRefreshListView mLvSupportEntry;
	ListView mLvList;
	SupportEntryMaumAdapter mAdapterSupportEntryMaum;
	/**
	 * This backing list is shared with the adapter. It is changed in place and then
	 * notifyDataSetChanged is called, so the adapter must keep this same instance.
	 */
	ArrayList<SupportEntryMaumList> mArraySupportEntry;
	
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_supportentrymaum);
		setView();
	}
	
	private void setView(){
		mStrStar = getIntent().getStringExtra("starsrl");
		
		mArraySupportEntry = new ArrayList<SupportEntryMaumList>();
		mAdapterSupportEntryMaum = new SupportEntryMaumAdapter(SupportEntryMaumActivity.this, mArraySupportEntry);
		mTvTitle = (TextView) findViewById(R.id.navi_tv01);
		mTvMaum = (TextView) findViewById(R.id.supportentrymaum_tv02);
		mLvSupportEntry = (PullToRefreshListView) findViewById(R.id.supportentrymaum_list);
		Utils.setPullListMode(mLvSupportEntry);
		
		mLvSupportEntry.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				setHttpSupportEntryMaum(AsyncTaskValue.DATA2);
			}
		});
		
		mLvList = mLvSupportEntry.getRefreshableView();
		mLvList.setAdapter(mAdapterSupportEntryMaum);
		
		setHttpSupportEntryMaum(AsyncTaskValue.DATA1);
		
	}
	
	/**
	 * data is the tag that comes back as output in onTask and picks the parser. Both calls send
	 * the same session key and star.
	 */
	private void setHttpSupportEntryMaum(String data){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("star_srl", mStrStar));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORT_ENTRYMAUM, data, this);
	}

	@Override
	public void onTask(int output, String result) {
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}else if(output == AsyncTaskValue.DATA2_NUM){
			getJsonData2(result);
		}
	}
	
	private void getJsonData1(String result){
		String SupportList, TotalHeart;
		try {
			JSONObject json = new JSONObject(result);
			SupportList = json.getString("SupportList");
			TotalHeart = json.getString("TotalHeart");
			
			String name, support_heart;
			// TotalHeart is an array, and each element overwrites the title and total, so the last
			// element is the one shown.
			JSONArray jsonArray = new JSONArray(TotalHeart);
			for(int i = 0; i < jsonArray.length(); i++){
				name = jsonArray.getJSONObject(i).getString("name");
				support_heart = jsonArray.getJSONObject(i).getString("support_heart");
				
				mTvTitle.setText(getString(R.string.supportentrymaumxml01).replace("{STAR}", name));
				mTvMaum.setText(Utils.getMoney(support_heart));
			}
			
			String star_srl, total, title, support_srl, time;
			jsonArray = new JSONArray(SupportList);
			// An empty first load hides the list entirely and returns before notifyDataSetChanged.
			if(jsonArray.length() == 0){
				mLvSupportEntry.setVisibility(View.GONE);
				return;
			}else{
				mLvSupportEntry.setVisibility(View.VISIBLE);
				for(int i = 0; i < jsonArray.length(); i++){
					star_srl = jsonArray.getJSONObject(i).getString("star_srl");
					total = jsonArray.getJSONObject(i).getString("total");
					title = jsonArray.getJSONObject(i).getString("title");
					support_srl = jsonArray.getJSONObject(i).getString("support_srl");
					time = jsonArray.getJSONObject(i).getString("time");
					
					// Rows are appended without clearing, which suits only the first load.
					mArraySupportEntry.add(new SupportEntryMaumList(
						star_srl, total, title, support_srl, time));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterSupportEntryMaum.notifyDataSetChanged();
	}
	
	/**
	 * Refresh parser. Unlike getJsonData1, it clears the rows before adding and stops the refresh
	 * indicator on every path, including a parse failure and the early return.
	 */
	private void getJsonData2(String result){
		String SupportList, TotalHeart;
		try {
			JSONObject json = new JSONObject(result);
			SupportList = json.getString("SupportList");
			TotalHeart = json.getString("TotalHeart");
			
			String name, support_heart;
			JSONArray jsonArray = new JSONArray(TotalHeart);
			for(int i = 0; i < jsonArray.length(); i++){
				name = jsonArray.getJSONObject(i).getString("name");
				support_heart = jsonArray.getJSONObject(i).getString("support_heart");
				
				mTvTitle.setText(getString(R.string.supportentrymaumxml01).replace("{STAR}", name));
				mTvMaum.setText(Utils.getMoney(support_heart));
			}
			
			String star_srl, total, title, support_srl, time;
			jsonArray = new JSONArray(SupportList);
			
			// The early return is taken only when both the response and the current rows are empty.
			if(jsonArray.length() == 0 && mArraySupportEntry.isEmpty()){
				mLvSupportEntry.onRefreshComplete();
				return;
			}else{
				// Clears the list in place. With an empty reply and existing rows the list ends up
				// empty, and the list view keeps its current visibility.
				mArraySupportEntry.removeAll(mArraySupportEntry);
				
				for(int i = 0; i < jsonArray.length(); i++){
					star_srl = jsonArray.getJSONObject(i).getString("star_srl");
					total = jsonArray.getJSONObject(i).getString("total");
					title = jsonArray.getJSONObject(i).getString("title");
					support_srl = jsonArray.getJSONObject(i).getString("support_srl");
					time = jsonArray.getJSONObject(i).getString("time");
					
					mArraySupportEntry.add(new SupportEntryMaumList(
						star_srl, total, title, support_srl, time));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterSupportEntryMaum.notifyDataSetChanged();
		mLvSupportEntry.onRefreshComplete();
	}


	/**
	 * Removes this screen from ActivityManager; onKeyDown does the same for the back key before
	 * default handling.
	 */
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(SupportEntryMaumActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(SupportEntryMaumActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
