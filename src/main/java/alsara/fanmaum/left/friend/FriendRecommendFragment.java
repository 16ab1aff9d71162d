/*
 * Shows a list of recommended members. The user can follow or unfollow each one with a row button,
 * or tap a row to open that member's profile. Requests go out through Utils.setHttp with this
 * fragment as the callback. onTask routes each reply by its output code: the list reply is parsed
 * into mArrayFollow, and a successful follow or unfollow flips the button status of the clicked
 * member's rows. mIntPosition is shared state, set on each click and read again when the follow
 * reply arrives. A profile result with the update flag clears the list and fetches it again.
 */
package alsara.fanmaum.left.friend;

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
import alsara.fanmaum.adapter.RecommendFriendAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.FollowList;
import alsara.fanmaum.profile.OtherProfileActivity;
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

public class FriendRecommendFragment extends Fragment implements OnTask {


    Context mContext;

    View mView;
    /**
     * Rows shown by the adapter. Parsing appends to it, and the click handlers and onFollow index
     * into it by row.
     */
    ArrayList<FollowList> mArrayFollow;

    ListView mLvActual;
    PullToRefreshListView mLvPull;
    RecommendFriendAdapter mAdapterRecommend;


    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    /**
     * Index into mArrayFollow of the last tapped or clicked row. onFollow reads it later to find
     * the member whose status changed.
     */
    int mIntPosition;

    public FriendRecommendFragment() {

    }

    /**
     * Returns a new instance on each call. The pager in FriendMainActivity keeps the returned one
     * in its own field.
     */
    public static FriendRecommendFragment getInstance() {
        FriendRecommendFragment mMain = new FriendRecommendFragment();
        return mMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated once and kept, so the same list comes back when the pager rebuilds
        // the page. onDestroyView detaches it so it can be attached again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_friendrecommend, null);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    private void setView() {
        if (mView == null) {
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_friendrecommend, null);
        }
        mContext = getActivity();

        // Sends the recommendation request. Its reply is handled later in onTask under DATA1_NUM.
        setHttpFriend();

        mArrayFollow = new ArrayList<>();
        mAdapterRecommend = new RecommendFriendAdapter(mContext, mArrayFollow, mClick);

