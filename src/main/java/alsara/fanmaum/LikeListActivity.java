/*
 * Shows the members who liked one post, picked by the board and srl extras, and lets the user
 * follow or unfollow each of them. setView builds the list and requests the first page. Every
 * response comes back through onTask, which either parses a page into mArrayFollow or flips the
 * follow state of one row. mIntPosition is shared state: a row click or a follow-button click
 * records the index, and onTask and onActivityResult later write the new status into that same
 * row. The activity registers itself with ActivityManager on creation and removes itself on back.
 */
package alsara.fanmaum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import alsara.fanmaum.adapter.FollowAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.FollowList;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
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

public class LikeListActivity extends Activity implements OnTask
{
	String mStrBoard = "";
	String mStrSrl = "";
	ListView mLvActual = null;
	PullToRefreshListView mLvPull = null;
	/**
	 * Backing list, shared by reference with mAdapterFollow; pages are appended to it and it is
	 * never cleared.
	 */
	ArrayList<FollowList> mArrayFollow = null;
	FollowAdapter mAdapterFollow = null;
	List<NameValuePair> mParams = null;
	AsyncTask mAsyncTask = null;
	/**
	 * Index of the row most recently clicked; read again when a follow reply or a profile result
	 * arrives.
	 */
	int mIntPosition = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_likelist);
		setView();
	}

	private void setView()
	{

		mStrBoard = getIntent().getStringExtra("board");
		mStrSrl = getIntent().getStringExtra("srl");

		mLvPull = (PullToRefreshListView) findViewById(R.id.likelist_list);
		mArrayFollow = new ArrayList<FollowList>();
		mAdapterFollow = new FollowAdapter(this, mArrayFollow, mClick);
		mLvActual = mLvPull.getRefreshableView();

		// Pull gestures are disabled, so further pages load only through the last-item listener
		// below.
		mLvPull.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				// Asks for another page only when the list holds a nonzero multiple of 20 entries:
				// 40 entries triggers a request, while 37 or 0 do not.
				if (mArrayFollow.size() != 0 && mArrayFollow.size() % 20 == 0)
				{
					// The last entry's title value serves as the cursor for the next page.
					String last = mArrayFollow.get(mArrayFollow.size() - 1).getStrTitle();

					Utils.setHttpLikeList(
							LikeListActivity.this,
							mAsyncTask,
							mParams,
							mStrBoard,
							mStrSrl,
							last,
							LikeListActivity.this);
				}
			}
		});

		mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The click position is one above the mArrayFollow index, so one is subtracted
				// before each lookup.
				mIntPosition = position - 1;
				// Compares the tapped row's nick with the saved nick: another member opens
				// OtherProfileActivity for a result, and the user's own row opens
				// MyProfileActivity without one.
				if (!AlsaraSetting.getNICK_NAME(LikeListActivity.this).equals(mArrayFollow.get(position - 1).getStrNick()))
				{
					Intent intent = new Intent(LikeListActivity.this, OtherProfileActivity.class);
					intent.putExtra("member_srl", mArrayFollow.get(position - 1).getStrMemberSrl());
					// Request code 10019 is matched in onActivityResult to copy back a changed
					// follow status.
					startActivityForResult(intent, 10019);
				}
				else
				{
					Intent intent = new Intent(LikeListActivity.this, MyProfileActivity.class);
					startActivity(intent);
				}
			}
		});

		// The first page uses "0" as its cursor, and the parsed rows arrive later through onTask.
		Utils.setHttpLikeList(this, mAsyncTask, mParams, mStrBoard, mStrSrl, "0", this);

		mLvActual = mLvPull.getRefreshableView();
		mLvActual.setAdapter(mAdapterFollow);

	}

	View.OnClickListener mClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The row index comes from the clicked view's tag.
			mIntPosition = (Integer) v.getTag();
			String othersrl = mArrayFollow.get(mIntPosition).getStrMemberSrl();

			// Status "2" or "3" sends an unfollow; any other status sends a follow.
			if (mArrayFollow.get(mIntPosition).getStrBtn().equals("2") || mArrayFollow.get(mIntPosition).getStrBtn().equals("3"))
			{
				setHttpUnFollow(othersrl);
			}
			else
			{
				setHttpFollow(othersrl);
			}
		}
	};

	/**
	 * Follow and unfollow both report back under DATA2, so onTask decides the new state from the
	 * row's current status.
	 */
	private void setHttpFollow(String othersrl)
	{
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", othersrl));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW, AsyncTaskValue.DATA2, this);
	}

	private void setHttpUnFollow(String othersrl)
	{
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
		mParams.add(new BasicNameValuePair("other_srl", othersrl));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.FOLLOW_UN, AsyncTaskValue.DATA2, this);
	}

	@Override
	public void onTask(int output, String result)
	{
		// LIKE_LIST_NUM carries a page of likers, and DATA2_NUM carries a follow or unfollow
		// reply.
		if (output == AsyncTaskValue.LIKE_LIST_NUM)
		{
			getJsonData1(result);
		}
		else if (output == AsyncTaskValue.DATA2_NUM)
		{
			// Any reply containing "success" counts as success, and the row at mIntPosition must
			// still be the one that was clicked.
			if (result.contains("success"))
			{
				String status = mArrayFollow.get(mIntPosition).getStrBtn();

				// Flips within pairs: "0" and "2", "1" and "3". A follow from "0" gives "2", and
				// an unfollow from "3" gives "1".
				if (status.equals("0"))
				{
					mArrayFollow.get(mIntPosition).setStrBtn("2");
				}
				else if (status.equals("1"))
				{
					mArrayFollow.get(mIntPosition).setStrBtn("3");
				}
				else if (status.equals("2"))
				{
					mArrayFollow.get(mIntPosition).setStrBtn("0");
				}
				else if (status.equals("3"))
				{
					mArrayFollow.get(mIntPosition).setStrBtn("1");
				}

				mAdapterFollow.notifyDataSetChanged();
			}
		}
	}

	// "Data", its "List" and each "relation" arrive as JSON encoded strings
	private void getJsonData1(String result)
	{
		try
		{
			// Decodes three nested layers of JSON strings; if any step throws, the rows parsed
			// before it stay in the list.
			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

			JSONObject jsonObject2 = new JSONObject(Data);
			String List = jsonObject2.getString("List");
			String moreCnt = jsonObject2.getString("moreCnt");

			JSONArray jsonArray = new JSONArray(List);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				String like_srl = jsonArray.getJSONObject(i).getString("like_srl");
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				// The image URL is IMAGE_URL followed directly by picture_base and picture, with
				// no separator added.
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String relation = jsonArray.getJSONObject(i).getString("relation");

				JSONObject jsonObject3 = new JSONObject(relation);
				String status = jsonObject3.getString("status");
				String address = jsonObject3.getString("address");

				mArrayFollow.add(new FollowList(member_srl, nick, icon, address, status, like_srl));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs even after a parse failure, so the adapter shows whatever rows were added.
		mAdapterFollow.notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled, and update defaults to false when the extra is
		// missing.
		if (resultCode == Activity.RESULT_OK)
		{

			if (requestCode == 10019)
			{
				boolean update = data.getBooleanExtra("update", false);
				if (update)
				{
					String status = data.getStringExtra("status");
					// Writes the status returned by the profile screen into the row clicked before
					// it opened.
					mArrayFollow.get(mIntPosition).setStrBtn(status);
					mAdapterFollow.notifyDataSetChanged();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBack(View v)
	{
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The event is still passed on to the default handler after deregistering.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
