/*
 * Lists events from EVENT_LIST requested with type y: it parses the Data array into EventList rows
 * shown by EventAdapter and reloads from scratch on pull-to-refresh. onCreateView inflates the
 * layout once and keeps it in mView. onActivityCreated then calls setView, which starts the first
 * request, builds the list and adapter, and wires refresh and click handling. Replies come through
 * onTask to getJsonData1, which appends rows to mArrayEvent and redraws the list.
 */
package alsara.fanmaum.left.event;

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
import alsara.fanmaum.adapter.EventAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.list.EventList;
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

public class EventIngFragment extends Fragment implements OnTask {

    Context mContext;
    EventAdapter mAdapterEvent;
    ArrayList<EventList> mArrayEvent;
    PullToRefreshListView mLvPull;
    boolean isRefresh = false;

    //AsyncTask
    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    View mView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same view instead of
        // inflating again.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_event, null);
        }


        return mView;
    }

    private void setView() {

        mContext = getActivity();
        setHttpEventIng();

        // Inflates here as well if onCreateView has not set mView.
        if(mView == null) {
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_event, null);
        }

        mArrayEvent = new ArrayList<>();

        mAdapterEvent = new EventAdapter(mContext, mArrayEvent);

        mLvPull = (PullToRefreshListView) mView.findViewById(R.id.event_list);
        Utils.setPullListMode(mLvPull);
        // 맨 상단에서 당겨서 새로고침
        mLvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                isRefresh = true;
                // Empties the list and redraws before the new request, so old rows disappear
                // during the reload.
                mArrayEvent.removeAll(mArrayEvent);
                mAdapterEvent.notifyDataSetChanged();
                setHttpEventIng();
            }
        });

        ListView lv = mLvPull.getRefreshableView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isEnd = false;
                // The position is reduced by one before indexing mArrayEvent, so position 1 is the
                // first event.
                String end = mArrayEvent.get(position - 1).getStrEndtime();
                String sToday = Utils.getTime();

                // A negative result from GetDifferenceOfDate(end, today) flags the event as ended,
                // and the flag is passed as the end extra.
                int change = Utils.GetDifferenceOfDate(end, sToday);
                if(change < 0) {
                    isEnd = true;
                }
                String srl = mArrayEvent.get(position - 1).getStrSrl();
                Intent intent = new Intent(mContext, EventDetailIngActivity.class);
                intent.putExtra("eventsrl", srl);
                intent.putExtra("end", isEnd);
                startActivity(intent);
            }
        });
        lv.setAdapter(mAdapterEvent);
    }

    private void setHttpEventIng() {
        mParams = new ArrayList<>();
        // The request carries type=y, and its reply is tagged DATA1 for onTask.
        mParams.add(new BasicNameValuePair("type", "y"));

        Utils.setHttp(getActivity(), mAsyncTask, mParams, URLAddress.EVENT_LIST, AsyncTaskValue.DATA1, this);
    }

    @Override
    public void onTask(int output, String result) {
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        }
    }

    /**
     * Appends one EventList per Data item, with the icon built as IMAGE_URL + thumbnail_base +
     * thumbnail. A Data value equal to the string null adds nothing. The adapter is notified, and
     * a pending refresh is ended, even if parsing fails.
     */
    private void getJsonData1(String result) {

        try {
            JSONObject json = new JSONObject(result);

            String data = json.getString("Data");

            if(!data.equals("null")) {
                JSONArray jsonArray = new JSONArray(data);

                for(int i = 0; i < jsonArray.length(); i++) {
                    String event_srl = jsonArray.getJSONObject(i).getString("event_srl");
                    String title = jsonArray.getJSONObject(i).getString("title");
                    String type = jsonArray.getJSONObject(i).getString("type");
                    String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
                    String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
                    String end_time = jsonArray.getJSONObject(i).getString("end_time");
                    String view_cnt = jsonArray.getJSONObject(i).getString("view_cnt");
                    String icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
                    mArrayEvent.add(new EventList(event_srl, title, type, icon, end_time, view_cnt));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAdapterEvent.notifyDataSetChanged();
        if(isRefresh) {
            mLvPull.onRefreshComplete();
        }
    }
}
