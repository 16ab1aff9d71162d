/*
 * Shows a paged list of members from URLAddress.FOLLOWING_ME, with each row starting at button
 * state "2", and loads the next page when the last row becomes visible. A row's button sends
 * FOLLOW_UN or FOLLOW, and a tap on a row opens OtherProfileActivity. Page replies arrive in
 * onTask as DATA1_NUM and go to getJsonData1, while follow replies arrive as DATA2_NUM and flip
 * the last tapped row's state. mIntPosition links a tap to its later reply or activity result, so
 * both act on the row chosen last. The single inflated view is kept across view rebuilds and
 * detached in onDestroyView.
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
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendFollowingFragment extends Fragment implements OnTask
{
    TextView mTvFollowing;
    ListView mLvActualList;
    PullToRefreshListView mLvPullList;
    FollowAdapter mAdapterFollow;
    ArrayList<FollowList> mArrayFollow;
    RelativeLayout mLayoutHide;

    View mView;

    Context mContext;
    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    /**
     * mIntIDX is the page asked for, mIntLoadedIDX the page last loaded, and mIntMoreCnt the
     * moreCnt of the last parsed reply; mIntPosition is the list index of the row last chosen.
     */
    int mIntPosition, mIntIDX = 1, mIntLoadedIDX, mIntMoreCnt;

    /**
     * Returns a new instance with no arguments.
     */
    public static FriendFollowingFragment getInstance()
    {
        FriendFollowingFragment mMain = new FriendFollowingFragment();
        return mMain;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated only on the first call; onDestroyView removes it from its old parent so it can
        // be returned again here.
        if(mView == null)
            mView = inflater.inflate(R.layout.fragment_friendfollowing, null);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    private void setView()
    {
        // Falls back to inflating here when onCreateView has not set mView.
        if(mView == null)
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_friendfollowing, null);

        mContext = getActivity();

        // setView runs again each time the pager re-attaches this page, which starts again
        // from the first page with a new list.
        mIntIDX = 1;
        mIntLoadedIDX = 0;
        // The first page is requested before mArrayFollow and the adapter exist, and getJsonData1
        // uses both, so its reply must come after setView finishes.
        setHttpFollowing();

        mTvFollowing = (TextView)mView.findViewById(R.id.friendfollowing_tv);
        mTvFollowing.setText(getString(R.string.searchmainxml10));
        mLayoutHide = (RelativeLayout)mView.findViewById(R.id.friendfollowing_layouthide);

        mArrayFollow = new ArrayList<>();
        mAdapterFollow = new FollowAdapter(mContext, mArrayFollow, mClick);
        mLvPullList = (PullToRefreshListView)mView.findViewById(R.id.friendfollowing_list);
        // Pull-to-refresh is turned off, so more rows come only from the last-item listener below.
        mLvPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        mLvPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible()
            {
                // mIntIDX starts at 1 and is the last page requested, mIntLoadedIDX the last page
                // loaded. Another page is fetched while moreCnt from the last response differs
                // from mIntLoadedIDX - 1. Once page 1 is loaded, moreCnt 0 stops loading and any
                // other value asks for page 2. The page after the last loaded one is asked for,
                // again if its reply has not come.
                if(mIntMoreCnt != mIntLoadedIDX - 1) {
                    mIntIDX = mIntLoadedIDX + 1;
                    setHttpFollowing();
                }
            }
        });

        mLvActualList = mLvPullList.getRefreshableView();
        mLvActualList.setAdapter(mAdapterFollow);
        mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The code takes position 1 as index 0, and keeps that index in mIntPosition for
                // onActivityResult.
                mIntPosition = position - 1;
                Intent intent = new Intent(mContext, OtherProfileActivity.class);
                intent.putExtra("member_srl", mArrayFollow.get(mIntPosition).getStrMemberSrl());
                // Started through the activity with request code 10019, which passes the result
                // on to onActivityResult here.
                getActivity().startActivityForResult(intent, 10019);
            }
        });
    }

    private void setHttpFollowing()
    {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        // The page number goes as index, starting from 1.
        mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));

        // Page replies use DATA1 and follow replies use DATA2, and onTask picks the handler by
        // that code.
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.FOLLOWING_ME, AsyncTaskValue.DATA1, this);
    }

    View.OnClickListener mClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The button's tag is read as the row's index into mArrayFollow.
            mIntPosition = (int)v.getTag();
            String othersrl = mArrayFollow.get(mIntPosition).getStrMemberSrl();

            // "2" and "3" (the followed states, "3" as the profile screen may return) send an
            // unfollow. After an unfollow the row shows "0" or "1", and the next tap sends a follow.
            if(mArrayFollow.get(mIntPosition).getStrBtn().equals("2") || mArrayFollow.get(mIntPosition).getStrBtn().equals("3"))
            {
                setHttpUnFollow(othersrl);
            }
            else{setHttpFollow(othersrl);}

        }
    };

    private void setHttpFollow(String othersrl)
    {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        mParams.add(new BasicNameValuePair("other_srl", othersrl));

        // Follow and unfollow both use DATA2, so the reply changes the row by its current state
        // only.
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.FOLLOW, AsyncTaskValue.DATA2, this);
    }

    private void setHttpUnFollow(String othersrl)
    {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        mParams.add(new BasicNameValuePair("other_srl", othersrl));

        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.FOLLOW_UN, AsyncTaskValue.DATA2, this);
    }

    @Override
    public void onTask(int output, String result)
    {
        if(output == AsyncTaskValue.DATA1_NUM)getJsonData1(result);
        else if(output == AsyncTaskValue.DATA2_NUM)
        {
            // Any reply containing the text success counts; otherwise the row stays as it was.
            if(result.contains("success"))
            {
                // Flips the row at mIntPosition, the row last tapped: "2" becomes "0", "3"
                // becomes "1", "1" becomes "3" and any other value becomes "2".
                if(mArrayFollow.get(mIntPosition).getStrBtn().equals("2"))
                {
                    mArrayFollow.get(mIntPosition).setStrBtn("0");
                }
                else if(mArrayFollow.get(mIntPosition).getStrBtn().equals("3"))
                {
                    mArrayFollow.get(mIntPosition).setStrBtn("1");
                }
                else if(mArrayFollow.get(mIntPosition).getStrBtn().equals("1"))
                {
                    mArrayFollow.get(mIntPosition).setStrBtn("3");
                }
                else
                {
                    mArrayFollow.get(mIntPosition).setStrBtn("2");
                }

                mAdapterFollow.notifyDataSetChanged();
            }
        }
    }

    private void getJsonData1(String result)
    {
        // A page asked for twice is added once.
        if(mIntLoadedIDX == mIntIDX)
            return;
        try
        {
            String data = new JSONObject(result).getString("Data");

            JSONObject jsonObject = new JSONObject(data);

            String List = jsonObject.getString("List");
            String moreCnt = jsonObject.getString("moreCnt");
            // A moreCnt that is not a whole number throws here, which the catch below treats as a
            // failed page.
            mIntMoreCnt = Integer.parseInt(moreCnt);
            JSONArray jsonArray = new JSONArray(List);

            for(int i = 0; i < jsonArray.length(); i++)
            {
                String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
                String nick = jsonArray.getJSONObject(i).getString("nick");
                String picture = jsonArray.getJSONObject(i).getString("picture");
                String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
                picture = URLAddress.IMAGE_URL + picture_base + picture;
                String address = jsonArray.getJSONObject(i).getString("address");

                // No relation is read from this reply, so every row starts as "2", a state whose
                // tap sends an unfollow.
                mArrayFollow.add(new FollowList(member_srl, nick, picture, address, "2"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Puts mIntIDX back to the last loaded page, so the line below leaves mIntLoadedIDX
            // unchanged, and rows added before the error stay. For example, with page 1 loaded and
            // page 2 failing, both stay 1 and the next scroll asks for page 2 again if the moreCnt
            // check passes.
            mIntIDX = mIntLoadedIDX;
        }
        // Marks the page as loaded, so a repeated reply for it is dropped by the check at the top.
        mIntLoadedIDX = mIntIDX;

        mAdapterFollow.notifyDataSetChanged();

        // Decided on the whole list after adding: with no rows at all, including when the first
        // page failed, the empty layout replaces the list.
        if(mArrayFollow.size() == 0)
        {
            mLayoutHide.setVisibility(View.VISIBLE);
            mLvPullList.setVisibility(View.GONE);
        }
        else
        {
            mLayoutHide.setVisibility(View.GONE);
            mLvPullList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 10019)
        {
            // The default false means a result without update leaves the row alone.
            boolean update = data.getBooleanExtra("update", false);
            if(update)
            {
                // The returned status replaces the button state of row mIntPosition, the row last
                // tapped.
                mArrayFollow.get(mIntPosition).setStrBtn(data.getStringExtra("status"));
                mAdapterFollow.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(mView != null)
        {
            // A kept view still attached to its old container can't be added to a new one, so it
            // is removed from its parent here and onCreateView can return it again.
            ViewGroup parent = (ViewGroup)mView.getParent();
            if(parent != null)parent.removeView(mView);
        }
    }
}
