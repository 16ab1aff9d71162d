/*
 * Manages the SQLite file ranksearch.db, which has a single ranksearch table whose search,
 * datetime and userid columns are all TEXT.
 */
package alsara.fanmaum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RankSearchDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "ranksearch.db";

    public RankSearchDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    public RankSearchDB(Context context) {
        // The version is fixed at 1, so onUpgrade runs only when the four-argument constructor is
        // given a higher number. The log line fires on every construction, not only when the file
        // is first created.
        super(context, DB_NAME, null, 1);
        Log.e("DB 생성", "DB 생성");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ranksearch (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "search TEXT, datetime TEXT, userid TEXT " + ");");
        Log.e("table  생성", "table 생성");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ranksearch");
        onCreate(db);
    }
}
