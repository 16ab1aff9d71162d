/*
 * Robolectric tests for the messages screen and chat, run against a fresh backend plus rows
 * written straight into the local TalkDB "talk" table. Tests seed stored lines, open the screen
 * from the left menu, and check the friends tab, the conversation list with its unread marks, and
 * TalkActivity. Push arrivals are simulated by broadcasting a PushMessageReceiver ACTION_MESSAGE
 * intent carrying the chat line as JSON. Results from the chat reach the list through
 * receiveResult.
 */
package alsara.fanmaum.left.msg;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.db.TalkDB;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.OtherProfileActivity;

/** Messages: the friends and conversations tabs, and a chat with push delivery. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {
	Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// A new backend for each test; the server state it holds is what sends are checked
		// against.
		Backend.fresh();
	}

	@After
	public void tearDown() {
		// The push receiver reaches open screens through these statics; no later test may see them.
		TalkActivity.mTalkContext = null;
		FriendTalkFragment.mFriendTalkContext = null;
	}

	private MsgMainActivity open() throws Exception {
		TabMainActivity main = Backend.login("fan1@fanmaum.test");
		main.showMenu();
		settle();
		main.findViewById(R.id.left_upbtn02).performClick();
		return next(main, MsgMainActivity.class);
	}

	/** A chat line of the push service, as the stand-in delivers it. */
	private void push(String srl, String nick, String text) throws Exception {
		// custom_content is put as a JSON string inside the outer JSON, not as a nested object;
		// the picture name derives from the serial, for example "2" gives "u2.png".
		JSONObject custom = new JSONObject().put("type", "4").put("member_srl", srl).put("nick", nick)
				.put("picture_base", "user/").put("picture", "u" + srl + ".png");
		String json = new JSONObject().put("title", nick).put("description", text).put("custom_content", custom.toString()).toString();
		// setPackage limits delivery to this app's receivers; settle lets the receiver and any
		// screen update run before the caller asserts.
		mContext.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(mContext.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, json));
		settle();
	}

	/** A row of fan1's local conversation store; you "1" = received. */
	private void stored(String srl, String nick, String text, String datetime, String you) {
		// Each call opens and closes its own TalkDB.
		TalkDB db = new TalkDB(mContext);
		ContentValues row = new ContentValues();
		row.put("membersrl", srl);
		row.put("myicon", "null");
		row.put("youricon", "null");
		row.put("mynick", "팬하나");
		row.put("yournick", nick);
		row.put("content", text);
		row.put("datetime", datetime);
		// alert and you take the same value, so a received line ("1") starts unread and a sent one
		// ("0") does not.
		row.put("alert", you);
		row.put("you", you);
		row.put("iam", "fan1@fanmaum.test");
		db.getWritableDatabase().insert("talk", null, row);
		db.close();
	}

	/** One column of the stored lines with a partner, joined by "|". */
	private String stored(String column, String srl) {
		TalkDB db = new TalkDB(mContext);
		// Rows come back in insertion order by _id, not by datetime.
		Cursor c = db.getReadableDatabase().rawQuery("select " + column + " from talk where membersrl=? order by _id", new String[] { srl });
		StringBuilder out = new StringBuilder();
		while (c.moveToNext())
			out.append(out.length() > 0 ? "|" : "").append(c.getString(0));
		c.close();
		db.close();
		return out.toString();
	}

	private static View row(ListView list, int index) {
		shadowOf(list).populateItems();
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String listText(ListView list) {
		shadowOf(list).populateItems();
		return text(list);
	}

	@Test
	public void friendsTabCountsMutualFollowsAndConversationsShowTheNewestLineAndUnreadMark() throws Exception {
		// Partner 2's newest line was sent by fan1, partner 3's newest was received and unread.
		stored("2", "팬둘", "옛날 얘기", "20200101100000", "1");
		stored("2", "팬둘", "최근 얘기", "20200102100000", "0");
		stored("3", "팬셋", "안녕하세요", "20200103100000", "1");
		MsgMainActivity screen = open();
		// The tab label counts mutual follows, two for fan1.
		waitFor(() -> "친구 2".equals(screen.mTvMain[0].getText().toString()));
		ListView friends = screen.mFriendList.mLvActual;
		assertTrue(listText(friends).contains("팬셋\n부산 해운대구\n팬둘\n서울 마포구"));
		// The follow button is hidden in this list.
		assertEquals(View.GONE, row(friends, 0).findViewById(R.id.listfollow_img02).getVisibility());

		ListView talks = screen.mFriendTalk.mLvActual;
		assertTrue(listText(talks).contains("팬셋\n안녕하세요\n"));
		assertTrue(listText(talks).contains("팬둘\n최근 얘기\n"));
		// Row 0 is 팬셋, the newest conversation, marked because its line was received; 팬둘's newest
		// line was sent, so no mark.
		assertTrue(row(talks, 0).findViewById(R.id.listfriendtalk_noti).isShown());
		assertFalse(row(talks, 1).findViewById(R.id.listfriendtalk_noti).isShown());
		assertEquals(View.VISIBLE, screen.mImgNoti.getVisibility());

		// A conversation row opens the chat and clears its mark.
		screen.onMsg02(null);
		// Position 1 is adapter row 0 after the header.
		shadowOf(talks).performItemClick(1);
		TalkActivity chat = next(screen, TalkActivity.class);
		assertEquals("3", chat.mStrMemberSrl);
		waitFor(() -> screen.mImgNoti.getVisibility() == View.GONE);
		assertFalse(row(talks, 0).findViewById(R.id.listfriendtalk_noti).isShown());
		// Opening the chat writes alert "0" back to the stored row.
		assertEquals("0", stored("alert", "3"));

		// A line that arrives by push puts its partner on top, marked.
		push("2", "팬둘", "잘 지내?");
		assertTrue(listText(talks).contains("팬둘\n잘 지내?\n"));
		assertTrue(row(talks, 0).findViewById(R.id.listfriendtalk_noti).isShown());
		assertEquals(View.VISIBLE, screen.mImgNoti.getVisibility());

		// A friend row opens the chat with that friend.
		screen.onMsg01(null);
		shadowOf(friends).performItemClick(1);
		chat = next(screen, TalkActivity.class);
		assertEquals("팬셋", text(chat).split("\n")[1]);
		assertEquals("3", chat.mStrMemberSrl);

		// Leaving the screen before its friends arrive (the server waits here) is quiet.
		synchronized (Backend.server().state()) {
			org.robolectric.Robolectric.buildActivity(MsgMainActivity.class).setup().pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void chatShowsHistorySendsTakesPushesOpensProfilesAndDeletes() throws Exception {
		// Inserted out of date order; the assertions below expect the chat to show 첫 줄 first, in
		// datetime order.
		stored("2", "팬둘", "두 번째 줄", "20200102100000", "1");
		stored("2", "팬둘", "첫 줄", "20200101100000", "0");
		MsgMainActivity screen = open();
		screen.onMsg02(null);
		ListView talks = screen.mFriendTalk.mLvActual;
		row(talks, 0);
		shadowOf(talks).performItemClick(1);
		TalkActivity chat = next(screen, TalkActivity.class);
		String history = listText(chat.mLvTalk);
		assertTrue(history, history.contains("팬하나\n첫 줄\n"));
		assertTrue(history, history.indexOf("첫 줄") < history.indexOf("팬둘\n두 번째 줄"));

		// Sending with an empty field only shows the talk03 toast.
		chat.onUpload(null);
		assertEquals(mContext.getString(R.string.talk03), ShadowToast.getTextOfLatestToast());

		chat.mEtInput.setText("반가워");
		chat.onUpload(null);
		// Two stored lines plus the sent one make three, and the field is cleared.
		waitFor(() -> chat.mArrayTalk.size() == 3);
		assertTrue(listText(chat.mLvTalk).contains("팬하나\n반가워\n"));
		assertEquals("", chat.mEtInput.getText().toString());
		// The lock keeps the server from changing its records while they are read.
		synchronized (Backend.server().state()) {
			List<Map<String, String>> sent = Backend.server().state().records.get("message");
			assertEquals("1", sent.get(0).get("member_srl"));
			assertEquals("2", sent.get(0).get("other_srl"));
			assertEquals("반가워", sent.get(0).get("text"));
		}
		// The sent line is appended to the store with you "0", after the two seeded rows.
		assertEquals("두 번째 줄|첫 줄|반가워", stored("content", "2"));
		assertEquals("1|0|0", stored("you", "2"));

		// A line from the partner that arrives by push shows at once.
		push("2", "팬둘", "또 왔어");
		// The push line joins the open chat at once, making four.
		assertEquals(4, chat.mArrayTalk.size());
		assertTrue(listText(chat.mLvTalk).contains("팬둘\n또 왔어\n"));

		// Row 3 is the partner's pushed line, whose img01 opens that partner's profile; row 2 is
		// fan1's own line, whose img02 opens MyProfileActivity.
		row(chat.mLvTalk, 3).findViewById(R.id.listmsg_img01).performClick();
		Intent other = shadowOf(chat).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("2", other.getStringExtra("member_srl"));
		row(chat.mLvTalk, 2).findViewById(R.id.listmsg_img02).performClick();
		assertEquals(MyProfileActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		// Delete after confirming; back in the list the empty state shows.
		chat.onMore(null);
		// customdialog_btn02 confirms; the chat deletes the stored lines, sets RESULT_OK and
		// finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_btn02).performClick();
		assertTrue(chat.isFinishing());
		assertEquals("", stored("content", "2"));
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		// With the result passed back, the conversation list shows its empty state and the
		// header's unread badge is gone.
		shadowOf(screen).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		assertTrue(screen.mFriendTalk.mLayoutHide.isShown());
		assertTrue(text(screen).contains("나눈 대화가 없습니다."));
		assertEquals(View.GONE, screen.mImgNoti.getVisibility());
	}
}
