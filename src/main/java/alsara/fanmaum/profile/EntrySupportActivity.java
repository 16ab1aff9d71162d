/*
 * Shows a member's supports in a pull-to-refresh staggered grid, fetched one page at a time from
 * the server. setView picks the request from the "me" extra: the caller's session key, or the
 * "member_srl" of another member. Each reply comes back through onTask to getJsonData1, which
 * appends rows and moves mIntLoadedIDX. The load-more and refresh listeners read and reset
 * mIntIDX, mIntLoadedIDX and mIntMoreCnt to choose the next page. Tapping a cell opens one of two
 * detail screens, chosen by the row's ready flag.
 */
package alsara.fanmaum.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.StaggeredGridView;
import alsara.fanmaum.adapter.EntrySupportAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.SupportEntryMaumList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshStaggeredGridView;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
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
 * Implements OnTask so the HTTP helper can hand each reply back to onTask.
 */
public class EntrySupportActivity extends Activity implements OnTask{

	//about view
	PullToRefreshStaggeredGridView mGvSupport;
	TextView mTvNavi;
	
	//about adapter 
	ArrayList<SupportEntryMaumList> mArrayEntrySupport;
	EntrySupportAdapter mAdapterEntrySupport;
	
	//about http
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;
	
	//about paging
	int mIntMoreCnt = 0;
	int mIntIDX = 1;
	int mIntLoadedIDX;
	/**
	 * True from a pull-to-refresh until the next load-more, so getJsonData1 knows when to close
	 * the refresh indicator.
	 */
	boolean isRefresh;
	
	//about profile 
	boolean isMe = false;
	
