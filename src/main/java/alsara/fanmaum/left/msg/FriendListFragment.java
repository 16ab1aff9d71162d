/*
 * Shows the signed-in member's friends whose relation status is "3" and opens a chat with the
 * tapped one. After the host activity is created, setView sends the list request, then builds the
 * adapter over mArrayFollow and wires the row taps. The response comes back through onTask, which
 * fills mArrayFollow and refreshes both the list and the host's first tab label. The inflated view
 * is cached across view recreation, and mActivity is held only while the fragment is attached.
 */
package alsara.fanmaum.left.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.FollowAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.FollowList;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListFragment extends Fragment implements OnTask {

	public static FriendListFragment getInstance() {
		FriendListFragment mMain = new FriendListFragment();
		return mMain;
	}

	/**
	 * Host activity, set in onAttach and cleared in onDetach; it stays null if the host is not a
	 * MsgMainActivity, so the tab count is then never updated.
	 */
	MsgMainActivity mActivity;
	View mView;
	Context mContext;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;
	FollowAdapter mAdapterFollow;
	ArrayList<FollowList> mArrayFollow;

	PullToRefreshListView mLvPull;
	ListView mLvActual;
	
	/**
	 * Passed to FollowAdapter, but clicks inside a row have no effect here.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflates only once, so list contents survive when the pager destroys and recreates this
		// fragment's view.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_friendlist, null);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
	}

	private void setView() {
		mContext = getActivity();
		// 친구요청 받은 친구 리스트를 받아온다.(status:3)
		setHttpFriendList();

		mArrayFollow = new ArrayList<FollowList>();
		mAdapterFollow = new FollowAdapter(mContext, mArrayFollow, mClick);
		mLvPull = (PullToRefreshListView) mView.findViewById(R.id.friendlist_list);
		mLvActual = mLvPull.getRefreshableView();
		mLvActual.setAdapter(mAdapterFollow);
		mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, TalkActivity.class);
				// The list positions are offset by one against mArrayFollow, so row position 1
				// maps to index 0 of mArrayFollow.
				intent.putExtra("member", mArrayFollow.get(position - 1).getStrMemberSrl());
				intent.putExtra("yournick", mArrayFollow.get(position - 1).getStrNick());
				intent.putExtra("yourIcon", mArrayFollow.get(position - 1).getStrIcon());
				mContext.startActivity(intent);	

			}
		});

	}

	private void setHttpFriendList() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
		// The session key is the only parameter, and the reply is tagged so that onTask can tell
		// it apart.
		Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.FRIEND_LIST, AsyncTaskValue.DATA1, this);
	}

	/**
	 * Only the reply tagged DATA1_NUM is handled, and other tags are ignored.
	 */
	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		}
	}

	/**
	 * Expects an object whose "Data" field holds an array, and each entry carries a "relation"
	 * string that is itself JSON.
	 */
	private void getJsonData1(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String data = object.getString("Data");

			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				String relation = jsonArray.getJSONObject(i).getString("relation");
				JSONObject jsonObject2 = new JSONObject(relation);
				String status = jsonObject2.getString("status");

				// Only status "3" is kept, and each kept row is stored with the fixed type "4".
				if (status.equals("3")) {
					String address = jsonObject2.getString("address");
					String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
					String nick = jsonArray.getJSONObject(i).getString("nick");
					String picture = jsonArray.getJSONObject(i).getString("picture");
					String picture_base = jsonArray.getJSONObject(i).getString("picture_base");

					// The icon URL is the plain concatenation of IMAGE_URL, picture_base and
					// picture, with no separator added.
					String icon = URLAddress.IMAGE_URL + picture_base + picture;
					mArrayFollow.add(new FollowList(member_srl, nick, icon, address, "4"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterFollow.notifyDataSetChanged();
		if (mActivity != null) {
			// Puts the row count into the {NUMBER} placeholder, so three kept friends put "3" into
			// the first tab label.
			mActivity.mTvMain[0].setText(getString(R.string.msgxml01).replace("{NUMBER}", String.valueOf(mArrayFollow.size())));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detach the cached view from its old parent so it can be reused
		if (mView != null) {
			// A View can have only one parent, so the cached view must be removed before
			// onCreateView returns it again.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (mActivity == null) {
				mActivity = (MsgMainActivity) activity;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}
}
