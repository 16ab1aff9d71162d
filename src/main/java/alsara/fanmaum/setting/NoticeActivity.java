/*
 * Shows notices in an expandable list, where each group is a title with its time and its single
 * child is the notice text. setView starts the request, then creates the empty lists and the
 * adapter that shares them. onTask passes the DATA1 result to getJsonData1, which parses the JSON
 * "Data" array into those lists and refreshes the adapter.
 */
package alsara.fanmaum.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.NoticeAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.list.RightList;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements OnTask {
	ExpandableListView mExNotice;
	NoticeAdapter mAdapterNotice;
	/**
	 * Kept index-aligned with mParentList, so entry i holds the children of group i.
	 */
	ArrayList<ArrayList<String>> mChildList;
	ArrayList<RightList> mParentList;
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_notice);
		setView();
	}
	
	private void setView() {
		// The request is started before the lists and the adapter exist, yet getJsonData1 writes
		// into all three, so they must be set before the result is delivered.
		setHttpNotice();
		mExNotice = (ExpandableListView)findViewById(R.id.notice_list);
		mChildList = new ArrayList<ArrayList<String>>();
		mParentList = new ArrayList<RightList>();
		// The adapter receives these exact list instances, and getJsonData1 appends to them
		// instead of replacing them.
		mAdapterNotice = new NoticeAdapter(NoticeActivity.this, mParentList, mChildList);
		mExNotice.setAdapter(mAdapterNotice);
		// Null indicators and a zero divider height remove the default group arrows and the
		// dividers.
		mExNotice.setGroupIndicator(null);
		mExNotice.setChildIndicator(null);
		mExNotice.setChildDivider(null);
		mExNotice.setDividerHeight(0);
	}
	
	private void setHttpNotice() {
		mParams = new ArrayList<NameValuePair>();
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.NOTICE, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		if(output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		}
		
	}
	
  private void getJsonData1(String result) {
    try {
      JSONObject json = new JSONObject(result);
      String Data = json.getString("Data");
      
      // The "Data" value is read as a string and then parsed a second time as an array.
      JSONArray jsonArray = new JSONArray(Data);
      for(int i = 0; i < jsonArray.length(); i++) {
      	String title = jsonArray.getJSONObject(i).getString("title");
      	String text = jsonArray.getJSONObject(i).getString("text");
        String time = jsonArray.getJSONObject(i).getString("time");
      	
      	mParentList.add(new RightList(title, time));
      	// Adding one new child list per group keeps mChildList.get(i) aligned with the parent just
      	// added, which assumes both lists started empty.
      	mChildList.add(new ArrayList<String>());
      	mChildList.get(i).add(new String(text));
      }
    } catch (Exception e) {
      // A parse error ends the loop, but groups added before it are kept.
      e.printStackTrace();
    }
    // This runs even after a failure, so any rows added before the error are still shown.
    mAdapterNotice.notifyDataSetChanged();
  }	
	
	public void onBack(View view) {
		ActivityManager.getInstance().deleteActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
