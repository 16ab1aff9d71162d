/*
 * Shows one news-feed post with its images, hashtags, like count, comments and a pager of related
 * posts, and lets the user like, comment, tag other commenters, edit, share, report or delete.
 * Loading is a chain: setHttpBestReply requests the best replies, onTask routes each response by
 * its AsyncTaskValue number, and getJsonBestReply appends them before requesting either the whole
 * post (parsed by getJsonData1) or only the replies (parsed by getJsonData4), depending on
 * isReplyWrite. Best replies sit at the front of mArrayComment and mIntBestCount counts them, so
 * the More logic subtracts that count. Requests share the mParams field, and comment actions find
 * their row through mIntPosition, which the last comment click sets.
 */
package alsara.fanmaum.tab3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import alsara.fanmaum.LikeListActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.ZoomImageActivity;
import alsara.fanmaum.adapter.CommentAdapter;
import alsara.fanmaum.adapter.NewsFeedDetailAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.notify.NotifyActivity;
import alsara.fanmaum.list.CommentList;
import alsara.fanmaum.list.MyResultList;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.reply.BubbleEditText;
import alsara.fanmaum.tab4.SearchResultActivity;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CountAdapter;
import alsara.fanmaum.utils.CustomDialog;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with ActivityManager on creation and is closed through it. It implements OnTask
 * so that each response from a Utils request comes back to onTask with the numeric tag that was
 * sent.
 */
public class NewsFeedDetailActivity extends Activity implements OnTask {

	LinearLayout.LayoutParams mImageParam;
	AsyncTask mAsyncTask;
	ArrayList<CommentList> mArrayComment;
	ArrayList<String> mArrayStr;
	NewsFeedDetailAdapter mAdapterNewsFeedDetail;
	CommentAdapter mAdapterComment;
	RelativeLayout.LayoutParams mLayoutParam;
	PullToRefreshListView mLvPull;
	View mHeader;
	View mFooter;

	RelativeLayout mLayoutMore;
	TextView mTvTitle, mTvNick, mTvDate, mTvText, mTvLikeCnt;
	BubbleEditText mEtInput;
	ImageView mImgProfile;
	Button mBtnLike, mBtnShowReply;

	ViewPager mViewPager;
	LinearLayout mLayoutImage, mLayoutCount;

	/**
	 * mStrBtn holds "y" when the current user already likes the post and "n" otherwise. It stays
	 * null until the post is parsed. mStrLikeCnt holds the like count as text and is parsed as an
	 * integer whenever a like is added or removed.
	 */
	String mStrTitle, mStrNick, mStrText, mStrBtn, mStrLikeCnt, mStrMyBtn, mStrNewsFeedSrl, mStrPic, mStrTime;
	String mStrMemberSrl, mStrCategory, mStrStarSrl;
	String[] mArrImage;
	/**
	 * Related posts shown in the footer pager. getJsonData1 fills this list, and onRefresh empties
	 * it before the reload.
	 */
	ArrayList<NewsFeedList> mArrayListFooter;
	NewsFeedTagCloudView mTagNewsFeed;

	ImageView mImgImageView;

	/**
	 * Index of the next image for the onAddImage chain. Nothing shown resets it, so the chain
	 * walks the images once per activity instance.
	 */
	int mIntImagePosition = 0;
	int mIntImageScale = 0;
	int mIntPosition;
	int mIntMoreCnt;

	/**
	 * Holds the parameters of the latest request. Each request builder replaces it, and the Utils
	 * helpers receive and return it.
	 */
	List<NameValuePair> mParams;

	/**
	 * isNoti1 makes every exit go to the main tab instead of simply closing. isMyReply means the
	 * list shows only the user's own replies. isReplyWrite makes the best-reply response reload
	 * only the replies, not the whole post. isRefresh marks that a pull-to-refresh has run.
	 */
	boolean isNoti1, isNoti2, isMyReply = false, isReplyWrite = false, isRefresh;

	/**
	 * Number of best replies at the head of mArrayComment. The regular-reply count used by the
	 * More button is mArrayComment.size() minus this value.
	 */
	int mIntBestCount = 0;