	//about other member  
	String mStrMemberSrl;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_entrysupport);
		
		setView();
	}

	private void setView(){
		
		String nick = getIntent().getStringExtra("nick");
		isMe = getIntent().getBooleanExtra("me", false);
		//navi 
		mTvNavi = (TextView) findViewById(R.id.navi_tv01);
		
		// The first page, index 1, is requested here.
		if(isMe){
			setHttpSupportEntryMaum(mIntIDX);
		}
		else{
			mStrMemberSrl = getIntent().getStringExtra("member_srl");
			setHttpSupportEntryOther(mIntIDX);
		}
		
		mTvNavi.setText(nick);
		
		//grid view 
		mGvSupport = (PullToRefreshStaggeredGridView) findViewById(R.id.entrysupport_grid);

		mArrayEntrySupport = new ArrayList<SupportEntryMaumList>();
		mAdapterEntrySupport = new EntrySupportAdapter(this, mArrayEntrySupport, mClick);
		
		
		
		mGvSupport.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			
			@Override
			public void onLoadmore() {
				// Paging stops only when the last loaded page - 1 equals mIntMoreCnt exactly. With a
				// totalCount of 2, pages 2 and 3 are fetched after page 1, then nothing more. The page
				// after the last loaded one is asked for, again if its reply has not come.
				if(!(mIntMoreCnt == mIntLoadedIDX-1)){
					mIntIDX = mIntLoadedIDX+1;
					if(isMe)
						setHttpSupportEntryMaum(mIntIDX);
					else
						setHttpSupportEntryOther(mIntIDX);
					
					// Cleared after the request goes out, so getJsonData1 does not end a refresh
					// for a load-more reply.
					isRefresh = false;
				}
			}
		});
		
		
		mGvSupport.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				
				isRefresh = true;
				// Emptying the list and setting mIntLoadedIDX to 0 lets page 1 pass the duplicate
				// check in getJsonData1, and the grid is rebuilt from the top.
				mArrayEntrySupport.removeAll(mArrayEntrySupport);
				mIntIDX = 1;
				mIntLoadedIDX = 0;
				if(isMe)
					setHttpSupportEntryMaum(mIntIDX);
				else
					setHttpSupportEntryOther(mIntIDX);
				
				
			}
		});
		
		
		int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin2);
		mGvSupport.getRefreshableView().setItemMargin(margin);
		
		
		mGvSupport.setAdapter(mAdapterEntrySupport);
	}
	

	/**
	 * Asks for one page of the signed-in user's supports, keyed by the stored session key; the
	 * reply returns to onTask tagged DATA1.
	 */
	private void setHttpSupportEntryMaum(int index){
		
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("index", String.valueOf(index)));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORT_ENTRYMAUM, AsyncTaskValue.DATA1, this);
	}
	
	
	/**
	 * Same page request for another member, sent with mStrMemberSrl in place of the session key.
	 */
	private void setHttpSupportEntryOther(int index){
		
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("other_srl", mStrMemberSrl));
		mParams.add(new BasicNameValuePair("index", String.valueOf(index)));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORT_ENTRYMAUM_OTHER, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		// Only DATA1 replies are handled; any other tag is ignored.
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);	
		}
		
	}

	/**
	 * Reads the tapped row's index from the view tag. A ready flag of "N" opens
	 * SupportIngDetailActivity and any other value opens SupportDeliveryDetailActivity; both get
	 * the row's support serial as "supportsrl".
	 */
	View.OnClickListener mClick =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			Intent goIntent;
			if(mArrayEntrySupport.get(position).getStrIsReady().equals("N")){
				goIntent = new Intent(EntrySupportActivity.this, SupportIngDetailActivity.class);
				
			}
			else{
				goIntent = new Intent(EntrySupportActivity.this, SupportDeliveryDetailActivity.class);
			}
			
			goIntent.putExtra("supportsrl", mArrayEntrySupport.get(position).getStrSupportSrl());
			startActivity(goIntent);
			
		}
	}; 
	

	
	/**
	 * Parses one page. totalCount goes to mIntMoreCnt, and each SupportList entry becomes a row
	 * whose icon URL joins IMAGE_URL, sns_base and sns.
	 */
	private void getJsonData1(String result){
		// A page asked for twice is added once.
		if(mIntLoadedIDX == mIntIDX)
			return;
		try {
			JSONObject json_all = new JSONObject(result);
			
			String totalcount = json_all.getString("totalCount");
			mIntMoreCnt = Integer.parseInt(totalcount);
			
			String SupportList = json_all.getString("SupportList");
			
			JSONArray jsonArray = new JSONArray(SupportList);
			
			
			for(int i = 0; i<jsonArray.length(); i++){
				String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
				String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
				String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
				String text = jsonArray.getJSONObject(i).getString("title");
				String end_time = jsonArray.getJSONObject(i).getString("end_time");
				String sns = jsonArray.getJSONObject(i).getString("sns");
				String sns_base = jsonArray.getJSONObject(i).getString("sns_base");
				String icon = URLAddress.IMAGE_URL + sns_base + sns; 
				String is_ready = jsonArray.getJSONObject(i).getString("is_ready");
				
				mArrayEntrySupport.add(new SupportEntryMaumList(support_srl, text, heart_goal, heart_now, icon, end_time, is_ready));
				// 그리드의 마음 글자(getStrMaum)는 이 회원이 보낸 하트
				mArrayEntrySupport.get(mArrayEntrySupport.size() - 1).setStrMaum(jsonArray.getJSONObject(i).getString("total"));
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
			// On a parse failure mIntIDX falls back to the last loaded page, so the next line
			// leaves mIntLoadedIDX unchanged. With page 2 loaded and page 3 failing, both stay 2
			// and the next load-more asks for page 3 again.
			mIntIDX = mIntLoadedIDX;
		}
		mIntLoadedIDX = mIntIDX;
		
		mAdapterEntrySupport.notifyDataSetChanged();
		
		// Only replies that arrive while isRefresh is set end the refresh animation.
		if(isRefresh){
			mGvSupport.onRefreshComplete();
		}
		
	}
	
	
	/**
	 * View click handler that passes this activity to ActivityManager.deleteActivity.
	 */
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also reports to ActivityManager before the default handling in super.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			ActivityManager.getInstance().deleteActivity(this);
		
		return super.onKeyDown(keyCode, event);
	}
}
