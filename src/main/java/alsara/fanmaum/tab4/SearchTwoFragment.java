/*
 * Lists the signed-in user's type-2 search history from the SearchDB SQLite table, newest first,
 * and reruns a search when an entry is tapped. A tap writes the keyword into TabMainActivity's
 * search field and updates or inserts its history row. It then opens SearchResultActivity with
 * kind 2, which selects that activity's second empty-result message. Loading appends rows to
 * mArrayStr and notifies the adapter, so callers empty the list before reloading. The same cached
 * view is reused when the view is recreated and is detached from its parent on destroy.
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

public class SearchTwoFragment extends Fragment {
    Context mContext;
    TabMainActivity mActivity;

    SearchAdapter mAdapterSearch;
    ArrayList<String> mArrayStr;
    ListView mLvActual;

    SearchDB mDbSearch;
    SQLiteDatabase sqlDatabase;

    View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view keeps one inflated layout for the fragment's lifetime.
        // onDestroyView pulls it out of its parent so the next onCreateView can return it.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_searchtwo, null);
        }
        return mView;
    }

    public static SearchTwoFragment getInstance() {
        SearchTwoFragment mMain = new SearchTwoFragment();

        return mMain;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    private void setView() {
        mContext = getActivity();
        if (mView == null) {
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_searchtwo, null);
        }
        mDbSearch = new SearchDB(mContext);

        mArrayStr = new ArrayList<>();
        mAdapterSearch = new SearchAdapter(mContext, mArrayStr, 2);
        mLvActual = (ListView) mView.findViewById(R.id.searchtwo_list);
        mLvActual.setAdapter(mAdapterSearch);
        onGetKeyWord();

        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = mArrayStr.get(position);
                // mActivity is null after onDetach, so this handler relies on the fragment still
                // being attached.
                mActivity.mEtSearch.setText(keyword);
                mActivity.mEtSearch.setSelection(keyword.length());
                onAddKeyWord(keyword);

                Intent intent = new Intent(mContext, SearchResultActivity.class);
                intent.putExtra("keyword", keyword);
                intent.putExtra("kind", 2);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the keyword for this user and type. A hit gets a fresh datetime and a miss becomes
     * a new row. Afterwards the list is emptied and rebuilt from the table.
     */
    public void onAddKeyWord(String keyword) {
        String strToday = Utils.getTime();
        String sql;
        try {
            sqlDatabase = mDbSearch.getWritableDatabase();

            sqlDatabase = mDbSearch.getReadableDatabase();
            // Rows are matched on the stored email id, so each account keeps a separate history.
            String userId = String.valueOf(AlsaraSetting.getEMAIL_ID(mContext));
            // values are bound as arguments so quotes in the keyword cannot alter the statement
            sql = "select * from search where userid=? AND type='2' AND search=?";

            Cursor c = sqlDatabase.rawQuery(sql, new String[]{userId, keyword});
            int found = c.getCount();
            c.close();
            if (found != 0) {
                sql = "UPDATE search set datetime=? where userid=? AND type='2' AND search=?";
                sqlDatabase.execSQL(sql, new Object[]{strToday, userId, keyword});
            } else {
                sql = "INSERT INTO search (type, search, datetime, userid) VALUES ('2', ?, ?, ?)";
                sqlDatabase.execSQL(sql, new Object[]{keyword, strToday, userId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbSearch.close();
        }
        mArrayStr.removeAll(mArrayStr);
        onGetKeyWord();
    }

    private void onGetKeyWord() {
        try {
            sqlDatabase = mDbSearch.getReadableDatabase();
            sqlDatabase.beginTransaction();

            String sql = "select * from search where type ='2' AND userid =? order by datetime desc";
            Cursor c = sqlDatabase.rawQuery(sql,
                    new String[]{String.valueOf(AlsaraSetting.getEMAIL_ID(mContext))});
            int count = 0;
            if (c.getCount() != 0) {
                // The loop stops at 100 entries even if the table holds more; column index 2
                // supplies the keyword text.
                while (c.moveToNext() && count < 100) {
                    mArrayStr.add(c.getString(2));
                    count++;
                }
            }
            sqlDatabase.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction and close run even after an error, and the adapter is then notified
            // with whatever was read.
            sqlDatabase.endTransaction();
            mDbSearch.close();
        }
        mAdapterSearch.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
