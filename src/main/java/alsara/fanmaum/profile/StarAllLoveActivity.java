/*
 * Shows a list of stars with their love points, for either the signed-in user or another member,
 * loaded from the server once when the screen is created. setView reads the intent extras, sets up
 * the list with pulling turned off, and sends one request through Utils.setHttp, passing this
 * activity as the OnTask callback. onTask picks a parser by output code. The parser appends rows
 * to mArrayStar, which the adapter also holds, and then notifies the adapter. Tapping a row opens
 * RankAllActivity for that star, and the activity registers with ActivityManager on create and
 * deregisters on back.
 */
package alsara.fanmaum.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.StarAllLoveAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.StarAllLoveList;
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

public class StarAllLoveActivity extends Activity implements OnTask{
	
	PullToRefreshListView 							mLvStarAll;
	AsyncTask										mAsyncTask;
	List<NameValuePair> 							mParams;

	ArrayList<StarAllLoveList> 						mArrayStar;
	
	StarAllLoveAdapter								mAdapterStar;
	
	/**
	 * Chooses the endpoint, the request code and whether a nick title is shown. A missing "me"
	 * extra counts as false, so that case needs the "membersrl" and "nick" extras.
	 */
	boolean isMe;
	String mStrOtherSrl;
	String mStrNick;
	/**
	 * Filled by getJsonData3 and copied into each row built after it.
	 */
	String mStrYourIcon;
	
