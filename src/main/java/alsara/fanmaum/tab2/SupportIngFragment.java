/*
 * Shows the in-progress support items for the currently selected star in a pull-to-refresh list,
 * and lets the list be narrowed to one member's items. The first request is sent once the activity
 * is created, and its reply fills two parallel lists. A pull-to-refresh request replaces both
 * lists and applies the current member filter again. onReSearch switches between the full list and
 * the filtered one, and tapping an item opens SupportIngDetailActivity with that item's
 * support_srl. When the server reports no data, a hidden layout with two buttons takes the list's
 * place.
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
import alsara.fanmaum.setting.FanClubCoverActivity;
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
 * Receives server replies through onTask. mView is inflated once and returned again each time the
 * fragment's view is recreated.
 */
public class SupportIngFragment extends Fragment implements OnTask {

    View mView;
    public Context mContext;

    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    Button mBtn01, mBtn02;
    PullToRefreshListView mLvPullList;
    ListView mLvActualList;

    RelativeLayout mLayoutHide;
    /**
     * Items shown while a member filter is set. It holds every item when mStrMemberSrl is "-1",
     * and the adapters built in setView and getJsonData2 are given this list.
     */
    ArrayList<SupportList> mArraySupportSearch = null;
    /**
     * Every item from the latest reply, unfiltered. search rebuilds the filtered list from it, and
     * it backs the adapter after onReSearch with position 0.
     */
    ArrayList<SupportList> mArraySupportList = null;
    SupportingAdapter mAdapterSupporting;

    /**
     * Member filter, where "-1" means no filter; item clicks, getJsonData2 and onReSearch all
     * branch on it.
     */
    String mStrMemberSrl = "-1";

    public static SupportIngFragment getInstance() {
        SupportIngFragment mMain = new SupportIngFragment();
        return mMain;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only while mView is null keeps one view for the fragment's lifetime.
        // onDestroyView detaches it from its parent so that the same view can be returned here
        // again.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_supporting, null);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setView();
    }

    private void setView() {
        if (mView == null)
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_supporting, null);

        // mContext must be set before the request below, because setHttpSupportING reads the
        // selected star through it.
        mContext = getActivity();

        // The first load is tagged DATA1; pull-to-refresh sends DATA2 instead.
        setHttpSupportING(AsyncTaskValue.DATA1);

        mLayoutHide = (RelativeLayout)mView.findViewById(R.id.hide_layout);
        mBtn01 = (Button)mView.findViewById(R.id.hide_btn01);
        mBtn02 = (Button)mView.findViewById(R.id.hide_btn02);

