/*
 * Shows a pull-to-refresh list of support entries in one of three orders picked by tabs, each tab
 * fetching from its own server address. setView sends the first tab's request, builds the list and
 * adapter, and highlights tab 0. onClick, which the pull listener also calls, selects a tab,
 * highlights it and sends that tab's request. Every reply arrives at onTask with the DATA1 code,
 * and getJsonData1 refills the adapter's list from it. mIntPosition remembers the tab shown and
 * isName whether rows carry a "name" field.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.SupportingAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @fileoverview SupportDeliveryAllActivity
 * @platform mobile/android
 */
public class SupportDeliveryAllActivity extends Activity implements OnTask {
    ListView mLvActualList;
    PullToRefreshListView mLvPullList;
    ArrayList<SupportList> mArraySupport;
    SupportingAdapter mAdapterSupport;

    /**
     * Tab buttons and their titles, indexed 0 to 2 in the same order as the tab ids handled in
     * onClick.
     */
    RelativeLayout[] mBtn = new RelativeLayout[3];
    TextView[] mTvTitle = new TextView[3];

    AsyncTask mAsyncTask;
    List<NameValuePair> mParams;

    /**
     * True only for the third tab, whose rows carry a "name" field; getJsonData1 reads it when the
     * reply arrives.
     */
    boolean isName = false;
    /**
     * Index of the highlighted tab, set only by setBackground, so a pull reloads the same tab.
     */
    int mIntPosition;

