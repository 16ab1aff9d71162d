/*
 * Shows the signed-in user's alerts in one pull-to-refresh list. Up to five rows read from the
 * local alert table come first, and server pages fetched from ALERT_NOTI are appended as the user
 * scrolls. setView wires the list and calls getDbAlert, which reads the local rows and then calls
 * setHttpAlert; the reply comes back through onTask to getJsonData1, which appends rows and
 * records the loaded page. mArrayAlert is shared by the adapter, the scroll check and the click
 * handler, and mIntCount marks how many of its leading rows are local. Tapping a row opens a
 * detail screen chosen by the row's type and board.
 */
package alsara.fanmaum.left.alert;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.adapter.AlertAdapter;
import alsara.fanmaum.db.AlertDB;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.event.EventDetailIngActivity;
import alsara.fanmaum.left.event.EventDetailResultActivity;
import alsara.fanmaum.list.AlertList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.tab2.HistoryDetailActivity;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.tab3.NewsFeedNoticeActivity;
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

/**
 * Gets HTTP replies through onTask, because setHttpAlert passes this activity as the callback.
 */
public class AlertActivity extends Activity implements OnTask {

    /**
     * Server page index to request. It starts at 1, and each time the list bottom is reached it is
     * set to the page after mIntLoadedPage.
     */
    int mIntPage = 1;
    /**
     * Last server page loaded, 0 before any.
     */
    int mIntLoadedPage;

