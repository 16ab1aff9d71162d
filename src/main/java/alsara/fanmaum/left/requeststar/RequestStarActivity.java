/*
 * Lists star requests from the server and lets a logged-in user vote for one by spending points,
 * or submit a new star name. Loading is chained: setView first requests the vote cost (DATA4), and
 * only when that reply arrives does onTask store it in mStrPoint and request the list (DATA1),
 * whose rows each carry that cost. Every reply comes back through onTask and is dispatched by its
 * output code. A vote goes from a row click through starVote's checks and a confirmation dialog to
 * setHttpVote, with mIntPosition and mIntVotePosition carrying the row across these steps. The
 * back key closes the request panel before it leaves the screen.
 */
package alsara.fanmaum.left.requeststar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.LeftMenuFragment;
import alsara.fanmaum.R;
import alsara.fanmaum.adapter.RequestStarAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.notify.NotifyActivity;
import alsara.fanmaum.left.offerwall.GetMaumActivity;
import alsara.fanmaum.list.RequestStarList;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CustomDialog;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestStarActivity extends Activity implements OnTask {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_requestmystar);

		setView();
	}

	PullToRefreshListView mLvPullList;
	ListView mLvActualList;
	RelativeLayout mLayoutHide;

	ArrayList<RequestStarList> mArrayRequest;
	/**
	 * The adapter is built on mArrayRequest itself, so rows added or edited in that list show
	 * after notifyDataSetChanged.
	 */
	RequestStarAdapter mAdapterRequest;

	EditText mEtStarInput;

	String mStrPoint;
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;

	private void setView() {
		// The list and adapter are created after this call in the same method; getJsonData1 fills
		// them once the chained list reply arrives.
		setHttpPoint();

		mArrayRequest = new ArrayList<RequestStarList>();
		mAdapterRequest = new RequestStarAdapter(this, mArrayRequest, mClick);

		mLvPullList = (PullToRefreshListView) findViewById(R.id.request_list);
		Utils.setPullListMode(mLvPullList);
		mLayoutHide = (RelativeLayout) findViewById(R.id.request_layout02);

		mEtStarInput = (EditText) findViewById(R.id.request_et01);

		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.setAdapter(mAdapterRequest);
	}

	/**
	 * Rows get this listener; only clicks on a row's listrequest_hidelayout view start a vote, and
	 * other ids are ignored.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.listrequest_hidelayout:
				starVote(v);
				break;
			default:
				break;
			}
		}
	};

	int mIntPosition;
	int mIntVotePosition;

	private void starVote(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			// The row position comes from the tag on the clicked view. It is kept in mIntPosition
			// so the dialog acts on the same row; setHttpVote copies it to mIntVotePosition for the reply.
			mIntPosition = (Integer) v.getTag();
			// Both values go through Utils.getFloat. A vote is allowed when the cost is at most
			// the user's hearts: a cost of 10 with 25 hearts passes, while a cost of 30 opens the
			// dialog that offers GetMaumActivity.
			float point = Utils.getFloat(mStrPoint);
			float mypoint = Utils.getFloat(AlsaraSetting.getMY_HEART(this));

			if (point <= mypoint) {
				// Only a row whose btn is "n" can be voted; any other value shows requeststar07. A
				// row whose vote_now text equals its vote_goal text is skipped silently.
				if (mArrayRequest.get(mIntPosition).getStrBtn().equals("n")) {
					if (!mArrayRequest.get(mIntPosition).getStrVoteNow()
							.equals(mArrayRequest.get(mIntPosition).getStrVoteGoal())) {
						starVoteDialog();
					}
				} else {
					Utils.setToast(RequestStarActivity.this, R.string.requeststar07);
				}
			} else {
				showMaumDialog();
			}
		} else {
			Utils.showDialog(this);
		}
	}

	private void showMaumDialog() {
		String title = getString(R.string.maum01);
		String content = getString(R.string.maum02);

		String lBtnText = getString(R.string.cancel);
		String rBtnText = getString(R.string.gomaum);

		CustomDialog dialog;
		// Left button dismisses; right opens GetMaumActivity and then dismisses. mCustomDialog is
		// assigned before show because both listeners dismiss through that field.
		dialog = new CustomDialog(RequestStarActivity.this, title, content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RequestStarActivity.this, GetMaumActivity.class);
				startActivity(intent);
				mCustomDialog.dismiss();
			}
		}, lBtnText, rBtnText);
		mCustomDialog = dialog;

		dialog.show();
	}
	
	CustomDialog mCustomDialog;

	private void setHttpVote() {
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		// The clicked row is copied so the reply in onTask updates the row that was actually voted
		// on.
		mIntVotePosition = mIntPosition;
		mParams.add(new BasicNameValuePair("standby_srl", mArrayRequest.get(mIntVotePosition).getStrStandBySrl()));

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REQUEST_STAR_VOTE, AsyncTaskValue.DATA3, this);
	}

	private void setHttpRequestStar() {
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REQUEST_MY_STAR, AsyncTaskValue.DATA1, this);
	}

	private void setHttpPoint() {
		mParams = new ArrayList<NameValuePair>();
		// Unlike the other requests, the cost request carries no parameters and no session key.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REQUEST_STAR_POINT, AsyncTaskValue.DATA4, this);
	}

	public void onMyStar(View v) {
		mLayoutHide.setVisibility(View.VISIBLE);
	}

	public void onRequestStar(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			mParams = new ArrayList<NameValuePair>();
			// The session key is read directly from AlsaraSetting, and the input is sent as typed,
			// untrimmed. The reply only shows a toast on "success"; the panel stays open.
			mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(this)));
			mParams.add(new BasicNameValuePair("text", mEtStarInput.getText().toString()));
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REQUEST_STAR, AsyncTaskValue.DATA2, this);
		} else {
			Utils.showDialog(this);
		}
	}

	CustomDialog mDialog;

	public void starVoteDialog() {
		String star = mArrayRequest.get(mIntPosition).getStrName();
		String title = getString(R.string.requeststar03);
		// The {STARNAME} and {POINT} placeholders in the string resource are filled with the row's
		// name and the current cost.
		String content = getString(R.string.requeststar04).replace("{STARNAME}", star).replace("{POINT}", mStrPoint);
		String left = getString(R.string.utils03);
		String right = getString(R.string.requeststar05);

		mDialog = new CustomDialog(RequestStarActivity.this, title, content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				setHttpVote();
			}
		}, left, right);
		mDialog.show();
	}

	public void onRequestShare(View v) {
		Intent intent = new Intent(this, NotifyActivity.class);
		intent.putExtra("where", 1);
		startActivity(intent);
	}

	public void onBack(View v) {
		onBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			// The back key is always consumed here, so the default handling never runs; onBack
			// decides what to do.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		// With the request panel open, back clears the input and hides the panel. Otherwise it
		// unregisters the activity and clears the isShow flag on BaseActivity's menu.
		if (mLayoutHide.getVisibility() == View.VISIBLE) {
			mEtStarInput.setText("");
			mLayoutHide.setVisibility(View.GONE);
		} else {
			ActivityManager.getInstance().deleteActivity(this);
			if (BaseActivity.mBaseActivity != null) {
				BaseActivity.mBaseActivity.sm.isShow = false;
			}
		}
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			// "success" is matched as a substring of the raw reply, without parsing JSON.
			if (result.contains("success")) {
				Utils.setToast(RequestStarActivity.this, R.string.requeststar08);
			}
		} else if (output == AsyncTaskValue.DATA3_NUM && result.contains("success")) {
			// On success the voted row is marked "y" and its count is raised by one locally, without
			// reloading the list; a refused vote changes nothing. vote_now must parse as an int, or
			// this throws.
			mArrayRequest.get(mIntVotePosition).setStrBtn("y");
			String vote = mArrayRequest.get(mIntVotePosition).getStrVoteNow();
			int sum = Integer.parseInt(vote) + 1;
			mArrayRequest.get(mIntVotePosition).setStrVoteNow(String.valueOf(sum));
			mAdapterRequest.notifyDataSetChanged();
			Utils.setToast(RequestStarActivity.this, R.string.requeststar06);

			// The reply's my_heart becomes the stored heart total, and the left menu refreshes its
			// display when it exists.
			String heart = Utils.getJsonDataString(result, "my_heart");
			AlsaraSetting.setMY_HEART(this, heart);
			if (LeftMenuFragment.mLeftContext != null) {
				LeftMenuFragment.mLeftContext.setHeartMind();
			}
		} else if (output == AsyncTaskValue.DATA4_NUM) {
			// Replies of two characters or fewer are ignored, so mStrPoint stays unset and the
			// list is never requested.
			if (result.length() > 2) {
				// drop the wrapping characters and the leading character of the value
				result = result.trim();
				// Trace: a trimmed reply abcdef becomes bcde after the first substring and cde
				// after the second.
				mStrPoint = result.substring(1, result.length() - 1).substring(1);
				setHttpRequestStar();
			}
		}
	}

	private void getJsonData1(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String Data = json.getString("Data");

			// The literal text "null" hides the list and returns before notifyDataSetChanged runs.
			if (Data.equals("null")) {
				mLvPullList.setVisibility(View.GONE);
				return;
			} else {
				JSONArray jsonArray = new JSONArray(Data);

				// Rows are appended to mArrayRequest. Each icon URL joins IMAGE_URL,
				// thumbnail_base and thumbnail, and each row also stores the current cost
				// mStrPoint.
				for (int i = 0; i < jsonArray.length(); i++) {
					String standby_srl = jsonArray.getJSONObject(i).getString("standby_srl");
					String name = jsonArray.getJSONObject(i).getString("name");
					String vote_goal = jsonArray.getJSONObject(i).getString("vote_goal");
					String vote_now = jsonArray.getJSONObject(i).getString("vote_now");
					String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
					String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
					String icon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
					String btn = jsonArray.getJSONObject(i).getString("btn");

					mArrayRequest.add(new RequestStarList(standby_srl, name, vote_goal, vote_now, icon, btn, mStrPoint));
				}
			}
		} catch (Exception e) {
			// A parse failure stops adding rows but keeps those already added; the adapter is
			// still notified below.
			e.printStackTrace();
		}
		mAdapterRequest.notifyDataSetChanged();
	}
}