        mArraySupportSearch = new ArrayList<>();
        mArraySupportList = new ArrayList<>();
        // Both lists start empty. The adapter is given the search list, which getJsonData1 fills
        // in place and then notifies.
        mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportSearch, false, mClick, false);
        mLvPullList = (PullToRefreshListView)mView.findViewById(R.id.supporting_list);
        mLvPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                setHttpSupportING(AsyncTaskValue.DATA2);
            }
        });
        Utils.setPullListMode(mLvPullList);
        mLvPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        mLvActualList = mLvPullList.getRefreshableView();
        mLvActualList.setAdapter(mAdapterSupporting);
        mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, SupportIngDetailActivity.class);
                // Positions are offset by one, so row position 1 reads element 0. The list read
                // matches the one the adapter shows: the full list with no filter, the search list
                // otherwise.
                if (mStrMemberSrl.equals("-1")) {
                    intent.putExtra("supportsrl", mArraySupportList.get(position-1).getStrSupportSrl());
                } else {
                    intent.putExtra("supportsrl", mArraySupportSearch.get(position-1).getStrSupportSrl());
                }
                startActivity(intent);
            }
        });

        mBtn01.setOnClickListener(mClick);
        mBtn02.setOnClickListener(mClick);
    }

    /**
     * Asks for the selected star's support items with is_ready "N". The data tag is passed through
     * to Utils.setHttp so that onTask can tell the first load from a refresh.
     */
    private void setHttpSupportING(String data) {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(mContext)));
        mParams.add(new BasicNameValuePair("is_ready", "N"));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.SUPPORT_ING, data, this);
    }

    /**
     * Replies with any other output code are ignored.
     */
    public void onTask(int output, String result) {
        if(output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        } else if(output == AsyncTaskValue.DATA2_NUM) {
            getJsonData2(result);
        }
    }

    /**
     * Parses a first-load reply and appends each item to both lists, so the two lists start with
     * the same items in the same order.
     */
    private void getJsonData1(String result) {
        try {
            JSONObject jsonObjectMain = new JSONObject(result);
            String data = jsonObjectMain.getString("Data");
            // When Data reads as the text "null", there are no items: the hide layout is shown in
            // place of the list and nothing is added.
            if (data.equals("null")) {
                mLayoutHide.setVisibility(View.VISIBLE);
                mLvPullList.setVisibility(View.GONE);
                return;
            }
            else {
                mLayoutHide.setVisibility(View.GONE);
                mLvPullList.setVisibility(View.VISIBLE);
            }
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
                String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
                String star_member_srl = jsonArray.getJSONObject(i).getString("star_member_srl");
                String title = jsonArray.getJSONObject(i).getString("title");
                String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
                String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
                String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
                String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
                String end_time = jsonArray.getJSONObject(i).getString("end_time");
                // The image URL is IMAGE_URL, thumbnail_base and thumbnail joined together with no
                // separator added.
                String icon = URLAddress.IMAGE_URL+thumbnail_base+thumbnail;
                String is_ready = jsonArray.getJSONObject(i).getString("is_ready");

                mArraySupportSearch.add(new SupportList(support_srl, star_srl, star_member_srl,
                                                  title, heart_goal, heart_now, icon, end_time, is_ready));
                mArraySupportList.add(new SupportList(support_srl, star_srl, star_member_srl,
                        title, heart_goal, heart_now, icon, end_time, is_ready));
            }
        } catch (Exception e) {
            // A parse failure at any item keeps the items added before it, and the adapter is
            // still notified below.
            e.printStackTrace();
        }
        mAdapterSupporting.notifyDataSetChanged();
    }

    /**
     * Parses a pull-to-refresh reply. Both lists are emptied first and then refilled; the search
     * list keeps only items whose star_member_srl equals the current filter, unless the filter is
     * "-1".
     */
    private void getJsonData2(String result) {
        // removeAll called with the list itself as its argument empties that list.
        mArraySupportSearch.removeAll(mArraySupportSearch);
        mArraySupportList.removeAll(mArraySupportList);
        try {
            JSONObject jsonObjectMain = new JSONObject(result);
            String data = jsonObjectMain.getString("Data");
            if (data.equals("null")) {
                mLayoutHide.setVisibility(View.VISIBLE);
                mLvPullList.setVisibility(View.GONE);
                // The refresh is ended on this early return as well as at the end of the method.
                mLvPullList.onRefreshComplete();
                return;
            }
            else {
                mLayoutHide.setVisibility(View.GONE);
                mLvPullList.setVisibility(View.VISIBLE);
            }
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                String support_srl = jsonArray.getJSONObject(i).getString("support_srl");
                String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
                String star_member_srl = jsonArray.getJSONObject(i).getString("star_member_srl");
                String title = jsonArray.getJSONObject(i).getString("title");
                String heart_goal = jsonArray.getJSONObject(i).getString("heart_goal");
                String heart_now = jsonArray.getJSONObject(i).getString("heart_now");
                String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
                String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
                String end_time = jsonArray.getJSONObject(i).getString("end_time");
                String is_ready = jsonArray.getJSONObject(i).getString("is_ready");
                String icon = URLAddress.IMAGE_URL+thumbnail_base+thumbnail;

                // For example, with filter "12", an item whose star_member_srl is "12" goes into
                // both lists, while one with "15" goes only into the full list.
                if (mStrMemberSrl.equals("-1")) {
                    mArraySupportSearch.add(new SupportList(support_srl, star_srl, star_member_srl,
                            title, heart_goal, heart_now, icon, end_time, is_ready));
                } else if (mStrMemberSrl.equals(star_member_srl)) {
                    mArraySupportSearch.add(new SupportList(support_srl, star_srl, star_member_srl,
                            title, heart_goal, heart_now, icon, end_time, is_ready));
                }
                mArraySupportList.add(new SupportList(support_srl, star_srl, star_member_srl, title,
                                                      heart_goal, heart_now, icon, end_time, is_ready));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLvPullList.onRefreshComplete();
        // A new adapter is set over the search list instead of notifying the old one.
        mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportSearch, false, mClick, false);
        mLvActualList.setAdapter(mAdapterSupporting);
    }

    /**
     * Position 0 clears the filter and shows the full list; any other position filters by
     * membersrl. For example, onReSearch("7", 2) sets the filter to "7" and rebuilds the search
     * list from the full list.
     */
    public void onReSearch(String membersrl, int position) {
        if (position == 0) {
            mStrMemberSrl = "-1";
            mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportList, false, mClick, false);
            mLvActualList.setAdapter(mAdapterSupporting);
        } else {
            mStrMemberSrl = membersrl;
            // The adapter is created before the search list is emptied; search then refills that
            // list and attaches this adapter.
            mAdapterSupporting = new SupportingAdapter(mContext, mArraySupportSearch, false, mClick, false);
            mArraySupportSearch.removeAll(mArraySupportSearch);
            search(membersrl);
        }
    }

    /**
     * Copies each item of the full list whose member srl equals membersrl into the search list,
     * keeping their order, then attaches the current adapter. If nothing matches, the list stays
     * empty.
     */
    private void search(String membersrl) {
        for(int i = 0; i < mArraySupportList.size(); i++) {
            if (mArraySupportList.get(i).getStrMemberSrl().equals(membersrl)) {
                String support_srl = mArraySupportList.get(i).getStrSupportSrl();
                String star_srl = mArraySupportList.get(i).getStrStarSrl();
                String star_member_srl = mArraySupportList.get(i).getStrMemberSrl();
                String title = mArraySupportList.get(i).getStrTitle();
                String heart_goal = mArraySupportList.get(i).getStrHeartGoal();
                String heart_now = mArraySupportList.get(i).getStrHeartNow();
                String icon = mArraySupportList.get(i).getStrIcon();
                String end_time = mArraySupportList.get(i).getStrEndTime();
                String is_ready = mArraySupportList.get(i).getStrType();

                mArraySupportSearch.add(new SupportList(support_srl, star_srl, star_member_srl, title,
                                                        heart_goal, heart_now, icon, end_time, is_ready));
            }
        }
        mLvActualList.setAdapter(mAdapterSupporting);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the retained view from its old parent lets onCreateView return it again,
        // because a view that still has a parent cannot be added to another one.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        }
    }

    /**
     * Shared by the two hide-layout buttons and by each SupportingAdapter built here.
     * listsupport_btn and hide_btn02 both open SupportIngAllActivity, hide_btn01 opens
     * FanClubCoverActivity, and other ids do nothing.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.listsupport_btn :
                case R.id.hide_btn02 :
                    mContext.startActivity(new Intent(mContext, SupportIngAllActivity.class));
                    break;
                case R.id.hide_btn01 :
                    mContext.startActivity(new Intent(mContext, FanClubCoverActivity.class));
                    break;
            }
        }
    };
}
