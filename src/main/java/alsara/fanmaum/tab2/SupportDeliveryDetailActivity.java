/*
 * Shows one support campaign: a header with title, dates, progress, like state and images sits
 * above a pull-to-refresh list of comments, with an input for posting replies that carry mentions.
 * Every full reload starts with the best-reply request. Its response appends the best replies and
 * then requests either the whole detail (header plus first replies) or only the replies, depending
 * on isReplyWrite. Server responses all come back through onTask, which picks a handler by the
 * AsyncTaskValue code; the handlers mutate the shared mArrayComment list in place. Per-comment
 * actions use mIntPosition, which the adapter's click listener sets from the tapped view's tag.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import alsara.fanmaum.LikeListActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.ZoomImageActivity;
import alsara.fanmaum.adapter.CommentAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.CommentList;
import alsara.fanmaum.list.MyResultList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.reply.BubbleEditText;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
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
 * Requests made here pass this activity as their OnTask listener, and onTask picks the handler by
 * the numeric code.
 */
public class SupportDeliveryDetailActivity extends Activity implements OnTask {

	/**
	 * Inflated once in setView and added to the list as a header view, so it scrolls with the
	 * comments.
	 */
	View mHeader;
	TextView mTvTitle, mTvDate, mTvContents, mTvPeople, mTvLikeCnt,
			mTvPerCent, mTvSend, mTvBarPerCent, mTvWarning,
			mTvHeartGoal;

	LinearLayout mLayoutImage;
	RelativeLayout.LayoutParams mLayoutParam;

	/**
	 * Detail values are kept as the raw strings from the JSON response. Counts are parsed with
	 * Utils.subStringInt only when arithmetic is needed, as with the like count. mStrBtn holds the
	 * like state "y" or "n" and stays null until the detail is parsed.
	 */
	String mStrSupportSrl, mStrStarSrl, mStrTitle, mStrHeartGoal,
			mStrHeartNow, mStrIcon, mStrBeginTime, mStrEndTime, mStrSendTime,
			mStrText, mStrWarning, mStrSupportCnt, mStrLikeCnt, mStrBtn;
	/**
	 * isMore tracks whether the warning text is expanded. isRefresh is set by pull-to-refresh and
	 * never cleared in this class, so after the first refresh setInfo no longer builds the image
	 * strip and instead resets the header controls.
	 */
	boolean isMore, isRefresh;
	/** Opened from a push notification through the intro: Back goes to the main screen. */
	boolean isNoti1;
	Button mBtnLike, mBtnWarningMore, mBtnShowReply, mBtnUpload;
	ImageView mImgImageView;
	/**
	 * Index of the next image to load in the chain run by onAddImage; it only grows, so the chain
	 * visits each image once.
	 */
	int mIntImagePosition = 0;
	/**
	 * When true the list holds only the user's own replies, and onLastItemVisible does not page.
	 */
	boolean isMyReply = false;
	/**
	 * Chooses what follows a best-reply load: true requests the replies only (DATA4), and false
	 * requests the whole detail (DATA1), which also refills the header.
	 */
	boolean isReplyWrite = false;
	/**
	 * Number of best replies at the head of mArrayComment. Paging subtracts it so that only normal
	 * replies count toward the page size of 20.
	 */
	int mIntBestCount = 0;

	String[] mArrImage;
	int mIntImageScale, mIntMoreCnt;

	/**
	 * Shared request parameter list. Most request methods replace it with a fresh list, add their
	 * own pairs, then append the session values from Utils.getSSKEY.
	 */
	List<NameValuePair> mParams;

	PullToRefreshListView mLvPullList;
	ListView mLvActualList;

	CommentAdapter mAdapterComment;
	ArrayList<CommentList> mArrayComment;

	SeekBar mSeekBar;

	AsyncTask mAsyncTask;