    /**
     * Set by pull-to-refresh so that getJsonData1 ends the refresh indicator once the reloaded
     * rows are shown.
     */
    boolean isRefresh;
    AlertAdapter mAdapterAlert;
    ListView mLvActual;
    PullToRefreshListView mLvPull;
    ArrayList<AlertList> mArrayAlert;
    AlertDB mDbAlert;
    SQLiteDatabase sqlDatabase;
    /**
     * Number of local database rows at the head of mArrayAlert, from 0 to 5. Subtracting it from
     * the list size gives the count of server rows loaded so far.
     */
    int mIntCount = 0;
    /**
     * Total reported by the last server reply. It is compared with the loaded server rows to
     * decide whether another page exists.
     */
    int mIntTotal;

    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed again in onBack through deleteActivity.
        ActivityManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_alert);

        setView();
    }

    private void setView() {
        // 변수 선언
        mDbAlert = new AlertDB(this);
        mArrayAlert = new ArrayList<>();

        // 리스트 설정
        mLvPull = (PullToRefreshListView) findViewById(R.id.alert_list);
        Utils.setPullListMode(mLvPull);
        mLvActual = mLvPull.getRefreshableView();

        // 리스너 설정
        // 맨 상단에서 당겨서 새로고침
        mLvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets all list state so the reload runs like a first load: local rows are read
                // again and page 1 is requested. getJsonData1 accepts page 1 because
                // mIntLoadedPage is now 0.
                mArrayAlert.clear();
                mIntCount = 0;
                isRefresh = true;
                mIntPage = 1;
                mIntLoadedPage = 0;
                getDbAlert();
            }
        });

        // 맨 하단에 스크롤
        mLvPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads another page only while loaded server rows are fewer than Total. For
                // example, 5 local + 20 server rows gives 25 - 5 = 20 < 45, so the next page is
                // requested. The page after the last loaded one is asked for, again if its reply
                // has not come.
                if(mArrayAlert.size() - mIntCount < mIntTotal) {
                    mIntPage = mIntLoadedPage + 1;
                    setHttpAlert();
                }
            }
        });

        // Adapter 설정
        mAdapterAlert = new AlertAdapter(this, mArrayAlert, mClick);
        mLvActual.setAdapter(mAdapterAlert);
        mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is reduced by one before indexing mArrayAlert, so the row
                // at position 1 maps to element 0.
                onListItemClick(position - 1);
            }
        });

        // First load: local rows first, then server page 1.
        getDbAlert();
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    // 리스트 아이템 클릭 시
    private void onListItemClick(int position) {
        // Picks the target screen from the row type. For mention rows the board name picks the
        // screen, and a board type of n or N chooses between two screens. For example, board event
        // with board type N opens EventDetailResultActivity with the extra eventsrl. reply,
        // newsfeed and best_newsfeed open the news feed detail, and support opens the ongoing
        // support detail.
        Intent intent = null;

        // type이 mention인 경우는 항상 board, strBoardType을 가진다.
        String type = mArrayAlert.get(position).getStrType();
        String mStrSupportSrl = mArrayAlert.get(position).getStrSrl();
        if (type.equals("mention")) {
            String mStrBoard = mArrayAlert.get(position).getStrName();
            String mStrBoardType = mArrayAlert.get(position).getStrBoard();

            if (mStrBoard.equals("support")) {
                if (mStrBoardType.equalsIgnoreCase("n")) {
                    intent = new Intent(this, SupportIngDetailActivity.class);
                    intent.putExtra("supportsrl", mStrSupportSrl);
                } else {
                    intent = new Intent(this, SupportDeliveryDetailActivity.class);
                    intent.putExtra("supportsrl", mStrSupportSrl);
                }
            } else if (mStrBoard.equals("support_history")) {
                intent = new Intent(this, HistoryDetailActivity.class);
                intent.putExtra("historysrl", mStrSupportSrl);
            } else if (mStrBoard.equals("newsfeed")) {
                intent = new Intent(this, NewsFeedDetailActivity.class);
                intent.putExtra("newsfeedsrl", mStrSupportSrl);
            } else if (mStrBoard.equals("newsfeed_notice")) {
                intent = new Intent(this, NewsFeedNoticeActivity.class);
                intent.putExtra("noticesrl", mStrSupportSrl);
            } else if (mStrBoard.equals("event")) {
                if (mStrBoardType.equalsIgnoreCase("n")) {
                    intent = new Intent(this, EventDetailResultActivity.class);
                    intent.putExtra("eventsrl", mStrSupportSrl);
                } else {
                    intent = new Intent(this, EventDetailIngActivity.class);
                    intent.putExtra("eventsrl", mStrSupportSrl);
                }
            }
        } else if (type.equals("reply")) {
            intent = new Intent(this, NewsFeedDetailActivity.class);
            intent.putExtra("newsfeedsrl", mStrSupportSrl);
        } else if (type.equals("newsfeed")) {
            intent = new Intent(this, NewsFeedDetailActivity.class);
            intent.putExtra("newsfeedsrl", mStrSupportSrl);
        } else if (type.equals("support")) {
            intent = new Intent(this, SupportIngDetailActivity.class);
            intent.putExtra("supportsrl", mStrSupportSrl);
        } else if (type.equals("best_newsfeed")) {
            intent = new Intent(this, NewsFeedDetailActivity.class);
            intent.putExtra("newsfeedsrl", mStrSupportSrl);
        }

        // A type or board that matches no branch reaches here with a null intent, and the tap does
        // nothing.
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Reads at most five of the user's stored alerts, newest first by datetime, and appends them
     * to mArrayAlert. After the finally block it goes on to the server request whether or not the
     * query succeeded.
     */
    private void getDbAlert() {
        sqlDatabase = mDbAlert.getReadableDatabase();

        try {
            sqlDatabase.beginTransaction();
            String alert_query = "select * from alert where userid = ? order by datetime desc";
            // Rows are filtered by the stored user id, so only alerts saved for this account are
            // shown.
            Cursor cursor = sqlDatabase.rawQuery(alert_query,
                    new String[] { String.valueOf(AlsaraSetting.getEMAIL_ID(this)) });
            if (cursor.getCount() != 0) {
                // moveToNext runs before the count check, so the loop stops once the fifth row has
                // been added. mIntCount is 0 on entry, from its initial value or from the reset in
                // onRefresh.
                while (cursor.moveToNext() && mIntCount != 5) {
                    // Values are read by column index; columns 0, 8 and 10 are not used.
                    String type = cursor.getString(1);
                    String board = cursor.getString(2);
                    String boardtype = cursor.getString(3);
                    String strEtcSrl = cursor.getString(4);
                    String strTitle = cursor.getString(5);
                    String strNick = cursor.getString(6);
                    String strPicture = cursor.getString(7);
                    String strEtcTime = cursor.getString(9);
                    String strMention = cursor.getString(11);
                    // Local rows use the nine-argument AlertList constructor, which also carries
                    // board and mention.
                    mArrayAlert.add(new AlertList(type, boardtype, strEtcSrl, strTitle, strNick, strPicture, strEtcTime, board, strMention));
                    mIntCount++;
                }
            }

            // Marks the transaction successful so that endTransaction in finally commits rather
            // than rolls back. The transaction contains no writes.
            sqlDatabase.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ending the transaction and closing the helper run even when the query throws.
            sqlDatabase.endTransaction();
            mDbAlert.close();
        }

        setHttpAlert();
    }

    /**
     * Builds the request from the parameters returned by Utils.getSSKEY plus index set to
     * mIntPage. It sends the request to ALERT_NOTI tagged DATA1 so that onTask can route the
     * reply.
     */
    private void setHttpAlert() {
        mParams = new ArrayList<>();
        mParams = Utils.getSSKEY(this, mParams);
        mParams.add(new BasicNameValuePair("index", String.valueOf(mIntPage)));

        Utils.setHttp(this, mAsyncTask, mParams, URLAddress.ALERT_NOTI, AsyncTaskValue.DATA1, this);
    }

    @Override
    public void onTask(int output, String result) {
        // Only DATA1 replies are handled; any other output code is ignored.
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        }
    }

    // 알림 데이터 Json 파싱
    private void getJsonData1(String result) {
        // A page asked for twice is added once.
        if (mIntLoadedPage == mIntPage)
            return;

        // Parses Total and the News array and appends one AlertList for each item of type reply,
        // newsfeed or support; items of other types are skipped. Each icon URL is IMAGE_URL
        // followed by picture_base and picture.
        try {
            JSONObject json = new JSONObject(result);
            mIntTotal = Utils.subStringInt(json.getString("Total"));

            String News = json.getString("News");
            JSONArray jsonArray = new JSONArray(News);
            for (int i = 0; i < jsonArray.length(); i++) {
                String board = null;
                String nick = jsonArray.getJSONObject(i).getString("nick");
                String picture = jsonArray.getJSONObject(i).getString("picture");
                String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
                String icon = URLAddress.IMAGE_URL + picture_base + picture;
                String title = jsonArray.getJSONObject(i).getString("title");
                String srl = jsonArray.getJSONObject(i).getString("srl");
                String time = jsonArray.getJSONObject(i).getString("time");
                String type = jsonArray.getJSONObject(i).getString("type");
                // reply rows take board, and newsfeed rows use category as their board. support
                // rows keep board null but add name and heart as the last two constructor values.
                if (type.equals("reply")) {
                    board = jsonArray.getJSONObject(i).getString("board");
                    mArrayAlert.add(new AlertList(type, board, srl, title, nick, icon, time));
                } else if (type.equals("newsfeed")) {
                    board = jsonArray.getJSONObject(i).getString("category");
                    mArrayAlert.add(new AlertList(type, board, srl, title, nick, icon, time));
                } else if (type.equals("support")) {
                    String b_Title = jsonArray.getJSONObject(i).getString("name");
                    String b_strSrl = jsonArray.getJSONObject(i).getString("heart");
                    mArrayAlert.add(new AlertList(type, board, srl, title, nick, icon, time, b_Title, b_strSrl));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the page is rolled back, so the next line leaves mIntLoadedPage
            // unchanged. For example, with page 2 loaded and page 3 requested, mIntPage returns to
            // 2, and the next scroll to the bottom asks for page 3 again.
            mIntPage = mIntLoadedPage;
        }
        // Recording the page here is what makes the duplicate check above drop a second reply for
        // the same page.
        mIntLoadedPage = mIntPage;

        // Runs after both success and failure, so the list shows whatever local and server rows
        // have been added.
        mAdapterAlert.notifyDataSetChanged();
        if (isRefresh) {
            mLvPull.onRefreshComplete();
        }
    }

    /**
     * Click handler bound from the layout; it runs the same cleanup as the back key.
     */
    public void onBack(View v) {
        onBack();
    }

    /**
     * Unregisters and finishes this screen (deleteActivity) and marks the side menu closed.
     */
    private void onBack() {
        ActivityManager.getInstance().deleteActivity(this);

        // 알림창이 열려 있는 상태를 닫혀있는 상태로 바꿈
        if (BaseActivity.mBaseActivity != null) {
            BaseActivity.mBaseActivity.sm.isShow = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        // super still receives the key, so the default back handling follows the cleanup.
        return super.onKeyDown(keyCode, event);
    }

}
