/*
 * Shows one supporting-history entry with its title, date, text, like count, images and a paged
 * comment list. It lets the user like the entry, write comments, tag commenters, like, report or
 * delete comments, and switch to only their own comments. Each full load starts with the
 * best-reply request. Its handler appends the best replies to the shared comment list, then asks
 * either for the full detail (header fields, first page of replies, image URLs) or, after a write,
 * a delete or leaving my-reply mode, for the replies only. Every response comes back through
 * onTask, which dispatches on the request code. Header images are added one after another through
 * a loader callback chain, and more reply pages are requested when the last row becomes visible.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
 * 서포팅 히스토리의 상세 내용화면 클래스
 */
public class HistoryDetailActivity extends Activity implements OnTask {

	/**
	 * Entry id read from the "historysrl" extra; every request for the entry, its replies and its
	 * likes carries it.
	 */
	String mStrHistorySrl;

	/**
	 * Backing list handed to CommentAdapter, so adding or removing here changes the list view once
	 * notifyDataSetChanged runs. Best replies come first, then normal or own replies.
	 */
	ArrayList<CommentList> mArrayComment;

	CommentAdapter mAdapterComment;

	TextView mTvTitle, mTvDate, mTvContents, mTvLikeCnt;

	ImageView mImgProfile, mImgImageView;

	Button mBtnLike, mBtnShowReply, mBtnUpload;

	/**
	 * Header values filled by getJsonData1; with several Info entries the last one wins. mStrBtn
	 * is "y" when the entry is liked. It stays null until the first detail load, and onLike and
	 * getJsonData1 use that null as "not loaded yet".
	 */
	String mStrStarSrl, mStrTitle, mStrText, mStrIcon, mStrSupportTime,
			mStrBtn;

	/**
	 * Full image URLs built from image_base and image; null until a detail response has been
	 * parsed.
	 */
	String[] mArrImage;

	LinearLayout mLayoutImage;

	/**
	 * Built once the image chain ends, to centre the image block below the contents text.
	 */
	RelativeLayout.LayoutParams mLayoutParam;

	AsyncTask mAsyncTask;

	BubbleEditText mEtInput;

	/**
	 * Target width in pixels for scaled header images, 330dp converted by Utils.getDP; setInfo
	 * sets it before onAddImage uses it.
	 */
	int mIntImageScale;

	View mHeader;

	ListView mLvActualList;

	PullToRefreshListView mLvPullList;

	/**
	 * Request parameters, rebuilt or replaced by a Utils helper before each request.
	 */
	List<NameValuePair> mParams;

	/**
	 * Like count of the entry as text; the like and cancel handlers parse it, add or subtract one
	 * and store it back.
	 */
	String mStrLikeCnt;

	/**
	 * mIntMoreCnt holds the server's totalReplyCount; mIntPosition is the adapter position of the
	 * last tapped comment row, which later like responses and the profile action read.
	 */
	int mIntMoreCnt, mIntPosition;

	/**
	 * isNoti1 decides whether back leaves to the tab main screen instead of just closing this
	 * screen.
	 */
	boolean isNoti1, isNoti2;

	/**
	 * Index of the next image for the sequential image chain; it only grows, so the chain runs
	 * once per array.
	 */
	int mIntImagePosition = 0;

	/**
	 * Set by pull-to-refresh and cleared nowhere here, so every later detail load ends the refresh
	 * indicator and skips image building.
	 */
	boolean isRefresh = false;

	/**
	 * True while the list shows only the user's own replies; paging is off in this mode.
	 */
	boolean isMyReply = false;

	/**
	 * When true, the best-reply handler follows up with a replies-only reload (DATA4) instead of
	 * the full detail (DATA1), so the header is not rebuilt.
	 */
	boolean isReplyWrite = false;