    /**
     * @type OnCreate
     * @param Bundle savedInstanceState
     * @returns void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityManager; onBack and the back key remove it again.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_supportreadyall);
        setView();
    }

    /**
     * @function setView
     * @description initialize
     * @returns void
     */
    private void setView() {
        // The first tab's request is sent before the list and adapter are built below, and
        // getJsonData1 needs both to exist when it handles the reply.
        setHttpSupportReadySend(AsyncTaskValue.DATA1);

        mArraySupport = new ArrayList<SupportList>();
        // The adapter keeps mArraySupport, so getJsonData1 refills this same list rather than
        // replacing it.
        mAdapterSupport = new SupportingAdapter(this, mArraySupport, true,
                mClick, true);

        mLvPullList = (PullToRefreshListView) findViewById(R.id.supportreadyall_list);
        mTvTitle[0] = (TextView) findViewById(R.id.supportreadyall_tv01);
        mTvTitle[1] = (TextView) findViewById(R.id.supportreadyall_tv02);
        mTvTitle[2] = (TextView) findViewById(R.id.supportreadyall_tv03);
        mBtn[0] = (RelativeLayout) findViewById(R.id.supportreadyall_btn01);
        mBtn[1] = (RelativeLayout) findViewById(R.id.supportreadyall_btn02);
        mBtn[2] = (RelativeLayout) findViewById(R.id.supportreadyall_btn03);

		mLvActualList = mLvPullList.getRefreshableView();
		Utils.setPullListMode(mLvPullList);
		mLvPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads the sort tab shown, as a tap on it does.
				onClick(mBtn[mIntPosition]);
			}
		});
		mLvActualList.setAdapter(mAdapterSupport);
		mLvActualList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(SupportDeliveryAllActivity.this, SupportDeliveryDetailActivity.class);
				// Pull list positions are one ahead of the data, so position 1 maps to index 0 of
				// mArraySupport.
				intent.putExtra("supportsrl", mArraySupport.get(position - 1).getStrSupportSrl());
				startActivity(intent);

			}
		});
		// Tab 0 is highlighted to match the request sent at the start of setView.
		setBackground(0);
	}

    /**
     * @function onClick
     * @description manages click events
     * @param View v
     * @returns void
     */
    public void onClick(View v) {
        // The list jumps back to its first row before the new tab's rows load.
        mLvActualList.setSelection(0);
        // isName is set before the request because getJsonData1 reads it only when the reply comes
        // back. An id other than the three tab ids changes nothing and sends no request.
        switch (v.getId()) {
        case R.id.supportreadyall_btn01:
            isName = false;
            setBackground(0);
            setHttpSupportReadySend(AsyncTaskValue.DATA1);
            break;
        case R.id.supportreadyall_btn02:
            isName = false;
            setBackground(1);
            setHttpSupportReadyMaum(AsyncTaskValue.DATA1);
            break;
        case R.id.supportreadyall_btn03:
            isName = true;
            setBackground(2);
            setHttpSupportReadyName(AsyncTaskValue.DATA1);
            break;
        }
    }

    /**
     * @function setBackground
     * @description highlights the title of the selected tab
     * @param int array
     * @returns void
     */
    private void setBackground(int array) {
        // Every title is set grey, then the selected one red, so exactly one tab stands out.
        mIntPosition = array;
        for (int i = 0; i < mBtn.length; i++) {
            mTvTitle[i].setTextColor(Color.parseColor("#7f7f7f"));
        }
        mTvTitle[array].setTextColor(Color.parseColor("#e82b47"));
    }

    private void setHttpSupportReadySend(String data) {
        // The three requests send an empty parameter list and differ only in their address; all
        // use DATA1, so one reply handler serves every tab.
        mParams = new ArrayList<NameValuePair>();
        Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORT_READY_SEND,
                data, this);
    }

    private void setHttpSupportReadyMaum(String data) {
        mParams = new ArrayList<NameValuePair>();
        Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORT_READY_MAUM,
                data, this);
    }

    private void setHttpSupportReadyName(String data) {
        mParams = new ArrayList<NameValuePair>();
        Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORT_READY_NAME,
                data, this);
    }

    @Override
    public void onTask(int output, String result) {
        // Only the DATA1 code is handled; replies with any other code are ignored.
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        }
    }

    /**
     * @function getJsonData1
     * @description gets Server data
     * @param String result
     * @returns void
     */
    private void getJsonData1(String result) {
        // The list is cleared and the pull indicator stopped before parsing, so a "null" or
        // unreadable reply leaves no old rows behind.
        mArraySupport.removeAll(mArraySupport);
        mLvPullList.onRefreshComplete();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String data = jsonObject.getString("Data");
            // Data given as the text "null" means no entries: the list is hidden and the method
            // returns before the adapter is notified. Any other reply makes the list visible again
            // after an earlier hide.
            if (data.equals("null")) {
                mLvPullList.setVisibility(View.GONE);
                return;
            } else {
                mLvPullList.setVisibility(View.VISIBLE);
            }
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                String support_srl = jsonArray.getJSONObject(i).getString(
                        "support_srl");
                String star_srl = jsonArray.getJSONObject(i).getString(
                        "star_srl");
                String star_member_srl = jsonArray.getJSONObject(i).getString(
                        "star_member_srl");
                String title = jsonArray.getJSONObject(i).getString(
                        "title");
                String heart_goal = jsonArray.getJSONObject(i).getString(
                        "heart_goal");
                String heart_now = jsonArray.getJSONObject(i).getString(
                        "heart_now");
                String thumbnail = jsonArray.getJSONObject(i).getString(
                        "thumbnail");
                String thumbnail_base = jsonArray.getJSONObject(i).getString(
                        "thumbnail_base");
                // The row's end time is taken from the "send_time" field.
                String end_time = jsonArray.getJSONObject(i).getString(
                        "send_time");
                String is_ready = jsonArray.getJSONObject(i).getString(
                        "is_ready");

                // The thumbnail address joins IMAGE_URL, the base path and the file name.
                String icon = URLAddress.IMAGE_URL + thumbnail_base
                        + thumbnail;
                if (isName) {
                    String name = jsonArray.getJSONObject(i).getString(
                            "name");
                    mArraySupport.add(new SupportList(support_srl, star_srl,
                            star_member_srl, title, heart_goal, heart_now,
                            icon, end_time, name, is_ready));
                } else {
                    mArraySupport.add(new SupportList(support_srl, star_srl,
                            star_member_srl, title, heart_goal, heart_now,
                            icon, end_time, is_ready));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after parsing ends or fails, so the list redraws with whatever rows were added.
        mAdapterSupport.notifyDataSetChanged();
    }

    /**
     * @function OnClickListener
     * @description click listener handed to the adapter; does nothing
     * @param View v
     * @returns void
     */
    View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * @function onBack
     * @description removes this activity
     * @param View v
     * @returns void
     */
    public void onBack(View v) {
        // Removal is left to ActivityManager.deleteActivity; the method itself does not call
        // finish().
        ActivityManager.getInstance().deleteActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key also goes through ActivityManager, and the event is then passed on to
            // the default handling.
            ActivityManager.getInstance().deleteActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
