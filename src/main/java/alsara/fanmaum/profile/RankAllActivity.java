package alsara.fanmaum.profile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.adapter.RankAllAdapter;
import alsara.fanmaum.adapter.RankSearchAdapter;
import alsara.fanmaum.db.RankSearchDB;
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

/**
 * 설명 : 내 프로필 - 팬마음 전체 랭킹 액티비티
 */
public class RankAllActivity extends Activity implements OnTask{
	
	ImageButton mBtnBack;										//백 버튼
	LinearLayout mLayoutHide;									//키보드가 올라올때 숨기기 위함 
	EditText mEtSearch;											//닉네임 검색창
	SQLiteDatabase sqlDatabase;									//sqlite 
	RankSearchDB mDbRankSearch;									//닉네임 검색 DB함수 클래스
	List<NameValuePair> mParams;								//매개변수
	ArrayList<StarAllLoveList> mArrayStarLove;					//ListView에 표시해줄 배열 <실제 랭킹>
	ListView mLvActualList;										//실제 ListView <실제 랭킹>
	PullToRefreshListView mLvPullList;							//실제 ListView를 포함하고있는 PullToRefreshLisView <실제 랭킹>
	ListView mLvActualList2;									//실제 ListView <닉네임 검색>
	PullToRefreshListView mLvPullList2;							//실제 ListView를 포함하고있는 PullToRefreshLisView <닉네임 검색>
	RankAllAdapter mAdapterRankAll;								//어댑터 - 실제 랭킹
	RankSearchAdapter mAdapterRankSearch;						//어댑터 - 닉네임 검색
	ArrayList<String> mArrayStr;								//닉네임 검색할 때 저장할 String ArrayList
	int mIntIDX = 1;											//페이지 index 값 <Pagination>
	int mIntLoadedIDX;											//받아온 마지막 페이지 <Pagination>
	int mIntMoreCnt;											//더보기 갯수 <Pagination>
	String mStrStarSrl;											//스타id값
	String mStrStarName;										//스타이름
	boolean isActivity = false;									//다른 액티비티를 갔다왔는지에 대한 flag값
	AsyncTask mAsyncTask;										//AsyncTask 객체
	
