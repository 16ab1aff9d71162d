/*
 * Shows one support campaign's detail screen: its header info, an image strip, progress toward the
 * heart goal, a panel for sending hearts, and a paged comment list with best, regular and
 * own-reply views. Loading starts with the best-reply request. Its handler, getJsonBestReply, then
 * chains either the full detail request or a replies-only request, depending on isReplyWrite. The
 * detail handler fills the header through setInfo and onAddImage. Every request is built into the
 * shared mParams list, and responses are handled in onTask, which branches on an output code. The
 * flags isRefresh, isMyReply and isReplyWrite decide which reload path runs after a pull refresh,
 * a posted or deleted reply, or a switch between all replies and the user's own.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import alsara.fanmaum.LeftMenuFragment;
import alsara.fanmaum.R;
import alsara.fanmaum.ZoomImageActivity;
import alsara.fanmaum.adapter.CommentAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.notify.NotifyActivity;
import alsara.fanmaum.left.offerwall.GetMaumActivity;
import alsara.fanmaum.list.CommentList;
import alsara.fanmaum.list.MyResultList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.reply.BubbleEditText;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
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
 * Implements OnTask so the activity itself can be handed as the callback to each Utils request
 * helper; the fields below hold the screen's state for the activity's lifetime.
 */
public class SupportIngDetailActivity extends Activity implements OnTask {

	PullToRefreshListView mLvPullList;
	ListView mLvActualList;
	TextView mTvTitle, mTvDate, mTvContents, mTvTotalMind, mTvPeople, mTvPercent, mTvBarPercent, mTvDday, mTvNowMind, mTvExtraMind, mTvWarning;
	ImageView mImgImageView;
	SeekBar mSeekBar;
	Button mBtnShare, mBtnShowReply, mBtnWarning;
	BubbleEditText mEtInput;
	LinearLayout mLayoutImage;
	EditText mEtMind;

	RelativeLayout mLayoutHide;
	RelativeLayout.LayoutParams mLayoutParam;

	/**
	 * Request parameters shared by every request builder; each builder replaces the list, so it
	 * only reflects the most recent call.
	 */
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;
	CustomDialog mCustomDialog;

	View mHeader;
	CommentAdapter mAdapterComment;
	/**
	 * Backing list for mAdapterComment; best replies, when loaded, sit at its head, followed by
	 * regular or own replies in response order.
	 */
	ArrayList<CommentList> mArrayComment;

	String mStrTitle, mStrHeartGoal, mStrOverFund, mStrHeartNow, mStrIcon, mStrSns, mStrBeginTime, mStrEndTime, mStrSupportCnt,
			mStrText, mStrStarSrl, mStrSupportSrl, mStrWarning;

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy, so any code
	 * reading it has to allow for null.
	 */
	public static SupportIngDetailActivity mSupportingContext;

	String[] mArrImage;

	/**
	 * mIntImageScale is 330dp in pixels, passed to Utils.scaleImage; mIntPosition is the comment
	 * row last tapped, read again when like and profile actions run; mIntMoreCnt holds the latest
	 * totalReplyCount.
	 */
	int mIntImageScale, mIntPosition, mIntMoreCnt;
	boolean isNoti1, isNoti2;
	/**
	 * isRefresh marks a pull-refresh reload, isMyReply that the list shows only the user's
	 * replies, and isMore that the warning text is expanded.
	 */
	boolean isRefresh = false, isMyReply = false, isMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSupportingContext = this;
		// Registered with ActivityManager so onBack and onKeyDown can later remove it through
		// deleteActivity.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_supportingdetail);