	ListView mLvActual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_newsfeeddetail);

		setView();
	}

	/**
	 * Reads the intent extras, starts the load chain with setHttpBestReply, and then builds the
	 * header, footer, adapters and listeners. The response parsers all write into the lists and
	 * adapters created here.
	 */
	private void setView() {
		// "newsfeedsrl" identifies the post for every request this screen sends.
		mStrNewsFeedSrl = getIntent().getStringExtra("newsfeedsrl");
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		isNoti2 = getIntent().getBooleanExtra("noti2", false);

		// ############### 포스팅 정보 ################

		setHttpBestReply();

		mEtInput = (BubbleEditText) findViewById(R.id.supportingdetail_et01);
		mEtInput.setSelection(0);

		mArrayListFooter = new ArrayList<NewsFeedList>();

		// The header holds the post's own fields. It is inflated without a parent and added to the
		// list as a header view near the end of this method.
		mHeader = getLayoutInflater().inflate(R.layout.header_newsfeeddetail, null);
		mLvPull = (PullToRefreshListView) findViewById(R.id.newsfeeddetail_list);
		Utils.setPullListMode(mLvPull);
		mLvActual = mLvPull.getRefreshableView();

		mTvTitle = (TextView) mHeader.findViewById(R.id.newsfeeddetail_tvtitle);
		mTvNick = (TextView) mHeader.findViewById(R.id.newsfeeddetail_tv01);
		mTvDate = (TextView) mHeader.findViewById(R.id.newsfeeddetail_tv02);
		mTvText = (TextView) mHeader.findViewById(R.id.newsfeeddetail_tv03);
		mTvLikeCnt = (TextView) mHeader.findViewById(R.id.newsfeeddetail_tv04);
		mBtnLike = (Button) mHeader.findViewById(R.id.newsfeeddetail_btn02);
		mBtnShowReply = (Button) mHeader.findViewById(R.id.newsfeeddetail_btn03);
		mLayoutImage = (LinearLayout) mHeader.findViewById(R.id.newsfeeddetail_imageLayout);
		mImgProfile = (ImageView) mHeader.findViewById(R.id.newsfeeddetail_img);

		mArrayStr = new ArrayList<String>();

		mTagNewsFeed = (NewsFeedTagCloudView) mHeader.findViewById(R.id.newsfeeddetail_tag);

		// Tapping the author's picture opens MyProfileActivity when the author's nick matches the
		// logged-in user's nick. Otherwise it opens OtherProfileActivity with the author's
		// member_srl. A logged-out user gets the login dialog instead.
		mImgProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AlsaraSetting.getLOGIN_OK(NewsFeedDetailActivity.this)) {
					if (mStrNick.equals(AlsaraSetting.getNICK_NAME(NewsFeedDetailActivity.this))) {
						Intent intent = new Intent(NewsFeedDetailActivity.this, MyProfileActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(NewsFeedDetailActivity.this, OtherProfileActivity.class);
						intent.putExtra("member_srl", mStrMemberSrl);
						startActivity(intent);
					}
				} else
					Utils.showDialog(NewsFeedDetailActivity.this);
			}
		});

		mLvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears everything that getJsonData1 adds back, so the full reload does not
				// duplicate comments, tags, footer items or page dots.
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				// Removes one tag per stored hashtag, always at index 0. For three hashtags this
				// removes three times. It must run before mArrayStr is emptied below, because the
				// loop bound reads its size.
				for (int i = 0; i < mArrayStr.size(); i++) {
					mTagNewsFeed.remove(0);
				}

				// The footer and its dots are removed because getJsonData1 adds the footer and
				// creates new dots whenever related posts arrive.
				mLvActual.removeFooterView(mFooter);
				mLayoutCount.removeAllViews();
				mArrayListFooter.removeAll(mArrayListFooter);
				mArrayStr.removeAll(mArrayStr);

				// isRefresh makes onSetInfo skip re-adding images and instead reset the input and
				// end the refresh spinner. isReplyWrite is set to false so the best-reply response
				// leads to a full post reload.
				isRefresh = true;

				isReplyWrite = false;
				setHttpBestReply();

			}
		});

		mLvPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		// The footer holds the ViewPager of related posts and the row of page dots under it.
		mFooter = getLayoutInflater().inflate(R.layout.footer_newsfeeddetail, null);
		mViewPager = (ViewPager) mFooter.findViewById(R.id.newsfeeddetail_viewpager);
		mLayoutCount = (LinearLayout) mFooter.findViewById(R.id.newsfeeddetail_countlayout);
		mLayoutMore = (RelativeLayout) mFooter.findViewById(R.id.footernewsfeeddetail);

		mAdapterNewsFeedDetail = new NewsFeedDetailAdapter(this, mArrayListFooter, mViewPagerClick);
		mViewPager.setAdapter(mAdapterNewsFeedDetail);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Turns every dot off and then lights the dot at the selected page index. This
				// assumes the dot row has a child at that index.
				for (int i = 0; i < mLayoutCount.getChildCount(); i++) {
					mLayoutCount.getChildAt(i).setBackgroundResource(R.drawable.curation_page_off);
				}
				mLayoutCount.getChildAt(arg0).setBackgroundResource(R.drawable.curation_page_on);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mArrayComment = new ArrayList<CommentList>();
		mAdapterComment = new CommentAdapter(this, mArrayComment, mCommentClick);

		mLvActual.setAdapter(mAdapterComment);
		mLvActual.addHeaderView(mHeader);

		// Attaches the emoji check defined at the bottom of the class to the reply input.
		mEtInput.setFilters(new InputFilter[] { eidtfilter });
	}

	/**
	 * Resets the best-reply count because getJsonBestReply increments it once per reply it parses.
	 * Each caller empties mArrayComment first, so the new best replies land at the head of the
	 * list.
	 */
	private void setHttpBestReply() {
		mIntBestCount = 0;

		Utils.setHttpBestReply(this, mAsyncTask, mParams, this, "newsfeed", mStrNewsFeedSrl);
	}

	/**
	 * Asks for more replies only outside my-reply mode and only when the regular-reply count is a
	 * multiple of 20. For example, 3 best replies plus 20 regular replies gives 23 − 3 = 20, and
	 * 20 % 20 = 0, so it requests replies after the srl of the last row, index 22.
	 */
	public void onMore(View v) {
		if (!isMyReply) {
			if (((mArrayComment.size() - mIntBestCount) % 20) == 0)
				setHttpReplyMore(mArrayComment.get(mArrayComment.size() - 1).getStrReplySrl());
		}
	}

	public void onUpload(View v) {
		uploadReply();
	}

	/**
	 * Needs a login and non-empty input, otherwise it shows a dialog or toast. It hides the
	 * keyboard, then Utils.onTagString splits the input into the message and the mentioned users
	 * before Utils.setHttpRely posts them. A success arrives in onTask as REPLY_NUM.
	 */
	private void uploadReply() {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			if (mEtInput.length() != 0) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);

				MyResultList myResult = Utils.onTagString(mEtInput);
				Utils.setHttpRely(this, this, mAsyncTask, mParams, this, "newsfeed", mStrNewsFeedSrl, myResult.getStrMsg(), myResult.getStrMention());
			} else
				Utils.setToast(this, R.string.notmsg);
		} else
			Utils.showDialog(this);
	}

	/**
	 * Opens the commenter's profile through Utils. If the clicked row's nick equals the user's own
	 * nick, it opens the user's own profile instead.
	 */
	private void onShowReplyProfile() {
		if ((!mArrayComment.get(mIntPosition).getStrNick().equals(AlsaraSetting.getNICK_NAME(NewsFeedDetailActivity.this))))
			Utils.onReplyProfile(this, mArrayComment.get(mIntPosition).getStrId(), this);
		else
			Utils.onMyProfile(this, this);
	}

	/**
	 * A row whose btn is "y" is already liked, so the tap sends a like-cancel; any other value
	 * sends a like. The matching REPLY_LIKE or REPLY_LIKE_CANCEL response updates the row at
	 * mIntPosition.
	 */
	private void setHttpLikeReply(int position) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			if (mArrayComment.get(position).getStrBtn().equals("y")) {
				mParams = Utils.setLikeCancel(this, mParams, mArrayComment.get(position).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.REPLY_LIKE_CANCEL, this);
			} else {
				mParams = Utils.setLike(this, mParams, mArrayComment.get(position).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.REPLY_LIKE, this);
			}
		} else {
			Utils.showDialog(this);
		}

	}

	/**
	 * Each clickable view inside a comment row carries its row position as a tag. The view's id
	 * picks the action: report, delete, like or profile. Any other id is treated as replying to
	 * that commenter.
	 */
	View.OnClickListener mCommentClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mIntPosition = (Integer) v.getTag();

			if (v.getId() == R.id.listcomment_tv06) {
				setHttpReplyReport(mIntPosition);
			} else if (v.getId() == R.id.listcomment_tv07) {
				setHttpReplyDel(mIntPosition);
			} else if (v.getId() == R.id.listcomment_layout01) {
				setHttpLikeReply(mIntPosition);
			} else if (v.getId() == R.id.listcomment_profile) {
				onShowReplyProfile();
			} else {
				onWrite(mIntPosition);
			}
		}
	};

	/**
	 * Opens the zoom viewer with every image URL of the post and the index of the tapped image,
	 * which onAddImage stored as the view's tag.
	 */
	View.OnClickListener mImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			Intent intent = new Intent(NewsFeedDetailActivity.this, ZoomImageActivity.class);
			intent.putExtra("image", mArrImage);
			intent.putExtra("position", position);
			intent.putExtra("support", false);
			startActivity(intent);
		}
	};

	/**
	 * Opens the detail screen of the tapped related post and finishes this one. Only the new
	 * screen stays on the stack.
	 */
	View.OnClickListener mViewPagerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			Intent intent = new Intent(NewsFeedDetailActivity.this, NewsFeedDetailActivity.class);
			intent.putExtra("newsfeedsrl", mArrayListFooter.get(position).getStrNewsFeedSrl());
			startActivityForResult(intent, 10018);
			finish();
		}
	};

	/**
	 * Inserts the commenter's nick at the cursor as a mention bubble followed by a space. It skips
	 * the user's own nick and any nick that Utils.onCheckTag finds already tagged in the input.
	 */
	private void onWrite(int mIntPosition) {
		String Nick = mArrayComment.get(mIntPosition).getStrNick();

		if (!Nick.equals(AlsaraSetting.getNICK_NAME(this)) && !Utils.onCheckTag(mEtInput, Nick)) {
			mEtInput.addBubbleText(Nick);

			// For example, with input "hi there" and the cursor at 3, nick "Kim" gives start "hi
			// ", end "there", the text "hi Kim there", and a cursor at 3 + 3 + 1 = 7, just after
			// the space.
			int startLength = mEtInput.getSelectionStart();

			String start = mEtInput.getText().toString().substring(0, mEtInput.getSelectionStart());
			String end = mEtInput.getText().toString().substring(mEtInput.getSelectionStart(), mEtInput.getText().toString().length());

			mEtInput.setText(start + Nick + " " + end);
			mEtInput.setSelection(startLength + Nick.length() + 1);
		}
	}

	/**
	 * Sends the srl of the last loaded row as last_srl so the server can return the replies that
	 * follow it. The response is tagged REPLY_MORE and is appended by getJsonData4.
	 */
	private void setHttpReplyMore(String replysrl) {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "newsfeed"));
		mParams.add(new BasicNameValuePair("srl", mStrNewsFeedSrl));
		mParams.add(new BasicNameValuePair("last_srl", replysrl));

		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_MORE, AsyncTaskValue.REPLY_MORE, this);
	}

	/**
	 * Does nothing until the post has loaded, because mStrBtn is null before that. Cancelling a
	 * like comes back as DATA2 and adding one comes back as DATA3, and both are updated locally in
	 * onTask.
	 */
	public void onLike(View v) {
		if (mStrBtn == null) {
			return;
		}
		if (AlsaraSetting.getLOGIN_OK(this)) {
			if (mStrBtn.equals("y")) {
				mParams = Utils.setLikeCancel(this, mParams, mStrNewsFeedSrl, "newsfeed");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA2, this);
			} else {
				mParams = Utils.setLike(this, mParams, mStrNewsFeedSrl, "newsfeed");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA3, this);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	/**
	 * The data argument is the response tag. DATA1 sends the result to getJsonData1 for a full
	 * parse of the post.
	 */
	private void setHttpNewsFeed(String data) {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("newsfeed_srl", mStrNewsFeedSrl));

		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.NEWSFEED_DETAIL, data, this);
	}

	/**
	 * Requires a login. The confirmation dialog and the request itself are handled by
	 * Utils.showDelDialog for the clicked reply's srl.
	 */
	private void setHttpReplyDel(int position) {
		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			Utils.showDelDialog(this, mAsyncTask, mParams, mArrayComment.get(position).getStrReplySrl(), this);
		}
	}

	/**
	 * Requires a login. Utils.showRepotDialog handles the confirmation and the report request for
	 * the clicked reply.
	 */
	private void setHttpReplyReport(int position) {
		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else
			Utils.showRepotDialog(this, mAsyncTask, mParams, mArrayComment.get(position).getStrReplySrl(), this);
	}

	/**
	 * Toggles between all replies and only the user's own replies, emptying the list first either
	 * way. Switching off sets isReplyWrite, so only the replies reload and the post is not parsed
	 * again. Switching on hides the More row, and onMore stays inactive while isMyReply is true.
	 */
	public void onMyReply(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			mArrayComment.removeAll(mArrayComment);

			if (isMyReply) {
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isMyReply = false;
				isReplyWrite = true;
				setHttpBestReply();
			} else {
				mLayoutMore.setVisibility(View.GONE);
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn05);
				isMyReply = true;

				setHttpMyReply();
			}
		} else {
			Utils.showDialog(this);
		}
	}

	private void setHttpMyReply() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "newsfeed"));
		mParams.add(new BasicNameValuePair("srl", mStrNewsFeedSrl));

		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_REPLY, AsyncTaskValue.MY_REPLY, this);
	}

	/**
	 * Uses the same endpoint as the full post load but tags the response DATA4. That way only its
	 * Reply array is parsed and appended after the best replies.
	 */
	private void setHttpReply() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("newsfeed_srl", mStrNewsFeedSrl));

		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.NEWSFEED_DETAIL, AsyncTaskValue.DATA4, this);
	}

	/**
	 * Dispatches each response by its tag. Action responses count as successful when the body
	 * contains "success", and nothing changes otherwise.
	 */
	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			if (result.contains("success")) {
				mStrBtn = "n";
				// Updates the count locally without reloading: for example, "5" becomes "4". The
				// like button image switches to the unliked state.
				mStrLikeCnt = String.valueOf(Integer.parseInt(mStrLikeCnt) - 1);
				mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", mStrLikeCnt));
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06);

				Utils.setToast(this, R.string.likecancel);
			}
		} else if (output == AsyncTaskValue.DATA3_NUM) {
			if (result.contains("success")) {
				mStrBtn = "y";
				mStrLikeCnt = String.valueOf(Integer.parseInt(mStrLikeCnt) + 1);
				mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", mStrLikeCnt));
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);

				Utils.setToast(this, R.string.likeok);
			}
		} else if (output == AsyncTaskValue.REPLY_NUM) {
			if (result.contains("success")) {
				// After a reply is posted, the list and input are cleared, my-reply mode is turned
				// off, and isReplyWrite is set. The reload therefore fetches the best replies and
				// the regular replies only.
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				mEtInput.clearPatterns();
				mEtInput.setText("");
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
		} else if (output == AsyncTaskValue.DATA4_NUM) {
			getJsonData4(result);
		} else if (output == AsyncTaskValue.REPLY_MORE_NUM) {
			getJsonData4(result);
		} else if (output == AsyncTaskValue.REPLY_REPORT_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.reportok);
			}
		} else if (output == AsyncTaskValue.REPLY_DEL_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.delok);

				mArrayComment.removeAll(mArrayComment);
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
		} else if (output == AsyncTaskValue.REPLY_LIKE_NUM) {
			// The bounds check matters because the list may have been emptied or reloaded between
			// the click that set mIntPosition and this response.
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("y");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt()) + 1;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(count));

				mAdapterComment.notifyDataSetChanged();

				Utils.setToast(this, R.string.likeok);
			}
		} else if (output == AsyncTaskValue.REPLY_LIKE_CANCEL_NUM) {
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("n");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt()) - 1;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(count));

				mAdapterComment.notifyDataSetChanged();

				Utils.setToast(this, R.string.likecancel);
			}
		} else if (output == AsyncTaskValue.MY_REPLY_NUM) {
			getJsonDataMyReply(result);
		} else if (output == AsyncTaskValue.DATA5_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.reportok);
			}
		} else if (output == AsyncTaskValue.DATA6_NUM) {
			// The post was deleted. Opened from a notification, the screen goes to the main tab;
			// otherwise it returns RESULT_OK to its caller and closes through ActivityManager.
			if (result.contains("success")) {
				Utils.setToast(this, R.string.newsfeeddelok);

				if (isNoti1) {
					Utils.goToTabMain(this);
				} else {
					setResult(RESULT_OK);

					ActivityManager.getInstance().deleteActivity2(this); // 화면종료
				}

			}
		} else if (output == AsyncTaskValue.REPLY_BEST_NUM) {
			getJsonBestReply(result);
		}
	}

	/**
	 * Parses the full post response. Info gives the post fields, Pic the image URLs, Reply the
	 * comments, Others.NewsfeedList the related posts, and Hashtags the tags. Then it fills the
	 * header, the More row and the footer.
	 */
	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Info = jsonObject.getString("Info");
			String Image = jsonObject.getString("Pic");
			mIntMoreCnt = Utils.subStringInt(jsonObject.getString("totalReplyCount"));
			String Reply = jsonObject.getString("Reply");
			String Others = jsonObject.getString("Others");
			String Hashtags = jsonObject.getString("Hashtags");

			JSONArray jsonArray = new JSONArray(Info);
			// Every element overwrites the same fields, so if Info has several entries, the last
			// one wins.
			for (int i = 0; i < jsonArray.length(); i++) {
				mStrCategory = jsonArray.getJSONObject(i).getString("newsfeed_category_srl");
				mStrStarSrl = jsonArray.getJSONObject(i).getString("star_srl");
				mStrTitle = jsonArray.getJSONObject(i).getString("title");
				mStrText = jsonArray.getJSONObject(i).getString("text");
				mStrMemberSrl = jsonArray.getJSONObject(i).getString("member_srl");
				mStrNick = jsonArray.getJSONObject(i).getString("nick");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				// Image URLs are built as IMAGE_URL + base + file. Missing fields produce text
				// containing "null", which onSetInfo checks for to decide whether to show the
				// default profile picture.
				mStrPic = URLAddress.IMAGE_URL + picture_base + picture;
				mStrLikeCnt = jsonArray.getJSONObject(i).getString("like_cnt");
				mStrTime = jsonArray.getJSONObject(i).getString("time");
				mStrBtn = jsonArray.getJSONObject(i).getString("btn");
				mStrMyBtn = jsonArray.getJSONObject(i).getString("myBtn");
			}

			jsonArray = new JSONArray(Image);
			mArrImage = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				String image_base = jsonArray.getJSONObject(i).getString("image_base");
				String image = jsonArray.getJSONObject(i).getString("image");

				mArrImage[i] = URLAddress.IMAGE_URL + image_base + image;
			}

			jsonArray = new JSONArray(Reply);
			for (int i = 0; i < jsonArray.length(); i++) {
				String replysrl, text, date, nick, id, icon, like_cnt, btn, mention;
				String[] arymention = null;

				replysrl = jsonArray.getJSONObject(i).getString("reply_srl");
				text = jsonArray.getJSONObject(i).getString("text");
				date = jsonArray.getJSONObject(i).getString("time");
				nick = jsonArray.getJSONObject(i).getString("nick");
				String profile_icon = jsonArray.getJSONObject(i).getString("picture_base");
				String urlicon = jsonArray.getJSONObject(i).getString("picture");
				icon = URLAddress.IMAGE_URL + profile_icon + urlicon;
				id = jsonArray.getJSONObject(i).getString("member_srl");
				like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				btn = jsonArray.getJSONObject(i).getString("btn");

				mention = jsonArray.getJSONObject(i).getString("mention");
				// The first and last characters are dropped and the rest is split on commas. For
				// example, a value like "[12,34]" gives {"12", "34"}. The literal text "null"
				// leaves the mention array null.
				if (!mention.equals("null"))
					arymention = mention.substring(1, mention.length() - 1).split(",");

				// A JSON null fan_name is stored as the string "null", not as a Java null.
				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name"))
					fanname = jsonArray.getJSONObject(i).getString("fan_name");

				mArrayComment.add(new CommentList(replysrl, text, date, nick, icon, id, like_cnt, btn, arymention, fanname));
			}

			JSONObject jsonObject2 = new JSONObject(Others);
			String NewsfeedList = jsonObject2.getString("NewsfeedList");

			jsonArray = new JSONArray(NewsfeedList);
			for (int i = 0; i < jsonArray.length(); i++) {
				String newsfeed_srl = jsonArray.getJSONObject(i).getString("newsfeed_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String imageInfo = jsonArray.getJSONObject(i).getString("imageInfo");
				JSONObject jsonObject21 = new JSONObject(imageInfo);

				String image_base = jsonObject21.getString("image_base");
				String image = jsonObject21.getString("image");
				String icon = URLAddress.IMAGE_URL + image_base + image;

				mArrayListFooter.add(new NewsFeedList(newsfeed_srl, title, icon, 0));
			}

			// The Hashtags value is itself an object whose own "Hashtags" key holds the array of
			// tag entries.
			JSONObject jsonObject1 = new JSONObject(Hashtags);
			Hashtags = jsonObject1.getString("Hashtags");
			jsonArray = new JSONArray(Hashtags);
			for (int i = 0; i < jsonArray.length(); i++) {
				String hashtag = jsonArray.getJSONObject(i).getString("hashtag");

				mArrayStr.add(hashtag);
			}
		} catch (Exception e) {
			e.printStackTrace();

			finish();
			return;
		}

		onSetInfo();
		mAdapterComment.notifyDataSetChanged();

		mLayoutMore.setVisibility(View.GONE);
		// Shows More only when the regular-reply count is non-zero and a multiple of 20. For
		// example, 2 best replies and 22 rows gives 20, so More is visible. With 0 regular replies
		// it stays hidden.
		if (((mArrayComment.size() - mIntBestCount) != 0) && (((mArrayComment.size() - mIntBestCount) % 20)) == 0)
			mLayoutMore.setVisibility(View.VISIBLE);

		if (mArrayListFooter.size() != 0) {
			mLvActual.addFooterView(mFooter);
			mAdapterNewsFeedDetail.notifyDataSetChanged();

			int intEnd;

			// Chooses how many page dots to create: more than 3 related posts gives 2 dots, and 1
			// to 3 related posts gives 1 dot. The first dot starts lit to match page 0.
			if (mArrayListFooter.size() > 3)
				intEnd = 2;
			else
				intEnd = 1;

			CountAdapter countAdapter = new CountAdapter();

			for (int i = 0; i < intEnd; i++) {
				mLayoutCount.addView(countAdapter.getView(this, i, 2));
			}

			for (int i = 0; i < mLayoutCount.getChildCount(); i++) {
				mLayoutCount.getChildAt(i).setBackgroundResource(R.drawable.curation_page_off);
			}
			mLayoutCount.getChildAt(0).setBackgroundResource(R.drawable.curation_page_on);
		}
	}

	/**
	 * Appends replies from a DATA4 or REPLY_MORE response. Unlike getJsonData1, a parse error does
	 * not close the screen, so the rows parsed before the error are kept and the More row and
	 * adapter are still refreshed.
	 */
	private void getJsonData4(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			// totalReplyCount is read only when the response has a non-null value for it.
			if (!jsonObject.isNull("totalReplyCount"))
				mIntMoreCnt = Utils.subStringInt(jsonObject.getString("totalReplyCount"));

			String Reply = jsonObject.getString("Reply");

			JSONArray jsonArray = new JSONArray(Reply);
			for (int i = 0; i < jsonArray.length(); i++) {
				String replysrl, text, date, nick, id, icon, like_cnt, btn, mention;
				String[] arymention = null;

				replysrl = jsonArray.getJSONObject(i).getString("reply_srl");
				text = jsonArray.getJSONObject(i).getString("text");
				date = jsonArray.getJSONObject(i).getString("time");
				nick = jsonArray.getJSONObject(i).getString("nick");
				String profile_icon = jsonArray.getJSONObject(i).getString("picture_base");
				String urlicon = jsonArray.getJSONObject(i).getString("picture");
				icon = URLAddress.IMAGE_URL + profile_icon + urlicon;
				id = jsonArray.getJSONObject(i).getString("member_srl");
				like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				btn = jsonArray.getJSONObject(i).getString("btn");

				mention = jsonArray.getJSONObject(i).getString("mention");
				if (!mention.equals("null"))
					arymention = mention.substring(1, mention.length() - 1).split(",");

				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name"))
					fanname = jsonArray.getJSONObject(i).getString("fan_name");

				mArrayComment.add(new CommentList(replysrl, text, date, nick, icon, id, like_cnt, btn, arymention, fanname));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLayoutMore.setVisibility(View.GONE);
		if (((mArrayComment.size() - mIntBestCount) != 0) && (((mArrayComment.size() - mIntBestCount) % 20)) == 0)
			mLayoutMore.setVisibility(View.VISIBLE);

		mAdapterComment.notifyDataSetChanged();
	}

	/**
	 * Appends the best replies, counting each one in mIntBestCount. Even if parsing fails, it
	 * continues the chain. With isReplyWrite set it requests only the replies (DATA4); otherwise
	 * it requests the full post (DATA1).
	 */
	private void getJsonBestReply(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {
				String replysrl, text, date, nick, id, icon, like_cnt, btn, mention;
				String[] arymention = null;

				mIntBestCount++;

				replysrl = jsonArray.getJSONObject(i).getString("reply_srl");
				text = jsonArray.getJSONObject(i).getString("text");
				date = jsonArray.getJSONObject(i).getString("time");
				nick = jsonArray.getJSONObject(i).getString("nick");
				String profile_icon = jsonArray.getJSONObject(i).getString("picture_base");
				String urlicon = jsonArray.getJSONObject(i).getString("picture");
				icon = URLAddress.IMAGE_URL + profile_icon + urlicon;
				id = jsonArray.getJSONObject(i).getString("member_srl");
				like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				btn = jsonArray.getJSONObject(i).getString("btn");

				mention = jsonArray.getJSONObject(i).getString("mention");
				if (!mention.equals("null"))
					arymention = mention.substring(1, mention.length() - 1).split(",");

				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name"))
					fanname = jsonArray.getJSONObject(i).getString("fan_name");

				// Unlike the other parsers, this one passes the extra argument 1 to CommentList.
				mArrayComment.add(new CommentList(replysrl, text, date, nick, icon, id, like_cnt, btn, arymention, 1, fanname));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isReplyWrite) {
			setHttpReply();
		} else {
			setHttpNewsFeed(AsyncTaskValue.DATA1);
		}
	}

	/**
	 * Fills the header from the parsed fields, adds the hashtags to the tag view with a listener
	 * that searches the tapped tag, sets the like button state and the like count text, and then
	 * either starts the image chain or finishes a refresh.
	 */
	private void onSetInfo() {
		mTvTitle.setText(mStrTitle);
		mTvNick.setText(mStrNick);
		mTvText.setText(mStrText);

		// Shows the default picture when the built URL contains "null". Otherwise ImageLoader
		// loads the author's picture.
		if (mStrPic.contains("null"))
			mImgProfile.setBackgroundResource(R.drawable.profile_basic01);
		else
			ImageLoader.getInstance().displayImage(mStrPic, mImgProfile);

		for (int i = 0; i < mArrayStr.size(); i++) {
			mTagNewsFeed.add(mArrayStr.get(i));
		}
		mTagNewsFeed.drawTags();

		mTagNewsFeed.setOnTagSelectListener(new NewsFeedTagCloudView.OnTagSelectListener() {
			@Override
			public void onTagSelected(String tag, int position) {
				Intent intent = new Intent(NewsFeedDetailActivity.this, SearchResultActivity.class);
				intent.putExtra("keyword", tag);
				intent.putExtra("kind", 3);
				startActivity(intent);
			}
		});

		if (mStrBtn.equals("y"))
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
		else
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06);

		mTvDate.setText(Utils.chageCommentDate(this, mStrTime));
		mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", mStrLikeCnt));

		// The images are scaled against 330 dp converted to pixels by Utils.getDP.
		mIntImageScale = Utils.getDP(this, 330);

		// On the first load, images are added to the header. After a pull-to-refresh, the images
		// already in the header are kept, and the input is reset and the spinner stopped instead.
		// isRefresh stays set afterwards, so later full loads take this branch too.
		if (!isRefresh)
			onAddImage();
		else {
			mEtInput.setText("");
			mEtInput.clearPatterns();
			isMyReply = false;
			mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
			mLvPull.onRefreshComplete();
		}

	}

	/**
	 * Loads the images one at a time through ImageLoader callbacks, so they are added in array
	 * order. Each success or failure advances mIntImagePosition and calls this method again. When
	 * the index reaches the end of the array, the image layout is positioned below the text.
	 */
	private void onAddImage() {
		if (mArrImage.length > mIntImagePosition) {
			// Takes everything after the last dot as the extension. If there is no dot,
			// lastIndexOf gives -1 and the whole URL is used, which is then checked for "gif".
			int sub = mArrImage[mIntImagePosition].lastIndexOf(".");
			final String fileName = mArrImage[mIntImagePosition].substring(sub + 1);
			mImgImageView = new ImageView(this);
			mImgImageView.setOnClickListener(mImageClick);
			mImgImageView.setTag(mIntImagePosition);

			ImageLoader.getInstance().displayImage(mArrImage[mIntImagePosition], mImgImageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Log.e("onLoadingStarted", "onLoadingStarted");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed image is skipped and the chain moves on to the next one.
					mIntImagePosition++;
					onAddImage();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only the last image gets the true flag for Utils.scaleImage. For example,
					// with 3 images, positions 0 and 1 pass false and position 2 passes true,
					// because 3 > 3 is false.
					if (mArrImage.length > mIntImagePosition + 1) {
						mLayoutImage.addView(Utils.scaleImage(NewsFeedDetailActivity.this, mImgImageView, mIntImageScale, false));

						// GIFs are loaded again through Ion into the same view after ImageLoader
						// has shown them.
						if (fileName.contains("gif")) {
							Ion.with(mImgImageView).fitCenter().load(mArrImage[mIntImagePosition]);
						}
					} else {
						mLayoutImage.addView(Utils.scaleImage(NewsFeedDetailActivity.this, mImgImageView, mIntImageScale, true));

						if (fileName.contains("gif")) {
							Ion.with(mImgImageView).fitCenter().load(mArrImage[mIntImagePosition]);
						}
					}
					mIntImagePosition++;
					onAddImage();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// A cancelled load neither advances the index nor calls onAddImage, so the
					// chain stops here.
					Log.e("onLoadingCancelled", "onLoadingCancelled");
				}
			});
		} else {
			// Centres the image block horizontally below the post text with a 15 dp top margin.
			mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParam.topMargin = Utils.getDP(this, 15);
			mLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParam.addRule(RelativeLayout.BELOW, mTvText.getId());

			mLayoutImage.setLayoutParams(mLayoutParam);

		}
	}

	/**
	 * Parses the user's own replies after onMyReply has emptied the list. A "null" Data value
	 * leaves the list empty, and the adapter is still notified so the empty state shows.
	 */
	private void getJsonDataMyReply(String result) {
		try {
			String replysrl, text, date, nick, id, icon, like_cnt, btn, mention;
			String[] arymention = null;

			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

			if (Data.equals("null")) {
				mAdapterComment.notifyDataSetChanged();
				return;
			}

			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {
				replysrl = jsonArray.getJSONObject(i).getString("reply_srl");
				text = jsonArray.getJSONObject(i).getString("text");
				date = jsonArray.getJSONObject(i).getString("time");
				nick = jsonArray.getJSONObject(i).getString("nick");
				String profile_icon = jsonArray.getJSONObject(i).getString("picture_base");
				String urlicon = jsonArray.getJSONObject(i).getString("picture");
				icon = URLAddress.IMAGE_URL + profile_icon + urlicon;
				id = jsonArray.getJSONObject(i).getString("member_srl");
				like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				btn = jsonArray.getJSONObject(i).getString("btn");
				mention = jsonArray.getJSONObject(i).getString("mention");
				if (!mention.equals("null"))
					arymention = mention.substring(1, mention.length() - 1).split(",");

				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name"))
					fanname = jsonArray.getJSONObject(i).getString("fan_name");

				mArrayComment.add(new CommentList(replysrl, text, date, nick, icon, id, like_cnt, btn, arymention, fanname));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAdapterComment.notifyDataSetChanged();
	}

	/**
	 * A like count of zero only shows a toast. Otherwise, logged-in users see the list of people
	 * who liked the post, and logged-out users get the login dialog.
	 */
	public void onLikeList(View v) {
		if (Utils.subStringInt(mStrLikeCnt) == 0) {
			Utils.setToast(this, R.string.nolike);
			return;
		}

		if (AlsaraSetting.getLOGIN_OK(this)) {
			Intent intent = new Intent(this, LikeListActivity.class);
			intent.putExtra("board", "newsfeed");
			intent.putExtra("srl", mStrNewsFeedSrl);
			startActivity(intent);
		} else
			Utils.showDialog(this);
	}

	/**
	 * Tells the popup whether the post belongs to the current user by comparing nicks. The popup's
	 * choice comes back in onActivityResult under request code 10016.
	 */
	public void onNewsPopup(View v) {
		Intent intent = new Intent(this, NewsFeedPopupActivity.class);
		if (mStrNick.equals(AlsaraSetting.getNICK_NAME(this))) {
			intent.putExtra("me", true);
		} else {
			intent.putExtra("me", false);
		}
		startActivityForResult(intent, 10016);
	}

	/**
	 * For 10016, the popup's "kind" extra picks the action: 0 shares, 1 edits, 2 asks to delete,
	 * and 3 asks to report. Code 10017 is the edit screen's result, after which this screen
	 * returns RESULT_OK with "del" set and closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 10016) {
				int kind = data.getIntExtra("kind", 0);

				if (kind == 0) {
					onShareNewsFeed();
				} else if (kind == 1) {
					onInsertNewsFeed();
				} else if (kind == 2) {
					newsFeedDel();
				} else if (kind == 3) {
					newsFeedSingo();
				}
			} else if (requestCode == 10017) {
				if (isNoti1)
					Utils.goToTabMain(this);
				else {
					setResult(RESULT_OK, getIntent().putExtra("del", true));
					ActivityManager.getInstance().deleteActivity2(this); // 화면종료
				}
			}
		}
	}

	/**
	 * Shares the post's text and title, plus the first image URL. When the post has no images, the
	 * literal string "null" is sent as the URL.
	 */
	private void onShareNewsFeed() {
		Intent intent = new Intent(this, NotifyActivity.class);
		intent.putExtra("where", 3);
		intent.putExtra("text", mStrText);
		intent.putExtra("title", mStrTitle);
		if (mArrImage.length == 0)
			intent.putExtra("url", "null");
		else
			intent.putExtra("url", mArrImage[0]);

		startActivity(intent);
	}

	/**
	 * Opens the edit screen with the post's current fields, images, category and hashtags. Its
	 * result comes back under request code 10017.
	 */
	private void onInsertNewsFeed() {
		Intent intent = new Intent(this, NewsFeedWriteInsertActivity.class);
		intent.putExtra("newsfeedsrl", mStrNewsFeedSrl);
		intent.putExtra("image", mArrImage);
		intent.putExtra("text", mStrText);
		intent.putExtra("title", mStrTitle);
		intent.putExtra("category", mStrCategory);
		intent.putExtra("tag", mArrayStr);
		startActivityForResult(intent, 10017);
	}

	/**
	 * Reports the whole post through the same report endpoint used for replies, with board
	 * "newsfeed". The response is tagged DATA5.
	 */
	private void setHttpNewsFeedReport() {
		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("board", "newsfeed"));
			mParams.add(new BasicNameValuePair("srl", mStrNewsFeedSrl));

			mParams = Utils.getSSKEY(this, mParams);
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_REPORT, AsyncTaskValue.DATA5, this);
		}
	}

	/**
	 * Reached only from the confirm button of the delete dialog. The response is tagged DATA6, and
	 * onTask then leaves the screen on success.
	 */
	private void setHttpNewsFeedDel() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("newsfeed_srl", mStrNewsFeedSrl));

		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.NEWSFEED_DEL, AsyncTaskValue.DATA6, this);
	}

	/**
	 * Kind 1 makes the dialog's confirm button delete the post.
	 */
	private void newsFeedDel() {
		String title = getString(R.string.del);
		String content = getString(R.string.newfeeddel);
		String left = getString(R.string.cancel);
		String right = getString(R.string.confirmation);

		showDialog(1, this, title, content, left, right);
	}

	/**
	 * Kind 0 makes the dialog's confirm button report the post.
	 */
	private void newsFeedSingo() {
		String title = getString(R.string.report);
		String content = getString(R.string.report01);
		String left = getString(R.string.cancel);
		String right = getString(R.string.confirmation);

		showDialog(0, this, title, content, left, right);
	}

	CustomDialog mDialog;

	/**
	 * The left button only dismisses the dialog. The right button dismisses it and then runs the
	 * action chosen by kind. The dialog is kept in mDialog so both listeners can dismiss it.
	 */
	public void showDialog(final int kind, Context context, String title, String content, String left, String right) {
		mDialog = new CustomDialog(context, title, content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				// 0: report, 1: delete
				if (kind == 0)
					setHttpNewsFeedReport();
				else if (kind == 1) {
					setHttpNewsFeedDel();
				}
			}
		}, left, right);

		mDialog.show();
	}

	/**
	 * Opened from a notification, the screen goes to the main tab; otherwise it closes through
	 * ActivityManager.
	 */
	public void onBack(View v) {
		if (isNoti1) {
			Utils.goToTabMain(this);
		} else {
			ActivityManager.getInstance().deleteActivity(this);
		}
	}

	/**
	 * Back is handled as in onBack, and the event is then still passed to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isNoti1) {
				Utils.goToTabMain(this);
			} else {
				ActivityManager.getInstance().deleteActivity(this);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The pattern is compiled on every call, and the allowed list is read again for each match.
	 * The toast shows only once, because the first disallowed match returns immediately.
	 */
	protected InputFilter eidtfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Every character of the inserted text from these ranges is checked, so pasted text is
			// caught too. One not listed in R.array.unicode drops the input (returning ""), and
			// returning null keeps it unchanged.
			Pattern ps = Pattern.compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]"
					+ "|[\u2600-\u26FF]|[\u2700-\u27BF]");

			Matcher matcher = ps.matcher(source);
			while (matcher.find()) {
				String[] unicode = getResources().getStringArray(R.array.unicode);
				boolean allowed = false;
				for (String str : unicode) {
					if (str.equals(matcher.group())) {
						allowed = true;
					}
				}
				if (!allowed) {
					Utils.setToast(NewsFeedDetailActivity.this, R.string.noemoji);
					return "";
				}
			}
			return null;
		}
	};
}
