/*
 * Shows search results for a keyword and kind taken from the launching Intent in a pull-to-refresh
 * staggered grid, and lets the user like or unlike items or open their details. Every network call
 * goes through Utils.setHttp with this activity as the OnTask callback. onTask routes each reply
 * by its request code: DATA1 goes to the list parser, DATA2 to unlike and DATA3 to like. Clicks
 * and replies share mIntPosition, mImgLike and mTvLikeCnt, so a like reply updates whichever item
 * was clicked last. mArrayNewsFeed is the one list the adapter reads; refresh clears it and paging
 * appends to it.
 */
package alsara.fanmaum.tab4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.StaggeredGridView;
import alsara.fanmaum.adapter.SearchResultAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshStaggeredGridView;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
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

public class SearchResultActivity extends Activity implements OnTask {

    PullToRefreshStaggeredGridView mGvStag;

    SearchResultAdapter mAdapterSearch;
    ArrayList<NewsFeedList> mArrayNewsFeed;

    List<NameValuePair> mParams;
    String mStrKeyword;

    /**
     * Index of the item last clicked, read again when the like or unlike reply arrives.
     */
    int mIntPosition = 0;
    int mIntSearch;

    /**
     * Set by pull-to-refresh and never cleared, so after the first refresh every later page load
     * also calls onRefreshComplete.
     */
    boolean isRefresh;

    ImageView mImgLike;
    TextView mTvLikeCnt;

    RelativeLayout mLayout;
    TextView mTvNavi;
    TextView mTvHide;

    AsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the shared ActivityManager; onKeyDown and onBack remove it again.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_searchresult);
        setView();
    }

    private void setView() {
        mStrKeyword = getIntent().getStringExtra("keyword");
        // Kind 1 or 2 picks the empty-result message below, and any other value instead prefixes
        // the title with "#". The kind is also sent to the server as the "method" parameter.
        mIntSearch = getIntent().getIntExtra("kind", 1);

        // The first page is requested with the literal string "null" as last_srl, the same value
        // pull-to-refresh sends.
        setHttpResult("null");

        mGvStag = (PullToRefreshStaggeredGridView) findViewById(R.id.searchresult_stag);
        mArrayNewsFeed = new ArrayList<>();
        mAdapterSearch = new SearchResultAdapter(this, mArrayNewsFeed, mNewsFeedClick, mStrKeyword, mIntSearch);

        //없을때
        mLayout = (RelativeLayout) findViewById(R.id.searchresult_layouthide);
        mTvNavi = (TextView) findViewById(R.id.navi_tv01);
        mTvNavi.setText(mStrKeyword);
        mTvHide = (TextView) findViewById(R.id.searchresult_tv);
        if (mIntSearch == 1) {
            mTvHide.setText(getString(R.string.searchmainxml06));
        } else if (mIntSearch == 2) {
            mTvHide.setText(getString(R.string.searchmainxml07));
        } else {
            mTvNavi.setText("#"+mStrKeyword);
        }

        //staggeredgridview
        int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin2);
        mGvStag.getRefreshableView().setItemMargin(margin); // set the GridView margin
        mGvStag.getRefreshableView().setAdapter(mAdapterSearch);

        mGvStag.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<StaggeredGridView> refreshView) {
                // Clearing the list before the request makes the reply replace the old items
                // instead of adding to them.
                mArrayNewsFeed.removeAll(mArrayNewsFeed);
                isRefresh = true;
                setHttpResult("null");
            }
        });
        mGvStag.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // More is requested only when the list holds a nonzero multiple of 20 items, with
                // the last item's serial as the cursor. For example, 40 items asks for what
                // follows item 39, while 37 items means the last page came back short and nothing
                // is sent.
                if (mArrayNewsFeed.size() != 0 && mArrayNewsFeed.size() % 20 == 0) {
                    setHttpResult(mArrayNewsFeed.get(mArrayNewsFeed.size() - 1).getStrNewsFeedSrl());
                }
            }
        });
    }

    View.OnClickListener mNewsFeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The like area carries three tags: its position, its heart image and its count view.
            // They are kept so the reply can update those exact views. Every other clickable view
            // carries only its position as the plain tag.
            if (v.getId() == R.id.listnewsfeed_leftlayout) {
                mIntPosition = (int) v.getTag(R.string.newsfeedpopupxml01);
                mImgLike = (ImageView) v.getTag(R.string.newsfeedpopupxml02);
                mTvLikeCnt = (TextView) v.getTag(R.string.newsfeedpopupxml03);
                onLikeorUnlike(mIntPosition);

            } else {
                mIntPosition = (int) v.getTag();
                Intent intent = new Intent(SearchResultActivity.this, NewsFeedDetailActivity.class);
                intent.putExtra("newsfeedsrl", mArrayNewsFeed.get(mIntPosition).getStrNewsFeedSrl());
                startActivityForResult(intent, 10018);
            }
        }
    };

    /*좋아요*/
    private void onLikeorUnlike(int position) {
        if(AlsaraSetting.getLOGIN_OK(this)) {
            // A "y" button state means the item is already liked, so the tap cancels the like
            // (DATA2); otherwise it sends a like (DATA3). Signed-out users get a dialog and no
            // request.
            if (mArrayNewsFeed.get(position).getStrBtn().equals("y")) {
                mParams = Utils.setLikeCancel(this, mParams, mArrayNewsFeed.get(position).getStrNewsFeedSrl(), "newsfeed");
                Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA2, this);
            } else {
                mParams = Utils.setLike(this, mParams, mArrayNewsFeed.get(position).getStrNewsFeedSrl(), "newsfeed");
                Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA3, this);
            }
        }else{
            Utils.showDialog(this);
        }
    }

    private void setHttpResult(String lastsrl) {
        mParams = new ArrayList<>();
        mParams = Utils.getSSKEY(this, mParams);
        // The request carries the session key from Utils.getSSKEY, plus the kind, the paging
        // cursor and the keyword.
        mParams.add(new BasicNameValuePair("method", String.valueOf(mIntSearch)));
        mParams.add(new BasicNameValuePair("last_srl", lastsrl));
        mParams.add(new BasicNameValuePair("keyword", mStrKeyword));

        Utils.setHttp(this, mAsyncTask, mParams, URLAddress.TAB4_SEARCH, AsyncTaskValue.DATA1, this);
    }

    @Override
    public void onTask(int output, String result) {
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        }

        else if (output == AsyncTaskValue.DATA2_NUM) {
            // Only a reply containing "success" changes state. The cached count string is parsed,
            // moved by one and written back to both the item and the visible view; for example,
            // "5" becomes "4" on unlike.
            if (result.contains("success")) {
                mArrayNewsFeed.get(mIntPosition).setStrBtn("n");
                mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);
                String likecnt = mArrayNewsFeed.get(mIntPosition).getStrLikeCnt();
                int count = Integer.parseInt(likecnt) - 1;
                mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
                mTvLikeCnt.setText(String.valueOf(count));
                Utils.setToast(this, R.string.likecancel);
            }

        } else if (output == AsyncTaskValue.DATA3_NUM) {
            if (result.contains("success")) {
                mArrayNewsFeed.get(mIntPosition).setStrBtn("y");
                mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
                String likecnt = mArrayNewsFeed.get(mIntPosition).getStrLikeCnt();
                int count = Integer.parseInt(likecnt) + 1;
                mArrayNewsFeed.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
                mTvLikeCnt.setText(String.valueOf(count));
                Utils.setToast(this, R.string.likeok);
            }
        }
    }

    private void getJsonData1(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            String NewsfeedList = jsonObject.getString("NewsfeedList");
            JSONArray jsonArray = new JSONArray(NewsfeedList);

            // Each entry must hold every key read below. A missing key throws and ends the loop,
            // with the earlier entries already added.
            for (int i = 0; i < jsonArray.length(); i++) {
                String newsfeed_srl = jsonArray.getJSONObject(i).getString("newsfeed_srl");
                String title = jsonArray.getJSONObject(i).getString("title");
                String text = jsonArray.getJSONObject(i).getString("text");
                String nick = jsonArray.getJSONObject(i).getString("nick");
                String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
                String reply_cnt = jsonArray.getJSONObject(i).getString("reply_cnt");
                String time = jsonArray.getJSONObject(i).getString("time");
                String btn = jsonArray.getJSONObject(i).getString("btn");

                //imageinfo
                String imageInfo = jsonArray.getJSONObject(i).getString("imageInfo");
                JSONObject jsonObject1 = new JSONObject(imageInfo);
                String image_base = jsonObject1.getString("image_base");
                String image = jsonObject1.getString("image");
                // The image address joins the base URL, image_base and image with no separator
                // added between them.
                String icon = URLAddress.IMAGE_URL + image_base + image;
                String width = jsonObject1.getString("width");
                String height = jsonObject1.getString("height");

                mArrayNewsFeed.add(new NewsFeedList(newsfeed_srl, title, text, nick, like_cnt, reply_cnt,
                        time, btn, icon, width, height));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so the grid and the empty-state toggle reflect whatever
        // the list now holds.
        mAdapterSearch.notifyDataSetChanged();
        if (isRefresh)
            mGvStag.onRefreshComplete();

        // An empty list shows the placeholder layout and hides the grid; any items reverse that.
        if (mArrayNewsFeed.size() == 0) {
            mLayout.setVisibility(View.VISIBLE);
            mGvStag.setVisibility(View.GONE);
        } else {
            mLayout.setVisibility(View.GONE);
            mGvStag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unregisters from ActivityManager before passing the key on to the default handling.
            ActivityManager.getInstance().deleteActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only removes this activity from ActivityManager; unlike onKeyDown, it passes nothing on to
     * default handling.
     */
    public void onBack(View v){
        ActivityManager.getInstance().deleteActivity(this);
    }
}
