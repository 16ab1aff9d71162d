/*
 * Manages search.db, whose single search table keeps a type, the search text, a datetime and a
 * userid for each row, all as TEXT.
 */
package alsara.fanmaum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SearchDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "search.db";

    public SearchDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        // The table inside is always named search, whatever file name is passed here, because
        // onCreate hardcodes the table name.
        super(context, name, factory, version);
    }

    public SearchDB(Context context) {
        super(context, DB_NAME, null, 1);
        Log.e("DB 생성", "DB 생성");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type TEXT,  search TEXT, datetime TEXT, userid TEXT" + ");");
        Log.e("table  생성", "table 생성");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every saved search; nothing is carried over to the new schema.
        db.execSQL("DROP TABLE IF EXISTS search");
        onCreate(db);
    }
}
