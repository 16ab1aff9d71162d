package alsara.fanmaum.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search history table keeps each member's keywords apart and the keyword in column 2. */
@RunWith(RobolectricTestRunner.class)
public class SearchDBTest {
	@Test
	public void keywordsComeBackPerMemberNewestFirst() {
		SearchDB db = new SearchDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase sql = db.getWritableDatabase();
		String insert = "INSERT INTO search (type, search, datetime, userid) VALUES ('3', ?, ?, ?)";
		sql.execSQL(insert, new Object[]{"old", "20260101000000", "a@x"});
		sql.execSQL(insert, new Object[]{"new", "20260102000000", "a@x"});
		sql.execSQL(insert, new Object[]{"other", "20260103000000", "b@x"});
		Cursor c = sql.rawQuery("select * from search where type ='3' AND userid =? order by datetime desc",
				new String[]{"a@x"});
		assertEquals(2, c.getCount());
		c.moveToNext();
		assertEquals("new", c.getString(2));
		c.close();
		db.close();
	}
}
