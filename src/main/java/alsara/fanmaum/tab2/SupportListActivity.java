/*
 * Lists the members who backed one support item, named by the supportsrl intent extra, and loads
 * them page by page as the list is scrolled to its end. Each page request goes out through
 * setHttpSupportList, and its reply comes back through onTask to getJsonData1. That method appends
 * the rows and records the loaded page and the server's moreCnt. Pull-to-refresh clears the rows
 * and starts again from page 1. Tapping a row opens the user's own profile when its nickname
 * matches the stored one, and another member's profile otherwise.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.SupportListAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.profile.MyProfileActivity;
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

public class SupportListActivity extends Activity implements OnTask {

    String mStrSupportSrl;

    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    SupportListAdapter mAdapterSupport;
    ArrayList<SupportList> mArraySupport;
    PullToRefreshListView mLvPull;
    ListView mLvActual;

    /**
     * mIntIDX is the 1-based page to request, mIntLoadedIDX the last page loaded, and mIntMoreCnt
     * is the server's moreCnt from the latest response.
     */
    int mIntIDX = 1, mIntLoadedIDX, mIntMoreCnt, mIntPosition = 0;
    boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, and removed again in onBack and on the back key.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_supportlist);

        setView();
    }

    private void setView() {
        mStrSupportSrl = getIntent().getStringExtra("supportsrl");
        mArraySupport = new ArrayList<>();
        mAdapterSupport = new SupportListAdapter(this, mArraySupport);
        mLvPull = (PullToRefreshListView)findViewById(R.id.support_list);
        mLvActual= mLvPull.getRefreshableView();
        mLvActual.setAdapter(mAdapterSupport);
        // Page 1 is requested as soon as the adapter is attached.
        setHttpSupportList(AsyncTaskValue.DATA1);

        Utils.setPullListMode(mLvPull);
        mLvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefresh stays true from here on, so every later reply also calls
                // onRefreshComplete.
                isRefresh = true;
                mArraySupport.removeAll(mArraySupport);
                mAdapterSupport.notifyDataSetChanged();
                mIntIDX = 1;
                // Resetting mIntLoadedIDX to 0 keeps the duplicate-page check in getJsonData1 from
                // dropping the new page-1 reply. For example, after page 3 has loaded, a refresh
                // sets the index to 1 and the loaded page to 0.
                mIntLoadedIDX = 0;
                setHttpSupportList(AsyncTaskValue.DATA1);
            }
        });

        mLvPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests pages 1 through moreCnt + 1. For example, moreCnt 2 loads pages 1, 2
                // and 3, then stops once the last loaded page - 1 equals 2. The page after the
                // last loaded one is asked for, again if its reply has not come.
                if (mIntMoreCnt != (mIntLoadedIDX-1)) {
                    mIntIDX = mIntLoadedIDX+1;
                    setHttpSupportList(AsyncTaskValue.DATA1);
                }
            }
        });

        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are offset by one, so position 1 is element 0. Only the
                // other-member profile is passed member_srl.
                mIntPosition = (position-1);
                if (!AlsaraSetting.getNICK_NAME(SupportListActivity.this).equals(mArraySupport.get(position-1).getStrNick())) {
                    Intent intent = new Intent(SupportListActivity.this, OtherProfileActivity.class);
                    intent.putExtra("member_srl", mArraySupport.get(position-1).getStrMemberSrl());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SupportListActivity.this, MyProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends support_srl together with the page in mIntIDX, so the page must be set before this
     * call, as both listeners do.
     */
    private void setHttpSupportList(String data) {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("support_srl", mStrSupportSrl));
        mParams.add(new BasicNameValuePair("index", String.valueOf(mIntIDX)));
        Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORT_FAN_LIST, data, this);
    }

    /**
     * Only DATA1 replies are handled, and every request in this activity uses DATA1.
     */
    public void onTask(int output, String result) {
        if(output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        }
    }

    private void getJsonData1(String result) {
        // A page asked for twice is added once.
        if (mIntLoadedIDX == mIntIDX)
            return;
        try {
            JSONObject jsonObjectMain = new JSONObject(result);
            String data = jsonObjectMain.getString("Data");
            // Data holds an object with List, the page's rows, and moreCnt. A moreCnt that is not
            // an integer makes parseInt throw, which lands in the catch below.
            JSONObject jsonObject = new JSONObject(data);
            String list = jsonObject.getString("List");
            String moreCnt = jsonObject.getString("moreCnt");

            mIntMoreCnt = Integer.parseInt(moreCnt);

            JSONArray jsonArray = new JSONArray(list);
            for (int i = 0; i < jsonArray.length(); i++) {
                String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
                String heart = jsonArray.getJSONObject(i).getString("heart");
                String nick = jsonArray.getJSONObject(i).getString("nick");
                String picture = jsonArray.getJSONObject(i).getString("picture");
                String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
                String icon = URLAddress.IMAGE_URL+picture_base+picture;

                mArraySupport.add(new SupportList(member_srl, nick, heart, icon, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the requested page is rolled back, so mIntLoadedIDX stays the same below.
            // For example, with page 2 loaded and page 3 failing, mIntIDX returns to 2 and the
            // next last-item event asks for page 3 again.
            mIntIDX = mIntLoadedIDX;
        }
        mIntLoadedIDX = mIntIDX;
        mAdapterSupport.notifyDataSetChanged();
        if (isRefresh)
            mLvPull.onRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called only for RESULT_OK results.
        if(resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBack(View v) {
        ActivityManager.getInstance().deleteActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is removed from ActivityManager, and the key still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityManager.getInstance().deleteActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
