/*
 * Shows a paged, pull-to-refresh list of history entries for the star chosen in StarSetting, lets
 * the user narrow it to one member, like or unlike an entry, and open its details. setView wires
 * the views and sends the first page request, and every server reply returns through onTask, which
 * routes it by request code to getJsonData1 (append a page), getJsonData4 (replace with page 1) or
 * the like and unlike handlers. mArrayHistory keeps every loaded row, and mArrayHistorySearch
 * holds those that pass the member filter in mStrMemberSrl; both lists share the same row objects.
 * The adapter normally shows the filtered list, and shows the full list after onReSearch with
 * position 0. mIntIDX, mIntLoadedIDX and mIntMoreCnt decide which page is asked for next.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.HistoryAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.HistoryList;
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
 * @fileoverview HistoryFragment
 * @platform Mobile/Android
 */
public class HistoryFragment extends Fragment implements OnTask {
    /**
     * Inflated once and kept for the fragment's life, so a recreated view returns with its list
     * and adapter intact; onDestroyView detaches it so it can be attached again.
     */
    View mView;
    Context mContext;
    
    /**
     * Placeholder shown when nothing is loaded, and its button; both are looked up in the host
     * activity's layout, not in mView.
     */
    RelativeLayout mLayoutHide;
    Button mBtnHide;
    
    PullToRefreshListView mLvPullList;
    ListView mLvActualList;
    /**
     * mArrayHistory is the full set of loaded rows, and onReSearch rebuilds the filtered
     * mArrayHistorySearch from it.
     */
    ArrayList<HistoryList> mArrayHistory;
    ArrayList<HistoryList> mArrayHistorySearch;
    HistoryAdapter mAdapterHistory;
    
    /**
     * Passed through to every Utils.setHttp call.
     */
    AsyncTask mAsyncTask;
    List<NameValuePair> mParams;
    
    /**
     * Page number sent as "index". It starts at 1, a pull sets it back to 1, and scrolling to the
     * end sets it to mIntLoadedIDX + 1.
     */
    int mIntIDX = 1;
    /**
     * Last page whose reply was applied, 0 before any; getJsonData1 drops a reply whose page
     * equals it.
     */
    int mIntLoadedIDX;
    /**
     * The server's moreCnt from the latest list reply, compared in onLastItemVisible.
     */
    int mIntMoreCnt;
    /**
     * Adapter index of the row most recently tapped for a like or for opening; the like reply
     * handlers update this row.
     */
    int mIntPosition;
    /**
     * "-1" means no member filter. Any other value keeps only rows whose star_member_srl equals
     * it.
     */
    String mStrMemberSrl = "-1";
    
    boolean isRefresh = false;
    
    /**
     * Like icon and count text of the row last tapped for a like, taken from that view's tags so
     * onTask can update them when the reply arrives.
     */
    ImageView mImgLike;
    TextView mTvLikeCnt;

    /**
     * @function getInstance
     * @returns HistoryFragment
     */
    public static HistoryFragment getInstance() {
        // The instance starts with no arguments; all data is loaded later by setView.
        HistoryFragment mMain = new HistoryFragment();
        return mMain;
    }

