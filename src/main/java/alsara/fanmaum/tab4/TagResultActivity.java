/*
 * Shows the tags matching a keyword passed in the starting intent: a "kind" of 3 sends the keyword
 * to the hashtag search, and any other kind sends it to the user-tag search. The server reply
 * arrives through onTask and getJsonData1, which fill mArrayTag (the list behind mAdapterTag) and
 * switch between the list and the no-result layout. Tapping a row opens SearchResultActivity for a
 * hashtag or UserActivity for a user tag, with the row's tag as the new keyword. The activity
 * registers with ActivityManager on creation and removes itself on the back key or the onBack
 * handler.
 */
package alsara.fanmaum.tab4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.SearchTagAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.list.SearchTagList;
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

public class TagResultActivity extends Activity implements OnTask {
	TextView mTvHide, mTvNavi;
	RelativeLayout mLayout;
	ListView mLvTag;
	SearchTagAdapter mAdapterTag;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;
	ArrayList<SearchTagList> mArrayTag;
	String mStrKeyWord;
	int mIntKind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 액티비티 추가
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_tagresult);

		setView();
	}

	private void setView() {
		// 검색할 키워드, 검색 종류 가져오기
		mStrKeyWord = getIntent().getStringExtra("keyword");
		// A missing "kind" extra reads as 0 and so takes the user-tag branch below.
		mIntKind = getIntent().getIntExtra("kind", 0);

		mTvHide = (TextView) findViewById(R.id.searchresult_tv);
		mArrayTag = new ArrayList<SearchTagList>();
		
		// 검색 종류에 따라 
		// 결과 없을때 textview 및 어댑터 설정
		// 해쉬태그일때
		if (mIntKind == 3) {
			// The request is sent here, and its reply comes back later through onTask with
			// DATA1_NUM.
			setHttpHashTagSearch();
			mTvHide.setText(getString(R.string.searchmainxml08));
			mAdapterTag = new SearchTagAdapter(this, mArrayTag, false);

		}

		// 사용자일때
		else {
			setHttpUserTagSearch();
			mTvHide.setText(getString(R.string.searchmainxml09));
			mAdapterTag = new SearchTagAdapter(this, mArrayTag, true);
		}
		mLayout = (RelativeLayout) findViewById(R.id.searchresult_layouthide);
		mTvNavi = (TextView) findViewById(R.id.navi_tv01);
		// The header always puts "#" before the keyword, for user-tag searches as well.
		mTvNavi.setText("#" + mStrKeyWord);
		mLvTag = (ListView) findViewById(R.id.tagresult_list);
		mLvTag.setAdapter(mAdapterTag);
		mLvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index mArrayTag directly, so rows from the "Same" array come before
				// those from "Like".
				if (mIntKind == 3) { // 클릭 해시 태그일때
					Intent intent = new Intent(TagResultActivity.this,
							SearchResultActivity.class);
					intent.putExtra("keyword", mArrayTag.get(position)
							.getStrHashTag());
					// The kind passed on here is always 3, because this branch runs only for
					// hashtag searches.
					intent.putExtra("kind", mIntKind);
					startActivity(intent);
				} else { // 클릭 사용자 태그일때
					Intent intent = new Intent(TagResultActivity.this,
							UserActivity.class);
					intent.putExtra("keyword", mArrayTag.get(position)
							.getStrHashTag());
					startActivity(intent);
				}

			}
		});
	}

	// 검색할 태그 넣기 (해시태그)
	private void setHttpHashTagSearch() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("keyword", mStrKeyWord));
		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.TAB4_SEARCH_HASHTAG, AsyncTaskValue.DATA1, this);
	}
	
	// 검색할 태그 넣기 (사용자)
	private void setHttpUserTagSearch() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("keyword", mStrKeyWord));

		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.TAB4_SEARCH_USERTAG, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		// Both searches tag their reply DATA1, so only that code is parsed and any other code is
		// ignored.
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		}
	}
	
	// json parsing 
	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			// 일치하는 태그(Same)와 비슷한 태그(Like) list 가져오기
			String Same = jsonObject.getString("Same");
			// Both fields hold JSON array text that is parsed separately below, and a missing
			// field throws before any row is added.
			String Like = jsonObject.getString("Like");
			String total, hashtag;
			JSONArray jsonArray = new JSONArray(Same);
			// Exact matches keep their "total". For example, a "Same" array of two and a "Like"
			// array of three yield five rows, and only the first two have totals.
			for (int i = 0; i < jsonArray.length(); i++) {
				hashtag = jsonArray.getJSONObject(i).getString("hashtag");
				total = jsonArray.getJSONObject(i).getString("total");
				mArrayTag.add(new SearchTagList(hashtag, total));
			}
			jsonArray = new JSONArray(Like);
			for (int i = 0; i < jsonArray.length(); i++) {
				hashtag = jsonArray.getJSONObject(i).getString("hashtag");
				// Similar tags carry no total, so the adapter receives null for it.
				mArrayTag.add(new SearchTagList(hashtag, null));
			}

		} catch (Exception e) {
			// A parse failure keeps any rows added before it, and the code below still refreshes
			// the list and picks the visible view.
			e.printStackTrace();
		}
		mAdapterTag.notifyDataSetChanged();

		// list size에 따라 결과없음 textview와 listview set visible, gone 구분
		if (mArrayTag.size() == 0) {
			// An empty list, including one left empty by a failed parse, shows the no-result
			// layout with the text that setView chose by kind.
			mLayout.setVisibility(View.VISIBLE);
			mLvTag.setVisibility(View.GONE);
		} else {
			mLayout.setVisibility(View.GONE);
			mLvTag.setVisibility(View.VISIBLE);
		}
	}

	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		// After ActivityManager drops this activity, the key still goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
