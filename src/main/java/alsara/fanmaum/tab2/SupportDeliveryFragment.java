/*
 * Shows the list of supports for the star chosen in StarSetting that are marked ready for
 * delivery, lets the user filter them by member, and opens a detail screen when a row is tapped.
 * setView starts the first request with the DATA1 tag, and a pull-to-refresh starts one with
 * DATA2. onTask sends DATA1 replies to getJsonData1, which fills the lists, and DATA2 replies to
 * getJsonData2, which clears and rebuilds them. Two lists share the parsed entries: a full list
 * and a filtered list that backs the rows. The member filter in mStrMemberSrl decides which of the
 * two a row tap reads from.
 */
package alsara.fanmaum.tab2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.SupportingAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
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

/**
 * 서포트 전달 리스트 Fragment
 */
public class SupportDeliveryFragment extends Fragment implements OnTask {

	/**
	 * Inflated once and reused each time onCreateView runs again; onDestroyView detaches it from
	 * its old parent so it can be returned a second time.
	 */
	View mView;
	Context mContext;

	PullToRefreshListView mLvPullList;
	ListView mLvActualList;
	SupportingAdapter mAdapterSupporting;
	/**
	 * mArraySupportList holds every entry from the last response. mArraySupportSearch holds the
	 * rows on screen: a copy of every entry when no member is selected, otherwise only that
	 * member's entries.
	 */
	ArrayList<SupportList> mArraySupportSearch;
	ArrayList<SupportList> mArraySupportList;

	RelativeLayout mLayoutHide;
	Button mBtnHide;