    /**
     * @returns void
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setView looks up views through getActivity(), so it runs here, once the host activity
        // has been created.
        setView();
    }

    /**
     * @function onCreateView
     * @param LayoutInflater inflater, ViewGroup container, Bundle
     * savedInstanceState
     * @returns View
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing mView keeps the already loaded list when the view is recreated. The null parent
        // leaves attaching to the fragment manager.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_history, null);
        }

        return mView;
    }

    /**
     * @function setView
     * @description directs class initialize
     * @return void
     */
    private void setView() {
        // setView can run again when the view is recreated; the null checks below keep the loaded
        // rows and adapter instead of fetching page 1 again.
        mContext = getActivity();
        if (mView == null) {
            mView = getActivity().getLayoutInflater().inflate(
                    R.layout.fragment_history, null);
        }
        if (mArrayHistory == null) {
            // The page-1 request goes out before the lists are created below, and getJsonData1
            // needs them to exist by the time it handles the reply.
            setHttpHistory(AsyncTaskValue.DATA1);
        }

        mLayoutHide = (RelativeLayout) getActivity().findViewById(
                R.id.history_img);
        mBtnHide = (Button) getActivity().findViewById(R.id.hide_btn01);
        mBtnHide.setOnClickListener(mClick);
        mLvPullList = (PullToRefreshListView) mView
                .findViewById(R.id.history_list);
        // The inner ListView receives the adapter and the item click listener, while the pull
        // wrapper handles refresh and end-of-list events.
        mLvActualList = mLvPullList.getRefreshableView();
        if (mArrayHistory == null) {
            mArrayHistory = new ArrayList<HistoryList>();
            mArrayHistorySearch = new ArrayList<HistoryList>();
        }

        Utils.setPullListMode(mLvPullList);
        if (mAdapterHistory == null) {
            // The adapter is built on the filtered list, so with the filter at "-1" it shows every
            // row.
            mAdapterHistory = new HistoryAdapter(mContext, mArrayHistorySearch,
                    mClick, false);
        }
        mLvActualList.setAdapter(mAdapterHistory);

        mLvPullList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    /**
                     * @type OnListener
                     * @param PullToRefreshBase<ListView> refreshView
                     * @returns void
                     */
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull requests page 1 with the DATA4 code, so onTask sends the reply to
                        // getJsonData4, which replaces the rows instead of appending them.
                        isRefresh = true;
                        mIntIDX = 1;
                        // Zero stands for no page loaded until the refresh reply sets it to 1.
                        mIntLoadedIDX = 0;
                        setHttpHistory(AsyncTaskValue.DATA4);
                    }
                });

        mLvPullList.setOnLastItemVisibleListener(
                        new PullToRefreshBase.OnLastItemVisibleListener() {

                    /**
                     * @type OnListener
                     * @returns void
                     */
                    @Override
                    public void onLastItemVisible() {
                        // mIntIDX is the last page asked for, mIntLoadedIDX the last page loaded.
                        // More is fetched only while moreCnt differs from mIntLoadedIDX - 1. With
                        // moreCnt 2, pages 2 and 3 are requested, then it stops once page 3 is
                        // loaded. The page after the last loaded one is asked for, again if its
                        // reply has not come.
                        if (mIntMoreCnt != mIntLoadedIDX - 1) {
                            mIntIDX = mIntLoadedIDX + 1;
                            setHttpHistory(AsyncTaskValue.DATA1);
                        }
                    }
                });

        mLvActualList.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                    /**
                     * @type OnListener
                     * @param AdapterView<?> parent, View view, int position,
                     * long id
                     * @returns void
                     */
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Intent intent = new Intent(mContext,
                                HistoryDetailActivity.class);
                        // Positions from the pull list are one ahead of the data, so position 1
                        // maps to index 0 of the list the adapter shows.
                        intent.putExtra("historysrl",
                                mAdapterHistory.getItem(position - 1)
                                        .getStrHistorySrl());
                        startActivity(intent);
                    }
                });
    }

    /**
     * @function HistorySelect
     * @description opens the details of a specific item
     * @param int position, boolean reply
     * @returns void
     */
    private void HistorySelect(int position, boolean reply) {
        Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
        // The position comes from a view tag and is used as a direct index into the list the
        // adapter shows, with no offset.
        intent.putExtra("historysrl", mAdapterHistory.getItem(position)
                .getStrHistorySrl());
        // reply is true only when the tap came from the history_layout05 view and false for any
        // other row view.
        intent.putExtra("reply", reply);
        getActivity().startActivity(intent);
    }

    /**
     * @function OnClickListener
     * @description manages specific click events
     * @param View v
     * @returns void
     */
    View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // hide_btn01 and history_btn open HistoryAllActivity, history_layout04 likes or
            // unlikes, history_layout05 opens the detail with reply set, and any other view opens
            // it without reply.
            if (v.getId() == R.id.hide_btn01 || v.getId() == R.id.history_btn) {
                mContext.startActivity(new Intent(mContext, HistoryAllActivity.class));
            } else if (v.getId() == R.id.history_layout04) {
                // The like view carries three tags: the row index, the like icon and the count
                // text. They are stored in fields because they are used only when the reply
                // reaches onTask.
                mIntPosition = (Integer) v.getTag(R.string.newsfeedpopupxml01);
                mImgLike = (ImageView) v
                        .getTag(R.string.newsfeedpopupxml02);
                mTvLikeCnt = (TextView) v
                        .getTag(R.string.newsfeedpopupxml03);
                setHttpHistoryLike();
            } else if (v.getId() == R.id.history_layout05) {
                // The tag must be an Integer row index; the cast throws for any other tag.
                mIntPosition = (Integer) v.getTag();
                HistorySelect(mIntPosition, true);
            } else {
                mIntPosition = (Integer) v.getTag();
                HistorySelect(mIntPosition, false);
            }
        }
    };

    /**
     * @function onReSearch
     * @description shows all items or only those of the given member
     * @param String membersrl, int position
     * @returns void
     */
    public void onReSearch(String membersrl, int position) {
        // Position 0 clears the filter and points the adapter at the full list. Any other position
        // sets the filter to membersrl and rebuilds the filtered list from the rows loaded so far.
        if (position == 0) {
            mStrMemberSrl = "-1";
            mAdapterHistory = new HistoryAdapter(mContext, mArrayHistory,
                    mClick, false);
            mLvActualList.setAdapter(mAdapterHistory);
        } else {
            mStrMemberSrl = membersrl;
            mAdapterHistory = new HistoryAdapter(mContext,
                    mArrayHistorySearch, mClick, false);
            // Clearing the list first stops search from adding rows already present a second time.
            mArrayHistorySearch.removeAll(mArrayHistorySearch);
            search(membersrl);
        }
    }

    /**
     * @function search
     * @description collects the items of the given member
     * @param String membersrl
     * @returns void
     */
    private void search(String membersrl) {
        // Matching rows are appended in their original order, the same objects as in
        // mArrayHistory.
        for (int i = 0; i < mArrayHistory.size(); i++) {
            if (mArrayHistory.get(i).getStrStarMemberSrl().equals(membersrl)) {
                mArrayHistorySearch.add(mArrayHistory.get(i));
            }
        }
        // Setting the adapter again makes the list redraw from the rebuilt rows.
        mLvActualList.setAdapter(mAdapterHistory);
    }

    /**
     * @function setHttpHistoryLike
     * @description requests a like or a like cancel from the server
     * @returns void
     */
    private void setHttpHistoryLike() {
        // Without a login only the dialog is shown and no request is sent.
        if (AlsaraSetting.getLOGIN_OK(mContext)) {
            // A btn of "y" marks the row as already liked, so a cancel is sent with DATA3;
            // otherwise a like is sent with DATA2. onTask tells the two replies apart by these
            // codes.
            if (mAdapterHistory.getItem(mIntPosition).getStrBtn().equals("y")) {
                mParams = Utils.setLikeCancel(mContext, mParams,
                        mAdapterHistory.getItem(mIntPosition).getStrHistorySrl(),
                        "history");
                Utils.setHttp(mContext, mAsyncTask, mParams,
                        URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA3, this);
            } else {
                mParams = Utils
                        .setLike(
                                mContext,
                                mParams,
                                mAdapterHistory.getItem(mIntPosition)
                                        .getStrHistorySrl(), "history");
                Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.LIKE,
                        AsyncTaskValue.DATA2, this);
            }
        } else {
            Utils.showDialog(getActivity());
        }
    }

    /**
     * @function setHttpHistory
     * @description requests the history list from the server
     * @param String data
     * @returns void
     */
    private void setHttpHistory(String data) {
        // Each request builds a fresh list: star_srl from StarSetting and index from mIntIDX. The
        // list Utils.getSSKEY returns is the one sent.
        mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("star_srl", StarSetting
                .getSTAR_SELECT_INDEX(mContext)));
        mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
        mParams = Utils.getSSKEY(mContext, mParams);
        // The data code passed here comes back as onTask's output and selects the handler: DATA1
        // appends a page, DATA4 replaces the rows.
        Utils.setHttp(getActivity(), mAsyncTask, mParams, URLAddress.HISTORY,
                data, this);
    }

    /**
     * @function onTask
     * @description responds Server
     * @param int output, String result
     * @returns void
     */
    @Override
    public void onTask(int output, String result) {
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        } else if (output == AsyncTaskValue.DATA2_NUM) {
            // A like changes the row only when the reply contains "success". The row's count is
            // read through Utils.subStringInt and raised by one; for example, if that gives 12,
            // the row and the text both show 13. mIntPosition and the two views belong to the most
            // recent like tap.
            if (result.contains("success")) {
                mAdapterHistory.getItem(mIntPosition).setStrBtn("y");
                mImgLike.setBackgroundResource(R.drawable.history_like_on);
                int intcnt = Utils.subStringInt(mAdapterHistory.getItem(mIntPosition)
                        .getStrLikeCnt()) + 1;
                mAdapterHistory.getItem(mIntPosition).setStrLikeCnt(
                        String.valueOf(intcnt));
                mTvLikeCnt.setText(String.valueOf(intcnt));

                Utils.setToast(getActivity(), R.string.likeok);
            }
        } else if (output == AsyncTaskValue.DATA3_NUM) {
            // A cancel mirrors the like: btn goes back to "n", the count drops by one and the icon
            // switches back to history_like.
            if (result.contains("success")) {
                mAdapterHistory.getItem(mIntPosition).setStrBtn("n");
                int intcnt = Utils.subStringInt(mAdapterHistory.getItem(mIntPosition)
                        .getStrLikeCnt()) - 1;
                mAdapterHistory.getItem(mIntPosition).setStrLikeCnt(
                        String.valueOf(intcnt));
                mTvLikeCnt.setText(String.valueOf(intcnt));

                mImgLike.setBackgroundResource(R.drawable.history_like);
                Utils.setToast(getActivity(), R.string.likecancel);
            }
        } else if (output == AsyncTaskValue.DATA4_NUM) {
            getJsonData4(result);
        }
    }

    /**
     * @function getJsonData1
     * @description gets Server data
     * @param String result
     * @returns void
     */
    private void getJsonData1(String result) {
        // A page asked for twice is added once.
        if (mIntLoadedIDX == mIntIDX)
            return;
        // The reply holds a "Data" string that is itself a JSON object with a "List" array and a
        // "moreCnt" number; any missing key or bad value lands in the catch.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String data = jsonObject.getString("Data");

            JSONObject jsonObject1 = new JSONObject(data);

            String List = jsonObject1.getString("List");
            // Saved for onLastItemVisible, which uses it to decide whether another page exists.
            mIntMoreCnt = Integer.parseInt(jsonObject1.getString("moreCnt"));

            JSONArray jsonArray = new JSONArray(List);

            // An empty List with no rows loaded shows the placeholder and hides the list. It
            // returns before the adapter is notified.
            if (jsonArray.length() == 0 && mArrayHistory.isEmpty()) {
                mLayoutHide.setVisibility(View.VISIBLE);
                mLvPullList.setVisibility(View.GONE);
                return;
            } else {
                mLayoutHide.setVisibility(View.GONE);
                mLvPullList.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                String support_history_srl = jsonArray.getJSONObject(i)
                        .getString("support_history_srl");
                String star_srl = jsonArray.getJSONObject(i).getString(
                        "star_srl");
                String star_member_srl = jsonArray.getJSONObject(i).getString(
                        "star_member_srl");
                String title = jsonArray.getJSONObject(i).getString("title");
                String text = jsonArray.getJSONObject(i).getString("text");
                String like_cnt = jsonArray.getJSONObject(i).getString(
                        "like_cnt");
                String reply_cnt = jsonArray.getJSONObject(i).getString(
                        "reply_cnt");
                String profile = jsonArray.getJSONObject(i).getString(
                        "profile");
                String profile_base = jsonArray.getJSONObject(i).getString(
                        "profile_base");
                // Profile and image addresses are built by joining IMAGE_URL, the base path and
                // the file name.
                String icon = URLAddress.IMAGE_URL + profile_base + profile;
                String support_time = jsonArray.getJSONObject(i).getString(
                        "support_time");
                String btn = jsonArray.getJSONObject(i).getString("btn");

                String Image = jsonArray.getJSONObject(i).getString("Image");
                JSONArray jsonArray2 = new JSONArray(Image);
                // One address per Image entry, in server order; an empty Image array gives an
                // empty array.
                String mArrays[] = new String[jsonArray2.length()];

                for (int j = 0; j < jsonArray2.length(); j++) {
                    String image_base = jsonArray2.getJSONObject(j).getString(
                            "image_base");
                    String image = jsonArray2.getJSONObject(j).getString(
                            "image");
                    mArrays[j] = URLAddress.IMAGE_URL + image_base + image;
                }

                // A row reaches the visible list only when no member filter is set or its
                // star_member_srl matches. It always goes to mArrayHistory, so onReSearch can
                // rebuild the filter from it. Both lists hold the same object, so a like shows in
                // either.
                HistoryList history = new HistoryList(support_history_srl, star_srl,
                        star_member_srl, title, text, like_cnt, reply_cnt,
                        icon, support_time, btn, mArrays);
                if (mStrMemberSrl.equals("-1")) {
                    mArrayHistorySearch.add(history);
                } else {
                    if (mStrMemberSrl.equals(star_member_srl)) {
                        mArrayHistorySearch.add(history);
                    }
                }

                mArrayHistory.add(history);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure mIntIDX falls back to the last loaded page, so the next line
            // leaves mIntLoadedIDX unchanged and the next scroll to the end asks for the same
            // page. For example, with page 2 loaded and page 3 failing, both values are 2 and page
            // 3 is requested again.
            mIntIDX = mIntLoadedIDX;
        }
        // The page is marked loaded here; the empty-list return above skips this line, so
        // mIntLoadedIDX keeps its old value in that case.
        mIntLoadedIDX = mIntIDX;
        mAdapterHistory.notifyDataSetChanged();
    }

    /**
     * Handles the pull-to-refresh reply. It parses rows the same way as getJsonData1 but drops
     * everything first, has no duplicate-page check and always ends the pull indicator.
     */
    private void getJsonData4(String result) {
        // A pull reloads page 1, so the rows loaded so far are dropped first.
        mArrayHistory.removeAll(mArrayHistory);
        mArrayHistorySearch.removeAll(mArrayHistorySearch);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String data = jsonObject.getString("Data");

            JSONObject jsonObject1 = new JSONObject(data);

            String List = jsonObject1.getString("List");
            JSONArray jsonArray = new JSONArray(List);

            mIntMoreCnt = Integer.parseInt(jsonObject1.getString("moreCnt"));

            // Unlike getJsonData1, an empty reply still shows the list, empty, and hides the
            // placeholder.
            mLayoutHide.setVisibility(View.GONE);
            mLvPullList.setVisibility(View.VISIBLE);

            for (int i = 0; i < jsonArray.length(); i++) {
                String support_history_srl = jsonArray.getJSONObject(i)
                        .getString("support_history_srl");
                String star_srl = jsonArray.getJSONObject(i).getString(
                        "star_srl");
                String star_member_srl = jsonArray.getJSONObject(i).getString(
                        "star_member_srl");
                String title = jsonArray.getJSONObject(i).getString("title");
                String text = jsonArray.getJSONObject(i).getString("text");
                String like_cnt = jsonArray.getJSONObject(i).getString(
                        "like_cnt");
                String reply_cnt = jsonArray.getJSONObject(i).getString(
                        "reply_cnt");
                String profile = jsonArray.getJSONObject(i).getString(
                        "profile");
                String profile_base = jsonArray.getJSONObject(i).getString(
                        "profile_base");
                String icon = URLAddress.IMAGE_URL + profile_base + profile;
                String support_time = jsonArray.getJSONObject(i).getString(
                        "support_time");
                String btn = jsonArray.getJSONObject(i).getString("btn");

                String Image = jsonArray.getJSONObject(i).getString("Image");
                JSONArray jsonArray2 = new JSONArray(Image);
                String mArrays[] = new String[jsonArray2.length()];

                for (int j = 0; j < jsonArray2.length(); j++) {
                    String image_base = jsonArray2.getJSONObject(j).getString(
                            "image_base");
                    String image = jsonArray2.getJSONObject(j).getString(
                            "image");
                    mArrays[j] = URLAddress.IMAGE_URL + image_base + image;
                }

                HistoryList history = new HistoryList(support_history_srl, star_srl,
                        star_member_srl, title, text, like_cnt, reply_cnt,
                        icon, support_time, btn, mArrays);
                // The same member filter as in getJsonData1 decides which rows the filtered list
                // gets.
                if (mStrMemberSrl.equals("-1")) {
                    mArrayHistorySearch.add(history);
                } else {
                    if (mStrMemberSrl.equals(star_member_srl)) {
                        mArrayHistorySearch.add(history);
                    }
                }

                mArrayHistory.add(history);
            }
            // The rows are now page 1 alone.
            mIntLoadedIDX = 1;
        } catch (Exception e) {
            // After a failure both lists stay cleared and mIntLoadedIDX keeps the 0 set by
            // onRefresh.
            e.printStackTrace();
        }
        mAdapterHistory.notifyDataSetChanged();
        // Reached after success or a parse failure, so the pull indicator stops in both cases.
        mLvPullList.onRefreshComplete();
    }

    /**
     * @function onDestroyView
     * @description detaches the cached view from its parent
     * @returns void
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to a new container, so the retained mView
        // is detached for the next onCreateView to return it.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        }
    }
}
