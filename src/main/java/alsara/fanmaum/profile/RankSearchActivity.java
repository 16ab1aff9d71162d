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
import alsara.fanmaum.adapter.RankAllAdapter;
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

/**
 * 설명 : 내 프로필 - 팬마음 (닉네임 검색후) 전체 랭킹의 랭킹 액티비티
 */
public class RankSearchActivity extends Activity implements OnTask{

	TextView mTvTitle;											//네비게이션의 타이틀
	ListView mLvActual;											//실제 ListView
	PullToRefreshListView mLvPull;								//실제 ListView를 포함하고있는 PullToRefreshLisView
	List<NameValuePair> mParams;								//매개변수
	ArrayList<StarAllLoveList> mArrayStarLove;					//ListView에 표시해줄 배열
	RankAllAdapter mAdapterRankSearch;							//어댑터 - 랭킹 검색
	String mStrNick;											//검색된 닉네임
	String mStrName;											//스타이름
	String mStrSrl;												//스타id값
	AsyncTask mAsyncTask;										//AsyncTask 객체
	
	/**
	 * 함수명 : onCreate
	 * 설명 : 시작
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_ranksearch);
		
		//뷰설정
		setView();
	}

	/**
	 * 함수명 : setView
	 * 설명 : 뷰설정
	 */
	private void setView() {
		//넘어온 스타 이름, 스타시리얼값, 검색된닉네임
		mStrName = getIntent().getStringExtra("starname");
		// The nickname and star name are both used in String.replace for the title. A missing
		// extra makes that call throw.
		mStrNick = getIntent().getStringExtra("nick");
		mStrSrl = getIntent().getStringExtra("starsrl");
		
		//배열
		mArrayStarLove = new ArrayList<StarAllLoveList>();
		//어댑터
		mAdapterRankSearch = new RankAllAdapter(this, mArrayStarLove, false);
		//http통신 - 랭킹검색
		setHttpRankSearch();
		
		//뷰
		mTvTitle = (TextView) findViewById(R.id.navi_tv01);
		// The {NICK} and {STAR} placeholders in ranksearch01 are filled with the searched nickname
		// and the star name.
		mTvTitle.setText(getString(R.string.ranksearch01).replace("{NICK}", mStrNick).replace("{STAR}", mStrName));
		mLvPull = (PullToRefreshListView) findViewById(R.id.ranksearch_list);
		// Pull-to-refresh is off, and there is no paging: one request loads the whole result.
		mLvPull.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvActual = mLvPull.getRefreshableView();
		//listView listener
		mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports positions one higher than the array index, so position - 1 maps
				// back to the item. Your own row opens no profile.
				if(!mArrayStarLove.get(position - 1).getStrNick().equals(AlsaraSetting.getNICK_NAME(RankSearchActivity.this))){
					//다른 사람 프로필로 이동
					Intent intent = new Intent(RankSearchActivity.this, OtherProfileActivity.class);
					intent.putExtra("member_srl", mArrayStarLove.get(position - 1).getStrMemberSrl());
					startActivity(intent);
				}
			}
		});
		//어댑터
		mLvActual.setAdapter(mAdapterRankSearch);
	}

	/**
	 * 함수명 : setHttpRankSearch
	 * 설명 : http통신
	 */
	private void setHttpRankSearch() {
		//매개변수
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("search", mStrNick));
		mParams.add(new BasicNameValuePair("star_srl", mStrSrl));
		//http통신 - 랭킹검색
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.STAR_LOVE_RANK_SEARCH, AsyncTaskValue.DATA1, this);
	}
	
	/**
	 * 함수명 : onTask
	 * 설명 : http통신 - 리스너
	 * @param output 		요청 구분값
	 * @param result 		JSON에서 가져온 results값
	 */
	@Override
	public void onTask(int output, String result) {
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
		}
	}
	
	/**
	 * 함수명 : getJsonData1
	 * 설명 : AsyncTask로 result값 가져오기
	 * @param result 		JSON에서 가져온 results값
	 */
	private void getJsonData1(String result) {
		try {
			// Unlike the full ranking reply, this result is a bare JSON array with no List or
			// moreCnt fields.
			JSONArray jsonArray = new JSONArray(result);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String lovepoint = jsonArray.getJSONObject(i).getString("lovepoint");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;

				// rank must be an integer string. A non-numeric value throws, which ends the loop
				// while keeping the rows already added.
				String rank = jsonArray.getJSONObject(i).getString("rank");
				mArrayStarLove.add(new StarAllLoveList(member_srl, nick, lovepoint, icon, mStrNick, Integer.parseInt(rank)));
			}
			
		} catch (Exception e) {
				e.printStackTrace();
		}
		// This runs even after a parse failure, so any partial rows are still shown.
		mAdapterRankSearch.notifyDataSetChanged();
	}

	/**
	 * 함수명 : onBack
	 * 설명 : 네비게이션 백버튼
	 */
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(this);
	}
	
	/**
	 * 함수명 : onKeyDown
	 * 설명 : 백버튼 처리
	 * @param keyCode 		들어온 키코드
	 * @param event 		키 이벤트
	 */
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The screen is removed from ActivityManager, and the default back handling then runs.
			// Returning to RankAllActivity finds isActivity already set.
			ActivityManager.getInstance().deleteActivity(this);
		}
	    return super.onKeyDown(keyCode, event);
	 }
}
