/*
 * Lists the users returned by a keyword search, twenty per page, and lets each row be followed or
 * unfollowed. setHttpResult sends the search with the last loaded member_srl as a cursor, and its
 * DATA1 reply is parsed by getJsonData1 into mArrayFollow, the data behind mAdapterFollow. Follow
 * and unfollow requests go out as DATA2 through a per-tap callback, which sets mIntFollowPosition
 * before onTask flips that row's status. Opening a profile stores the row index in mIntPosition,
 * so the status returned by OtherProfileActivity lands on the same row.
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
import alsara.fanmaum.adapter.FollowAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.FollowList;
import alsara.fanmaum.profile.OtherProfileActivity;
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

public class UserActivity extends Activity implements OnTask {
	PullToRefreshListView mLvPullList;
	ListView mLvActualList;
	FollowAdapter mAdapterFollow;
	ArrayList<FollowList> mArrayFollow;
	AsyncTask mAsyncTask;
	String mStrMemberSrl, mStrKeyword;
	TextView mTvHide, mTvNavi;
	RelativeLayout mLayoutHide;
	/**
	 * mIntPosition is the data index of the row whose profile was opened, and onActivityResult
	 * reads it back.
	 */
	int mIntPosition, mIntMoreCnt, mIntSearch, mIntIDX = 1;
	List<NameValuePair> mParams;
	boolean isUpdate = false;
	int mIntFollowPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 액티비티 추가
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_follow);

		setView();
	}

	private void setView() {
		// 이전 액티비티에서 받아온 결과값
		mStrKeyword = getIntent().getStringExtra("keyword");

		// 결과값 세팅
		setHttpResult("null");

		mTvNavi = (TextView) findViewById(R.id.navi_tv01);
		mTvHide = (TextView) findViewById(R.id.follow_tv);
		mLayoutHide = (RelativeLayout) findViewById(R.id.follow_layouthide);

		// 상단 타이틀 set
		mTvNavi.setText(getString(R.string.following));

		mArrayFollow = new ArrayList<FollowList>();
		mAdapterFollow = new FollowAdapter(this, mArrayFollow, mClick);
		mLvPullList = (PullToRefreshListView) findViewById(R.id.follow_list);
		// Pulling is turned off, the wrapper is used for its last-item callback, and the ListView
		// inside it gets the adapter.
		mLvPullList.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.setAdapter(mAdapterFollow);

		// 마지막 셀이 보이면 다음 페이지 요청
		mLvPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// A new page is requested only when the row count is a nonzero multiple of 20,
				// meaning the last page came back full. With 40 rows, it asks for members after
				// the 40th member_srl. With 37 rows, the end has been reached and nothing is sent.
				if (mArrayFollow.size() != 0 && mArrayFollow.size() % 20 == 0) {
					setHttpResult(mArrayFollow.get(mArrayFollow.size() - 1)
							.getStrMemberSrl());
				}

			}
		});
		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View view,
					int position, long id) {
				// The clicked position is one ahead of the data index here, so position 1 maps to
				// mArrayFollow index 0.
				mIntPosition = position - 1;
				Intent intent = new Intent(UserActivity.this,
						OtherProfileActivity.class);
				intent.putExtra("member_srl",
						mArrayFollow.get(mIntPosition).getStrMemberSrl());
				// onActivityResult matches request code 10019 and writes the returned status onto
				// row mIntPosition.
				startActivityForResult(intent, 10019);
			}
		});
	}
	// 검색 결과로 넘어온 사용자 리스트
	// 현재 키워드
	// 페이지 설정
	private void setHttpResult(String lastsrl) {
		mParams = new ArrayList<NameValuePair>();
		// The session key parameters come from Utils.getSSKEY before the search fields are
		// appended, and the first page sends the literal string "null" as last_srl.
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("method", String
				.valueOf(4)));
		mParams.add(new BasicNameValuePair("last_srl", lastsrl));
		mParams.add(new BasicNameValuePair("keyword", mStrKeyword));

		// The reply is tagged DATA1 and returns to this activity's onTask, which parses it into
		// the list.
		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.TAB4_SEARCH, AsyncTaskValue.DATA1, this);
	}
	
	// 사용자 팔로우
	private void setHttpFollow(String othersrl, OnTask onTask) {
		mParams = new ArrayList<NameValuePair>();
		// Follow and unfollow build the same sskey and other_srl parameters and differ only in
		// URL. Both tag the reply DATA2 and answer through the callback that mClick supplies.
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting
				.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", othersrl));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW,
				AsyncTaskValue.DATA2, onTask);
	}

	// 사용자 언팔로우
	private void setHttpUnFollow(String othersrl, OnTask onTask) {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting
				.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", othersrl));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW_UN,
				AsyncTaskValue.DATA2, onTask);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			// The change applies to the row in mIntFollowPosition, which the request's own
			// callback has just set to the row whose button was tapped. Status toggles 0↔2 and
			// 1↔3: following is added or removed, and the follower side stays as it was.
			if (result.contains("success")) {
				// Any reply text containing "success" counts as success. A status outside "0" to
				// "3" leaves the row as it was, but the list is still redrawn.
				isUpdate = true;
				String status = mArrayFollow.get(mIntFollowPosition).getStrBtn();
				if (status.equals("0")) { // not_follow
					mArrayFollow.get(mIntFollowPosition).setStrBtn("2"); // relation_following_not_follower
				} else if (status.equals("1")) { // mutual 
					mArrayFollow.get(mIntFollowPosition).setStrBtn("3"); // relation_following_follower
				} else if (status.equals("2")) { // relation_following_not_follower
					mArrayFollow.get(mIntFollowPosition).setStrBtn("0"); // not follow
				} else if (status.equals("3")) { // relation_following_follower
					mArrayFollow.get(mIntFollowPosition).setStrBtn("1"); // mutual
				}
				mAdapterFollow.notifyDataSetChanged();
			}
		}
	}

	// json parsing
	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Members is read as text and parsed again as an array, and a missing field throws
			// before any row is added.
			String Members = jsonObject.getString("Members");

			JSONArray jsonArray = new JSONArray(Members);
			// member_srl, nick, picture, address, status
			String member_srl, nick, picture, picture_base, relation, icon, status, address;
			for (int i = 0; i < jsonArray.length(); i++) {
				member_srl = jsonArray.getJSONObject(i)
						.getString("member_srl");
				nick = jsonArray.getJSONObject(i).getString("nick");
				picture = jsonArray.getJSONObject(i).getString("picture");
				picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				// The picture address joins the image base URL, picture_base and picture with no
				// separators.
				icon = URLAddress.IMAGE_URL + picture_base + picture;

				relation = jsonArray.getJSONObject(i).getString("relation");
				// relation is itself JSON text that holds the follow status and the address for
				// the row.
				JSONObject jsonObject2 = new JSONObject(relation);
				status = jsonObject2.getString("status");
				address = jsonObject2.getString("address");

				// A page asked for twice comes back twice; its members are listed once.
				boolean isListed = false;
				// Each incoming member is checked against every loaded row, so a reply of n
				// members against m rows costs n times m comparisons.
				for (FollowList row : mArrayFollow)
					isListed |= row.getStrMemberSrl().equals(member_srl);
				if (!isListed)
					mArrayFollow.add(new FollowList(member_srl, nick, icon,
							address, status));
			}
		} catch (Exception e) {
			// A failure keeps the rows parsed before it, and the adapter below is still refreshed.
			e.printStackTrace();
		}
		mAdapterFollow.notifyDataSetChanged();
	}

	// 팔로우 버튼 리스너
	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row index comes from the view's tag and counts from 0, unlike the list click
			// position.
			final int position = (Integer) v.getTag();
			String othersrl = mArrayFollow.get(position).getStrMemberSrl();
			// Each request answers through its own callback, which points mIntFollowPosition at
			// the row tapped for it, whatever was tapped in between.
			OnTask onTask = new OnTask() {
				@Override
				public void onTask(int output, String result) {
					mIntFollowPosition = position;
					UserActivity.this.onTask(output, result);
				}
			};
			// Statuses "2" and "3" mean this user already follows the member, so the tap
			// unfollows. "0", "1" and any other value send a follow.
			if (mArrayFollow.get(position).getStrBtn().equals("2")
					|| mArrayFollow.get(position).getStrBtn().equals("3")) {
				setHttpUnFollow(othersrl, onTask);
			} else {
				setHttpFollow(othersrl, onTask);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is handled, and super is called only in that case.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10019) {
				// The profile screen reports whether the relation changed. If it did, its status
				// string replaces the row's button status as is.
				boolean update = data.getBooleanExtra("update", false);
				if (update) {
					String status = data.getStringExtra("status");
					mArrayFollow.get(mIntPosition).setStrBtn(status);
					isUpdate = true;
					mAdapterFollow.notifyDataSetChanged();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBack(View v) {
		onBack();
	}

	private void onBack() {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The layout's back handler and the hardware back key both drop this activity from
			// ActivityManager, and the key is then passed on to the default handling.
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
