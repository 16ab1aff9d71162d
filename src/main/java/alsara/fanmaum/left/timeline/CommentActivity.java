/*
 * Shows the replies to one timeline post in a sliding panel and lets the user post, like, report
 * and delete replies, like the post itself, and switch between two reply modes. Every request
 * passes this activity as the callback, and onTask routes each answer by its output code to a
 * handler that edits the shared mCommentList and redraws the adapter. The first page of replies
 * comes back as a JSON array; each later page is one reply object asked for by index. mIntIDX,
 * mIntLoadedIDX and mIntMoreCnt decide which index comes next. Each reset (refresh, mode switch,
 * new reply, delete) empties the list and sets both indexes back to 1 before asking again.
 */
package alsara.fanmaum.left.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.TimelineCommentAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.CommentList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.reply.BubbleEditText;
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

public class CommentActivity extends Activity implements OnTask {

	PullToRefreshListView mList;
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;

	Button mBtn, mBtnReply;
	Button mBtnLike;
	RelativeLayout mLayout;
	String mLikeCnt;
	TextView mLikeTv;
	/**
	 * Set by slidDown so that later Back presses do not start the closing slide a second time.
	 */
	boolean isOnce;
	boolean isLike;
	/**
	 * Id of the post, sent as timeline_list_srl for the first page, as srl for later pages, and as
	 * the target of post likes and new replies.
	 */
	String mSrl;
	/**
	 * "y" or "n": onLike picks like or cancel from it, a successful DATA3 answer flips it, and
	 * slidDown returns it to the caller.
	 */
	String mMyLike;
	/**
	 * totalReplyCount from the first page; paging stops once mIntLoadedIDX - 1 equals it.
	 */
	int mIntMoreCnt;
	boolean mLockListView;
	boolean isLoader;
	boolean isLoadMore;
	int mReplyCount;

	View mFooter;
	ImageView mLoading;

	/**
	 * "A" or "M", toggled by onReply and sent as mode with every reply-list request.
	 */
	String rMode = "A";
	BubbleEditText mEtInput;
	Button mUploadBtn;

	String mBoard = "5";
	/**
	 * The index asked for by setHttpReplyMore; getJsonData2 compares it with mIntLoadedIDX to drop
	 * repeated answers.
	 */
	int mIntIDX = 1;
	// The last index loaded. Index 1 is the first reply list, asked for without an index and
	// parsed by getJsonData1, so it counts as loaded from the start and after every reset.
	int mIntLoadedIDX = 1;

	ArrayList<CommentList> mCommentList;
	TimelineCommentAdapter mComment;

	ListView mActualList;

	/**
	 * Position of the reply whose like button was tapped; the DATA2 branch of onTask updates that
	 * row.
	 */
	int mLike;

