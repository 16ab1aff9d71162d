package alsara.fanmaum.left.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.FriendTalkAdapter;
import alsara.fanmaum.db.TalkDB;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.TalkList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class FriendTalkFragment extends Fragment {

	public static FriendTalkFragment getInstance() {
		FriendTalkFragment mMain = new FriendTalkFragment();
		return mMain;
	}

	MsgMainActivity mActivity;
	View mView;
	Context mContext;

	FriendTalkAdapter mAdapterTalk;
	ArrayList<TalkList> mArrayTalk;

	PullToRefreshListView mLvPull;
	ListView mLvActual;

	TalkDB mDbTalk;
	SQLiteDatabase sqlDatabase;

	public static FriendTalkFragment mFriendTalkContext;
	RelativeLayout mLayoutHide;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_talk, null);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This static reference lets other code reach the live instance, for example to call
		// onGetPush. onDestroy clears it.
		mFriendTalkContext = this;
		setView();
	}

	private void setView() {
		if (mView == null)
			mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_talk, null);
		mContext = getActivity();
		mDbTalk = new TalkDB(mContext);

		mLvPull = (PullToRefreshListView) mView.findViewById(R.id.talk_list);
		mLayoutHide = (RelativeLayout) mView.findViewById(R.id.talk_layouthide);
		// Pull-to-refresh is disabled. The list reloads only through onActivityResult or
		// onGetPush.
		mLvPull.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvActual = mLvPull.getRefreshableView();

		mArrayTalk = new ArrayList<TalkList>();
		mAdapterTalk = new FriendTalkAdapter(mContext, mArrayTalk);
		mLvActual.setAdapter(mAdapterTalk);

		mLvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Adapter entries start at list position 1, so position - 1 indexes mArrayTalk.
				String mStrOtherSrl = mArrayTalk.get(position - 1).getStrMemberSrl();
				String mStrNick =mArrayTalk.get(position - 1).getStrNick();
				String mStrIcon = mArrayTalk.get(position - 1).getStrIcon();
				
				Intent intent = new Intent(mContext, TalkActivity.class);
				intent.putExtra("talklist", true);
				intent.putExtra("member", mStrOtherSrl);
				intent.putExtra("yournick", mStrNick);
				intent.putExtra("yourIcon", mStrIcon);
				// The activity starts TalkActivity, so the result reaches
				// MsgMainActivity.onActivityResult, which forwards request code 10015 back here.
				getActivity().startActivityForResult(intent, 10015);
				
				Handler mHandler = new Handler();
				// The unread flag is cleared one second after launch, using the position captured
				// at click time.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onUpdateNoti(position);
					}
				}, 1000);
			}
		});
		getTalkNick();
	}

	private void getTalkNick() {
		ArrayList<String> mStr = new ArrayList<String>();
		try {
			sqlDatabase = mDbTalk.getReadableDatabase();
			sqlDatabase.beginTransaction();
			String query = "select membersrl from talk where iam =? order by datetime desc";
			Cursor cursor = null;
			cursor = sqlDatabase.rawQuery(query, new String[] { String.valueOf(AlsaraSetting.getEMAIL_ID(mContext)) });
			// Collect each conversation partner once, newest first
			if (cursor.getCount() != 0) {
				boolean isHere;
				while (cursor.moveToNext()) {
					isHere = false;
					String membersrl = cursor.getString(0);
					if (mStr.size() != 0) {
						for (int i = 0; i < mStr.size(); i++) {
							if (mStr.get(i).equals(membersrl)) {
								isHere = true;
								break;
							}
						}
					} else {
						// The first row seeds the list and is marked as found, so it is not
						// appended a second time below.
						mStr.add(membersrl);
						isHere = true;
					}

					if (isHere == false) {
						mStr.add(membersrl);
					}
				}
			}

			for (int i = 0; i < mStr.size(); i++) {
				// This runs one query per partner and keeps only that partner's newest row.
				String query2 = "select * from talk where membersrl =? AND iam =? order by datetime desc limit 1";
				cursor = sqlDatabase.rawQuery(query2, new String[] { String.valueOf(mStr.get(i)),
						String.valueOf(AlsaraSetting.getEMAIL_ID(mContext)) });
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						// Columns are read by index from "select *", so they follow the table's
						// column order. Columns 2 and 4 are read but not used.
						String membersrl = cursor.getString(1);
						cursor.getString(2);
						String youricon = cursor.getString(3);
						cursor.getString(4);
						String yournick = cursor.getString(5);
						String content = cursor.getString(6);
						String datetime = cursor.getString(7);
						String alert = cursor.getString(8);
						mArrayTalk.add(new TalkList(youricon, yournick, content, datetime, membersrl, alert));
					}
				}
			}

			sqlDatabase.setTransactionSuccessful();
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDatabase.endTransaction();
			mDbTalk.close();
		}

		// With no partners, the placeholder layout replaces the list.
		if (mStr.size() == 0) {
			mLayoutHide.setVisibility(View.VISIBLE);
			mLvPull.setVisibility(View.GONE);
		} else {
			mLayoutHide.setVisibility(View.GONE);
			mLvPull.setVisibility(View.VISIBLE);
		}
		mAdapterTalk.notifyDataSetChanged();
		onShowNoti();
	}

	private void onShowNoti() {
		boolean isShow = false;
		for (int i = 0; i < mArrayTalk.size(); i++) {
			// Any entry with getIsMe "1" turns on the activity's notification badge.
			if (mArrayTalk.get(i).getIsMe().equals("1")) {
				isShow = true;
				break;
			}
		}

		if (isShow) {
			mActivity.mImgNoti.setVisibility(View.VISIBLE);
		} else {
			mActivity.mImgNoti.setVisibility(View.GONE);
		}
	}

	private void onUpdateNoti(int position) {
		
		String mStrOtherSrl = mArrayTalk.get(position - 1).getStrMemberSrl();
		
		try {
			sqlDatabase = mDbTalk.getWritableDatabase();
			// This clears alert on every stored message with this partner for the current user.
			String query = "update talk set alert='0' where membersrl=? AND iam =?";
			sqlDatabase.execSQL(query, new Object[] { String.valueOf(mStrOtherSrl),
					String.valueOf(AlsaraSetting.getEMAIL_ID(mContext)) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDbTalk.close();
		}

		// The in-memory entry is updated to match the database, so the badge is recalculated
		// without a reload.
		mArrayTalk.get(position - 1).setIsMe("0");
		mAdapterTalk.notifyDataSetChanged();
		onShowNoti();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10015) {
			// getTalkNick appends, so the list is emptied first to avoid duplicates.
			mArrayTalk.removeAll(mArrayTalk);
			getTalkNick();
		}
	}

	public void onGetPush() {
		// getTalkNick appends, so the list is emptied first to avoid duplicates.
		mArrayTalk.removeAll(mArrayTalk);
		getTalkNick();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MsgMainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detach the cached view from its old parent so it can be reused
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mFriendTalkContext = null;
	}
}