	/**
	 * 함수명 : onCreate
	 * 설명 : 시작
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_rankall);
		
		//뷰설정
		setView();
	}
	
	/**
	 * 함수명 : setView
	 * 설명 : 뷰설정
	 */
	private void setView() {
		mDbRankSearch 		= new RankSearchDB(this);							//닉네임 검색 DB함수 클래스
		
		// Both extras are only forwarded, to the rank request and to RankSearchActivity; nothing
		// here checks them for null.
		mStrStarSrl 		= getIntent().getStringExtra("starsrl");			//스타id값
		mStrStarName 		= getIntent().getStringExtra("starname");			//스타이름
		
		//http통신 - 전체 랭킹
		setHttpRank(AsyncTaskValue.DATA1);
		
		//네비게이션 백 버튼
		mBtnBack			= (ImageButton) findViewById(R.id.navi_back);
		//배열
		mArrayStarLove 		= new ArrayList<StarAllLoveList>();
		mArrayStr 			= new ArrayList<String>();
		//어댑터
		mAdapterRankAll		= new RankAllAdapter(this, mArrayStarLove, true);
		mAdapterRankSearch 	= new RankSearchAdapter(this, mArrayStr);
		//뷰
		mLayoutHide 		= (LinearLayout) findViewById(R.id.rankall_hidelayout01);
		mEtSearch 			= (EditText) findViewById(R.id.rankall_et01);
		mLvPullList 		= (PullToRefreshListView) findViewById(R.id.rankall_list);
		mLvPullList2 		= (PullToRefreshListView) findViewById(R.id.rankall_list02);
		// Pull-to-refresh is turned off on both lists; paging runs only through the last-item
		// listener below.
		mLvPullList.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvPullList2.setMode(PullToRefreshBase.Mode.DISABLED);
		//pagination관련 uodate listener
		mLvPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// mIntMoreCnt counts the pages that follow the first one. With moreCnt 2, pages 2
				// and 3 are fetched, and the check stops once page 3 is loaded. The page after the
				// last loaded one is asked for, again if its reply has not come.
				if(mIntMoreCnt != (mIntLoadedIDX - 1)){
					mIntIDX = mIntLoadedIDX + 1;
					//http통신 - 전체 랭킹
					setHttpRank(AsyncTaskValue.DATA1);
				}
			}
		});
		mLvActualList 		= mLvPullList.getRefreshableView();
		mLvActualList2 		= mLvPullList2.getRefreshableView();
		//listView listener
		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports positions one higher than the array index, so position - 1 maps
				// back to the item. Tapping your own nickname does nothing.
				if(!mArrayStarLove.get(position - 1).getStrNick().equals(AlsaraSetting.getNICK_NAME(RankAllActivity.this))){
					//다른 사람 프로필로 이동
					Intent intent = new Intent(RankAllActivity.this, OtherProfileActivity.class);
					intent.putExtra("member_srl", mArrayStarLove.get(position - 1).getStrMemberSrl());
					startActivity(intent);
				}
			}
		});
		//listView listener
		mLvActualList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//클릭한 닉네임을 검색창에 설정
				mEtSearch.setText(mArrayStr.get(position - 1));
				//검색창 커서를 끝으로 이동
				mEtSearch.setSelection(mEtSearch.getText().toString().length());
				//검색어 저장 후 랭킹 검색 화면으로 이동
				setInputName();
			}
		});
		//어댑터
		mLvActualList.setAdapter(mAdapterRankAll);
		mLvActualList2.setAdapter(mAdapterRankSearch);
		//키보드가 올라올시 숨기기 위함 & 랭킹 검색 화면으로 이동 했을때도 처리
		mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					mLvPullList.setVisibility(View.GONE);
					mLayoutHide.setVisibility(View.VISIBLE);
					Log.e("hasFocus", "hasFocus");
				} else {
					// setInputName sets isActivity before it opens the search screen. The next
					// focus loss then clears the flag and leaves the history layout showing,
					// instead of switching back to the ranking list.
					if(isActivity){
						isActivity = false;
					} else {
						mLvPullList.setVisibility(View.VISIBLE);
						mLayoutHide.setVisibility(View.GONE);
					}
					Log.e("nohasFocus", "nohasFocus");
				}
			}
		});
		//닉네임 입력버튼 눌렀을경우
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. Returning false still lets the keyboard do
				// its own default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//앞뒤로 <공백>만 있는 경우
					if(Utils.checkLength(mEtSearch)){
						//안내 토스트메시지
						Utils.setToast(RankAllActivity.this, R.string.rankall01);
					} else {
						//검색어 저장 후 랭킹 검색 화면으로 이동
						setInputName();
					}
              	}
				return false;
			}
		});
		
		
		//닉네임 DB 가져오기
		getInputName();
	}

	/**
	 * 함수명 : setInputName
	 * 설명 : 검색어를 닉네임 DB에 저장하고 랭킹 검색 화면으로 이동
	 */
	private void setInputName() {
		String strName 		= mEtSearch.getText().toString().trim();
		String strToday 	= Utils.getTime();
		
		try {
			//쓰기 DB로 연다
			sqlDatabase = mDbRankSearch.getWritableDatabase();
			//읽기 DB로 연다
			sqlDatabase = mDbRankSearch.getReadableDatabase();
			String strUserId = String.valueOf(AlsaraSetting.getEMAIL_ID(this));
			//쿼리문 닉네임 DB가져오기
			String query = "select * from ranksearch where userid=? AND search=?";
			//쿼리 날려주고 커서 객체로 result 값을 가져옴
			Cursor cursor = sqlDatabase.rawQuery(query, new String[] { strUserId, strName });
			Object[] args;
			//카운드 0이상인경우 (닉네임 DB 데이터 존재)
			if(cursor.getCount() != 0){
				//닉네임 DB 시간 업데이트
				query = "UPDATE ranksearch set datetime=? where userid=? AND search=?";
				args = new Object[] { strToday, strUserId, strName };
			} else {
				//닉네임 DB 데이터 추가
				query = "INSERT INTO ranksearch (search, datetime, userid) VALUES (?, ?, ?)";
				args = new Object[] { mEtSearch.getText().toString().trim(), strToday, strUserId };
			}
			
			cursor.close();
			//쿼리문 실행
			sqlDatabase.execSQL(query, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			//DB객체 close
			mDbRankSearch.close();
		}
		//닉네임 DB 배열 이름 삭제
		mArrayStr.removeAll(mArrayStr);
		//닉네임 DB 가져오기
		getInputName();
		
		
		//다른 액티비티로 나가는 flag값
		isActivity = true;
		//검색된 닉네임으로 랭킹 검색 화면으로 이동
		Intent intent = new Intent(this, RankSearchActivity.class);
		intent.putExtra("starname", mStrStarName);
		intent.putExtra("nick", mEtSearch.getText().toString().trim());
		intent.putExtra("starsrl", mStrStarSrl);
		startActivity(intent);
	}

	/**
	 * 함수명 : getInputName
	 * 설명 : 닉네임 DB 가져오기
	 */
	private void getInputName() {
		try {
			//읽기 DB로 연다
			sqlDatabase = mDbRankSearch.getReadableDatabase();
			//데이터베이스 트랜잭션
			sqlDatabase.beginTransaction();
			//쿼리문 닉네임 DB가져오기
			String query = "select * from ranksearch where userid=? order by datetime desc";
			//쿼리 날려주고 커서 객체로 result 값을 가져옴
			Cursor cursor = sqlDatabase.rawQuery(query, new String[] { String.valueOf(AlsaraSetting.getEMAIL_ID(this)) });
			//카운드 0이상인경우 (닉네임 DB 데이터 존재)
			if(cursor.getCount() != 0){
				int count = 0;
				//최대 100개까지 저장
				while(cursor.moveToNext() && count < 100){
					mArrayStr.add(cursor.getString(1));
					count++;
				}
			}
			//데이터베이스 트랜잭션
			sqlDatabase.setTransactionSuccessful();
			//커서 객체를 닫는다.
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			//데이터베이스 트랜잭션
	    	sqlDatabase.endTransaction();
	    	//DB객체 close
	    	mDbRankSearch.close();
		}
		//어댑터 동기화
		mAdapterRankSearch.notifyDataSetChanged();
	}
	
	/**
	 * 함수명 : onBack
	 * 설명 : 네비게이션 백버튼
	 */
	public void onBack(View v){
		// The search layout is showing. Moving focus to the back button makes mEtSearch lose
		// focus; the ranking list is brought back here and the text is cleared.
		if(mLvPullList.getVisibility() == View.GONE){
			mBtnBack.setFocusable(true);
			mBtnBack.setFocusableInTouchMode(true);
			mBtnBack.requestFocus();
			mEtSearch.setText("");
			mLvPullList.setVisibility(View.VISIBLE);
			mLayoutHide.setVisibility(View.GONE);
		} else {
			//베이스 액티비티가 있는 경우 슬라이딩 메뉴 표시 상태 해제
			if(BaseActivity.mBaseActivity != null){
				SlidingMenu sm = BaseActivity.mBaseActivity.sm;
				// The sliding menu's shown flag is reset before this screen is removed.
				sm.isShow = false;
			}
			ActivityManager.getInstance().deleteActivity(this);
		}
		
	}
	
	/**
	 * 함수명 : setHttpRank
	 * 설명 : http통신
	 * @param data 			AsyncTask에 필요한 문자열
	 */
	private void setHttpRank(String data) {
		//매개변수
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("star_srl", mStrStarSrl));
		mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
		//http통신 - 전체 랭킹
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.ALL_STAR_LOVE_RANK, data, this);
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
		// A page asked for twice is added once.
		if(mIntLoadedIDX == mIntIDX)
			return;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String List = jsonObject.getString("List");
			String moreCnt = jsonObject.getString("moreCnt");
			// This is read on every page and drives the paging check in onLastItemVisible.
			mIntMoreCnt = Utils.subStringInt(moreCnt);
			
			JSONArray jsonArray = new JSONArray(List);
			
			// Each page is appended and never replaces earlier rows, so the list grows with
			// mIntIDX.
			for (int i = 0; i < jsonArray.length(); i++) {
				String rank = jsonArray.getJSONObject(i).getString("ranking");
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String lovepoint = jsonArray.getJSONObject(i).getString("lovepoint");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				// The image address joins IMAGE_URL, picture_base and picture in that order.
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				
				mArrayStarLove.add(new StarAllLoveList(rank, member_srl, nick, lovepoint, icon, AlsaraSetting.getNICK_NAME(this), ""));
			}
			
		} catch (Exception e) {
				e.printStackTrace();
				mIntIDX = mIntLoadedIDX;
		}
		mIntLoadedIDX = mIntIDX;
		// This runs even when parsing fails, so rows added before the failure still appear.
		mAdapterRankAll.notifyDataSetChanged();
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
			// When the history layout is showing, Back restores the ranking list itself and
			// consumes the key by returning true. The screen stays open.
			if(mLvPullList.getVisibility() == View.GONE){
				mBtnBack.setFocusable(true);
				mBtnBack.setFocusableInTouchMode(true);
				mBtnBack.requestFocus();
				mEtSearch.setText("");
				mLvPullList.setVisibility(View.VISIBLE);
				mLayoutHide.setVisibility(View.GONE);
				return true; 
			} else{
				//베이스 액티비티가 있는 경우 슬라이딩 메뉴 표시 상태 해제
				if(BaseActivity.mBaseActivity != null){
					SlidingMenu sm = BaseActivity.mBaseActivity.sm;
					sm.isShow = false;
				}
				// On this path the screen is removed from ActivityManager first, and then the
				// default back handling runs.
				ActivityManager.getInstance().deleteActivity(this);
		    }
		}
	    return super.onKeyDown(keyCode, event);
	 }
}