        mLvPull = (PullToRefreshListView) mView.findViewById(R.id.recommend_list);
        // Pull-to-refresh is turned off, so the list reloads only through onActivityResult.
        mLvPull.setMode(PullToRefreshBase.Mode.DISABLED);
        mLvActual = mLvPull.getRefreshableView();
        mLvActual.setAdapter(mAdapterRecommend);
        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position runs one ahead of the data index, so one is subtracted:
                // tapping position 3 opens the member at index 2.
                mIntPosition = position - 1;
                Intent intent = new Intent(mContext, OtherProfileActivity.class);
                intent.putExtra("member_srl", mArrayFollow.get(mIntPosition).getStrMemberSrl());
                // Started from the activity rather than the fragment, so the 10019 result reaches
                // FriendMainActivity, which forwards it back here.
                getActivity().startActivityForResult(intent, 10019);
            }
        });
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag is read as a row index into mArrayFollow.
            mIntPosition = (int) v.getTag();
            String othersrl = mArrayFollow.get(mIntPosition).getStrMemberSrl();
            // Status "2" or "3" means the member is followed, so the click unfollows. Any other
            // status sends a follow request.
            if (mArrayFollow.get(mIntPosition).getStrBtn().equals("2") || mArrayFollow.get(mIntPosition).getStrBtn().equals("3")) {
                setHttpUnFollow(othersrl);
            } else {
                setHttpFollow(othersrl);
            }
        }
    };

    private void setHttpFriend() {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.RECOMMEND_FRIEND, AsyncTaskValue.DATA1, this);
    }

    private void setHttpFollow(String othersrl) {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        mParams.add(new BasicNameValuePair("other_srl", othersrl));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.FOLLOW, AsyncTaskValue.DATA2, this);
    }

    private void setHttpUnFollow(String othersrl) {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        mParams.add(new BasicNameValuePair("other_srl", othersrl));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.FOLLOW_UN, AsyncTaskValue.DATA2, this);
    }

    @Override
    public void onTask(int output, String result) {
        // output tells which request replied. DATA1_NUM is the list reply, and DATA2_NUM covers
        // both follow and unfollow, which share onFollow.
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        } else if (output == AsyncTaskValue.DATA2_NUM) {
            // Only a reply containing "success" changes the button state. Otherwise the row is
            // left as it was.
            if (result.contains("success"))
                onFollow();
        }

    }

    /**
     * Flips the follow part of the status in place: 0 and 2 swap, and 1 and 3 swap, so the other
     * state that separates 1 from 0 is kept. Every row with the clicked member's member_srl is
     * changed, since that member can sit in both the MemberB and MemberA sections.
     */
    private void onFollow() {
        for (int i = 0; i < mArrayFollow.size(); i++) {
            if (mArrayFollow.get(i).getStrMemberSrl().equals(mArrayFollow.get(mIntPosition).getStrMemberSrl())) {
                String status = mArrayFollow.get(i).getStrBtn();
                if (status.equals("0")) {
                    mArrayFollow.get(i).setStrBtn("2");
                } else if (status.equals("1")) {
                    mArrayFollow.get(i).setStrBtn("3");
                } else if (status.equals("2")) {
                    mArrayFollow.get(i).setStrBtn("0");
                } else if (status.equals("3")) {
                    mArrayFollow.get(i).setStrBtn("1");
                }
            }
        }
        mAdapterRecommend.notifyDataSetChanged();
    }

    private void getJsonData1(String result) {
        try {
            // Set when any MemberB address has exactly two space-separated words. Only then is the
            // MemberA section added.
            boolean isTwo = false;
            String btitle = mContext.getString(R.string.recommendxml02);
            JSONObject jsonObject = new JSONObject(result);
            String MemberA = jsonObject.getString("MemberA");
            String MemberB = jsonObject.getString("MemberB");
            // MemberB is a JSON array held in a string field, so it is parsed a second time.
            JSONArray jsonArray = new JSONArray(MemberB);

            for (int i = 0; i < jsonArray.length(); i++) {
                String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
                String nick = jsonArray.getJSONObject(i).getString("nick");
                String picture = jsonArray.getJSONObject(i).getString("picture");
                String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
                // The image URL is IMAGE_URL, then picture_base, then picture, joined with nothing
                // between them.
                String icon = URLAddress.IMAGE_URL + picture_base + picture;

                String relation = jsonArray.getJSONObject(i).getString("relation");
                JSONObject jsonObject2 = new JSONObject(relation);
                String status = jsonObject2.getString("status");
                String address = jsonObject2.getString("address");
                // For example, address "A B" splits into two parts and sets isTwo, while "A" or "A
                // B C" do not.
                if (address.split(" ").length == 2)
                    isTwo = true;
                mArrayFollow.add(new FollowList(member_srl, nick, icon, address, status, btitle));


            }

            if (isTwo) {
                jsonArray = new JSONArray(MemberA);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
                    String nick = jsonArray.getJSONObject(i).getString("nick");
                    String picture = jsonArray.getJSONObject(i).getString("picture");
                    String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
                    String icon = URLAddress.IMAGE_URL + picture_base + picture;

                    String relation = jsonArray.getJSONObject(i).getString("relation");
                    JSONObject jsonObject2 = new JSONObject(relation);
                    String status = jsonObject2.getString("status");
                    String address = jsonObject2.getString("address");
                    String[] mLive = address.split(" ");
                    // The section title puts the first word of the member's address in place of
                    // {CITY}. For example, address "A B" gives a title containing A.
                    String atitle = mContext.getString(R.string.recommendxml03).replace("{CITY}", mLive[0]);
                    mArrayFollow.add(new FollowList(member_srl, nick, icon, address, status, atitle));

                }

            }

        } catch (Exception e) {
            // A malformed field stops parsing at that point. Rows already added stay, and the
            // adapter is still refreshed below.
            e.printStackTrace();
        }
        mAdapterRecommend.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10019) {
            // The profile screen signals a change through the boolean "update" extra. Without it,
            // nothing reloads.
            boolean update = data.getBooleanExtra("update", false);
            if (update) {
                // The list is emptied and shown empty before the new request, so the reply is not
                // appended to the old rows.
                mArrayFollow.removeAll(mArrayFollow);
                mAdapterRecommend.notifyDataSetChanged();
                setHttpFriend();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept view from its old parent so the next onCreateView can return it again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
    }
}