	/**
	 * Number of best replies at the head of mArrayComment, so paging can count normal replies on
	 * their own.
	 */
	int mIntBestCount = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here so onBack and the back key can remove it through the same
		// ActivityManager.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_historydetail);
		setView();
	}

	/**
	 * 뷰 세팅
	 */
	private void setView() {
		mStrHistorySrl = getIntent().getStringExtra("historysrl");
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		isNoti2 = getIntent().getBooleanExtra("noti2", false);

		// The first request is started before the list and adapter below exist. Its handler
		// appends to mArrayComment, so it relies on the response arriving after setView has
		// returned.
		setHttpBestReply();
	

		mHeader = getLayoutInflater().inflate(R.layout.header_historydetail,
				null);
		mTvTitle = (TextView) mHeader.findViewById(R.id.historydetail_tv01);
		mTvDate = (TextView) mHeader.findViewById(R.id.historydetail_tv02);
		mTvContents = (TextView) mHeader.findViewById(R.id.historydetail_tv03);
		mTvLikeCnt = (TextView) mHeader.findViewById(R.id.historydetail_tv05);
		mLayoutImage = (LinearLayout) mHeader
				.findViewById(R.id.historydetail_imageLayout);
		mImgProfile = (ImageView) mHeader.findViewById(R.id.historydetail_img);
		mBtnLike = (Button) mHeader.findViewById(R.id.historydetail_btn01);
		mBtnShowReply = (Button) mHeader.findViewById(R.id.historydetail_btn02);

		mEtInput = (BubbleEditText) findViewById(R.id.supportingdetail_et01);
		mBtnUpload = (Button) findViewById(R.id.supportingdetail_btn02);

		// Gives the upload button the initial focus, so the input field does not start focused.
		mBtnUpload.requestFocus();

		mLvPullList = (PullToRefreshListView) findViewById(R.id.historydetail_list);
		Utils.setPullListMode(mLvPullList);
		mLvPullList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh empties the list and repeats the whole chain from best replies
						// through full detail; isReplyWrite is cleared so that chain ends in the
						// detail request.
						mArrayComment.removeAll(mArrayComment);
						mAdapterComment.notifyDataSetChanged();
						isRefresh = true;
						isReplyWrite = false;
						setHttpBestReply();
					}

				});

		mLvPullList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// More pages are only requested when the normal-reply count is a multiple
						// of 20, meaning the last page was full. Example: 3 best plus 20 normal
						// gives (23 - 3) % 20 = 0, so page two is requested; 3 best plus 15 normal
						// gives 15 and nothing is requested.
						if (!isMyReply && mArrayComment.size() != 0 && (mArrayComment.size() - mIntBestCount) % 20 == 0) {
							// The last row's reply srl is the paging anchor sent as last_srl.
							setHttpReplyMore(mArrayComment.get(
									mArrayComment.size() - 1).getStrReplySrl());
						}
					}
				});
		mLvActualList = mLvPullList.getRefreshableView();

		mArrayComment = new ArrayList<CommentList>();
		// The adapter keeps this same list instance and mCommentClick, which is why the code
		// clears the list in place instead of replacing it.
		mAdapterComment = new CommentAdapter(this, mArrayComment,
				mCommentClick);
		mLvActualList.setAdapter(mAdapterComment);
		mLvActualList.addHeaderView(mHeader);
		// Input goes through the emoji filter defined at the end of this class.
		mEtInput.setFilters(new InputFilter[] { eidtfilter });
	}
	
	
	/** 베스트 댓글 작업 시작 */
	private void setHttpBestReply() {
		// The response arrives as REPLY_BEST_NUM and is handled by getJsonBestReply.
		Utils.setHttpBestReply(this, mAsyncTask, mParams, this, "history", mStrHistorySrl);

	}
	
	/** 서포팅 히스토리에 대한 상세 정보 작업 시작 */
	private void setHttpHistoryDetail() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("support_history_srl",
				mStrHistorySrl));

		// Utils.getSSKEY returns the list to send, so the result replaces mParams.
		mParams = Utils.getSSKEY(this, mParams);

		// Answered as DATA1_NUM and parsed by getJsonData1, which fills the header and the first
		// reply page.
		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.HISTORY_DETAIL, AsyncTaskValue.DATA1, this);

	}
	
	/** 댓글 다시 불러오기 작업 시작 */
	private void setHttpReply() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("support_history_srl",
				mStrHistorySrl));
		mParams = Utils.getSSKEY(this, mParams);

		// Same address as the detail request, but the DATA4 code routes the answer to
		// getJsonData4, which reads only the replies.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.HISTORY_DETAIL,
				AsyncTaskValue.DATA4, this);
	}

	/**
	 * 댓글 더보기 작업 시작
	 * 
	 * @param lastsrl 리스트의 제일 마지막 댓글 번호
	 */
	private void setHttpReplyMore(String lastsrl) {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "history"));
		mParams.add(new BasicNameValuePair("srl", mStrHistorySrl));
		// The server returns replies after last_srl, and getJsonData4 appends them below the
		// current rows.
		mParams.add(new BasicNameValuePair("last_srl", lastsrl));

		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_MORE,
				AsyncTaskValue.REPLY_MORE, this);
	}

	/**
	 * 댓글 삭제 다이얼로그 보이기
	 * 
	 * @param number
	 *            댓글 삭제하려는 댓글의 position 값
	 */
	private void setHttpReplyDel(int number) {
		// Logged-out users get the login dialog instead; the delete result returns as
		// REPLY_DEL_NUM.
		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			Utils.showDelDialog(this, mAsyncTask, mParams,
					mArrayComment.get(number).getStrReplySrl(), this);
		}
	}

	/**
	 * 댓글 신고하기 다이얼로그 보이기
	 * 
	 * @param number
	 *            신고하려는 댓글의 position 값
	 */
	private void setHttpReplyReport(int number) {
		if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			// The report result returns as REPLY_REPORT_NUM and only shows a toast.
			Utils.showRepotDialog(this, mAsyncTask, mParams,
					mArrayComment.get(number).getStrReplySrl(), this);
		}
	}

	@Override
	public void onTask(int output, String result) {
		// Every response body is logged before dispatch on the request code.
		Log.e(getClass().getSimpleName(), result);
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			// Success is detected by the substring "success" anywhere in the body; on any other
			// body the UI stays unchanged.
			if (result.contains("success")) {
				mStrBtn = "y";
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
				// The text count is parsed, changed by one and stored again. Example: "12" becomes
				// "13", shown through Utils.getPoint in the likenumber string.
				mStrLikeCnt = String.valueOf(Utils.subStringInt(mStrLikeCnt)+1);
				mTvLikeCnt
						.setText(getString(R.string.likenumber).replace(
								"{NUMBER}", Utils.getPoint(mStrLikeCnt)));
				Utils.setToast(this, R.string.likeok);
			}
		} else if (output == AsyncTaskValue.DATA3_NUM) {
			if (result.contains("success")) {
				mStrBtn = "n";
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
				mStrLikeCnt = String.valueOf(Utils.subStringInt(mStrLikeCnt)-1);
				mTvLikeCnt
						.setText(getString(R.string.likenumber).replace(
								"{NUMBER}", Utils.getPoint(mStrLikeCnt)));
				Utils.setToast(this, R.string.likecancel);
			}
		} else if (output == AsyncTaskValue.REPLY_NUM) {
			if (result.contains("success")) {
				// After writing a comment, the list and the input (text and tag patterns) are
				// cleared, my-reply mode is left, and best replies plus replies are reloaded
				// without the header.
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
			// A more-page answer has the same Reply shape, so it is appended through getJsonData4
			// as well.
			getJsonData4(result);
		} else if (output == AsyncTaskValue.REPLY_REPORT_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.reportok);
			}
		} else if (output == AsyncTaskValue.REPLY_DEL_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.delok);
				// The list is cleared here, but the view only refreshes when the reload chain
				// calls notifyDataSetChanged.
				mArrayComment.removeAll(mArrayComment);
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
		} else if (output == AsyncTaskValue.REPLY_LIKE_NUM) {
			// The position check covers the list changing between the tap and this response, for
			// example by a reload clearing it.
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("y");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition)
						.getStrLikeCnt()) + 1;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(this, R.string.likeok);
			}

		} else if (output == AsyncTaskValue.REPLY_LIKE_CANCEL_NUM) {
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("n");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition)
						.getStrLikeCnt()) - 1;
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
	
	/**
	 * Appends the best replies, then starts the next request even if parsing failed, so the detail
	 * or reply reload still runs.
	 */
	private void getJsonBestReply(String result){
		// Reset before parsing, so the count only covers the best replies of this response.
		mIntBestCount = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);

			String Data = jsonObject.getString("Data");

			JSONArray jsonArray = new JSONArray(Data);

			for (int i = 0; i < jsonArray.length(); i++) {
				String reply_srl = jsonArray.getJSONObject(i).getString(
						"reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				String picture = jsonArray.getJSONObject(i)
						.getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString(
						"member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString(
						"mention");
				// Mentions arrive as one bracketed, comma-separated string, or the text "null".
				// Example: "[a,b]" loses its first and last character and splits into {"a", "b"}.
				String[] arymention = null;
				if (!mention.equals("null")) {
					arymention = mention.substring(1, mention.length() - 1)
							.split(",");
				}
				// A JSON null fan_name is stored as the text "null", the same convention used for
				// mention.
				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}
				// Best replies use the CommentList constructor with the extra argument 1; the
				// other parsers use the one without it.
				mArrayComment.add(new CommentList(reply_srl, text, time, nick,
						icon, member_srl, like_cnt, btn, arymention, 1, fanname));
				mIntBestCount++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// isReplyWrite chooses between a replies-only reload and the full detail request.
		if(isReplyWrite){
			setHttpReply();
		} else {
			setHttpHistoryDetail();
		}
		
	}

	/**
	 * Parses the full detail answer: Info for the header fields, totalReplyCount, Reply for the
	 * first comment page and Image for the image URLs.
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
			// Info가 JSONArray이므로 순서대로 다시 생성
			for (int i = 0; i < jsonArray.length(); i++) {
				// Every Info entry overwrites the same fields, so only the last entry counts.
				mStrStarSrl = jsonArray.getJSONObject(i).getString("star_srl");
				mStrTitle = jsonArray.getJSONObject(i).getString("title");
				mStrText = jsonArray.getJSONObject(i).getString("text");
				String thumbnail = jsonArray.getJSONObject(i).getString(
						"profile");
				String thumbnail_base = jsonArray.getJSONObject(i).getString("profile_base");
				// When the server sends no picture, the URL contains "null", which setInfo checks
				// before loading it.
				mStrIcon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
				mStrLikeCnt = jsonArray.getJSONObject(i).getString("like_cnt");
				mStrSupportTime = jsonArray.getJSONObject(i).getString(
						"support_time");
				mStrBtn = jsonArray.getJSONObject(i).getString("btn");
			}
			// Reply가 JSONArray이므로 순서대로 다시 생성
			jsonArray = new JSONArray(Reply);
			for (int i = 0; i < jsonArray.length(); i++) {
				String reply_srl = jsonArray.getJSONObject(i).getString(
						"reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				String picture = jsonArray.getJSONObject(i)
						.getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString(
						"member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString(
						"mention");
				String[] arymention = null;
				if (!mention.equals("null")) {
					arymention = mention.substring(1, mention.length() - 1)
							.split(",");
				}
				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				// Normal replies are appended after the best replies already in the list.
				mArrayComment.add(new CommentList(reply_srl, text, time, nick,
						icon, member_srl, like_cnt, btn, arymention, fanname));
			}
			jsonArray = new JSONArray(Image);
			// Sized to the Image array; an empty array leads onAddImage straight to its layout
			// step.
			mArrImage = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				String image_base = jsonArray.getJSONObject(i).getString("image_base");
				String image = jsonArray.getJSONObject(i).getString("image");
				mArrImage[i] = URLAddress.IMAGE_URL+image_base+image;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// setInfo calls equals and contains on mStrBtn, mStrIcon and mStrText, so it runs only
		// once this or an earlier load has filled them and the images.
		mAdapterComment.notifyDataSetChanged();
		if (mStrBtn != null && mArrImage != null) {
			setInfo();
		} else if (isRefresh) {
			// Without header data, a pull refresh still has its spinner stopped here.
			mLvPullList.onRefreshComplete();
		}
	}

	/**
	 * 댓글 목록에 대한 결과를 받은 후 실행
	 * 
	 * @param result
	 *            서버에서 받은 값
	 */
	private void getJsonData4(String result) {
		// Only appends; callers that want a fresh list clear mArrayComment before sending the
		// request.
		try {
			JSONObject jsonObject = new JSONObject(result);

			// Only updated when the answer carries a non-null totalReplyCount, so a more-page
			// answer without it keeps the earlier value.
			if (!jsonObject.isNull("totalReplyCount")) {
				mIntMoreCnt = Utils.subStringInt(jsonObject
						.getString("totalReplyCount"));
			}

			String Reply = jsonObject.getString("Reply");

			JSONArray jsonArray = new JSONArray(Reply);
			for (int i = 0; i < jsonArray.length(); i++) {
				String reply_srl = jsonArray.getJSONObject(i).getString(
						"reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				String picture = jsonArray.getJSONObject(i)
						.getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString(
						"member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString(
						"mention");
				String[] arymention = null;
				if (!mention.equals("null")) {
					arymention = mention.substring(1, mention.length() - 1)
							.split(",");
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
	 * 내가 쓴 댓글들을 받은 후 실행
	 * 
	 * @param result
	 *            서버에서 받은 값
	 */
	private void getJsonDataMyReply(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			String Data = jsonObject.getString("Data");
			// The text "null" means the user has no replies here. The list was cleared in
			// onMyReply, so the refresh leaves it empty.
			if (Data.equals("null")) {
				mAdapterComment.notifyDataSetChanged();
				return;
			}
			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {
				String reply_srl = jsonArray.getJSONObject(i).getString(
						"reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString(
						"picture_base");
				String picture = jsonArray.getJSONObject(i)
						.getString("picture");
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				String member_srl = jsonArray.getJSONObject(i).getString(
						"member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString(
						"like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString(
						"mention");
				String[] arymention = null;
				if (!mention.equals("null")) {
					arymention = mention.substring(1, mention.length() - 1)
							.split(",");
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
	 * 성공적으로 받은 데이터를 처리하는 메소드
	 */
	private void setInfo() {
		// Header fields are applied only after getJsonData1 has confirmed that mStrBtn and
		// mArrImage are set.
		if (mStrBtn.equals("y")) {
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
		} else {
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
		}
		// A "null" inside the built URL means no profile picture, so the default drawable is used.
		if (mStrIcon.contains("null")) {
			mImgProfile.setBackgroundResource(R.drawable.profile_basic02);
		} else {
			ImageLoader.getInstance().displayImage(mStrIcon, mImgProfile);
		}

		mTvTitle.setText(mStrTitle);
		mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}",
				Utils.getPoint(mStrLikeCnt)));
		// Must be set before onAddImage, because every scaled image uses it.
		mIntImageScale = Utils.getDP(this, 330);
		mTvDate.setText(getString(R.string.historyxml01).replace("{DATE}",
				Utils.chageDate(mStrSupportTime)));
		// Both an empty text and the text "null" hide the contents view.
		if(mStrText.equals("") || mStrText.equals("null")){
			mTvContents.setVisibility(View.GONE);
		} else {
			mTvContents.setText(mStrText);
		}

		// The first load builds the images. A refresh instead resets my-reply mode and the input,
		// then stops the pull indicator.
		if (!isRefresh) {
			onAddImage();
		} else {
			isMyReply = false;
			mEtInput.setText("");
			mEtInput.clearPatterns();
			mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
			mLvPullList.onRefreshComplete();
		}
	}

	/**
	 * 도움이미지를 등록해주는 메소드
	 * 
	 * 그리고 레이아웃의 위치를 수정해준다.
	 */
	private void onAddImage() {
		// Images load one at a time, because the next one starts only from onLoadingComplete. This
		// keeps them in array order inside mLayoutImage. A failed or cancelled load skips that
		// image and the chain goes on, so the remaining images and the final layout params apply.
		if (mArrImage.length > mIntImagePosition) {
			// The extension is the part after the last dot. Example: ".../a.gif" gives "gif"; a
			// URL without a dot gives the whole URL.
			int sub = mArrImage[mIntImagePosition].lastIndexOf(".");
			final String fileName = mArrImage[mIntImagePosition].substring(sub + 1);

			mImgImageView = new ImageView(this);
			mImgImageView.setOnClickListener(mImageClick);

			// The tag holds the array index, which mImageClick passes to the zoom screen.
			mImgImageView.setTag(mIntImagePosition);

			ImageLoader.getInstance().displayImage(
					mArrImage[mIntImagePosition], mImgImageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(
								String imageUri, View view) {
							Log.e("onLoadingStarted", "onLoadingStarted");
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							Log.e("onLoadingFailed", "onLoadingFailed");
							// A failed image is never added, and the chain moves to the next
							// index.
							mIntImagePosition++;
							onAddImage();
						}

						@Override
						public void onLoadingComplete(
								String imageUri, View view, Bitmap loadedImage) {
							Log.e("onLoadingComplete",
									"onLoadingComplete");
							// Only the last image is scaled with the true flag. Example: with 3
							// images, indexes 0 and 1 use false and index 2 uses true.
							if (mArrImage.length > (mIntImagePosition + 1)) {
								mLayoutImage.addView(Utils.scaleImage(
										HistoryDetailActivity.this,
										mImgImageView, mIntImageScale, false));
								// GIF URLs are also loaded through Ion into the same view, with
								// fitCenter.
								if(fileName.contains("gif")){
									Ion.with(mImgImageView)
									.fitCenter()
									.load(mArrImage[mIntImagePosition]);
								}
							} else {
								mLayoutImage.addView(Utils.scaleImage(
										HistoryDetailActivity.this,
										mImgImageView, mIntImageScale, true));
								if(fileName.contains("gif")){
									Ion.with(mImgImageView)
									.fitCenter()
									.load(mArrImage[mIntImagePosition]);
								}
							}
							// Moving to the next index here, after the view was added, keeps
							// images in array order.
							mIntImagePosition++;
							onAddImage();
						}

						@Override
						public void onLoadingCancelled(
								String imageUri, View view) {
							Log.e("onLoadingCancelled",
									"onLoadingCancelled");
							mIntImagePosition++;
							onAddImage();
						}
					});
		} else {
			// Reached only after every image has been tried. The image block is then centred below the
			// contents with a 15dp top margin.
			mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParam.topMargin = Utils.getDP(this, 15);
			mLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParam.addRule(RelativeLayout.BELOW, mTvContents.getId());
			mLayoutImage.setLayoutParams(mLayoutParam);
		}
	}

	/** 좋아요 클릭시 동작하는 메소드 */
	public void onLike(View v) {
		// A null mStrBtn means the detail has not loaded yet, so the tap is ignored.
		if (mStrBtn == null) {
			return;
		}
		if (AlsaraSetting.getLOGIN_OK(this)) {
			// Current state decides the call: "y" sends a cancel (DATA3), anything else a like
			// (DATA2).
			if (mStrBtn.equals("y")) {
				mParams = Utils.setLikeCancel(this, mParams, mStrHistorySrl,
						"history");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL,
						AsyncTaskValue.DATA3, this);
			} else {
				mParams = Utils.setLike(this, mParams, mStrHistorySrl, "history");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA2,
						this);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	/** 상대방 사용자의 프로필을 보여주는 메소드 */
	private void onShowReplyProfile() {
		// Comparing the row's nickname with the saved own nickname chooses the own-profile or
		// other-profile path.
		if (!mArrayComment.get(mIntPosition).getStrNick()
				.equals(AlsaraSetting.getNICK_NAME(this))) {
			Utils.onReplyProfile(this, mArrayComment.get(mIntPosition)
					.getStrId(), this);
		} else {
			Utils.onMyProfile(this, this);
		}
	}

	/** '내가쓴글'을 보여주기 위한 메소드 */
	public void onMyReply(View v) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			// The list is emptied before either branch; the new rows arrive with the response.
			mArrayComment.removeAll(mArrayComment);
			if (isMyReply) {
				mBtnShowReply
						.setBackgroundResource(R.drawable.detail_btn04);
				isMyReply = false;
				// Leaving my-reply mode reloads best replies and then replies only, so the header
				// is not rebuilt.
				isReplyWrite = true;
				setHttpBestReply();
			} else {
				mBtnShowReply
						.setBackgroundResource(R.drawable.detail_btn05);
				isMyReply = true;
				setHttpMyReply();
			}
		} else {
			Utils.showDialog(this);
		}
	}
	
	/** 내 댓글 작업 시작 */
	private void setHttpMyReply() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "history"));
		mParams.add(new BasicNameValuePair("srl", mStrHistorySrl));

		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_REPLY,
				AsyncTaskValue.MY_REPLY, this);
	}
	
	/** 댓글에 좋아요 작업 시작 */
	private void setHttpLikeReply(int number) {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			// The comment's own "y" state picks cancel or like; responses return as
			// REPLY_LIKE_CANCEL_NUM or REPLY_LIKE_NUM and update row mIntPosition.
			if (mArrayComment.get(number).getStrBtn().equals("y")) {
				mParams = Utils.setLikeCancel(this, mParams,
						mArrayComment.get(number).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams,
						URLAddress.LIKE_CANCEL, AsyncTaskValue.REPLY_LIKE_CANCEL, this);
			} else {
				mParams = Utils.setLike(this, mParams,
						mArrayComment.get(number).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE,
						AsyncTaskValue.REPLY_LIKE, this);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	/** 댓글 작성자의 닉네임을 입력창에 태그로 추가하는 메소드 */
	private void onWrite(int number) {
		String nick = mArrayComment.get(number).getStrNick();

		// Own nickname and nicknames already tagged in the input are not added again.
		if (nick.equals(AlsaraSetting.getNICK_NAME(this))
				|| Utils.onCheckTag(mEtInput, nick)) {

		} else {
			mEtInput.addBubbleText(nick);

			// The nickname and a space are spliced in at the cursor, and the cursor moves past
			// them. Example: text "hi there", cursor 2 and nick "kim" give "hikim  there" and
			// cursor 2 + 3 + 1 = 6.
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

	/** 업로드 클릭시 동작하는 메소드 */
	public void onUpload(View v) {
		uploadReply();
	}

	/** 업로드 하기 위한 메소드 */
	private void uploadReply() {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			// An empty input shows a toast instead of sending anything.
			if (mEtInput.length() != 0) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(
						mEtInput.getWindowToken(), 0);
				// Tagged nicknames in the input are turned into the message text and the mention
				// value; the result returns as REPLY_NUM.
				MyResultList myResult = Utils.onTagString(mEtInput);

				Utils.setHttpRely(this, this, mAsyncTask, mParams, this,
						"history", mStrHistorySrl, myResult.getStrMsg(),
						myResult.getStrMention());
			} else {
				Utils.setToast(this, R.string.notmsg);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	/** '좋아요'리스트 버튼 클릭시 클릭되는 메소드 */
	public void onLikeList(View v) {
		// The zero-likes toast comes before the login check, so it shows even when logged out.
		if (Utils.subStringInt(mStrLikeCnt) == 0) {
			Utils.setToast(this, R.string.nolike);
		} else if (!AlsaraSetting.getLOGIN_OK(this)) {
			Utils.showDialog(this);
		} else {
			Intent intent = new Intent(this, LikeListActivity.class);
			intent.putExtra("board", "history");
			intent.putExtra("srl", mStrHistorySrl);
			startActivity(intent);
		}

	}

	/** 백버튼 클릭시 이전 액티비티로 이동하기 위한 메소드 */
	public void onBack(View v) {
		// Opened from a noti1 notification, back leads to the tab main screen; otherwise this
		// screen is removed through ActivityManager.
		if (isNoti1) {
			Utils.goToTabMain(this);
		} else {
			ActivityManager.getInstance().deleteActivity(this);
		}
	}

	/** 뒤로가기 키 클릭시 실행되는 메소드 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isNoti1) {
				Utils.goToTabMain(this);
			} else {
				ActivityManager.getInstance().deleteActivity(this);
			}
		}
		// The key event still goes to the default handling after the custom step.
		return super.onKeyDown(keyCode, event);
	}

	/** 도움이미지 클릭시 클릭되는 메소드 이미지의 URL과 position값을 전달한다. */
	View.OnClickListener mImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the index stored by onAddImage and passes it with the whole URL array to the
			// zoom screen.
			int position = (Integer) v.getTag();
			Intent intent = new Intent(HistoryDetailActivity.this,
					ZoomImageActivity.class);
			intent.putExtra("image", mArrImage);
			intent.putExtra("position", position);
			intent.putExtra("support", true);
			startActivity(intent);

		}
	};

	/** 댓글 클릭에 관련된 메소드 */
	View.OnClickListener mCommentClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped view's tag must hold the row position as an Integer. It is stored in the
			// field so later like responses and the profile lookup use the same row.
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
				// Any other view in the row tags its author into the input.
				onWrite(mIntPosition);
			}
		}
	};

	/** 이모지 필터 */
	protected InputFilter eidtfilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// 이모지 패턴
			Pattern ps = Pattern
					.compile("[\ud83c\udf00-\ud83d\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]|[\u2700-\u27bf]");

			// 만약에 이모지가 있으면
			Matcher matcher = ps.matcher(source);
			// The allowed-character array is loaded only on the first match.
			String[] items = null;
			while (matcher.find()) {

				if (items == null) {
					items = getResources()
							.getStringArray(R.array.unicode);
				}

				// A match passes only when it equals one entry of R.array.unicode exactly.
				boolean allowed = false;
				for (String e : items) {

					// 이모지 처리용 유니코드에 이모티콘이 있으면 패스
					if (e.equals(matcher.group())) {
						allowed = true;
						break;
					}

				}

				if (!allowed) {
					Utils.setToast(HistoryDetailActivity.this, R.string.noemoji);
					// Returning "" drops the whole inserted text, not just the matched character,
					// and shows the toast.
					return "";
				}
			}

			// Returning null keeps the inserted text unchanged.
			return null;

		}
	};

}
