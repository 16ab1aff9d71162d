/*
 * Manages room.db, a SQLite file with one room table that holds membersrl, datetime and alert,
 * keyed by an auto-increment _id.
 */
package alsara.fanmaum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RoomDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "room.db";

    public RoomDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                  int version) {
        super(context, name, factory, version);
    }

    public RoomDB(Context context) {
        super(context, DB_NAME, null, 1);
        Log.e("DB 생성", "DB 생성");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // alert is the only INTEGER column in this table; the column of the same name in TalkDB is
        // TEXT, so values moved between the two need converting.
        db.execSQL("CREATE TABLE room (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "membersrl TEXT, datetime TEXT, alert INTEGER" + ");");
        Log.e("table  생성", "table 생성");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any rise in version drops the table and all its rows before onCreate rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS room");
        onCreate(db);
    }
}
