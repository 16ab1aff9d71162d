/*
 * Manages talk.db, a SQLite file whose talk table holds, per row, membersrl, a "my" and "your"
 * icon and nickname, content, datetime, alert, you and iam, all as TEXT.
 */
package alsara.fanmaum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TalkDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "talk.db";

    public TalkDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                  int version) {
        super(context, name, factory, version);
    }

    public TalkDB(Context context) {
        super(context, DB_NAME, null, 1);
        Log.e("DB 생성", "DB 생성");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses the _id of a deleted row, so ids only grow.
        db.execSQL("CREATE TABLE talk (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "membersrl TEXT, myicon TEXT, youricon TEXT, mynick TEXT, yournick TEXT, content TEXT, datetime TEXT, alert TEXT, you TEXT, iam TEXT" + ");");
        Log.e("table  생성", "table 생성");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version wipes all stored rows.
        db.execSQL("DROP TABLE IF EXISTS talk");
        onCreate(db);
    }
}