	/**
	 * Shared with the adapter; each tapped view's tag holds an Integer that indexes mCommentList.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.listcomment_layout01:
				onReplyLike(v);
				break;
			case R.id.listcomment_tv06:
				onReplyReport(v);
				break;
			case R.id.listcomment_tv07:
				onReplyDel(v);
				break;
			case R.id.listcomment_tv01:
				// 닉네임을 누르면 입력창에 멘션으로 넣는다
				mEtInput.addBubbleText(mCommentList.get((Integer) v.getTag()).getStrNick());
				mEtInput.append(mCommentList.get((Integer) v.getTag()).getStrNick() + " ");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity2(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);

		// setView calls equals on mMyLike and puts mLikeCnt into the label, so the caller must
		// send the "mylike" and "likecnt" extras.
		mSrl = getIntent().getStringExtra("srl");
		mLikeCnt = getIntent().getStringExtra("likecnt");
		mMyLike = getIntent().getStringExtra("mylike");

		setView();

	}

	private void setView() {
		mBtn = (Button) findViewById(R.id.starterm_btn06);
		mBtnLike = (Button) findViewById(R.id.comment_btn02);
		mLikeTv = (TextView) findViewById(R.id.comment_tv01);

		if (mMyLike.equals("y")) {
			mBtnLike.setBackgroundResource(R.drawable.b1111_btn01_on);
		} else {
			mBtnLike.setBackgroundResource(R.drawable.b1111_btn01);
		}

		// The {NUMBER} placeholder in the likenumber string is replaced by the count.
		mLikeTv.setText(getString(R.string.likenumber).replace("{NUMBER}",
				mLikeCnt));
		mBtnReply = (Button) findViewById(R.id.comment_btn03);

		mLayout = (RelativeLayout) findViewById(R.id.comment_layout01);

		mFooter = getLayoutInflater().inflate(R.layout.footer_layout, null);
		mLoading = (ImageView) mFooter.findViewById(R.id.footer_image);

		mCommentList = new ArrayList<CommentList>();
		// The adapter and this activity share one ArrayList, so each edit to mCommentList shows
		// only after notifyDataSetChanged.
		mComment = new TimelineCommentAdapter(this, mCommentList, mClick);

		mList = (PullToRefreshListView) findViewById(R.id.comment_list);

		Utils.setPullListMode(mList);
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh restarts from page 1 with an empty list before asking for replies
				// again.
				mIntIDX = 1;
				mIntLoadedIDX = 1;
				mCommentList.removeAll(mCommentList);
				mComment.notifyDataSetChanged();
				setHttpReply();
			}
		});

		mList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Asks for the next reply until the last loaded index is one past the total count.
				// With mIntMoreCnt 3, indexes 2, 3 and 4 are asked for and then paging stops. The
				// page after the last loaded one is asked for, again if its reply has not come.
				if (mIntMoreCnt != (mIntLoadedIDX - 1)) {
					isLoadMore = true;
					mIntIDX = mIntLoadedIDX + 1;
					setHttpReplyMore();
				}
			}
		});
		mActualList = mList.getRefreshableView();
		mActualList.setAdapter(mComment);

		mUploadBtn = (Button) findViewById(R.id.supportingdetail_btn02);
		// Focus goes to the upload button and the keyboard is hidden, so the input field does not
		// open the keyboard when the panel appears.
		mUploadBtn.requestFocus();
		mEtInput = (BubbleEditText) findViewById(R.id.supportingdetail_et01);
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);

		setHttpReply();
	}

	public void onUpload(View v) {
		uploadReply();
	}

	/**
	 * Asks for the first page of replies to mSrl in the current mode; the answer returns as DATA1
	 * and goes to getJsonData1.
	 */
	private void setHttpReply() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("timeline_list_srl", mSrl));
		mParams.add(new BasicNameValuePair("mode", rMode));
		// add sskey
		mParams = Utils.getSSKEY(this, mParams);

		// http
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.TIMELINE_REPLY,
				AsyncTaskValue.DATA1, this);

	}

	// request for loading more replies
	private void setHttpReplyMore() {
		// The index goes out as num; the answer returns as REPLY_MORE and goes to getJsonData2.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "timeline"));
		mParams.add(new BasicNameValuePair("srl", mSrl));
		mParams.add(new BasicNameValuePair("num", String.valueOf(mIntIDX)));
		mParams.add(new BasicNameValuePair("mode", rMode));

		// add sskey
		mParams = Utils.getSSKEY(this, mParams);

		// http
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_MORE,
				AsyncTaskValue.REPLY_MORE, this);

	}

	/**
	 * Needs a login and a non-empty input; sends the trimmed text with the mention tags from
	 * getTagText. A success answer (REPLY_NUM) clears the input and reloads from page 1.
	 */
	private void uploadReply() {

		if (AlsaraSetting.getLOGIN_OK(this)) {
			if (mEtInput.length() != 0) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(
						mEtInput.getWindowToken(), 0);
				String[] aryStr = mEtInput.getTagText();

				Utils.setHttpRely(this, this, mAsyncTask, mParams, this,
						"timeline", mSrl, mEtInput.getText().toString().trim(),
						aryStr);
			} else {
				Utils.setToast(this, R.string.notmsg);
			}
		} else {
			Utils.showDialog(this);
		}

	}

	/**
	 * Only a logged-in user gets the delete dialog for the tapped reply's srl; others get the
	 * login dialog.
	 */
	private void onReplyDel(View v) {
		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			Utils.showDelDialog(this, mAsyncTask, mParams, mCommentList.get((Integer) v.getTag()).getStrReplySrl(), this);
		}
	}

	/**
	 * The reply's btn flag chooses the call: "n" sends a like, anything else a cancel. Both answer
	 * as DATA2, which reads the position stored in mLike.
	 */
	private void onReplyLike(View v) {
		mLike = (Integer) v.getTag();
		if (mCommentList.get(mLike).getStrBtn().equals("n")) {
			isLike = true;
			mParams = Utils.setLike(this, mParams, mCommentList.get(mLike)
					.getStrReplySrl(), "reply");
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE,
					AsyncTaskValue.DATA2, this);
		} else {
			isLike = false;
			mParams = Utils.setLikeCancel(this, mParams, mCommentList
					.get(mLike).getStrReplySrl(), "reply");
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL,
					AsyncTaskValue.DATA2, this);
		}
	}

	/**
	 * Only a logged-in user gets the report dialog for the tapped reply's srl; a success answer
	 * shows a toast.
	 */
	private void onReplyReport(View v) {
		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			Utils.showRepotDialog(this, mAsyncTask, mParams, mCommentList.get((Integer) v.getTag()).getStrReplySrl(), this);
		}
	}

	public void onClose(View v) {
		slidDown();
	}

	/**
	 * Likes or unlikes the post itself according to mMyLike; the DATA3 branch of onTask updates
	 * the button, the label and the values returned on close.
	 */
	public void onLike(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			if (mMyLike.equals("n")) {
				isLike = true;
				mParams = Utils.setLike(this, mParams, mSrl, "timeline");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE,
						AsyncTaskValue.DATA3, this);
			} else {
				isLike = false;
				mParams = Utils.setLikeCancel(this, mParams, mSrl, "timeline");
				Utils.setHttp(this, mAsyncTask, mParams,
						URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA3, this);
			}

		} else {
			Utils.showDialog(this);
		}
	}

	/**
	 * The button background shows which mode is active.
	 */
	public void onReply(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			if (rMode.equals("A")) {
				rMode = "M";
				mBtnReply.setBackgroundResource(R.drawable.b1111_btn02_on);
			} else {
				rMode = "A";
				mBtnReply.setBackgroundResource(R.drawable.b1111_btn02);
			}

			// removeAll with the list itself empties it; the replies of the new mode are loaded.
			mCommentList.removeAll(mCommentList);
			mComment.notifyDataSetChanged();
			mIntIDX = 1;
			mIntLoadedIDX = 1;
			setHttpReply();

		} else {
			Utils.showDialog(this);
		}

	}

	/**
	 * Back is always consumed: the first press starts the closing slide and later presses do
	 * nothing. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isChk = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isChk = true;
			if (!isOnce) {
				slidDown();
			}
		} else {
			isChk = super.onKeyDown(keyCode, event);
		}
		return isChk;
	}

	/**
	 * Slides the panel down by 1.2 times its own height over 500 ms, and fill-after keeps it
	 * off-screen. At the end it leaves the ActivityManager, returns mylike and cnt as the result
	 * and finishes.
	 */
	private void slidDown() {
		isOnce = true;
		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1.2f);

		slide.setDuration(500);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		mLayout.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtn.setVisibility(View.GONE);
				ActivityManager.getInstance().deleteActivity2(
						CommentActivity.this);
				Intent i = new Intent(CommentActivity.this,
						TimeLineDayActivity.class);
				i.putExtra("mylike", mMyLike);
				i.putExtra("cnt", mLikeCnt);
				setResult(RESULT_OK, i);
				finish();
			}
		});

	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		}
		else if (output == AsyncTaskValue.DATA2_NUM) {
			// 댓글 좋아요 / 취소 결과
			if (result.contains("success")) {
				CommentList comment = mCommentList.get(mLike);
				boolean like = comment.getStrBtn().equals("n");
				comment.setStrBtn(like ? "y" : "n");
				// With btn "n" the flag becomes "y" and one is added to the count; with "y" it
				// goes back to "n" and one is taken off.
				comment.setStrLikeCnt(String.valueOf(Utils.subStringInt(comment.getStrLikeCnt()) + (like ? 1 : -1)));
				mComment.notifyDataSetChanged();
			}
		}
		else if (output == AsyncTaskValue.DATA3_NUM) {
			// 사진 좋아요 / 취소 결과: 닫을 때 돌려줄 상태와 개수
			if (result.contains("success")) {
				boolean like = mMyLike.equals("n");
				mMyLike = like ? "y" : "n";
				// Same flip as for replies: from "n" the count goes up by one, from "y" it goes
				// down by one.
				mLikeCnt = String.valueOf(Utils.subStringInt(mLikeCnt) + (like ? 1 : -1));
				mBtnLike.setBackgroundResource(like ? R.drawable.b1111_btn01_on : R.drawable.b1111_btn01);
				mLikeTv.setText(getString(R.string.likenumber).replace("{NUMBER}", mLikeCnt));
			}
		}
		else if (output == AsyncTaskValue.REPLY_NUM) {
			// A posted reply empties the input and reloads from page 1 so it appears in the list.
			if (result.contains("success")) {
				mCommentList.removeAll(mCommentList);
				mComment.notifyDataSetChanged();
				mIntIDX = 1;
				mIntLoadedIDX = 1;
				mEtInput.setText("");

				setHttpReply();
			}
		} else if (output == AsyncTaskValue.REPLY_MORE_NUM) {
			getJsonData2(result);
		} else if (output == AsyncTaskValue.REPLY_REPORT_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.reportok);
			}
		} else if (output == AsyncTaskValue.REPLY_DEL_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.delok);

				// 삭제 후 첫 페이지부터 다시 불러온다
				mCommentList.removeAll(mCommentList);
				mComment.notifyDataSetChanged();
				mIntIDX = 1;
				mIntLoadedIDX = 1;
				setHttpReply();
			}
		}
	}

	private void getJsonData1(String result) {
		// Called before parsing, so the pull-to-refresh spinner stops even if the JSON is bad.
		mList.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);

			mIntMoreCnt = Integer.parseInt(jsonObject.getString("totalReplyCount"));
			String Reply = jsonObject.getString("Reply");

			JSONArray jsonArray = new JSONArray(Reply);

			// When the array has as many entries as the list already holds and totalReplyCount is
			// 0, nothing is added and the adapter is not notified.
			if(jsonArray.length() == mCommentList.size() && mIntMoreCnt == 0)
				return;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				String reply_srl = jsonArray.getJSONObject(i).getString("reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				// The avatar address is IMAGE_URL, picture_base and picture joined in that order.
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString("mention");
				// Drops the first and last characters (the brackets) and splits on commas, so
				// "[a,b]" gives {"a","b"} and "[]" gives {""}. The literal "null" (nobody
				// mentioned) leaves the array null.
				String[] arymention = mention.equals("null") ? null : mention.substring(1, mention.length() - 1).split(",");

				String fanname = "null";
				// isNull is true for a missing key as well as for a JSON null; both leave the
				// string "null".
				if(!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				mCommentList.add(new CommentList(reply_srl, text, time,
						nick, icon, member_srl, like_cnt, btn, arymention, fanname));
			}
		} catch (Exception e) {
			// A bad entry stops the loop there; the replies added before it stay, and the adapter
			// is still notified.
			e.printStackTrace();
		}
		mComment.notifyDataSetChanged();
	}

	//더보기할 경우
	private void getJsonData2(String result){
		// A page asked for twice is added once.
		if (mIntLoadedIDX == mIntIDX)
			return;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String reply_srl = jsonObject.getString("reply_srl");
			String text = jsonObject.getString("text");
			String time = jsonObject.getString("time");
			String nick = jsonObject.getString("nick");
			String picture_base = jsonObject.getString("picture_base");
			String picture = jsonObject.getString("picture");
			String icon = URLAddress.IMAGE_URL + picture_base + picture;
			String member_srl = jsonObject.getString("member_srl");
			String like_cnt = jsonObject.getString("like_cnt");
			String btn = jsonObject.getString("btn");
			String strMention = jsonObject.getString("mention");
			// Same mention parsing as for the first page.
			String[] mention = strMention.equals("null") ? null : strMention.substring(1, strMention.length() - 1).split(",");

			String fanname = "null";
			if(!jsonObject.isNull("fan_name")) {
				fanname = jsonObject.getString("fan_name");
			}

			mCommentList.add(new CommentList(reply_srl, text, time, nick,
					icon, member_srl, like_cnt, btn, mention, fanname));


		} catch (Exception e) {
			e.printStackTrace();
			// On failure the asked index falls back to the loaded one, so the next line changes
			// nothing and the same page is asked for again. Loaded 2, asked 3, failing: mIntIDX
			// drops to 2, and the next scroll to the end asks for 3 again.
			mIntIDX = mIntLoadedIDX;
		}
		// On success the asked index becomes the loaded one: asked 3 gives mIntLoadedIDX 3.
		mIntLoadedIDX = mIntIDX;
		mComment.notifyDataSetChanged();
	}
}