	BubbleEditText mEtInput;
	/**
	 * Adapter position of the last tapped comment control, read again when a like or like-cancel
	 * response for that comment arrives.
	 */
	int mIntPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);// 종료관리
		setContentView(R.layout.activity_supportdeliverydetail);
		setView();
	};

	/**
	 * Sends the first best-reply request, then builds the header and wires the list. addHeaderView
	 * is called before setAdapter, which older ListView versions require.
	 */
	private void setView() {

		// supportsrl identifies the campaign in every request made here; noti1 defaults to false
		// when absent.
		mStrSupportSrl = getIntent().getStringExtra("supportsrl");
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		setHttpBestReply();

		mHeader = getLayoutInflater().inflate(
				R.layout.header_supportingdeliverydetail, null);
		mTvHeartGoal = (TextView) mHeader.findViewById(R.id.deliverydetail_tv06);
		mTvTitle = (TextView) mHeader.findViewById(R.id.deliverydetail_tv01);
		mTvDate = (TextView) mHeader.findViewById(R.id.deliverydetail_tv02);
		mTvContents = (TextView) mHeader.findViewById(R.id.deliverydetail_tv03);
		mTvPeople = (TextView) mHeader.findViewById(R.id.deliverydetail_tv09);
		mTvLikeCnt = (TextView) mHeader.findViewById(R.id.deliverydetail_tv23);
		mTvPerCent = (TextView) mHeader.findViewById(R.id.deliverydetail_tv11);
		mTvBarPerCent = (TextView) mHeader
				.findViewById(R.id.deliverydetail_tv04);
		mTvSend = (TextView) mHeader.findViewById(R.id.deliverydetail_tv13);
		mSeekBar = (SeekBar) mHeader.findViewById(R.id.deliverydetail_seekbar);
		mTvWarning = (TextView) mHeader
				.findViewById(R.id.deliverydetail_tv22_01);
		mBtnWarningMore = (Button) mHeader.findViewById(R.id.deliverydetail_btn22);
		mLayoutImage = (LinearLayout) mHeader.findViewById(R.id.deliverydetail_imageLayout);
		mBtnShowReply = (Button) mHeader.findViewById(R.id.deliverydetail_btn04);
		mBtnLike = (Button) mHeader.findViewById(R.id.deliverydetail_btn03);

		mEtInput = (BubbleEditText) findViewById(R.id.supportingdetail_et01);
		mEtInput.setSelection(0);
		mBtnUpload = (Button) findViewById(R.id.supportingdetail_btn02);
		// Focusing the upload button keeps the input from holding the initial focus.
		mBtnUpload.requestFocus();

		mLvPullList = (PullToRefreshListView) findViewById(R.id.supportdeliverydetail_list);
		Utils.setPullListMode(mLvPullList); // 풀투리프레시
		mLvActualList = mLvPullList.getRefreshableView();
		mLvActualList.addHeaderView(mHeader);

		mLvPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh empties the list, then reloads through the best-reply chain with
				// isReplyWrite false, so the whole detail and header are fetched again.
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				isRefresh = true;
				isReplyWrite = false;
				setHttpBestReply();
			}
		});

		mLvPullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!isMyReply) {
							// 쓴 댓글이 아닐 때
							if (mArrayComment.size() != 0) {
								// A page is requested only when the number of normal replies is a
								// multiple of 20, which means the last page came back full. For
								// example, 3 best + 40 normal = 43 items gives 40 % 20 == 0 and
								// fetches after the last reply's srl, while 3 + 37 gives 17 and
								// stops.
								if ((mArrayComment.size() - mIntBestCount) % 20 == 0) {
									// 마지막 리스트 20의 배수일 때
									setHttpReplyMore(mArrayComment.get(mArrayComment.size() - 1).getStrReplySrl());
								}
							}
						}
					}
				});

		// Backing list of the adapter; handlers change it in place, so the adapter keeps the same
		// reference throughout.
		mArrayComment = new ArrayList<CommentList>();
		mAdapterComment = new CommentAdapter(this, mArrayComment, mCommentClick);
		mLvActualList.setAdapter(mAdapterComment);
		mEtInput.setFilters(new InputFilter[] { eidtfilter });// 이모지 입력 방지

	}

	// 베스트 댓글 리스트
	private void setHttpBestReply() {
		// Its response is handled in getJsonBestReply, which then issues the follow-up detail or
		// reply request.
		Utils.setHttpBestReply(this, mAsyncTask, mParams, this, "support",
				mStrSupportSrl);
	}

	// 응원 상세
	private void setHttpSupportDetail() {
		// The response is tagged DATA1, so getJsonData1 fills the header fields, the image URLs
		// and the first page of replies.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("support_srl", mStrSupportSrl));

		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORTING_DETAIL,
				AsyncTaskValue.DATA1, this);
	}

	// 응원 댓글 리스트
	private void setHttpReply() {
		// Same endpoint and parameters as setHttpSupportDetail, but tagged DATA4, so onTask only
		// appends the replies and leaves the header as it is.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("support_srl", mStrSupportSrl));
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORTING_DETAIL,
				AsyncTaskValue.DATA4, this);
	}

	// 댓글 더 가져오기
	private void setHttpReplyMore(String lastsrl) {
		// last_srl is the srl of the list's last item, so the next page continues after it; the
		// response is parsed by getJsonData4, the same as DATA4.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "support"));
		mParams.add(new BasicNameValuePair("srl", mStrSupportSrl));
		mParams.add(new BasicNameValuePair("last_srl", lastsrl));
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_MORE,
				AsyncTaskValue.REPLY_MORE, this);
	}

	// 댓글 삭제
	private void setHttpReplyDel(int position) {
		if (!AlsaraSetting.getLOGIN_OK(this)) {// 로그인 여부 확인
			Utils.showDialog(this);
		} else {
			// The tapped row's reply srl is handed to the dialog helper, which gets this activity
			// as its listener for the result.
			Utils.showDelDialog(this, mAsyncTask, mParams, mArrayComment
					.get(position).getStrReplySrl(), this);
		}
	}

	// 댓글 신고
	private void setHttpReplyReport(int position) {
		if (!AlsaraSetting.getLOGIN_OK(this)) {// 로그인 여부 확인
			Utils.showDialog(this);
		} else {
			Utils.showRepotDialog(this, mAsyncTask, mParams, mArrayComment
					.get(position).getStrReplySrl(), this);
		}
	}

	@Override
	public void onTask(int output, String result) {
		// Success is detected by the response text containing "success"; any other response leaves
		// state and views unchanged.
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			if (result.contains("success")) {
				mStrBtn = "y";
				// The count is parsed, raised by one and stored back as a string, e.g. "12"
				// becomes "13", then formatted by Utils.getPoint into the {NUMBER} slot of the
				// likenumber text.
				int count = Utils.subStringInt(mStrLikeCnt);
				count = count + 1;
				mStrLikeCnt = String.valueOf(count);
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
				mTvLikeCnt.setText(getString(R.string.likenumber).replace(
						"{NUMBER}", Utils.getPoint(mStrLikeCnt)));
				Utils.setToast(this, R.string.likeok);
			}
		} else if (output == AsyncTaskValue.DATA3_NUM) {
			if (result.contains("success")) {
				mStrBtn = "n";
				int count = Utils.subStringInt(mStrLikeCnt);
				count = count - 1;
				mStrLikeCnt = String.valueOf(count);
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
				mTvLikeCnt.setText(getString(R.string.likenumber).replace(
						"{NUMBER}", Utils.getPoint(mStrLikeCnt)));
				Utils.setToast(this, R.string.likecancel);
			}
		} else if (output == AsyncTaskValue.REPLY_NUM) {
			if (result.contains("success")) {
				// After posting, the list is rebuilt from scratch and my-reply mode is turned off.
				// isReplyWrite makes the reload fetch best replies and then replies only, leaving
				// the header untouched.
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
				// Follows the same reload path as after posting, but keeps the text in the input.
				mArrayComment.removeAll(mArrayComment);
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
		} else if (output == AsyncTaskValue.REPLY_LIKE_NUM) {
			// The position check ignores a response whose row no longer exists, for example after
			// the list was cleared by a refresh while the request was in flight.
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("y");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition)
						.getStrLikeCnt());
				count = count + 1;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(this, R.string.likeok);
			}
		} else if (output == AsyncTaskValue.REPLY_LIKE_CANCEL_NUM) {
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("n");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition)
						.getStrLikeCnt());
				count = count - 1;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(this, R.string.likecancel);
			}
		} else if (output == AsyncTaskValue.MY_REPLY_NUM) {
			getJsonDataMyReply(result);
		} else if (output == AsyncTaskValue.REPLY_BEST_NUM) {
			getJsonBestReply(result);
		}
	}

	private void getJsonBestReply(String result) {
		// The count rises only after each item is added, so it matches the best replies actually
		// in the list even if parsing stops partway.
		mIntBestCount = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {
				String[] arymention = null;
				String reply_srl = jsonArray.getJSONObject(i).getString(
						"reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString(
						"member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");

				String mention = jsonArray.getJSONObject(i).getString("mention");
				// A mention value other than the literal string "null" loses its first and last
				// character and is split on commas, e.g. "[a,b]" gives {"a", "b"}.
				if (!mention.equals("null")) {
					mention = mention.substring(1, mention.length() - 1);
					arymention = mention.split(",");
				}

				// When fan_name is missing or JSON null, CommentList receives the literal string
				// "null".
				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				// This constructor takes an extra argument, 1, that the other reply parsers here
				// do not pass.
				mArrayComment.add(new CommentList(reply_srl, text, time, nick,
						icon, member_srl, like_cnt, btn, arymention, 1, fanname));
				mIntBestCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even after a parse error, so a bad best-reply response still leads to the detail or
		// reply request.
		if (isReplyWrite) {//댓글 달고 true
			setHttpReply();
		} else {
			setHttpSupportDetail();
		}
	}

	/**
	 * Parses the detail response in three parts: Info into the header fields, Image into
	 * mArrImage, and Reply appended after the best replies already in the list.
	 */
	private void getJsonData1(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			String Info = jsonObject.getString("Info");
			String Image = jsonObject.getString("Image");
			mIntMoreCnt = Utils.subStringInt(jsonObject
					.getString("totalReplyCount"));
			String Reply = jsonObject.getString("Reply");

			JSONArray jsonArray = new JSONArray(Info);
			// Each Info element overwrites the same fields, so with several elements the last
			// one's values are kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				mStrStarSrl = jsonArray.getJSONObject(i).getString("star_srl");
				mStrTitle = jsonArray.getJSONObject(i).getString("title");
				mStrHeartGoal = jsonArray.getJSONObject(i).getString(
						"heart_goal");
				mStrHeartNow = jsonArray.getJSONObject(i).getString("heart_now");
				String thumbnail = jsonArray.getJSONObject(i).getString(
						"thumbnail");
				String thumbnail_base = jsonArray.getJSONObject(i).getString(
						"thumbnail_base");
				mStrIcon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
				mStrBeginTime = jsonArray.getJSONObject(i).getString(
						"begin_time");
				mStrEndTime = jsonArray.getJSONObject(i).getString("end_time");
				mStrSendTime = jsonArray.getJSONObject(i).getString("send_time");
				mStrText = jsonArray.getJSONObject(i).getString("text");
				mStrWarning = jsonArray.getJSONObject(i).getString("warning");
				mStrSupportCnt = jsonArray.getJSONObject(i).getString(
						"support_cnt");
				mStrLikeCnt = jsonArray.getJSONObject(i).getString("like_cnt");
				mStrBtn = jsonArray.getJSONObject(i).getString("btn");
			}

			// 이미지
			jsonArray = new JSONArray(Image);
			mArrImage = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				String image_base = jsonArray.getJSONObject(i).getString(
						"image_base");
				String image = jsonArray.getJSONObject(i).getString("image");
				// Each URL is IMAGE_URL followed by image_base and image, joined without
				// separators.
				mArrImage[i] = URLAddress.IMAGE_URL + image_base + image;
			}

			jsonArray = new JSONArray(Reply);
			for (int i = 0; i < jsonArray.length(); i++) {
				String[] arymention = null;
				String reply_srl = jsonArray.getJSONObject(i).getString(
						"reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString(
						"member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");

				String mention = jsonArray.getJSONObject(i).getString("mention");
				if (!mention.equals("null")) {
					mention = mention.substring(1, mention.length() - 1);
					arymention = mention.split(",");
				}

				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				mArrayComment.add(new CommentList(reply_srl, text, time, nick,
						icon, member_srl, like_cnt, btn, arymention, fanname));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// setInfo reads the Info fields and the images, so it runs only once this or an earlier
		// load has filled them. After a failed refresh it shows the earlier load's values.
		mAdapterComment.notifyDataSetChanged();
		if (mStrBtn != null && mArrImage != null) {
			setInfo();
		} else if (isRefresh) {
			mLvPullList.onRefreshComplete();
		}

	}

	/**
	 * Appends a page of replies for both DATA4 and REPLY_MORE responses. totalReplyCount is
	 * optional here, so mIntMoreCnt keeps its earlier value when it is absent.
	 */
	private void getJsonData4(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.isNull("totalReplyCount")) {
				mIntMoreCnt = Utils.subStringInt(jsonObject
						.getString("totalReplyCount"));
			}

			String Reply = jsonObject.getString("Reply");

			JSONArray jsonArray = new JSONArray(Reply);
			for (int i = 0; i < jsonArray.length(); i++) {
				String[] arymention = null;
				String reply_srl = jsonArray.getJSONObject(i).getString(
						"reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString(
						"member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");

				String mention = jsonArray.getJSONObject(i).getString("mention");
				if (!mention.equals("null")) {
					mention = mention.substring(1, mention.length() - 1);
					arymention = mention.split(",");
				}

				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				mArrayComment.add(new CommentList(reply_srl, text, time, nick,
						icon, member_srl, like_cnt, btn, arymention, fanname));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mAdapterComment.notifyDataSetChanged();

	}

	/**
	 * 내가 쓴 댓글
	 * 
	 * @param result
	 */
	private void getJsonDataMyReply(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

			// A Data value of the literal string "null" adds nothing; the list, already emptied by
			// onMyReply, is redrawn empty.
			if (Data.equals("null")) {
				mAdapterComment.notifyDataSetChanged();
				return;
			}

			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {
				String reply_srl = jsonArray.getJSONObject(i).getString("reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString("mention");
				String[] arymention = null;
				if (!mention.equals("null")) {
					arymention = mention.substring(1, mention.length() - 1).split(",");
				}

				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				mArrayComment.add(new CommentList(reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention, fanname));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterComment.notifyDataSetChanged();

	}

	/**
	 * Binds the header from the fields that getJsonData1 filled. The last branch separates the
	 * first load, which builds the images, from a refresh.
	 */
	private void setInfo() {
		mTvTitle.setText(mStrTitle);
		mTvWarning.setText(mStrWarning);

		// 시작~끝 날짜
		String sdate = Utils.chageDate(mStrBeginTime);
		String ddate = Utils.chageDate(mStrEndTime);
		String date = getString(R.string.headereventingxml01).replace(
				"{SDATE}", sdate).replace("{DDATE}", ddate);
		mTvDate.setText(date);

		// 내용
		if (mStrText.equals("") || mStrText.equals("null")) {
			mTvContents.setVisibility(View.GONE);
		} else {
			mTvContents.setText(mStrText);
		}

		// 응원인원
		mTvPeople.setText(getString(R.string.headereventingxml02).replace(
				"{PEOPLE}", Utils.getPoint(mStrSupportCnt)));

		// 퍼센트
		double sum = Utils.getPercent(mStrHeartNow, mStrHeartGoal);
		mTvPerCent.setText(getString(R.string.headersupportdeliveryxml03)
				.replace("{NUMBER}", String.valueOf((int) sum)));
		mTvBarPerCent.setText(String.valueOf((int) sum));

		// 배송
		String sendtime = Utils.chageDate(mStrSendTime);
		// Only the send date sits inside the font tag, so Html.fromHtml colors just the date and
		// not the label before it.
		mTvSend.setText(Html.fromHtml(getString(R.string.headersupportdeliveryxml05)
						+ "  " + "<font color=#e82b47>" + sendtime + "</font>"));

		// 응원목표
		mTvHeartGoal.setText(Utils.getPoint(String.valueOf(mStrHeartGoal)));

		mSeekBar.setFocusableInTouchMode(false); // seek바 연타 방지
		mSeekBar.setFocusable(false); // seek바 연타 방지

		mSeekBar.setProgress((int) sum);
		// Consuming every touch makes the seek bar display-only; its progress changes only through
		// setProgress.
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mIntImageScale = Utils.getDP(this, 330);

		if (mStrBtn.equals("y")) {// 좋아요 버튼
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
		} else {
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
		}
		mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}",
				Utils.getPoint(mStrLikeCnt)));

		// On refresh the image strip already exists, so only the warning expansion, my-reply state
		// and input are reset and the pull indicator is stopped.
		if (!isRefresh) {
			onAddImage();
		} else {
			isMore = false;
			mTvWarning.setSingleLine(true);
			mBtnWarningMore.setBackgroundResource(R.drawable.r_more);
			isMyReply = false;

			mEtInput.setText("");
			mEtInput.clearPatterns();
			mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
			mLvPullList.onRefreshComplete();
		}

	}

	// 그림 이미지 추가
	private void onAddImage() {
		// Loads images one at a time. Each callback advances mIntImagePosition and calls
		// onAddImage again, so the single mImgImageView field always refers to the load in
		// progress, and views are appended in array order.
		if (mArrImage.length > mIntImagePosition) {
			mImgImageView = new ImageView(this);
			mImgImageView.setOnClickListener(mImageClick);
			// The tag keeps the array index, so zooming opens the right image even when earlier
			// images failed and were skipped.
			mImgImageView.setTag(mIntImagePosition);
			ImageLoader.getInstance().displayImage(
					mArrImage[mIntImagePosition], mImgImageView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// A failed image adds no view; the chain simply moves to the next
							// index.
							mIntImagePosition++;
							onAddImage();
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							// The last flag passed to scaleImage is true only for the final array
							// entry: with 3 images, indices 0 and 1 pass false and index 2 passes
							// true.
							if (mArrImage.length > mIntImagePosition + 1) {
								mLayoutImage.addView(Utils.scaleImage(
										SupportDeliveryDetailActivity.this,
										mImgImageView, mIntImageScale, false));
							} else {
								mLayoutImage.addView(Utils.scaleImage(
										SupportDeliveryDetailActivity.this,
										mImgImageView, mIntImageScale, true));
							}

							mIntImagePosition++;
							onAddImage();
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		} else {// 이미지끝
			// Runs once, after the last image is tried, placing the image block below the contents
			// text.
			mLayoutParam = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			mLayoutParam.topMargin = Utils.getDP(this, 15);
			mLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParam.addRule(RelativeLayout.BELOW, mTvContents.getId());
			mLayoutImage.setLayoutParams(mLayoutParam);
		}
	}

	View.OnClickListener mImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent(SupportDeliveryDetailActivity.this,
					ZoomImageActivity.class);
			// The zoom screen receives the whole URL array and the tapped index, including URLs
			// whose load failed here.
			intent.putExtra("image", mArrImage);
			intent.putExtra("position", position);
			intent.putExtra("support", true);
			startActivity(intent);
		}
	};

	// 댓글 버튼 클릭
	View.OnClickListener mCommentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag carries the row position. Any view id not listed falls through to onWrite,
			// which adds a mention of that row's author.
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

	protected InputFilter eidtfilter = new InputFilter() {
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dst, int dstart, int dend) {
			Pattern ps = Pattern
					.compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]|[\u2700-\u27BF]");
			// Every character of the inserted text that fits the pattern is checked. Returning ""
			// drops the input, and null keeps it unchanged.
			Matcher matcher = ps.matcher(src);
			while (matcher.find()) {
				// A match passes only if it equals an entry of R.array.unicode exactly. The first
				// match not found there shows a toast and rejects the whole insertion.
				String[] mList = getResources()
						.getStringArray(R.array.unicode);
				boolean allowed = false;
				for (String str : mList) {
					if (str.equals(matcher.group())) {
						allowed = true;
					}
				}

				if (!allowed) {
					Utils.setToast(SupportDeliveryDetailActivity.this,
							R.string.noemoji);
					return "";
				}
			}

			return null;
		}
	};

	// 좋아요 버튼 클릭
	public void onLike(View v) {
		// A null mStrBtn means the detail has not been parsed yet, so the like state is unknown
		// and the tap is ignored.
		if (mStrBtn == null) {
			return;
		}
		if (AlsaraSetting.getLOGIN_OK(this)) {
			// "y" means already liked, so the tap sends a cancel (DATA3); otherwise it sends a
			// like (DATA2). The button and count change only when onTask sees a success response.
			if (mStrBtn.equals("y")) {
				mParams = Utils.setLikeCancel(this, mParams, mStrSupportSrl,
						"support");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL,
						AsyncTaskValue.DATA3, this);
			} else {
				mParams = Utils.setLike(this, mParams, mStrSupportSrl,
						"support");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE,
						AsyncTaskValue.DATA2, this);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	// 응원하는 사람들 버튼 클릭
	public void onSupportList(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			Intent intent = new Intent(SupportDeliveryDetailActivity.this,
					SupportListActivity.class);
			intent.putExtra("supportsrl", mStrSupportSrl);
			startActivity(intent);
		} else {
			Utils.showDialog(this);
		}

	}

	// 전송 버튼 클릭
	public void onUpload(View v) {
		uploadReply();
	}

	private void uploadReply() {
		if (AlsaraSetting.getLOGIN_OK(this)) {// 로그인 여부 확인
			// An empty input shows a toast and sends nothing; a non-empty one first hides the soft
			// keyboard.
			if (mEtInput.length() != 0) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(
						mEtInput.getWindowToken(), 0);

				// The input is turned into a MyResultList, whose message and mention values are
				// sent as separate fields.
				MyResultList myResult = Utils.onTagString(mEtInput);
				Utils.setHttpRely(SupportDeliveryDetailActivity.this, this,
						mAsyncTask, mParams, this, "support", mStrSupportSrl,
						myResult.getStrMsg(), myResult.getStrMention());
			} else {
				Utils.setToast(this, R.string.notmsg);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	// 댓글의 프로필
	private void onShowReplyProfile() {
		// Ownership is decided by comparing the row's nickname with the stored nickname.
		if (!mArrayComment.get(mIntPosition).getStrNick()
				.equals(AlsaraSetting.getNICK_NAME(this))) {// 내가 쓴 댓글인지 확인
																// 아니면 팬 프로필로
			Utils.onReplyProfile(this, mArrayComment.get(mIntPosition)
					.getStrId(), this);
		} else {// 내가 쓴 댓글이면 마이프로필
			Utils.onMyProfile(this, this);
		}
	}

	// 좋아요 버튼 클릭
	private void setHttpLikeReply(int position) {
		if (AlsaraSetting.getLOGIN_OK(this)) {// 로그인 여부 확인
			// The row's own y/n flag picks like or cancel. The response then updates that row
			// through mIntPosition.
			if (mArrayComment.get(position).getStrBtn().equals("y")) {// 좋아요
																		// 했는지
																		// 안했는지
																		// y/n
				mParams = Utils.setLikeCancel(this, mParams, mArrayComment.get(
						position).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL,
						AsyncTaskValue.REPLY_LIKE_CANCEL, this);
			} else {
				mParams = Utils.setLike(this, mParams, mArrayComment.get(
						position).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE,
						AsyncTaskValue.REPLY_LIKE, this);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	// 나의 댓글만 보기 http
	private void setHttpMyReply() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "support"));
		mParams.add(new BasicNameValuePair("srl", mStrSupportSrl));
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_REPLY,
				AsyncTaskValue.MY_REPLY, this);
	}

	// 나의 댓글만 보기
	public void onMyReply(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {// 로그인 여부 확인
			// The list is emptied before either request, so the new set replaces it. Leaving
			// my-reply mode sets isReplyWrite, so that reload skips the detail request.
			mArrayComment.removeAll(mArrayComment);
			if (isMyReply) {
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isMyReply = false;
				isReplyWrite = true;
				setHttpBestReply();
			} else {
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn05);
				isMyReply = true;
				setHttpMyReply();
			}
		} else {
			Utils.showDialog(this);
		}
	}

	// 멘션달기
	private void onWrite(int position) {
		String nick = mArrayComment.get(position).getStrNick();
		// Own nicknames and nicknames already tagged are skipped. Otherwise the nickname and a
		// space go in at the cursor: with "hi there" and the cursor at 3, nick "kim" gives "hi kim
		// there" and the cursor moves to 3 + 3 + 1 = 7.
		if (!nick.equals(AlsaraSetting.getNICK_NAME(this))) {
			if (!Utils.onCheckTag(mEtInput, nick)) {
				mEtInput.addBubbleText(nick);

				int startLength = mEtInput.getSelectionStart();
				String start = mEtInput.getText().toString()
						.substring(0, mEtInput.getSelectionStart());
				String end = mEtInput
						.getText()
						.toString()
						.substring(mEtInput.getSelectionStart(),
								mEtInput.getText().toString().length());

				mEtInput.setText(start + nick + " " + end);
				mEtInput.setSelection(nick.length() + startLength + 1);
			}
		}
	}

	// 더보기 버튼 클릭
	public void onMore(View v) {
		// Toggles the warning between one line and full text. setInfo also collapses it on
		// refresh.
		if (isMore) {
			isMore = false;
			mTvWarning.setSingleLine(true);
			mBtnWarningMore.setBackgroundResource(R.drawable.r_more);
		} else {
			isMore = true;
			mTvWarning.setSingleLine(false);
			mBtnWarningMore.setBackgroundResource(R.drawable.r_more_on);
		}
	}

	public void onLikeList(View v) {
		// A like count of zero shows a toast before any login check, so no like list is opened.
		if (Utils.subStringInt(mStrLikeCnt) == 0) {
			Utils.setToast(this, R.string.nolike);
		} else if (AlsaraSetting.getLOGIN_OK(this)) {
			Intent intent = new Intent(SupportDeliveryDetailActivity.this,
					LikeListActivity.class);
			intent.putExtra("board", "support");
			intent.putExtra("srl", mStrSupportSrl);
			startActivity(intent);
		} else {
			Utils.showDialog(this);
		}
	}

	// 백버튼
	public void onBack(View v) {
		if (isNoti1)
			Utils.goToTabMain(this);
		else
			ActivityManager.getInstance().deleteActivity(this); // 종료관리
	}

	// 백버튼
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown still runs for Back, so the default handling follows the manager or
		// main-screen call.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isNoti1)
				Utils.goToTabMain(this);
			else
				ActivityManager.getInstance().deleteActivity(this); // 종료관리
		}
		return super.onKeyDown(keyCode, event);
	}
}
