/*
 * Opens or creates the private SQLite file alert.db, which holds one table named alert. Each row
 * has an auto-increment _id and eleven fields, all stored as TEXT. The table is built on first
 * open and rebuilt empty whenever the schema version goes up.
 */
package alsara.fanmaum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlertDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "alert.db";

    public AlertDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                   int version) {
        super(context, name, factory, version);
    }

    public AlertDB(Context context) {
        super(context, DB_NAME, null, 1);
        Log.e("DB 생성", "DB 생성");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alert (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type TEXT,  board TEXT, boardtype TEXT, srl TEXT, context TEXT, nick TEXT, icon TEXT, userid TEXT, datetime TEXT, member TEXT, mention TEXT" + ");");
        Log.e("table  생성", "table 생성");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: raising the version deletes every stored alert row before
        // onCreate builds the table again.
        db.execSQL("DROP TABLE IF EXISTS alert");
        onCreate(db);
    }
}