		setView();
	}

	/**
	 * 화면 설정
	 */
	private void setView() {

		mIntImageScale = Utils.getDP(this, 330);

		// The support serial from the launching intent keys every request on this screen; noti1
		// decides whether leaving goes to the main tab screen.
		mStrSupportSrl = getIntent().getStringExtra("supportsrl");
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		isNoti2 = getIntent().getBooleanExtra("noti2", false);

		// Starts the load chain: best replies first, then, because isReplyWrite is still false,
		// the full detail request.
		setHttpBestReply();

		mEtInput = (BubbleEditText) findViewById(R.id.supportingdetail_et01);
		mEtInput.setSelection(0);

		mHeader = getLayoutInflater().inflate(R.layout.header_supportingdetail, null);

		mTvTitle = (TextView) mHeader.findViewById(R.id.supportingdetail_tv01);
		mTvDate = (TextView) mHeader.findViewById(R.id.supportingdetail_tv02);
		mTvContents = (TextView) mHeader.findViewById(R.id.supportingdetail_tv03);
		mTvTotalMind = (TextView) mHeader.findViewById(R.id.supportingdetail_tv06);
		mTvPeople = (TextView) mHeader.findViewById(R.id.supportingdetail_tv09);
		mTvPercent = (TextView) mHeader.findViewById(R.id.supportingdetail_tv11);
		mTvBarPercent = (TextView) mHeader.findViewById(R.id.supportingdetail_tv04);
		mTvDday = (TextView) mHeader.findViewById(R.id.supportingdetail_tv08);
		mTvWarning = (TextView) mHeader.findViewById(R.id.supportingdetail_tv22_01);
		mBtnWarning = (Button) mHeader.findViewById(R.id.supportingdetail_btn22);
		mTvExtraMind = (TextView) mHeader.findViewById(R.id.supportingdetail_tv21);
		mTvExtraMind.setText(AlsaraSetting.getMY_HEART(SupportIngDetailActivity.this));
		mTvNowMind = (TextView) mHeader.findViewById(R.id.supportingdetail_tv16);
		mTvNowMind.setText(AlsaraSetting.getMY_HEART(SupportIngDetailActivity.this));
		mSeekBar = (SeekBar) mHeader.findViewById(R.id.supportingdetail_seekbar);
		mLayoutImage = (LinearLayout) mHeader.findViewById(R.id.supportingdetail_imageLayout);

		mBtnShare = (Button) mHeader.findViewById(R.id.supportingdetail_btn03);
		mBtnShowReply = (Button) mHeader.findViewById(R.id.supportingdetail_btn04);

		mEtMind = (EditText) mHeader.findViewById(R.id.supportingdetail_et02);
		mLayoutHide = (RelativeLayout) mHeader.findViewById(R.id.supportingdetail_hidelayout01);

		mLvPullList = (PullToRefreshListView) findViewById(R.id.supportingdetail_list);
		mLvActualList = mLvPullList.getRefreshableView();
		// The header is added before setAdapter, the order ListView requires for header views on
		// older platform versions.
		mLvActualList.addHeaderView(mHeader);

		mArrayComment = new ArrayList<CommentList>();
		// mCommentClick receives taps from the rows' controls and reads the row index from each
		// tapped view's tag.
		mAdapterComment = new CommentAdapter(this, mArrayComment, mCommentClick);
		mLvActualList.setAdapter(mAdapterComment);

		Utils.setPullListMode(mLvPullList);
		mLvPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh empties the list and clears isReplyWrite so the chain reloads the
				// full detail; isRefresh then makes setInfo reset the form instead of adding the
				// images again.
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
					if (mArrayComment.size() != 0) {
						// Paging fires only when the regular rows form full pages of 20: with 3
						// best and 20 regular rows, (23 - 3) % 20 = 0 requests more after the last
						// row's serial, while 3 + 15 rows give 15 and nothing is requested.
						// Own-reply mode never pages.
						if (((mArrayComment.size()-mIntBestCount) % 20)==0) {
							setHttpReplyMore(mArrayComment.get(mArrayComment.size() - 1).getStrReplySrl());
						}
					}
				}
			}
		});

		// 이 글자수 제한
		mEtMind.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty input resets the remaining-hearts label to the full holdings.
				if (!s.toString().equals("")) {
					// Input of ten or more characters is cut back by one character with a toast;
					// the shortened setText fires this watcher again with the valid value.
					if (s.length() < 10) {
						// A leading dot is refused the same way, with its own toast.
						if (!s.toString().startsWith(".")) {
							// Remaining hearts = holdings label minus typed amount: holdings
							// '1,500' becomes 1500, and typing 200 shows 1300, while typing 2000
							// gives -500, which sendMind later treats as too few hearts.
							String money = mTvNowMind.getText().toString().replace(",", "");
							float total = Float.parseFloat(money);
							if (s.length() != 0) {
								float mind = Float.parseFloat(s.toString());
								float extra = total - mind;
								mTvExtraMind.setText(Utils.getMoney(String.valueOf(extra)));
							} else {
								mTvExtraMind.setText(Utils.getMoney(String.valueOf(total)));
							}
						} else {
							Toast.makeText(SupportIngDetailActivity.this, R.string.supportingdetail07, Toast.LENGTH_SHORT).show();
							mEtMind.setText(s.toString().substring(0, s.length() - 1));
							mEtMind.setSelection(s.length() - 1);
						}
					} else {
						Toast.makeText(SupportIngDetailActivity.this, R.string.supportingdetail01, Toast.LENGTH_SHORT).show();
						mEtMind.setText(s.toString().substring(0, s.length() - 1));
						mEtMind.setSelection(s.length() - 1);
					}
				} else {
					mTvExtraMind.setText(mTvNowMind.getText());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Emoji filtering applies only to the reply box; the amount field is checked by the
		// watcher above.
		mEtInput.setFilters(new InputFilter[] { eidtfilter });
	}

	/**
	 * Number of best replies at the head of mArrayComment, reset and recounted on each best-reply
	 * response; the paging check subtracts it.
	 */
	int mIntBestCount = 0;
	
	/**
	 * 베스트 댓글 정보 가져오기
	 */
	private void setHttpBestReply() {
		// The response is handled in onTask under REPLY_BEST_NUM by getJsonBestReply, which then
		// chains the next request.
		Utils.setHttpBestReply(this, mAsyncTask, mParams, this, "support", mStrSupportSrl);
	}

	/**
	 * 댓글 좋아요
	 * 
	 * @param position
	 */
	private void setHttpLikeReply(int position) {
		if (AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			// 'y' in a row's btn field marks a reply the user already likes, so a tap cancels the
			// like; the matching onTask branches set it to 'n' or 'y' after success.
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
	 * 멘션 달기
	 */
	private void onWrite(int position) {
		String nick = mArrayComment.get(position).getStrNick();

		// Skips the user's own nickname and any nickname that Utils.onCheckTag finds already
		// tagged in the box.
		if (!nick.equals(AlsaraSetting.getNICK_NAME(SupportIngDetailActivity.this)) && !Utils.onCheckTag(mEtInput, nick)) {
			mEtInput.addBubbleText(nick);

			// The nick plus a space is spliced in at the cursor and the cursor is moved past it:
			// with 'hi ' and the cursor at 3 after addBubbleText, nick 'kim' gives 'hi kim ' with
			// the cursor at 3 + 3 + 1 = 7.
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

	/**
	 * 댓글 클릭 처리
	 */
	View.OnClickListener mCommentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row index is kept in mIntPosition because the like handlers in onTask and
			// onShowReplyProfile read it from there rather than from a parameter.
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
				// Any other tagged view in a row starts a mention of that row's author.
				onWrite(mIntPosition);
			}
		}
	};

	/**
	 * 마음보내기
	 * 
	 * @param v
	 */
	public void onSendMind(View v) {
		if (AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			// With over_fund 'n' the goal is a hard limit: a bar already showing 100 blocks
			// sending, otherwise the amount is capped by setHttpSendMindOverN. Any other value
			// lets the amount exceed the goal.
			if (mStrOverFund.equalsIgnoreCase("n")) {
				if (mTvBarPercent.getText().toString().equals("100")) {
					Utils.setToast(SupportIngDetailActivity.this, R.string.supportingdetail01);
				} else {
					sendMind(false);
				}
			} else {
				sendMind(true);
			}
		} else {
			Utils.showDialog(this);
		}
	}

	/**
	 * 내가 쓴 댓글 보기
	 * 
	 * @param v
	 */
	public void onMyReply(View v) {
		if (AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			// The list is emptied first because each mode's response handler appends rather than
			// replaces.
			mArrayComment.removeAll(mArrayComment);

			if (isMyReply) {
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isMyReply = false;
				// Leaving own-reply mode sets isReplyWrite so the best-reply handler reloads only
				// replies instead of the whole detail.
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

	/**
	 * 주의사항 더보기
	 * 
	 * @param v
	 */
	public void onMore(View v) {
		// Toggles the warning text between one line and full length, swapping the button image to
		// match.
		if (isMore) {
			isMore = false;
			mTvWarning.setSingleLine(true);
			mBtnWarning.setBackgroundResource(R.drawable.r_more);

		} else {
			isMore = true;
			mTvWarning.setSingleLine(false);
			mBtnWarning.setBackgroundResource(R.drawable.r_more_on);
		}
	}

	/**
	 * 마음 보내기(한도 둘 중 하나 선택)
	 * 
	 * @param over
	 */
	private void sendMind(boolean over) {
		// The first press only reveals the amount panel; a press while it is visible validates and
		// sends.
		if (mLayoutHide.getVisibility() == View.GONE) {
			mLayoutHide.setVisibility(View.VISIBLE);
		} else {
			if (Utils.checkLength(mEtMind)) {
				Utils.setToast(SupportIngDetailActivity.this, R.string.supportingdetail02);
			} else {
				// A negative remaining balance, as computed by the text watcher, means the user
				// holds too few hearts, so the shortage dialog is shown and no request is made.
				if (Utils.getFloat(mTvExtraMind.getText().toString().replace(",", "")) >= 0) {
					if (over) {
						setHttpSendMindOverY();
					} else {
						setHttpSendMindOverN();
					}
				} else {
					showMaumDialog();
				}
			}
		}
	}
	
	/**
	 * 마음 부족 다이얼로그
	 */
	private void showMaumDialog() {
		String title = getString(R.string.maum01);
		String content = getString(R.string.maum03);
		String lBtnText = getString(R.string.cancel);
		String rBtnText = getString(R.string.gomaum);

		// The right button opens GetMaumActivity to obtain more hearts; both buttons close the
		// dialog.
		mCustomDialog = new CustomDialog(this, title, content, new View.OnClickListener() {
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SupportIngDetailActivity.this, GetMaumActivity.class);
				startActivity(intent);
				mCustomDialog.dismiss();
			}
		}, lBtnText, rBtnText);

		mCustomDialog.show();
	}

	/**
	 * 댓글 삭제하기
	 * 
	 * @param position
	 */
	private void setHttpReplyDel(int position) {
		if (!AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			Utils.showDialog(SupportIngDetailActivity.this);
		} else {
			// Confirmation and the request are handled inside Utils.showDelDialog; the result is
			// handled in onTask under REPLY_DEL_NUM.
			Utils.showDelDialog(this, mAsyncTask, mParams, mArrayComment.get(position).getStrReplySrl(), this);
		}
	}

	/**
	 * 댓글 신고하기
	 * 
	 * @param position
	 */
	private void setHttpReplyReport(int position) {
		if (!AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			Utils.showDialog(SupportIngDetailActivity.this);
		} else {
			Utils.showRepotDialog(this, mAsyncTask, mParams, mArrayComment.get(position).getStrReplySrl(), this);
		}
	}

	/**
	 * 댓글 올리기
	 */
	public void onUpload(View v) {
		uploadReply();
	}

	/**
	 * Chooses what follows the best replies: true fetches only replies (DATA3), false the full
	 * detail (DATA1).
	 */
	boolean isReplyWrite = false;

	/**
	 * 댓글 업로드
	 */
	private void uploadReply() {
		if (AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			// An empty box only shows a toast; otherwise the keyboard is hidden and
			// Utils.onTagString splits the text into the message and mention parts sent with the
			// reply.
			if (mEtInput.length() != 0) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);

				MyResultList myResult = Utils.onTagString(mEtInput);
				Utils.setHttpRely(this, this, mAsyncTask, mParams, this, "support", mStrSupportSrl, myResult.getStrMsg(), myResult.getStrMention());
			} else {
				Utils.setToast(SupportIngDetailActivity.this, R.string.notmsg);
			}
		} else {
			Utils.showDialog(SupportIngDetailActivity.this);
		}
	}

	/**
	 * 상세 정보 가져오기
	 */
	private void setHttpSupportDetail() {
		// Full detail request for info, images and replies, handled under DATA1 by getJsonData1.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("support_srl", mStrSupportSrl));
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORTING_DETAIL, AsyncTaskValue.DATA1, this);
	}

	/**
	 * 상세 정보 중 댓글만 가져오기
	 */
	private void setHttpReply() {
		// Same endpoint as setHttpSupportDetail but tagged DATA3, so getJsonData3 only appends the
		// replies and leaves the header untouched.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("support_srl", mStrSupportSrl));
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SUPPORTING_DETAIL, AsyncTaskValue.DATA3, this);
	}

	/**
	 * 프로필 보기
	 */
	private void onShowReplyProfile() {
		if (!mArrayComment.get(mIntPosition).getStrNick()
				.equals(AlsaraSetting.getNICK_NAME(SupportIngDetailActivity.this))) {
			Utils.onReplyProfile(SupportIngDetailActivity.this, mArrayComment.get(mIntPosition).getStrId(), this);
		} else {
			Utils.onMyProfile(SupportIngDetailActivity.this, this);
		}
	}

	/**
	 * 부족 한도만 큼 참여하기
	 */
	private void setHttpSendMindOverN() {
		float goal = Utils.getFloat(mStrHeartGoal);
		float now = Utils.getFloat(mStrHeartNow);
		float send = Utils.getFloat(mEtMind.getText().toString().trim());

		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("srl", mStrSupportSrl));
		mParams.add(new BasicNameValuePair("board", "support"));
		// The amount is capped to what is still missing: goal 1000, now 900 and 300 typed sends
		// '100.0', the float text of 1000 - 900.
		if (send > goal - now) {
			mParams.add(new BasicNameValuePair("heart", String.valueOf(goal - now)));
			// Rewriting the field matters: getJsonData2 adds the field's value to heart_now, and
			// the watcher recomputes the remaining balance that getJsonData2 saves as holdings.
			mEtMind.setText(String.valueOf(goal - now));
		} else {
			mParams.add(new BasicNameValuePair("heart", mEtMind.getText().toString().trim()));
		}
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SEND_MIND, AsyncTaskValue.DATA2, this);
	}

	/**
	 * 정해주신 한도를 넘겨서 참여하기
	 */
	private void setHttpSendMindOverY() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("srl", mStrSupportSrl));
		mParams.add(new BasicNameValuePair("board", "support"));
		// No cap here: the typed amount is sent as it stands.
		mParams.add(new BasicNameValuePair("heart", mEtMind.getText().toString().trim()));
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SEND_MIND, AsyncTaskValue.DATA2, this);
	}

	/**
	 * 추가 댓글 가져오기
	 * 
	 * @param lastsrl
	 */
	private void setHttpReplyMore(String lastsrl) {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "support"));
		mParams.add(new BasicNameValuePair("srl", mStrSupportSrl));
		// last_srl is the serial of the last row shown; the response goes through getJsonData3,
		// which appends.
		mParams.add(new BasicNameValuePair("last_srl", lastsrl));
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_MORE, AsyncTaskValue.REPLY_MORE, this);
	}

	/**
	 * 내가 쓴 댓글 리스트 가져오기
	 */
	private void setHttpMyReply() {
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", "support"));
		mParams.add(new BasicNameValuePair("srl", mStrSupportSrl));
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_REPLY, AsyncTaskValue.MY_REPLY, this);
	}

	/**
	 * 이모티콘 막기
	 */
	protected InputFilter eidtfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]|[\u2700-\u27BF]");
			Matcher p = ps.matcher(source);

			// Every character of the inserted text from these ranges is checked, so pasted text is
			// caught too. Entries listed in R.array.unicode are let through. Returning "" drops the
			// input, and null keeps it as typed.
			while (p.find()) {
				String[] unicode = getResources().getStringArray(R.array.unicode);

				boolean allowed = false;
				for (String uni : unicode) {
					if (uni.equals(p.group())) {
						allowed = true;
					}
				}

				// One disallowed match rejects the whole inserted text, including any plain
				// characters typed or pasted with it.
				if (!allowed) {
					Utils.setToast(SupportIngDetailActivity.this, R.string.noemoji);
					return "";
				}
			}
			return null;
		}

	};

	@Override
	public void onTask(int output, String result) {
		// Each branch matches the output code of one kind of request; most follow-up loading
		// starts from here.
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			// A response carrying support_cnt counts as a successful send and supplies the new
			// supporter count; anything else shows a failure toast.
			if (result.contains("support_cnt")) {
				mStrSupportCnt = Utils.getJsonDataString(result, "support_cnt");
				getJsonData2();
			} else {
				Utils.setToast(this, R.string.supportingdetail05);
			}
		} else if (output == AsyncTaskValue.REPLY_NUM) {
			// After posting, the list is rebuilt from scratch: own-reply mode ends, isReplyWrite
			// routes the chain to a replies-only reload, and the reply box is cleared along with
			// its mention patterns.
			if (result.contains("success")) {
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				mEtInput.clearPatterns();
				mEtInput.setText("");
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
		} else if (output == AsyncTaskValue.DATA3_NUM) {
			getJsonData3(result);
		} else if (output == AsyncTaskValue.REPLY_MORE_NUM) {
			getJsonData3(result);
		} else if (output == AsyncTaskValue.REPLY_REPORT_NUM) {
			if (result.contains("success")) {
				Utils.setToast(this, R.string.reportok);
			}
		} else if (output == AsyncTaskValue.REPLY_DEL_NUM) {
			if (result.contains("success")) {
				Utils.setToast(SupportIngDetailActivity.this, R.string.delok);
				mArrayComment.removeAll(mArrayComment);
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
		} else if (output == AsyncTaskValue.REPLY_LIKE_NUM) {
			// The size check guards against the list having been emptied or reloaded between the
			// tap and the response; on success a like count of '12', parsed by Utils.subStringInt,
			// becomes '13'.
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("y");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt());
				count++;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(SupportIngDetailActivity.this, R.string.likeok);
			}
		} else if (output == AsyncTaskValue.REPLY_LIKE_CANCEL_NUM) {
			// Mirror of the like branch: '13' drops back to '12' and btn returns to 'n'.
			if (result.contains("success") && mIntPosition < mArrayComment.size()) {
				mArrayComment.get(mIntPosition).setStrBtn("n");
				int count = Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt());
				count--;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(count));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(SupportIngDetailActivity.this, R.string.likecancel);
			}
		} else if (output == AsyncTaskValue.MY_REPLY_NUM) {
			getJsonDataMyReply(result);
		} else if (output == AsyncTaskValue.REPLY_BEST_NUM) {
			getJsonBestReply(result);
		}
	}

	/**
	 * Json data 베스트 파싱하기
	 * 
	 * @param result
	 */
	private void getJsonBestReply(String result) {
		// Reset first so the count matches only the rows this response adds.
		mIntBestCount = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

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
					// The mention field arrives as one bracketed string; the first and last
					// characters are dropped and the rest split on commas, so '[a,b]' yields
					// ['a','b']. The literal text 'null' leaves the array null.
					arymention = mention.substring(1, mention.length() - 1).split(",");
				}

				// A missing or JSON-null fan_name is passed to CommentList as the text 'null'.
				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				// Best entries use the constructor with the extra argument 1; the other parsers
				// use the shorter form.
				mArrayComment.add(new CommentList(reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention, 1, fanname));
				mIntBestCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if parsing threw, so the detail or reply request still follows; isReplyWrite
		// picks the replies-only reload.
		if (isReplyWrite) {
			setHttpReply();
		} else {
			setHttpSupportDetail();
		}

	}

	/**
	 * Json data 파싱하기
	 * 
	 * @param result
	 */
	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Info = jsonObject.getString("Info");
			String Image = jsonObject.getString("Image");
			mIntMoreCnt = Utils.subStringInt(jsonObject.getString("totalReplyCount"));

			String Reply = jsonObject.getString("Reply");

			// When Info has several entries each overwrites the same fields, so the last one wins;
			// an entry whose is_ready is not 'N', or an empty Info array, shows a toast and closes
			// the screen.
			JSONArray jsonArray = new JSONArray(Info);
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					mStrStarSrl = jsonArray.getJSONObject(i).getString("star_srl");
					mStrTitle = jsonArray.getJSONObject(i).getString("title");
					mStrHeartGoal = jsonArray.getJSONObject(i).getString("heart_goal");
					mStrOverFund = jsonArray.getJSONObject(i).getString("over_fund");
					mStrHeartNow = jsonArray.getJSONObject(i).getString("heart_now");
					String thumbnail = jsonArray.getJSONObject(i).getString("thumbnail");
					String thumbnail_base = jsonArray.getJSONObject(i).getString("thumbnail_base");
					mStrIcon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
					String sns = jsonArray.getJSONObject(i).getString("sns");
					String sns_base = jsonArray.getJSONObject(i).getString("sns_base");
					mStrSns = URLAddress.IMAGE_URL + sns_base + sns;
					mStrBeginTime = jsonArray.getJSONObject(i).getString("begin_time");
					mStrEndTime = jsonArray.getJSONObject(i).getString("end_time");
					mStrText = jsonArray.getJSONObject(i).getString("text");
					mStrWarning = jsonArray.getJSONObject(i).getString("warning");
					mStrSupportCnt = jsonArray.getJSONObject(i).getString("support_cnt");
					String is_ready = jsonArray.getJSONObject(i).getString("is_ready");
					if (!is_ready.equals("N")) {
						Utils.setToast(this, R.string.support01);
						finish();
						return;
					}
				}
			} else {
				Utils.setToast(this, R.string.support01);
				finish();
				return;
			}

			jsonArray = new JSONArray(Image);
			// Each image URL is IMAGE_URL + image_base + image, kept in response order; onAddImage
			// walks them by index.
			mArrImage = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				String image_base = jsonArray.getJSONObject(i).getString("image_base");
				String image = jsonArray.getJSONObject(i).getString("image");
				mArrImage[i] = URLAddress.IMAGE_URL + image_base + image;
			}

			// Replies in the detail response are appended after any best replies already in the
			// list.
			jsonArray = new JSONArray(Reply);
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

		// setInfo reads the Info fields and the images, so it runs only once this or an earlier
		// load has filled them.
		if (mStrSupportCnt != null && mArrImage != null) {
			setInfo();
		} else if (isRefresh) {
			mLvPullList.onRefreshComplete();
		}

	}

	/**
	 * 응원하기 마음 보낸 후
	 */
	private void getJsonData2() {
		// The balance shown by the watcher, with thousands separators removed, becomes the stored
		// holdings before the amount field is cleared below.
		AlsaraSetting.setMY_HEART(SupportIngDetailActivity.this, mTvExtraMind.getText().toString().replace(",", ""));

		// The left menu refreshes its heart display only when its instance currently exists.
		if (LeftMenuFragment.mLeftContext != null) {
			LeftMenuFragment.mLeftContext.setHeartMind();
		}

		mTvPeople.setText(getString(R.string.headereventingxml02).replace("{PEOPLE}", Utils.getPoint(mStrSupportCnt)));

		// heart_now is updated locally rather than reloaded: the amount in the field is added,
		// e.g. 900 + 100 = 1000.0, then the percent and the amount still missing are recomputed
		// from it.
		float reNow = Utils.getFloat(mStrHeartNow) + Utils.getFloat(mEtMind.getText().toString());
		mStrHeartNow = String.valueOf(reNow);
		mTvTotalMind.setText(Utils.getMoney(mStrHeartNow));

		double sum = Utils.getPercent(mStrHeartNow, mStrHeartGoal);
		// Amount still missing is goal minus current, e.g. 1000 - 900 = 100; once the goal is
		// passed it goes negative.
		float extra = Float.parseFloat(mStrHeartGoal) - Float.parseFloat(mStrHeartNow);
		mTvPercent.setText(getString(R.string.headereventingxml04).replace("{ENTRY}", Utils.getMoney(String.valueOf(extra))));
		mTvBarPercent.setText(String.valueOf((int) sum));
		mSeekBar.setProgress((int) sum);

		// Clearing the field fires the watcher, and both labels are then set again from the saved
		// holdings.
		mEtMind.setText("");
		mLayoutHide.setVisibility(View.GONE);
		mTvNowMind.setText(AlsaraSetting.getMY_HEART(SupportIngDetailActivity.this));
		mTvExtraMind.setText(AlsaraSetting.getMY_HEART(SupportIngDetailActivity.this));

		Utils.setToast(SupportIngDetailActivity.this, R.string.supportingdetail06);
	}

	/**
	 * 댓글 가져오기
	 * 
	 * @param result
	 */
	private void getJsonData3(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// totalReplyCount is optional in these responses; when it is absent the previous value
			// stays.
			if (!jsonObject.isNull("totalReplyCount")) {
				mIntMoreCnt = Utils.subStringInt(jsonObject.getString("totalReplyCount"));
			}
			String Reply = jsonObject.getString("Reply");

			JSONArray jsonArray = new JSONArray(Reply);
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
	 * 내가 쓴 댓글
	 * 
	 * @param result
	 */
	private void getJsonDataMyReply(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

			// The text 'null' in Data means the user has no replies here; the list is then shown
			// empty.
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
	 * 상세 정보 세팅 후 이미지 세팅
	 */
	private void setInfo() {

		mTvTitle.setText(mStrTitle);
		
		mTvWarning.setText(mStrWarning);
		// Body text that is empty or the literal 'null' hides the contents view.
		if (mStrText.equals("") || mStrText.equals("null")) {
			mTvContents.setVisibility(View.GONE);
		} else {
			mTvContents.setText(mStrText);
		}

		String sdate = Utils.chageDate(mStrBeginTime);
		String ddate = Utils.chageDate(mStrEndTime);

		String date = getString(R.string.headereventingxml01).replace("{SDATE}", sdate).replace("{DDATE}", ddate);
		mTvDate.setText(date);
		mTvPeople.setText(getString(R.string.headereventingxml02).replace("{PEOPLE}", Utils.getPoint(mStrSupportCnt)));

		double sum = Utils.getPercent(mStrHeartNow, mStrHeartGoal);
		float extra = Float.parseFloat(mStrHeartGoal) - Float.parseFloat(mStrHeartNow);
		mTvPercent.setText(getString(R.string.headereventingxml04).replace("{ENTRY}", Utils.getMoney(String.valueOf(extra))));
		mTvTotalMind.setText(Utils.getMoney(mStrHeartNow));

		// dday comes from Utils.GetDifferenceOfDate on the end time and now: 5 fills the
		// listsupportxml03 template with 5, 0 shows 'D - Day', and -3 becomes 'D + 3' by dropping
		// the minus sign.
		int dday = Utils.GetDifferenceOfDate(mStrEndTime, Utils.getTime());
		if (dday > 0) {
			mTvDday.setText(getString(R.string.listsupportxml03).replace("{DAY}", String.valueOf(dday)));
		} else if (dday == 0) {
			mTvDday.setText("D - " + "Day");
		} else if (dday < 0) {
			mTvDday.setText("D + " + String.valueOf(dday).substring(1));
		}

		mSeekBar.setProgress((int) sum);
		mTvBarPercent.setText(String.valueOf((int) sum));
		// Consuming every touch keeps the seek bar display-only.
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Images load only on the first fill; a refresh keeps them and instead resets the warning,
		// own-reply mode, amount panel and both inputs, then ends the pull animation.
		if (!isRefresh) {
			onAddImage();
		} else {
			isMore = false;
			mTvWarning.setSingleLine(true);
			mBtnWarning.setBackgroundResource(R.drawable.r_more);
			isMyReply = false;
			mLayoutHide.setVisibility(View.GONE);
			mEtMind.setText("");
			mEtInput.setText("");
			mEtInput.clearPatterns();
			mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
			mLvPullList.onRefreshComplete();
		}
	}

	/**
	 * Index of the next image to load; it only grows, so each image is tried at most once per
	 * activity.
	 */
	int mIntImagePosition = 0;

	/**
	 * 이미지 설정
	 */
	private void onAddImage() {
		// Images load one at a time: each completion or failure advances the index and calls this
		// method again, so the shared mImgImageView always refers to the single load in flight and
		// images join the layout in array order.
		if (mArrImage.length > mIntImagePosition) {
			mImgImageView = new ImageView(this);
			mImgImageView.setOnClickListener(mImageClick);
			// The tag carries the image index that mImageClick passes on to ZoomImageActivity.
			mImgImageView.setTag(mIntImagePosition);
			ImageLoader.getInstance().displayImage(mArrImage[mIntImagePosition], mImgImageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					// A failed image is skipped and never added to the layout.
					mIntImagePosition++;
					onAddImage();
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// Only the final image in the array gets true as the last scaleImage argument.
					if (mArrImage.length > mIntImagePosition + 1) {
						mLayoutImage.addView(Utils.scaleImage(SupportIngDetailActivity.this, mImgImageView, mIntImageScale, false));
					} else {
						mLayoutImage.addView(Utils.scaleImage(SupportIngDetailActivity.this, mImgImageView, mIntImageScale, true));
					}
					mIntImagePosition++;
					onAddImage();
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
			
		} else {
			// This runs only once every image has been tried, placing the image block below the
			// contents text.
			mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParam.topMargin = Utils.getDP(this, 15);
			mLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParam.addRule(RelativeLayout.BELOW, mTvContents.getId());
			mLayoutImage.setLayoutParams(mLayoutParam);
		}
	}
	
	/**
	 * 이미지 클릭
	 */
	View.OnClickListener mImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The full URL array and the tapped index go to ZoomImageActivity, with the support
			// extra set to true.
			int position = (Integer) v.getTag();
			Intent intent = new Intent(SupportIngDetailActivity.this, ZoomImageActivity.class);
			intent.putExtra("image", mArrImage);
			intent.putExtra("position", position);
			intent.putExtra("support", true);
			startActivity(intent);
		}
	};

	/**
	 * 응원 하는 사람들 보기
	 * 
	 * @param v
	 */
	public void onSupportList(View v) {
		// Opens SupportListActivity for this support serial; without a login the login dialog is
		// shown instead.
		if (AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			Intent intent = new Intent(this, SupportListActivity.class);
			intent.putExtra("supportsrl", mStrSupportSrl);
			startActivity(intent);
		} else {
			Utils.showDialog(this);
		}
	}

	/**
	 * 공유 하기
	 * 
	 * @param v
	 */
	public void onShare(View v) {
		if (AlsaraSetting.getLOGIN_OK(SupportIngDetailActivity.this)) {
			Intent intent = new Intent(SupportIngDetailActivity.this, NotifyActivity.class);
			intent.putExtra("where", 2);
			// Passes the sns image URL built in getJsonData1 to NotifyActivity with where set to
			// 2.
			intent.putExtra("url", mStrSns);
			startActivity(intent);
		} else {
			Utils.showDialog(SupportIngDetailActivity.this);
		}
	}
	
	public void onBack(View v) {
		// When opened with noti1 set, leaving goes to the main tab screen; otherwise the activity
		// removes itself through ActivityManager.
		if (isNoti1) {
			Utils.goToTabMain(SupportIngDetailActivity.this);
		} else {
			ActivityManager.getInstance().deleteActivity(this);
		}
	}

	/**
	 * 보유 마음 갱신하기
	 */
	public void setRefresh() {
		// Re-reads the stored holdings into both labels, discarding any balance preview computed
		// from a typed amount.
		mTvNowMind.setText(AlsaraSetting.getMY_HEART(SupportIngDetailActivity.this));
		mTvExtraMind.setText(AlsaraSetting.getMY_HEART(SupportIngDetailActivity.this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open amount panel and consumes the key; otherwise it navigates
			// as onBack does and still passes the key on to the superclass.
			if (mLayoutHide.getVisibility() == View.VISIBLE) {
				mLayoutHide.setVisibility(View.GONE);
				return true;
			} else {
				if (isNoti1) {
					Utils.goToTabMain(SupportIngDetailActivity.this);
				} else {
					ActivityManager.getInstance().deleteActivity(this);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so nothing reaches this instance after it is destroyed.
		mSupportingContext = null;
	}

}