	/**
	 * Member filter, where "-1" means no filter; onReSearch sets it, and the click handler and
	 * getJsonData2 read it.
	 */
	String mStrMemberSrl = "-1";

	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	public static SupportDeliveryFragment getInstance() {
		SupportDeliveryFragment mMain = new SupportDeliveryFragment();
		return mMain;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setView runs here rather than in onCreateView because it needs getActivity() for the
		// context and the StarSetting lookup.
		setView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mView == null){
			mView = inflater.inflate(R.layout.fragment_supportdelivery, null);
		}
		return mView;
	}

	private void setView() {
		mContext = getActivity();

		// 서버에서 받은 리스트 목록 가져오기
		setHttpSupportReady(AsyncTaskValue.DATA1);

		if (mView == null) {
			mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_supportdelivery, null);
		}

		mArraySupportSearch = new ArrayList<>();
		mArraySupportList = new ArrayList<>();

		// The adapter starts out bound to the filtered list, which getJsonData1 fills with the
		// same entries as the full list.
		mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportSearch, true, mClick, false);
		mLvPullList = (PullToRefreshListView) mView.findViewById(R.id.supportdelivery_list);

		// PullToRefresh List 설정
		Utils.setPullListMode(mLvPullList);

		mLayoutHide = (RelativeLayout) mView.findViewById(R.id.supportdelivery_img);
		mBtnHide = (Button) mView.findViewById(R.id.hide_btn01);

		mLvPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The DATA2 tag makes the reply go to getJsonData2, which clears both lists before
				// parsing instead of appending.
				setHttpSupportReady(AsyncTaskValue.DATA2);
			}
		});
		// The same listener is handed to the adapter, so the hide button and the adapter both open
		// the all-supports screen.
		mBtnHide.setOnClickListener(mClick);

		// 리스트 목록 설정
		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.setAdapter(mAdapterSupporting);
		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, SupportDeliveryDetailActivity.class);
				// Row positions are one ahead of list indexes, so tapping position 1 reads index
				// 0. With no filter the full list is read, and with a filter the filtered list is
				// read, matching the list the adapter shows.
				if (mStrMemberSrl.equals("-1")) {
					intent.putExtra("supportsrl", mArraySupportList.get(position - 1).getStrSupportSrl());
				} else {
					intent.putExtra("supportsrl", mArraySupportSearch.get(position - 1).getStrSupportSrl());
				}
				startActivity(intent);
			}
		});
	}

	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), SupportDeliveryAllActivity.class));
		}
	};

	/**
	 * 서버에서 받은 리스트 목록 가져오기
	 */
	private void setHttpSupportReady(String data) {
		// Asks for supports of the selected star with is_ready set to Y; data is the tag that
		// onTask later uses to choose the parser.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(mContext)));
		mParams.add(new BasicNameValuePair("is_ready", "Y"));

		Utils.setHttp(getActivity(), mAsyncTask, mParams, URLAddress.SUPPORT_ING, data, this);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			getJsonData2(result);
		}
	}

	/**
	 * Handles the first load and appends to both lists without clearing them, so it relies on both
	 * being empty beforehand.
	 */
	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getString("Data");

			// org.json returns the text "null" for a JSON null, so {"Data":null} shows the
			// empty-state layout and hides the list.
			if (data.equals("null")) {
				mLayoutHide.setVisibility(View.VISIBLE);
				mLvPullList.setVisibility(View.GONE);
				return;
			} else {
				mLayoutHide.setVisibility(View.GONE);
				mLvPullList.setVisibility(View.VISIBLE);
			}

			JSONArray jsonArray = new JSONArray(data);
			for (int i=0; i<jsonArray.length(); i++){
				String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
				String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
				String star_member_srl = jsonArray.getJSONObject(i).getString("star_member_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
				String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
				String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");

				String end_time = jsonArray.getJSONObject(i).getString("send_time");
				String is_ready = jsonArray.getJSONObject(i).getString("is_ready");
				// The image address is the base URL, then thumbnail_base, then the file name,
				// joined with no separator added.
				String icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;

				mArraySupportSearch.add(new SupportList(
						support_srl, star_srl, star_member_srl,
						title, heart_goal, heart_now, icon, end_time, is_ready
				));
				mArraySupportList.add(new SupportList(
						support_srl, star_srl, star_member_srl,
						title, heart_goal, heart_now, icon, end_time, is_ready
				));
			}

		} catch (Exception e){
			// A malformed reply or a missing key ends the loop early; entries already added stay,
			// and the adapter is still notified below.
			e.printStackTrace();
		}
		mAdapterSupporting.notifyDataSetChanged();
	}

	private void getJsonData2(String result) {
		// removeAll called with the list itself empties it, so a refresh always rebuilds both
		// lists from nothing.
		mArraySupportSearch.removeAll(mArraySupportSearch);
		mArraySupportList.removeAll(mArraySupportList);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getString("Data");

			if (data.equals("null")) {
				mLayoutHide.setVisibility(View.VISIBLE);
				mLvPullList.setVisibility(View.GONE);
				// The refresh spinner must be stopped here, because the early return skips the
				// call at the end.
				mLvPullList.onRefreshComplete();
				return;
			} else {
				mLayoutHide.setVisibility(View.GONE);
				mLvPullList.setVisibility(View.VISIBLE);
			}

			JSONArray jsonArray = new JSONArray(data);
			for (int i=0; i<jsonArray.length(); i++){
				String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
				String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
				String star_member_srl = jsonArray.getJSONObject(i).getString("star_member_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
				String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
				String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
				String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");

				String end_time = jsonArray.getJSONObject(i).getString("send_time");
				String is_ready = jsonArray.getJSONObject(i).getString("is_ready");
				String icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;

				// The filtered list keeps the current member selection across a refresh, while the
				// full list always gets every entry.
				if (mStrMemberSrl.equals("-1")) {
					mArraySupportSearch.add(new SupportList(
							support_srl, star_srl, star_member_srl,
							title, heart_goal, heart_now, icon, end_time, is_ready
					));
				} else {
					if (mStrMemberSrl.equals(star_member_srl)) {
						mArraySupportSearch.add(new SupportList(
								support_srl, star_srl, star_member_srl,
								title, heart_goal, heart_now, icon, end_time, is_ready
						));
					}
				}

				mArraySupportList.add(new SupportList(
						support_srl, star_srl, star_member_srl,
						title, heart_goal, heart_now, icon, end_time, is_ready
				));
			}

		} catch (Exception e){
			e.printStackTrace();
		}
		mLvPullList.onRefreshComplete();
		// A new adapter is bound to the filtered list even when onReSearch had bound the full
		// list, which works because the filtered list equals the full list when no filter is set.
		mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportSearch, true, mClick, false);
		mLvActualList.setAdapter(mAdapterSupporting);
	}

	/**
	 * 멤버별 검색
	 * @param membersrl
	 * @param position
	 */
	public void onReSearch(String membersrl, int position) {
		// Position 0 stands for all members: the filter is reset and the full list is shown
		// directly.
		if (position == 0) {
			mStrMemberSrl = "-1";
			mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportList, true, mClick, false);
			mLvActualList.setAdapter(mAdapterSupporting);
		} else {
			mStrMemberSrl = membersrl;
			mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportSearch, true, mClick, false);
			// The filtered list is emptied after the adapter is built on it, and then search
			// refills it and rebinds the adapter.
			mArraySupportSearch.removeAll(mArraySupportSearch);
			search(membersrl);
		}
	}

	/**
	 * 검색
	 * @param membersrl : 멤버 번호
	 */
	private void search(String membersrl) {
		// Copies each matching entry from the full list. For example, if the members are "3", "5",
		// "3" and the filter is "3", the first and third entries end up in the filtered list.
		for (int i=0; i<mArraySupportList.size(); i++){
			if (mArraySupportList.get(i).getStrMemberSrl().equals(membersrl)){
				String support_srl = mArraySupportList.get(i).getStrSupportSrl();
				String star_srl = mArraySupportList.get(i).getStrStarSrl();
				String star_member_srl = mArraySupportList.get(i).getStrMemberSrl();
				String title = mArraySupportList.get(i).getStrTitle();
				String heart_goal = mArraySupportList.get(i).getStrHeartGoal();
				String heart_now = mArraySupportList.get(i).getStrHeartNow();
				String icon = mArraySupportList.get(i).getStrIcon();

				String end_time = mArraySupportList.get(i).getStrEndTime();
				String is_ready = mArraySupportList.get(i).getStrType();

				mArraySupportSearch.add(new SupportList(
						support_srl, star_srl, star_member_srl,
						title, heart_goal, heart_now, icon, end_time, is_ready
				));
			}
		}
		// Setting the adapter again makes the list redraw from the refilled filtered list.
		mLvActualList.setAdapter(mAdapterSupporting);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view may still be attached to its old container; removing it lets
		// onCreateView return it again without the "already has a parent" error.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null){
				parent.removeView(mView);
			}
		}
	}
}
