/*
 * Searches for a member by nickname and shows the single match with a follow or unfollow button;
 * tapping the row opens that member's profile. Pressing the keyboard's search action sends the
 * query. onTask routes replies by output code, either rebuilding the one-row list or toggling the
 * clicked row's status after a follow or unfollow succeeds. mIntPosition and mStrFollowSrl are set
 * on each button click and checked when the follow reply comes back, so the change lands only on
 * the row that was clicked.
 */
package alsara.fanmaum.left.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.json.JSONObject;

public class FriendSearchFragment extends Fragment implements OnTask {


    Context mContext;

    View mView;

    ArrayList<FollowList> mArrayFollow;

    ListView mLvActual;
    PullToRefreshListView mLvPull;
    FollowAdapter mAdapterFollow;
    EditText mEtSearch;
    RelativeLayout mLayoutHide;


    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    /**
     * Index of the last clicked row. It is paired with mStrFollowSrl so the follow reply can check
     * that the row still holds the same member.
     */
    int mIntPosition;
    String mStrFollowSrl;

    public FriendSearchFragment() {

    }

    public static FriendSearchFragment getInstance() {
        FriendSearchFragment mMain = new FriendSearchFragment();
        return mMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and reused. onDestroyView detaches it so it can be returned here again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_friendsearch, null);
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
        mLvPull = (PullToRefreshListView) mView.findViewById(R.id.friendsearch_list);
        mLvActual = mLvPull.getRefreshableView();
        // Pull-to-refresh is off, so results change only through a new search.
        mLvPull.setMode(PullToRefreshBase.Mode.DISABLED);
        mLayoutHide = (RelativeLayout) mView.findViewById(R.id.friendsearch_layouthide);
        mArrayFollow = new ArrayList<>();
        mAdapterFollow = new FollowAdapter(mContext, mArrayFollow, mClick);
        mLvActual.setAdapter(mAdapterFollow);
        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position runs one ahead of the data index: position 1 is the single result
                // at index 0.
                mIntPosition = position - 1;
                Intent intent = new Intent(mContext, OtherProfileActivity.class);
                intent.putExtra("member_srl", mArrayFollow.get(mIntPosition).getStrMemberSrl());
                // Started through the activity, so the 10019 result goes to FriendMainActivity.
                // That activity forwards it to the recommend, following and follower pages, not to
                // this one.
                getActivity().startActivityForResult(intent, 10019);
            }
        });

        mEtSearch = (EditText) mView.findViewById(R.id.friendsearch_et01);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // When Utils.checkLength returns true, a toast is shown instead of sending a
                    // request.
                    if (Utils.checkLength(mEtSearch)) {
                        Utils.setToast(mContext, R.string.freindsearchxml02);
                    } else {
                        setHttpSearch();
                    }

                }
                // Returning false lets the editor run its default handling for the action as well.
                return false;
            }
        });
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is read as the row index.
            mIntPosition = (int) v.getTag();
            String othersrl = mArrayFollow.get(mIntPosition).getStrMemberSrl();
            mStrFollowSrl = othersrl;
            // "2" and "3" are the followed states, as in the recommend list. Any other status
            // sends a follow request.
            if (mArrayFollow.get(mIntPosition).getStrBtn().equals("2") || mArrayFollow.get(mIntPosition).getStrBtn().equals("3")) {
                setHttpUnFollow(othersrl);
            } else {
                setHttpFollow(othersrl);
            }
        }
    };

    private void setHttpSearch() {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        // The nickname is trimmed, so leading or trailing spaces do not change the query.
        mParams.add(new BasicNameValuePair("nick", mEtSearch.getText().toString().trim()));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.SEARCH_FRIEND, AsyncTaskValue.DATA1, this);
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
        if (output == AsyncTaskValue.DATA1_NUM) {
            // Each search reply replaces the previous result, so the list is cleared first.
            mArrayFollow.removeAll(mArrayFollow);
            // A reply containing "nosearch" shows the empty-result layout in place of the list.
            if (result.contains("nosearch")) {
                mLayoutHide.setVisibility(View.VISIBLE);
                mLvPull.setVisibility(View.GONE);
            } else {
                mLayoutHide.setVisibility(View.GONE);
                mLvPull.setVisibility(View.VISIBLE);
                getJsonData1(result);
            }
        } else if (output == AsyncTaskValue.DATA2_NUM) {
            // On a successful follow or unfollow the status toggles: 2 becomes 0, 3 becomes 1, 1
            // becomes 3, and any other value, such as 0, becomes 2.
            if (result.contains("success") && mIntPosition < mArrayFollow.size()
                    && mArrayFollow.get(mIntPosition).getStrMemberSrl().equals(mStrFollowSrl)) {
                // The row is updated only while it still holds the clicked member. A search response
                // arriving in between may clear or replace the list this index refers to.
                if (mArrayFollow.get(mIntPosition).getStrBtn().equals("2")) {
                    mArrayFollow.get(mIntPosition).setStrBtn("0");
                } else if (mArrayFollow.get(mIntPosition).getStrBtn().equals("3")) {
                    mArrayFollow.get(mIntPosition).setStrBtn("1");
                } else if (mArrayFollow.get(mIntPosition).getStrBtn().equals("1")) {
                    mArrayFollow.get(mIntPosition).setStrBtn("3");
                } else {
                    mArrayFollow.get(mIntPosition).setStrBtn("2");
                }
                mAdapterFollow.notifyDataSetChanged();
            }
        }

    }

    private void getJsonData1(String result) {
        try {

            // The search reply is one JSON object, so it yields at most one row.
            JSONObject jsonObject = new JSONObject(result);
            String member_srl = jsonObject.getString("member_srl");
            String nick = jsonObject.getString("nick");
            String picture = jsonObject.getString("picture");
            String picture_base = jsonObject.getString("picture_base");
            // The image URL joins IMAGE_URL, picture_base and picture with nothing between them.
            String icon = URLAddress.IMAGE_URL + picture_base + picture;

            String relation = jsonObject.getString("relation");
            // relation is a JSON object stored as a string, parsed again to read status and
            // address.
            JSONObject jsonObject2 = new JSONObject(relation);
            String status = jsonObject2.getString("status");
            String address = jsonObject2.getString("address");
            // This FollowList is built without a section title, unlike the recommended rows.
            mArrayFollow.add(new FollowList(member_srl, nick, icon, address, status));


        } catch (Exception e) {
            // A missing field leaves the list empty, since onTask cleared it. The adapter is still
            // refreshed below.
            e.printStackTrace();
        }
        mAdapterFollow.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the reused view from its old parent before onCreateView returns it again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
    }
}
