/*
 * Shows a list of events fetched from URLAddress.EVENT_LIST with the parameter type=n.
 * Pull-to-refresh reloads the list, and a tap on a row opens EventDetailResultActivity for that
 * event. onActivityCreated calls setView, which sends the request and then builds the list, the
 * adapter and the listeners. The reply comes back through onTask, which passes it to getJsonData1
 * to fill mArrayEvent, the list the adapter was built on. A refresh empties that same list and
 * sends the request again, so only the list's contents change between replies.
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

public class EventResultFragment extends Fragment implements OnTask
{
    PullToRefreshListView mLvPull;
    EventAdapter mAdapterEvent;
    ListView mLvActual;
    ArrayList<EventList> mArrayEvent;
    View mView;

    Context mContext;
    AsyncTask mAsyncTask;
    List<NameValuePair> mParams;

    /**
     * Set by the first pull and never cleared, so every later reply also calls onRefreshComplete.
     */
    boolean isRefresh = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated only on the first call; later calls return the same view kept in mView.
        if(mView == null)
            mView = inflater.inflate(R.layout.fragment_event, null);

        return mView;
    }

    private void setView()
    {
        mContext = getActivity();

        // The request goes out before mArrayEvent and the adapter exist, and getJsonData1 adds to
        // them, so its reply must come after setView has finished.
        setHttpEventResult();

        // Falls back to inflating here when onCreateView has not set mView.
        if(mView == null)
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_event, null);

        mArrayEvent = new ArrayList<>();
        mAdapterEvent = new EventAdapter(mContext, mArrayEvent);

        mLvPull = (PullToRefreshListView)mView.findViewById(R.id.event_list);
        Utils.setPullListMode(mLvPull);
        mLvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                isRefresh = true;
                // removeAll with the list itself empties it but keeps the same object, which the
                // adapter still holds; a new list would leave the adapter showing the old one.
                mArrayEvent.removeAll(mArrayEvent);
                mAdapterEvent.notifyDataSetChanged();
                setHttpEventResult();
            }
        });

        mLvActual = mLvPull.getRefreshableView();
        mLvActual.setAdapter(mAdapterEvent);
        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The code takes position 1 as index 0 of mArrayEvent.
                String srl = mArrayEvent.get(position - 1).getStrSrl();

                Intent intent = new Intent(mContext, EventDetailResultActivity.class);
                // The event's srl goes to the detail screen under the key eventsrl.
                intent.putExtra("eventsrl", srl);
                startActivity(intent);
            }
        });
    }

    private void setHttpEventResult()
    {
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("type", "n"));

        Utils.setHttp(getActivity(), mAsyncTask, mParams, URLAddress.EVENT_LIST, AsyncTaskValue.DATA1, this);
    }

    @Override
    public void onTask(int output, String result)
    {
        // Only replies tagged DATA1_NUM are handled; any other code is ignored.
        if(output == AsyncTaskValue.DATA1_NUM)getJsonData1(result);
    }

    private void getJsonData1(String result)
    {
        try
        {
            String data = new JSONObject(result).getString("Data");

            // getString returns the text "null" for a JSON null, so this treats it as no events;
            // the adapter and the refresh below still end as after any answer.
            JSONArray jsonArray = data.equals("null") ? new JSONArray() : new JSONArray(data);

            for(int i = 0; i < jsonArray.length(); i++)
            {
                String event_srl = jsonArray.getJSONObject(i).getString("event_srl");
                String title = jsonArray.getJSONObject(i).getString("title");
                String type = jsonArray.getJSONObject(i).getString("type");
                String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
                String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
                // The full image address is IMAGE_URL followed by thumbnail_base and thumbnail,
                // joined with no separator.
                thumbnail = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
                String end_time = jsonArray.getJSONObject(i).getString("end_time");
                String view_cnt = jsonArray.getJSONObject(i).getString("view_cnt");

                mArrayEvent.add(new EventList(event_srl, title, type, thumbnail, end_time, view_cnt));
            }
        }
        catch (Exception e)
        {
            // A parse error stops the loop, but events added before it stay in the list and the
            // steps below still run.
            e.printStackTrace();
        }

        mAdapterEvent.notifyDataSetChanged();

        if(isRefresh)mLvPull.onRefreshComplete();
    }
}