	TextView mTvNavi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(StarAllLoveActivity.this);
		setContentView(R.layout.activity_staralllove);
		setView();
	}
	
	private void setView(){
		isMe = getIntent().getBooleanExtra("me", false);
		mArrayStar = new ArrayList<StarAllLoveList>();
		if(!isMe){
			mStrOtherSrl = getIntent().getStringExtra("membersrl");
			mStrNick = getIntent().getStringExtra("nick");
			mTvNavi = (TextView)findViewById(R.id.navi_tv01);
			// The {NICK} placeholder in the title string is replaced with the member's nick.
			mTvNavi.setText(getString(R.string.starloveallxml02).replace("{NICK}", mStrNick));
			mAdapterStar = new StarAllLoveAdapter(this,mArrayStar,isMe,mStrNick);
		}else{
			mAdapterStar = new StarAllLoveAdapter(this,mArrayStar,isMe,"");
		}
		
		mLvStarAll = (PullToRefreshListView)findViewById(R.id.staralllove_list);
		// Pull gestures are disabled, so the empty refresh and last-item listeners below are never
		// expected to act.
		mLvStarAll.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvStarAll.setAdapter(mAdapterStar);
		mLvStarAll.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicked positions are one ahead of mArrayStar indexes, so position 0 is ignored
				// and position 3 reads element 2.
				if(position>0){
					Intent intent = new Intent(StarAllLoveActivity.this,RankAllActivity.class);
					
					intent.putExtra("starsrl", mArrayStar.get(position-1).getStrStarSrl());
					intent.putExtra("starname", mArrayStar.get(position-1).getStrName());
					
					startActivity(intent);
				}
			}
		});
		mLvStarAll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
		});
		mLvStarAll.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				
			}
			
		});
		
		// The request code sent here comes back as the output value in onTask: DATA1 maps to
		// DATA1_NUM and DATA3 maps to DATA3_NUM.
		if(isMe){
			setHttpMyStarAllLove(AsyncTaskValue.DATA1);
		}else{
			setHttpYourStarAllLove(AsyncTaskValue.DATA3);
		}
	}
	
	private void setHttpMyStarAllLove(String outputKind) {
		mParams = new ArrayList<NameValuePair>();
		// The user's own list is identified only by the stored session key.
		mParams.add(new BasicNameValuePair("sskey",AlsaraSetting.getSSKEY(StarAllLoveActivity.this)));
		Utils.setHttp(StarAllLoveActivity.this,mAsyncTask,mParams,URLAddress.ALL_STAR_LOVE,outputKind,StarAllLoveActivity.this);
	}
	
	private void setHttpYourStarAllLove(String outputKind) {
		mParams = new ArrayList<NameValuePair>();
		// Another member's list is identified by the other_srl value taken from the intent.
		mParams.add(new BasicNameValuePair("other_srl",mStrOtherSrl));
		Utils.setHttp(StarAllLoveActivity.this,mAsyncTask,mParams,URLAddress.ALL_STAR_LOVE_YOUR,outputKind,StarAllLoveActivity.this);
	}

	@Override
	public void onTask(int output, String result) {
		// Codes not listed here are ignored without any update to the list.
		if(output ==  AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}else if(output ==  AsyncTaskValue.DATA2_NUM){
			getJsonData2(result);
		}else if(output ==  AsyncTaskValue.DATA3_NUM){
			getJsonData3(result);
		}
	}

	/**
	 * Each row gets the user's own profile image. An entry whose name equals the allstar string is
	 * skipped. If parsing fails, rows added before the failure are kept and the adapter is still
	 * notified.
	 */
	private void getJsonData1(String result) {
		String myIcon = AlsaraSetting.getPROFILE_IMG(StarAllLoveActivity.this);
		try{
			JSONArray jsonArray = new JSONArray(result);
			for(int i=0;i<jsonArray.length();i++){
				String lovepoint = jsonArray.getJSONObject(i).getString("lovepoint");
				String name = jsonArray.getJSONObject(i).getString("name");
				if(!name.equals(getString(R.string.allstar))){
					String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
					String icon = jsonArray.getJSONObject(i).getString("icon");
					String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
					String ranking = jsonArray.getJSONObject(i).getString("ranking");
					String totalUser = jsonArray.getJSONObject(i).getString("totalUser");
					// The full icon URL is IMAGE_URL followed by icon_base and icon.
					String allicon = URLAddress.IMAGE_URL+icon_base+icon;
					mArrayStar.add(new StarAllLoveList(lovepoint, name, allicon, star_srl, ranking, totalUser, myIcon,0));
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		mAdapterStar.notifyDataSetChanged();
	}
	
	private void getJsonData2(String result) {
		try{
			JSONArray jsonArray = new JSONArray(result);
			// A response the same length as the current list is taken as having nothing new, and
			// only the refresh indicator is cleared. Otherwise every entry is appended. For
			// example, 10 existing rows and 15 received entries give 25 rows.
			if(jsonArray.length()==mArrayStar.size()){
				mLvStarAll.onRefreshComplete();
				return;
			}else{
				for(int i=0;i<jsonArray.length();i++){
					String lovepoint = jsonArray.getJSONObject(i).getString("lovepoint");
					String name = jsonArray.getJSONObject(i).getString("name");
					String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
					String icon = jsonArray.getJSONObject(i).getString("icon");
					String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
					String ranking = jsonArray.getJSONObject(i).getString("ranking");
					String totalUser = jsonArray.getJSONObject(i).getString("totalUser");
					// Unlike the other parsers, this one adds no IMAGE_URL prefix, applies no
					// allstar filter and leaves the profile icon empty.
					String allicon = icon_base+icon;
					
					mArrayStar.add(new StarAllLoveList(lovepoint, name, allicon, star_srl, ranking, totalUser,"",0));
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		mAdapterStar.notifyDataSetChanged();
		mLvStarAll.onRefreshComplete();
	}
	
	private void getJsonData3(String result) {
		try{
			// The response is an object whose "List" and "Info" fields each hold a JSON array as a
			// string.
			JSONObject jsonObject = new JSONObject(result);
			String List = jsonObject.getString("List");
			String Info = jsonObject.getString("Info");
			
			JSONArray jsonArray = new JSONArray(Info);
			// If Info has several entries, the last one's picture becomes mStrYourIcon. If Info is
			// empty, mStrYourIcon keeps its earlier value.
			for(int i=0;i<jsonArray.length();i++){
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				mStrYourIcon = URLAddress.IMAGE_URL+picture_base+picture;
			}
			jsonArray = new JSONArray(List);
			for(int i=0;i<jsonArray.length();i++){
				String lovepoint = jsonArray.getJSONObject(i).getString("lovepoint");
				String name = jsonArray.getJSONObject(i).getString("name");
				// Uses the same allstar filter and icon URL building as getJsonData1, but each row
				// carries the other member's picture.
				if(!name.equals(getString(R.string.allstar))){
					String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
					String icon = jsonArray.getJSONObject(i).getString("icon");
					String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
					String ranking = jsonArray.getJSONObject(i).getString("ranking");
					String totalUser = jsonArray.getJSONObject(i).getString("totalUser");
					String allicon = URLAddress.IMAGE_URL+icon_base+icon;
					mArrayStar.add(new StarAllLoveList(lovepoint, name, allicon, star_srl, ranking, totalUser,mStrYourIcon,0));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		mAdapterStar.notifyDataSetChanged();
	}

	/**
	 * Its signature fits a layout onClick handler. It deregisters the activity the same way the
	 * back key does.
	 */
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(StarAllLoveActivity.this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is deregistered before the default back handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ActivityManager.getInstance().deleteActivity(StarAllLoveActivity.this);
		}
    	return super.onKeyDown(keyCode, event);
    }
	
}
