/*
 * Shows the signed-in user's recent type 4 search keywords in a list and reruns a search when one
 * is tapped. setView builds the SearchDB helper, the backing list and the adapter, then
 * onGetKeyWord fills the list newest first. A tapped keyword is copied into the host activity's
 * search box, then onAddKeyWord refreshes or inserts it and reloads the list, and
 * TagResultActivity opens with kind 4. mActivity is set only between onAttach and onDetach, so the
 * click handler needs the fragment attached.
 */
package alsara.fanmaum.tab4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.adapter.SearchAdapter;
import alsara.fanmaum.db.SearchDB;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class SearchFourFragment extends Fragment {

    Context mContext;
    View mView;

    SearchDB mDbSearch;
    ArrayList<String> mArrayStr;
    SearchAdapter mAdapterSearch;
    ListView mLvActual;

    SQLiteDatabase sqlDatabase;

    TabMainActivity mActivity;

    public static SearchFourFragment getInstance(){
        SearchFourFragment mMain = new SearchFourFragment();
        return mMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per instance and reused after that; onDestroyView detaches it
        // from its old parent so it can be returned here again.
        if(mView == null)
            mView = inflater.inflate(R.layout.fragment_searchfour, null);
        return mView;
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup waits until now because it uses getActivity() as the Context for the database
        // helper and the adapter.
        setView();
    }

    private void setView() {
        mContext = getActivity();

        if(mView == null)
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_searchfour, null);

        mDbSearch = new SearchDB(mContext);
        // The later loads clear and refill this same list object rather than assigning a new one,
        // then notify the adapter.
        mArrayStr = new ArrayList<String>();
        mAdapterSearch = new SearchAdapter(mContext, mArrayStr, 4);

        mLvActual = (ListView) mView.findViewById(R.id.searchfour_list);
        mLvActual.setAdapter(mAdapterSearch);
        // The first load runs after setAdapter so that the notifyDataSetChanged at its end reaches
        // the list view.
        onGetKeyWord();

        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = mArrayStr.get(position);
                mActivity.mEtSearch.setText(keyword);
                mActivity.mEtSearch.setSelection(keyword.length());

                // Recording the keyword moves it to the top of this list before the result screen
                // opens.
                onAddKeyWord(keyword);
                Intent intent = new Intent(mContext, TagResultActivity.class);
                intent.putExtra("keyword", keyword);
                intent.putExtra("kind", 4);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Upserts the keyword for the current user under type 4. A select checks for an existing row,
     * then an UPDATE sets its datetime to Utils.getTime(), or an INSERT adds a new row. For
     * example, tapping a keyword that is already stored rewrites only its datetime, so the reload
     * lists it first. Database errors are printed and swallowed, and the list is still cleared and
     * reloaded.
     */
    public void onAddKeyWord(String keyword){
        String strToday  = Utils.getTime();
        try {
            sqlDatabase = mDbSearch.getWritableDatabase();
            sqlDatabase = mDbSearch.getReadableDatabase();

            String query = "select * from search where userid=? AND type='4' AND " +
                    "search=?";
            Cursor cursor=sqlDatabase.rawQuery(query, new String[]{String.valueOf(AlsaraSetting.getEMAIL_ID(mContext)), keyword});
            Object[] args;
            if(cursor.getCount()!=0) {
                query = "UPDATE search set datetime=? where userid=? " +
                        "AND type='4' AND search=?";
                args = new Object[]{strToday, String.valueOf(AlsaraSetting.getEMAIL_ID(mContext)), keyword};
            } else {
                query = "INSERT INTO search (type, search, datetime, userid) VALUES ('4', ?, ?, ?)";
                args = new Object[]{keyword, strToday, String.valueOf(AlsaraSetting.getEMAIL_ID(mContext))};
            }
            cursor.close();
            sqlDatabase.execSQL(query, args);
        } catch (Exception e) { e.printStackTrace(); } finally { mDbSearch.close(); }

        // Passing the list to its own removeAll empties it, so the reload below does not append
        // duplicates after the old rows.
        mArrayStr.removeAll(mArrayStr);
        onGetKeyWord();

    }

    /**
     * Appends cursor column 2 for up to 100 of the user's type 4 rows, ordered by datetime
     * descending. moveToNext is tested before the count, so with 150 matching rows only the 100
     * newest are added. An empty result adds nothing, but the adapter is still notified.
     */
    private void onGetKeyWord() {
        try{
            int count = 0;
            sqlDatabase =mDbSearch.getReadableDatabase();

            sqlDatabase.beginTransaction();
            String query = "select * from search where type ='4' AND userid =? " +
                    "order by datetime desc";
            Cursor cursor =sqlDatabase.rawQuery(query, new String[]{String.valueOf(AlsaraSetting.getEMAIL_ID(mContext))});

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext() && count < 100){
                    mArrayStr.add(cursor.getString(2));
                    count++;
                }
            }
            sqlDatabase.setTransactionSuccessful();
            cursor.close();
        }
        catch (Exception e) { e.printStackTrace(); } finally { sqlDatabase.endTransaction(); mDbSearch.close(); }
        mAdapterSearch.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TabMainActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (TabMainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
    }
}
