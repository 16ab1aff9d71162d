/*
 * Lists the signed-in user's recent type 1 search keywords and reruns a search when one is tapped.
 * setView creates the SearchDB helper, the backing list and a type 1 SearchAdapter, then
 * onGetKeyWord loads up to 100 keywords. A tap puts the keyword into the host activity's search
 * box, records it through onAddKeyWord, which also reloads the list, and starts
 * SearchResultActivity with kind 1. Both database methods reopen the database and close the helper
 * in finally.
 */
package alsara.fanmaum.tab4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

public class SearchOneFragment extends Fragment {

    Context mContext;
    View mView;

    SearchDB mDbSearch;
    ArrayList<String> mArrayStr;
    SearchAdapter mAdapterSearch;
    ListView mLvActual;

    SQLiteDatabase sqlDatabase;

    TabMainActivity mActivity;

    public static SearchOneFragment getInstance(){
        SearchOneFragment mMain = new SearchOneFragment();
        return mMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached for the life of the instance; onDestroyView removes it from
        // its parent so this cached view can be returned again.
        if(mView == null)
            mView = inflater.inflate(R.layout.fragment_searchone, null);
        return mView;
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setView needs getActivity() for its Context, which is why it runs here rather than in
        // onCreateView.
        setView();
    }

    private void setView() {
        mContext = getActivity();

        if(mView == null)
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_searchone, null);

        mDbSearch = new SearchDB(mContext);
        mArrayStr = new ArrayList<String>();
        // The adapter type 1 matches the type '1' used in both queries and the kind 1 extra sent
        // on a tap.
        mAdapterSearch = new SearchAdapter(mContext, mArrayStr, 1);

        mLvActual = (ListView) mView.findViewById(R.id.searchone_list);
        mLvActual.setAdapter(mAdapterSearch);
        onGetKeyWord();

        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = mArrayStr.get(position);
                mActivity.mEtSearch.setText(keyword);
                // A selection equal to the keyword's length puts the text cursor after its last
                // character.
                mActivity.mEtSearch.setSelection(keyword.length());

                // The keyword is stored and the list reloaded first, so it is already at the top
                // when the user returns from the results.
                onAddKeyWord(keyword);
                Intent intent = new Intent(mContext, SearchResultActivity.class);
                intent.putExtra("keyword", keyword);
                intent.putExtra("kind", 1);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Appends the keyword column (index 2) of this user's type '1' rows, newest first.
     */
    private void onGetKeyWord() {
        // moveToNext is tested before count, so with 250 matching rows only the first 100, which
        // are the newest, are added. An empty result adds nothing, and the adapter is still
        // notified.
        try{
            int count = 0;

            sqlDatabase =mDbSearch.getReadableDatabase();
            sqlDatabase.beginTransaction();

            String query = "select * from search where type ='1' AND userid =? " +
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

    /**
     * Upserts the keyword under type 1 for the current user. If a matching row exists, only its
     * datetime is set to Utils.getTime(); otherwise a new row is inserted. Either way the row
     * sorts first on reload. Errors are printed and swallowed, and the list is still rebuilt
     * afterwards.
     */
    public void onAddKeyWord(String keyword){
        String strToday  = Utils.getTime();
        try {
            sqlDatabase = mDbSearch.getWritableDatabase();
            sqlDatabase = mDbSearch.getReadableDatabase();

            String query = "select * from search where userid=? AND type='1' AND " +
                    "search=?";
            Cursor cursor=sqlDatabase.rawQuery(query, new String[]{String.valueOf(AlsaraSetting.getEMAIL_ID(mContext)), keyword});
            Object[] args;
            // The existence check is read before the cursor is closed, because a closed cursor can
            // no longer report its count.
            boolean found = cursor.getCount()!=0;
            cursor.close();
            if(found) {
                query = "UPDATE search set datetime=? where userid=? " +
                        "AND type='1' AND search=?";
                args = new Object[]{strToday, String.valueOf(AlsaraSetting.getEMAIL_ID(mContext)), keyword};
            } else {
                query = "INSERT INTO search (type, search, datetime, userid) VALUES ('1', ?, ?, ?)";
                args = new Object[]{keyword, strToday, String.valueOf(AlsaraSetting.getEMAIL_ID(mContext))};
            }
            sqlDatabase.execSQL(query, args);
        } catch (Exception e) { e.printStackTrace(); } finally { mDbSearch.close(); }

        // removeAll on the list itself empties it, so onGetKeyWord rebuilds it from scratch
        // instead of appending.
        mArrayStr.removeAll(mArrayStr);
        onGetKeyWord();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TabMainActivity, since the click handler writes to its mEtSearch
        // field.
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
