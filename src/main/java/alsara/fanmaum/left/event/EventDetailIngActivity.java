/*
 * Shows one event or support-campaign post with its comment list, taking the post number and the
 * noti1, noti2 and end flags from the launching Intent. Loading is a chain of requests answered
 * through onTask: best replies are fetched first, then either the full post (DATA1), which builds
 * or rebinds a list header, or only the reply list (DATA4) after a write, a delete or leaving
 * my-reply mode. Every loader appends to the shared mArrayComment, with the best replies at its
 * head counted by mIntBestCount. mIntPosition carries the tapped row from the click listener to
 * the reply like handlers. The header's buttons and fields exist only after the first DATA1
 * response has been handled.
 */
package alsara.fanmaum.left.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import alsara.fanmaum.LeftMenuFragment;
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
 * 이벤트 디테일 페이지
 * 	1. 종료된 이벤트(isEnd) ,이벤트(isY)?, 응원(isE)
 * 	- 이벤트와 이벤트 종료 화면은 같으나 조건 추가 
 */
public class EventDetailIngActivity extends Activity implements OnTask{
	String mStrEventSrl;// 이벤트 번호
	String mStrType;//y 이벤트 e응원  
	String mStrTitle,mStrText;// 제목 내용
	String mStrBeginTime,mStrEndTime;// 시작날짜 끝날짜
	String mStrLikecnt,mStrBtn;// 좋아요 수, 좋아요 버튼 y/n
	String mStrSupportCnt,mStrHeart,mStrWarning;// 지지자수, 참여 마음, 목표
	
	
	ArrayList<CommentList> mArrayComment;// 댓글 데이터
	CommentAdapter mAdapterComment;// 댓글 어댑터
	
	Button mBtnLike,mBtnShowReply,mBtnWarning;// 좋아요, 내댓글보기, 목표가 길때 더보기 버튼 
	TextView mTvTitle,mTvDate,mTvContents;// 제목, 날짜, 내용 [ 이벤트 디테일 ]
	TextView mTvEndDate;// 종료 기간 [ 이벤트 디테일 ] 
	TextView mTvLikeCnt,mTvWarning;// 좋아요 수, 목표 [ 응원 디테일 ] 
	TextView mTvPeoPle,mTvMyMind;// 참여인원, 에너지 [ 응원 디테일 ]
	
	PullToRefreshListView mLvPull;
	ListView mLvActualList;
	
	EditText mEtMind;// 에너지 넣는 곳 
	TextView mTvExtraMind,mTvNowMind;// 에너지 사용후 남은 에너지, 현재 에너지 표시
	RelativeLayout mLayoutHide;
	
	View mHeader;// 헤더뷰
	LinearLayout mLayoutImage;// 이미지 추가되는 레이아웃
	ImageView mImgImageView;
	
	BubbleEditText mEtInput;// 댓글 패턴 입력창
	
	/**
	 * Request parameters shared by all request helpers; most of them rebuild it before sending, so
	 * it holds only the latest request's values.
	 */
	List<NameValuePair> mParams;
	
	/**
	 * Board name sent with reply, my-reply, paging and like-list requests.
	 */
	String mBoard = "event";
	String[] mArrImage;// 이미지 경로 저장 
	
	/**
	 * Row index taken from the tag of the tapped comment view; the reply like and unlike responses
	 * in onTask use it, so it must still point at the same row when they arrive.
	 */
	int mIntPosition;//각 아이템 포션
	boolean isMyReply = false;//내 리플
	boolean isMore = false;//목표가 긴 경우
	/**
	 * When true, the request chained after the best replies fetches only replies (DATA4) and
	 * leaves the header as it is; a pull refresh clears it so the full post is reloaded.
	 */
	boolean isReplyWrite = false;//리플 작성 유무
	
	/**
	 * Index of the next image onAddImage will load; it only grows, so the images are added once
	 * even when the header is rebound on refresh.
	 */
	int mIntImagePosition = 0;
	/**
	 * Width argument for Utils.scaleImage: 330dp converted by Utils.getDP.
	 */
	int mIntImageScale;
	
	/**
	 * Set by the first pull refresh; from then on getJsonData1 rebinds the existing header through
	 * setInfoY or setInfoE instead of inflating a new one.
	 */
	boolean isRefresh = false;
	
	
	/**
	 * Read from the launching Intent; isNoti1 sends back navigation to the tab main screen.
	 */
	boolean isNoti1,isNoti2;
	boolean isEnd;// 이벤트가 종료 되었는지 유무(진행중인데 종료 될 때)
	
	/**
	 * Reply total from totalReplyCount in the DATA1 and DATA4 responses.
	 */
	int mIntMoreCnt;// 전체 댓글 수
	
	/**
	 * Number of best replies at the start of mArrayComment; subtracted before the page-size test
	 * in the last-item listener.
	 */
	int mIntBestCount = 0;
	
	RelativeLayout.LayoutParams mLayoutParam;
	
	AsyncTask mAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ActivityManager; onBack hands it back through deleteActivity when the
		// screen was not opened from a notification.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_eventdetail);
		setView();
	}
	
	private void setView(){
		mIntImageScale = Utils.getDP(this, 330);
		mStrEventSrl = getIntent().getStringExtra("eventsrl");
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		isNoti2 = getIntent().getBooleanExtra("noti2", false);
		isEnd = getIntent().getBooleanExtra("end", false);
		
		// mArrayComment and the adapter that the response handlers fill are created further down
		// in this method.
		setHttpBestReply();// 서버에서 정보 받아오기
		
		mEtInput = (BubbleEditText)findViewById(R.id.supportingdetail_et01);
		mEtInput.setSelection(0);
		
		mLvPull = (PullToRefreshListView)findViewById(R.id.eventdetail_list);
		mLvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the rows so the best replies and the full post are reloaded from scratch;
				// isReplyWrite false makes getJsonBestReply follow with the full post request.
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				isRefresh = true;
				isReplyWrite = false;
				setHttpBestReply();
			}
			
		});
			
			mLvPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					//만약 내 댓글일 때랑 빈화면이면 처리 해주지 않는다.
					if(!isMyReply && mArrayComment.size() != 0) 
					{	
						// Only the non-best rows count toward paging, and a full last page of 20
						// is taken to mean more may exist. With 3 best and 40 other rows, 43-3=40
						// and 40%20==0, so the page after the last row's reply_srl is requested;
						// with 3 and 35 it is 15, so nothing is sent.
						if(((mArrayComment.size()-mIntBestCount)%20)==0)
							setHttpReplyMore(mArrayComment.get(mArrayComment.size()-1).getStrReplySrl());

					}
				}
			});
		Utils.setPullListMode(mLvPull);
		mLvActualList = mLvPull.getRefreshableView();
		mArrayComment = new ArrayList<CommentList>();
		mAdapterComment = new CommentAdapter(this, mArrayComment, mCommentClick);
		mLvActualList.setAdapter(mAdapterComment);
		
		// eidtfilter stops emoji that are not in R.array.unicode from being typed or pasted into
		// the reply box.
		mEtInput.setFilters(new InputFilter[]{eidtfilter});
	}
	
	private void setHttpBestReply(){
		// Starts the load chain; the response comes back to onTask as REPLY_BEST_NUM.
		Utils.setHttpBestReply(this, mAsyncTask, mParams, this, mBoard, mStrEventSrl);
	}
	
	private void onShowReplyProfile(){

		// Compares by nickname with the stored one: a match opens the user's own profile, anything
		// else opens the author's profile by member id.
		if(!mArrayComment.get(mIntPosition).getStrNick().equals(AlsaraSetting.getNICK_NAME(this))){
			Utils.onReplyProfile(this, mArrayComment.get(mIntPosition).getStrId(), this);
		}else{
			Utils.onMyProfile(this, this);
		}
		
	}
	
	/**
	 * 좋아요
	 * @param _pos
	 */
	private void setHttpLikeReply(int _pos){
		// The row's btn value picks the call: "y" sends an unlike, anything else a like; onTask
		// updates that row through mIntPosition when the server answers.
		if (AlsaraSetting.getLOGIN_OK(this)) {
			//좋아요 끄기
			if(mArrayComment.get(_pos).getStrBtn().equals("y")){
				mParams = Utils.setLikeCancel(this, mParams, mArrayComment.get(_pos).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.REPLY_LIKE_CANCEL, this);
			}else{
				mParams = Utils.setLike(this, mParams, mArrayComment.get(_pos).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.REPLY_LIKE, this);
			}
		} else {
			Utils.showDialog(this);
		}
	}
	
	/**
	 * 리플 닉네임 태그 쓰기 
	 * @param _pos
	 */
	private void onWrite(int _pos){

		// Tags the author of the tapped reply in the input, skipping the user's own nickname and
		// any nickname Utils.onCheckTag reports as already tagged.
		String nick = mArrayComment.get(_pos).getStrNick();
		if(!nick.equals(AlsaraSetting.getNICK_NAME(this))){
			if(!Utils.onCheckTag(mEtInput, nick)){
				
				mEtInput.addBubbleText(nick);
				// The cursor is read after addBubbleText, and the nickname plus a space is spliced
				// in there; the cursor then lands just after the space, e.g. from 3 with nick
				// "kim" to 3+3+1 = 7.
				int startLength = mEtInput.getSelectionStart();
				
				String start = mEtInput.getText().toString().substring(0, mEtInput.getSelectionStart());
				String end = mEtInput.getText().toString().substring(mEtInput.getSelectionStart(),mEtInput.getText().toString().length());
				mEtInput.setText(start+nick+" "+end);
				mEtInput.setSelection(startLength+nick.length()+1);
			}
		}
	}
	
	/**
	 * Pages replies: last_srl is the reply_srl of the current last row, and the response is
	 * appended by getJsonData4 under REPLY_MORE_NUM.
	 */
	private void setHttpReplyMore(String _lastsrl){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", mBoard));
		mParams.add(new BasicNameValuePair("srl", mStrEventSrl));
		mParams.add(new BasicNameValuePair("last_srl", _lastsrl));
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_MORE, AsyncTaskValue.REPLY_MORE, this);
	}
	
	/**
	 * 리플 삭제
	 * @param _pos
	 */
	private void setHttpReplyDel(int _pos){
		// Deleting needs a login; the confirm dialog and request are in Utils.showDelDialog, and
		// the result comes back as REPLY_DEL_NUM.
		if(!AlsaraSetting.getLOGIN_OK(this)){
			Utils.showDialog(this);
		}else{
			Utils.showDelDialog(this,mAsyncTask, mParams, mArrayComment.get(_pos).getStrReplySrl(), this);
		}
		
	}
	
	/**
	 * 신고
	 * @param _pos
	 */
	private void setHttpReplyReport(int _pos){
		if(!AlsaraSetting.getLOGIN_OK(this)){
			Utils.showDialog(this);
		}else{
			Utils.showRepotDialog(this,mAsyncTask, mParams, mArrayComment.get(_pos).getStrReplySrl(), this);
		}
		
	}
	
	
	/**
	 * 이벤트 서버에서 동향 받아오기
	 */
	private void setHttpEventIng(){
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("event_srl", mStrEventSrl));
		// Full post request: the DATA1 response carries Info, images and replies and builds or
		// rebinds the header.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.EVENT_DETAIL, AsyncTaskValue.DATA1, this);
	}
	
	/**
	 * 응원 댓글 다 읽어오기
	 */
	private void setHttpReply(){
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("event_srl", mStrEventSrl));
		// Same endpoint and parameters as setHttpEventIng, but tagged DATA4 so onTask only appends
		// the Reply array and leaves the header alone.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.EVENT_DETAIL, AsyncTaskValue.DATA4  , this);
	}
	
	/**
	 * 업로드 버튼
	 */
	public void onUpload(View v){

		uploadReply();
		
	}
	
	private void uploadReply(){
		if (AlsaraSetting.getLOGIN_OK(this)) {
			// Sends only when logged in and the input is not empty; Utils.onTagString yields the
			// message and mention values sent with the reply.
			if(mEtInput.length()!=0){
				//이게 리플 업로드
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the upload.
				mInputMethodManager.hideSoftInputFromWindow(mEtInput.getWindowToken(),0);
				
				MyResultList myResult = Utils.onTagString(mEtInput);
				
				Utils.setHttpRely(this, this, mAsyncTask, mParams, this, mBoard, mStrEventSrl, myResult.getStrMsg(), myResult.getStrMention());
			}else{
				Utils.setToast(this, R.string.notmsg);
			}
		} else {
			Utils.showDialog(this);
		}
	}
	View.OnClickListener mCommentClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each clickable part of a comment row carries its row position as the tag; any view
			// other than the four ids below counts as a tap to tag the author.
			mIntPosition = (Integer)v.getTag();
			if(v.getId()==R.id.listcomment_tv06){
				setHttpReplyReport(mIntPosition);
			}else if(v.getId()==R.id.listcomment_tv07){// 삭제 눌렀을 때
				setHttpReplyDel(mIntPosition);
			}else if(v.getId()==R.id.listcomment_layout01){// 좋아요 눌렀을 때
				setHttpLikeReply(mIntPosition);
			}else if(v.getId()==R.id.listcomment_profile){
				onShowReplyProfile();
			}else{
				onWrite(mIntPosition);
			}
		}
	};
	
	View.OnClickListener mImageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the image index set in onAddImage; the whole URL array and that index go
			// to ZoomImageActivity.
			int position = (Integer)v.getTag();
			
			Intent intent = new Intent(EventDetailIngActivity.this, ZoomImageActivity.class);// 줌 엑티비티로 이미지 주소와 위치 값 넘김
			intent.putExtra("image", mArrImage);
			intent.putExtra("position", position);
			intent.putExtra("support", true);
			startActivity(intent);
			
		}
	};
	@Override
	public void onTask(int which, String output) {
		
		/** 이벤트 일반 정보 */
		if(which == AsyncTaskValue.DATA1_NUM){
			getJsonData1(output);
			
			
			/** 좋아요 */	
		}else if(which == AsyncTaskValue.DATA2_NUM){
			if(output.contains("success")){
				mStrBtn = "y";// 좋아요를 추가 했으므로 끈것으로 바꿔준다
				// Example: a like count of "12" becomes "13" and is shown through the {NUMBER}
				// placeholder of the likenumber string.
				int cnt = Utils.subStringInt(mStrLikecnt)+1;// 좋아요 수 1증가 
				mStrLikecnt = String.valueOf(cnt);
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);// 좋아요 버튼 비 활성화 이미지
				
				mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", Utils.getPoint(mStrLikecnt)));
				Utils.setToast(this, R.string.likeok);
			}
			
			/** 좋아요 취소*/
		}else if(which == AsyncTaskValue.DATA3_NUM){
			if(output.contains("success")){
				mStrBtn = "n";// 좋아요를 지웠으므로 켜진것으로 바꿔준다
				int cnt = Utils.subStringInt(mStrLikecnt)-1;// 좋아요 수 1감소
				mStrLikecnt = String.valueOf(cnt);
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06);// 좋아요 버튼 활성화 이미지
				mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", Utils.getPoint(mStrLikecnt)));
				Utils.setToast(this, R.string.likecancel);
			}
			
			/** 리플 작성 */
		}else if(which == AsyncTaskValue.REPLY_NUM){
			if(output.contains("success")){
				// After a new reply: clear the rows and input, leave my-reply mode and set
				// isReplyWrite so the chain reloads only the replies behind the best ones.
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				mEtInput.clearPatterns();
				mEtInput.setText("");
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);

				isReplyWrite = true;
				
				setHttpBestReply();
			}
			/** 리플 불러오기 */
		}else if(which == AsyncTaskValue.DATA4_NUM){
			getJsonData4(output);
			/** 내 리플 */
		}else if(which == AsyncTaskValue.MY_REPLY_NUM){
			getJsonDataMyReply(output);
			/** 리플 삭제 */
		}else if(which == AsyncTaskValue.REPLY_DEL_NUM){
			if(output.contains("success")){
				Utils.setToast(EventDetailIngActivity.this, R.string.delok);
				// Same reload as after a write: rows cleared, my-reply mode left, replies fetched
				// again behind the best ones.
				mArrayComment.removeAll(mArrayComment);
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
			/** 리플 좋아요 */	
		}else if(which == AsyncTaskValue.REPLY_LIKE_NUM){
			// The size check keeps a list cleared or shortened since the tap from being indexed
			// past its end.
			if(output.contains("success") && mIntPosition < mArrayComment.size()){
				mArrayComment.get(mIntPosition).setStrBtn("y");
				int replyLike = Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt())+1;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(replyLike));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(this, R.string.likeok);
			}
			
			/** 리플 좋아요 취소 */	
		}else if(which == AsyncTaskValue.REPLY_LIKE_CANCEL_NUM){
			if(output.contains("success") && mIntPosition < mArrayComment.size()){
				mArrayComment.get(mIntPosition).setStrBtn("n");
				int replyLike = Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt())-1;
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf(replyLike));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(this, R.string.likecancel);
			}
			
			/** 리플 신고 */	
		}else if(which == AsyncTaskValue.REPLY_REPORT_NUM){
			if(output.contains("success")){
				Utils.setToast(this, R.string.reportok);
			}
			/** 응원 마음 쓰기 */	
		}else if(which == AsyncTaskValue.DATA5_NUM){
			// Only a body holding support_cnt counts as a successful heart send; the new supporter
			// count is read from it before getJsonData5 updates the header.
			if(output.contains("support_cnt")){
				mStrSupportCnt = Utils.getJsonDataString(output, "support_cnt");
				getJsonData5();
			}
			
			/** 댓글 더 불러오기 */
		}else if(which == AsyncTaskValue.REPLY_MORE_NUM){
			// Further pages use the same parser as the reply-only reload, appending to the list.
			getJsonData4(output);
		}else if(which == AsyncTaskValue.REPLY_BEST_NUM){
			getJsonBestReply(output);
		}
		
	}	
	
	


	/**
	 * Resets the best count and appends each best reply ahead of the other replies; CommentList
	 * gets an extra int argument 1 here that the other parsers leave out.
	 */
	private void getJsonBestReply(String output){
		mIntBestCount = 0;
		try{
			JSONObject jsonObject = new JSONObject(output);
			String Data = jsonObject.getString("Data");
			
				JSONArray jsonArray = new JSONArray(Data);
			for(int i=0;i<jsonArray.length();i++){
					
					String reply_srl = jsonArray.getJSONObject(i).getString("reply_srl");
					
					String text = jsonArray.getJSONObject(i).getString("text");
					
					String time = jsonArray.getJSONObject(i).getString("time");

					String nick = jsonArray.getJSONObject(i).getString("nick");

					String picture_base = jsonArray.getJSONObject(i).getString("picture_base");

					String picture = jsonArray.getJSONObject(i).getString("picture");
					
					String reply_image = URLAddress.IMAGE_URL+picture_base+picture;
					
					String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
					
					String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
					
					String btn = jsonArray.getJSONObject(i).getString("btn");

					String mention = jsonArray.getJSONObject(i).getString("mention");
					
					
					
					// When fan_name is missing or JSON null, the literal string "null" is stored.
					String fan_name = "null";
					
					if(!jsonArray.getJSONObject(i).isNull("fan_name")){
						fan_name = jsonArray.getJSONObject(i).getString("fan_name");
					}
					
					String[] arymention = null;
					if(!mention.equals("null")){
						// Mentions come as a bracketed list: "[a,b]" loses its first and last
						// character and splits into "a" and "b"; the string "null" leaves
						// arymention null.
						mention = mention.substring(1,mention.length()-1);
						arymention = mention.split(",");
					}
					
					mArrayComment.add(new CommentList(reply_srl, text, time, nick, reply_image, member_srl, like_cnt, btn, arymention, 1,fan_name));
					mIntBestCount++; 
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Runs even when parsing failed, so the chain goes on: after a write, a delete or a
		// my-reply exit only replies are fetched (DATA4), otherwise the full post (DATA1).
		if(isReplyWrite){
			setHttpReply();
		}else{
			setHttpEventIng();// 서버에서 응원 정보 받아오기
		}
	}
	
	
	/**
	 * 이벤트 일반 정보 얻기
	 * @param output
	 */
	private void getJsonData1(String output){
		try {
			JSONObject jsonObject = new JSONObject(output);
			// Info, totalReplyCount and Reply are required; a missing one throws into the catch,
			// which ends the refresh and skips the header.
			String Info = jsonObject.getString("Info");
			mIntMoreCnt = Utils.subStringInt(jsonObject.getString("totalReplyCount"));
			String Reply = jsonObject.getString("Reply");

			JSONObject jsonArray = new JSONObject(Info);
			
			mStrTitle = jsonArray.getString("title");
			mStrText = jsonArray.getString("text");
			mStrBeginTime = jsonArray.getString("begin_time");
			mStrEndTime = jsonArray.getString("end_time");
			mStrType = jsonArray.getString("type");
			mStrLikecnt = jsonArray.getString("like_cnt");
			mStrBtn = jsonArray.getString("btn");
			
			String imageInfo = jsonArray.getString("imageInfo");
			
			// warning, support_cnt and heart are set only when present and not null, so on a
			// refresh a missing field keeps its previous value.
			if(!jsonArray.isNull("warning")){
				mStrWarning = jsonArray.getString("warning");
			}
			
			if(!jsonArray.isNull("support_cnt")){
				mStrSupportCnt = jsonArray.getString("support_cnt");
			}
			
			if(!jsonArray.isNull("heart")){
				mStrHeart = jsonArray.getString("heart");
			}
			
			
			/** 이미지 인포 얻기 */
			JSONArray jsonArray2 = new JSONArray(imageInfo);
			// Image URLs are IMAGE_URL + image_base + image, kept in server order for onAddImage
			// and the zoom screen.
			mArrImage = new String[jsonArray2.length()];
			for(int i=0;i<jsonArray2.length();i++){
				
				String image_base = jsonArray2.getJSONObject(i).getString("image_base");
				
				String image = jsonArray2.getJSONObject(i).getString("image");
				
				mArrImage[i]= URLAddress.IMAGE_URL+image_base+image;
			}
			
			/** 리플 목록 */
			JSONArray json = new JSONArray(Reply);
			
			for(int i=0;i<json.length();i++){
				String reply_srl = json.getJSONObject(i).getString("reply_srl");
				
				String text = json.getJSONObject(i).getString("text");
				
				String time = json.getJSONObject(i).getString("time");

				String nick = json.getJSONObject(i).getString("nick");

				String picture_base = json.getJSONObject(i).getString("picture_base");

				String picture = json.getJSONObject(i).getString("picture");
				
				String reply_image = URLAddress.IMAGE_URL+picture_base+picture;
				//리플 id
				String member_srl = json.getJSONObject(i).getString("member_srl");
				//좋아요 수
				String like_cnt = json.getJSONObject(i).getString("like_cnt");
				//좋아요 버튼 y > 좋아요 끄기 n > 좋아요 켜기
				String btn = json.getJSONObject(i).getString("btn");
				//멘션
				String mention = json.getJSONObject(i).getString("mention");
				String[] arymention = null;
				if(!mention.equals("null")){
					mention = mention.substring(1,mention.length()-1);
					arymention = mention.split(",");
				}
				
				String fan_name = "null";
				if(!json.getJSONObject(i).isNull("fan_name")){
					fan_name = json.getJSONObject(i).getString("fan_name");
				}
				
				mArrayComment.add(new CommentList(reply_srl, text, time, nick, reply_image, member_srl, like_cnt, btn, arymention, fan_name));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// On any parse error the rows added so far are shown and the pull spinner stops, but
			// the header is neither built nor rebound.
			mAdapterComment.notifyDataSetChanged();
			mLvPull.onRefreshComplete();
			return;
		}
		
		 
		mAdapterComment.notifyDataSetChanged();
		// isEnd forces the plain event header whatever the type; otherwise "y" uses it and "e" the
		// support header, and any other type leaves the header unset. The first response inflates
		// the header (setViewY or setViewE), later ones only rebind it.
		if(isEnd){
			if(isRefresh) setInfoY(); else setViewY();
		}else if(mStrType.equals("y")){
			if(isRefresh) setInfoY(); else setViewY();
			
		}else if(mStrType.equals("e")){
			if(isRefresh)setInfoE(); else setViewE();
		}

	}
	
	/**
	 * Appends a Reply array to the existing rows, for both the reply-only reload and paging; here
	 * totalReplyCount is optional.
	 */
	private void getJsonData4(String output){
		try {
			
			JSONObject jsonObject = new JSONObject(output);

			if(!jsonObject.isNull("totalReplyCount")){
				mIntMoreCnt = Utils.subStringInt(jsonObject.getString("totalReplyCount"));
			}
			
			String Reply = jsonObject.getString("Reply");
			
			JSONArray jsonArray = new JSONArray(Reply);
			for(int i=0;i<jsonArray.length();i++){
				
				String reply_srl = jsonArray.getJSONObject(i).getString("reply_srl");
				
				String text = jsonArray.getJSONObject(i).getString("text");
				
				String time = jsonArray.getJSONObject(i).getString("time");

				String nick = jsonArray.getJSONObject(i).getString("nick");

				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");

				String picture = jsonArray.getJSONObject(i).getString("picture");
				
				String reply_image = URLAddress.IMAGE_URL+picture_base+picture;
				//리플 id
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				//좋아요 수
				String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				//좋아요 버튼 y > 좋아요 끄기 n > 좋아요 켜기
				String btn = jsonArray.getJSONObject(i).getString("btn");
				//멘션
				String mention = jsonArray.getJSONObject(i).getString("mention");
				
				String[] arymention = null;
				if(!mention.equals("null")){
					arymention = mention.substring(1,mention.length()-1).split(",");
				}
				
				String fan_name = "null";
				
				if(!jsonArray.getJSONObject(i).isNull("fan_name")){
					fan_name = jsonArray.getJSONObject(i).getString("fan_name");
				}
				
				mArrayComment.add(new CommentList(reply_srl, text, time, nick, reply_image, member_srl, like_cnt, btn, arymention,fan_name));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mAdapterComment.notifyDataSetChanged();

	}
	
	private void getJsonDataMyReply(String output){
		try {
			JSONObject jsonObject = new JSONObject(output);
			String Data = jsonObject.getString("Data");
			// The string "null" as Data means the user has no replies; onMyReply already cleared
			// the list, so only the adapter is refreshed.
			if(Data.equals("null")){
				mAdapterComment.notifyDataSetChanged();
				return;
			}else{
				JSONArray jsonArray = new JSONArray(Data);
				for(int i=0;i<jsonArray.length();i++){
					String reply_srl = jsonArray.getJSONObject(i).getString("reply_srl");
					
					String text = jsonArray.getJSONObject(i).getString("text");
					
					String time = jsonArray.getJSONObject(i).getString("time");

					String nick = jsonArray.getJSONObject(i).getString("nick");

					String picture_base = jsonArray.getJSONObject(i).getString("picture_base");

					String picture = jsonArray.getJSONObject(i).getString("picture");
					
					String reply_image = URLAddress.IMAGE_URL+picture_base+picture;
					//리플 id
					String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
					//좋아요 수
					String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
					//좋아요 버튼 y > 좋아요 끄기 n > 좋아요 켜기
					String btn = jsonArray.getJSONObject(i).getString("btn");
					//멘션
					String mention = jsonArray.getJSONObject(i).getString("mention");
					String[] arymention = null;
					if(!mention.equals("null")){
						mention = mention.substring(1,mention.length()-1);
						arymention = mention.split(",");
					}
					
					String fan_name = "null";
					
					if(!jsonArray.getJSONObject(i).isNull("fan_name")){
						fan_name = jsonArray.getJSONObject(i).getString("fan_name");
					}
					
					mArrayComment.add(new CommentList(reply_srl, text, time, nick, reply_image, member_srl, like_cnt, btn, arymention, fan_name));
					
					
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterComment.notifyDataSetChanged();
	}
	/**
	 * 이벤트 정보 등록
	 */
	private void setViewY(){
		// Inflates the event header, looks up its views into the shared fields and attaches it
		// above the comments; reached only from the first DATA1 response.
		mHeader = getLayoutInflater().inflate(R.layout.header_eventdetail, null);
		mTvTitle = (TextView)mHeader.findViewById(R.id.eventdetail_tv01);
		mTvDate = (TextView)mHeader.findViewById(R.id.eventdetail_tv02);
		mTvContents = (TextView)mHeader.findViewById(R.id.eventdetail_tv03);
		mTvEndDate = (TextView)mHeader.findViewById(R.id.eventdetail_tv04);
		mTvLikeCnt = (TextView)mHeader.findViewById(R.id.eventdetail_tv06);
		mLayoutImage = (LinearLayout)mHeader.findViewById(R.id.eventdetail_imageLayout);
		mBtnLike = (Button)mHeader.findViewById(R.id.eventdetail_btn01);
		mBtnShowReply = (Button)mHeader.findViewById(R.id.eventdetail_btn02);
		
		mLvActualList.addHeaderView(mHeader);

		setInfoY();

	}
	
	/**
	 * 응원 정보 등록
	 */
	private void setViewE(){
		// Support header: besides the event fields it holds the heart input panel, the supporter
		// and heart totals, and the goal text with its more button.
		mHeader = getLayoutInflater().inflate(R.layout.header_eventdetaile, null);
		mLvActualList.removeHeaderView(mHeader);
		
		mTvTitle = (TextView)mHeader.findViewById(R.id.eventdetail_tv01);
		mTvDate = (TextView)mHeader.findViewById(R.id.eventdetail_tv02);
		mTvContents = (TextView)mHeader.findViewById(R.id.eventdetail_tv03);
		mTvLikeCnt = (TextView)mHeader.findViewById(R.id.eventdetail_tv06);
		mLayoutHide = (RelativeLayout)mHeader.findViewById(R.id.eventdetail_hidelayout01);
		mEtMind = (EditText)mHeader.findViewById(R.id.eventdetail_et02);
		mTvExtraMind = (TextView)mHeader.findViewById(R.id.eventdetail_tv21);
		mTvNowMind = (TextView)mHeader.findViewById(R.id.eventdetail_tv16);
		// Both labels start from the stored heart balance; the watcher below keeps mTvExtraMind at
		// balance minus the typed amount.
		mTvNowMind.setText(AlsaraSetting.getMY_HEART(this));
		mTvExtraMind.setText(AlsaraSetting.getMY_HEART(this));
		
		mBtnLike = (Button)mHeader.findViewById(R.id.eventdetail_btn03);
		mBtnShowReply = (Button)mHeader.findViewById(R.id.eventdetail_btn04);
		mTvPeoPle = (TextView)mHeader.findViewById(R.id.eventdetail_tv09);
		mTvMyMind = (TextView)mHeader.findViewById(R.id.eventdetail_tv11);
		mLayoutImage = (LinearLayout)mHeader.findViewById(R.id.eventdetail_imageLayout);
		
		
		mEtMind.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Input must stay under 10 characters and must not start with a dot; either
				// violation shows a toast and removes the last character, which runs this watcher
				// again on the shorter text.
				if(s.length()<10){
					if(!s.toString().startsWith(".")){
						// Commas are stripped before parsing: a balance of "1,000" with "250"
						// typed shows 750 as remaining, and an empty field shows the whole
						// balance.
						String money = mTvNowMind.getText().toString().replace(",", "");
						float total = Float.parseFloat(money);

						if(s.length()!=0){
							float mind = Float.parseFloat(s.toString());
							float extra = total -mind;
							//남은 마음이
							mTvExtraMind.setText(Utils.getMoney(String.valueOf(extra)));
						}else{
							//남은 마음이
							mTvExtraMind.setText(Utils.getMoney(String.valueOf(total)));
						}	
					}else{
						Toast.makeText(EventDetailIngActivity.this, R.string.supportingdetail07, Toast.LENGTH_SHORT).show();
						mEtMind.setText(s.toString().substring(0, s.length()-1));
						mEtMind.setSelection(s.length()-1);
					}
				}else{
					//숫자 초과
					Toast.makeText(EventDetailIngActivity.this, R.string.supportingdetail01, Toast.LENGTH_SHORT).show();
					mEtMind.setText(s.toString().substring(0, s.length()-1));
					mEtMind.setSelection(s.length()-1);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		mLvActualList.addHeaderView(mHeader);
		mLvActualList.setAdapter(mAdapterComment);
		
		mBtnWarning = (Button)mHeader.findViewById(R.id.eventdetail_btn22);
		mTvWarning = (TextView)mHeader.findViewById(R.id.eventdetail_tv22_01);
		setInfoE();
	}

	
	/**
	 * 이벤트 좋아요
	 */
	public void onLike(View v){
		// The event's btn flag picks unlike (DATA3) for "y" and like (DATA2) otherwise; the count
		// and button image change only when onTask sees success.
		if (AlsaraSetting.getLOGIN_OK(this)) {
			if (mStrBtn.equals("y")) {
				mParams = Utils.setLike(this, mParams, mStrEventSrl, "event");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA3, this);
			} else {
				mParams = Utils.setLike(this, mParams, mStrEventSrl, "event");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA2, this);
			}
		} else {
			Utils.showDialog(this);
		}
	}
	
	/*
	 * 내댓글보기
	 */
	public void onMyReply(View v){
		// Toggles between the user's own replies and the normal list; either way the rows are
		// cleared first and refilled by the response.
		if (AlsaraSetting.getLOGIN_OK(this)) {
			mArrayComment.removeAll(mArrayComment);
			if(isMyReply){
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isMyReply = false;
				// Leaving my-reply mode sets isReplyWrite so the chain reloads only the replies,
				// not the header.
				isReplyWrite = true;
				setHttpBestReply();
			}else{
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn05);
				isMyReply = true;
				setHttpMyReply();
			}
		} else {
			Utils.showDialog(this);
		}
	}
	
	/**
	 * Binds the parsed post to the support header: the date line fills {SDATE} and {DDATE} from
	 * Utils.chageDate, and the totals are formatted by Utils.getPoint and Utils.getMoney.
	 */
	private void setInfoE(){
		mTvTitle.setText(mStrTitle);
		String sdate = Utils.chageDate(mStrBeginTime);
		String ddate = Utils.chageDate(mStrEndTime);
		String date = getString(R.string.headereventingxml01).replace("{SDATE}", sdate).replace("{DDATE}", ddate);
		mTvDate.setText(date);
		mTvPeoPle.setText(getString(R.string.headereventingxml02).replace("{PEOPLE}", Utils.getPoint(mStrSupportCnt)));
		mTvMyMind.setText(getString(R.string.headereventingxml04).replace("{ENTRY}", Utils.getMoney(mStrHeart)));
		mTvWarning.setText(mStrWarning);
		mTvContents.setText(mStrText);
		if(mStrBtn.equals("y")){
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
		}else{
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
		}
		mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", Utils.getPoint(mStrLikecnt)));
		// Images load on the first bind only; a refresh instead collapses the goal text to one
		// line, resets my-reply mode and the input, and stops the pull spinner.
		if(!isRefresh)
		{
			onAddImage();
		}
		else
		{
			isMore = false;
			mTvWarning.setSingleLine(true);
			mBtnWarning.setBackgroundResource(R.drawable.r_more);
			
			isMyReply = false;
			mEtInput.setText("");
			mEtInput.clearPatterns();
			
			
			mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
			
			mLvPull.onRefreshComplete();
		}
	}
	
	private void getJsonData5(){
		// Saved before mEtMind is cleared below, because clearing it fires the watcher, which
		// rewrites mTvExtraMind from the old balance still in mTvNowMind.
		AlsaraSetting.setMY_HEART(this, mTvExtraMind.getText().toString().replace(",", ""));//남은 마음 설정
		// Updates the left menu's heart display when its static reference is set.
		if(LeftMenuFragment.mLeftContext != null){
			LeftMenuFragment.mLeftContext.setHeartMind();
		}
		// The typed amount is read before the field is cleared: heart "10" plus "5" gives 15.0,
		// stored as "15.0".
		float reNow = Utils.getFloat(mStrHeart) + Utils.getFloat(mEtMind.getText().toString());
		
		mStrHeart = String.valueOf(reNow);
		mTvPeoPle.setText(getString(R.string.headereventingxml02).replace("{PEOPLE}", Utils.getPoint(mStrSupportCnt)));
		mTvMyMind.setText(getString(R.string.headereventingxml04).replace("{ENTRY}", Utils.getMoney(mStrHeart)));
		
		mEtMind.setText("");
		mLayoutHide.setVisibility(View.GONE);
		// Both labels are reset from the saved balance after the field is cleared, overwriting
		// what the watcher wrote.
		mTvNowMind.setText(AlsaraSetting.getMY_HEART(this));
		
		mTvExtraMind.setText(AlsaraSetting.getMY_HEART(this));
		
		Utils.setToast(this, R.string.supportingdetail06);
	}
	
	
	/*
	 * 내 리플 불러오기
	 */
	private void setHttpMyReply(){
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("board", mBoard));
		mParams.add(new BasicNameValuePair("srl", mStrEventSrl));
		mParams = Utils.getSSKEY(this,mParams);
		// The response comes back as MY_REPLY_NUM and is parsed by getJsonDataMyReply.
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_REPLY, AsyncTaskValue.MY_REPLY, this);
	}
	/**
	 * Binds the parsed post to the event header; a running event shows its end date in red, while
	 * an ended one shows the event02 text in red between two headereventdetail strings.
	 */
	private void setInfoY(){
		mTvTitle.setText(mStrTitle);
		
		String sdate = Utils.chageDate(mStrBeginTime);
		String ddate = Utils.chageDate(mStrEndTime);
		
		String date = getString(R.string.headereventingxml01).replace("{SDATE}", sdate).replace("{DDATE}", ddate);
		mTvDate.setText(date);
		
		if(mStrBtn.equals("y")){
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
		}else{
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
		}
		mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", Utils.getPoint(mStrLikecnt)));
		
		mTvContents.setText(mStrText);
		
		if(!isEnd){
			String edate = " "+Utils.changeDate2(mStrEndTime);
			mTvEndDate.setText(Html.fromHtml(getString(R.string.headereventdetail01)+"<font color=#e82b47>"+edate+"</font>"));
		}else{
			String one = getString(R.string.headereventdetail02);
			String two = getString(R.string.event02);
			String three = getString(R.string.headereventdetail03);
			mTvEndDate.setText(Html.fromHtml(one+" "+"<font color=#e82b47>"+two+"</font>"+three));
		}

		if(!isRefresh)
		{
			onAddImage();
		}
		else
		{
			isMyReply = false;
			mEtInput.setText("");
			mEtInput.clearPatterns();
			mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
			mLvPull.onRefreshComplete();
		}
	}
	
	/** 
	 * 이미지 추가 함수
	 * 1. mArrImage는 이미지 경로 배열
	 * 2. mIntImagePosition는 몇번째 이미지 추가하는지 저장
	 */
	private void onAddImage(){
		// Images load one at a time. The next load starts from onLoadingComplete or
		// onLoadingFailed, so they are appended to mLayoutImage in array order and a failed image
		// is skipped. A cancelled load ends the chain there.
		if(mArrImage.length>mIntImagePosition){
			mImgImageView = new ImageView(this);
			mImgImageView.setOnClickListener(mImageClick);// 이미지 추가하고 클릭 리스너도 추가
			mImgImageView.setTag(mIntImagePosition);
			ImageLoader.getInstance().displayImage(mArrImage[mIntImagePosition], mImgImageView, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					mIntImagePosition++;
					onAddImage();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only the last image gets true as the last argument of Utils.scaleImage: with
					// 3 images, indexes 0 and 1 pass false and 2 passes true. mImgImageView still
					// names the view being loaded, since the next one is created only after this
					// callback.
					if(mArrImage.length>mIntImagePosition+1) mLayoutImage.addView(Utils.scaleImage(EventDetailIngActivity.this,mImgImageView, mIntImageScale,false));
					else mLayoutImage.addView(Utils.scaleImage(EventDetailIngActivity.this,mImgImageView, mIntImageScale,true));
					
					
					mIntImagePosition++;// 이미지를 다 불렀는지 비교위해서
					onAddImage();
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});

		}else{
			// After the last image, the image layout is centered horizontally with a 15dp top
			// margin.
			mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParam.topMargin = Utils.getDP(this, 15);
			mLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutImage.setLayoutParams(mLayoutParam);
		}
		
	}

	/**
	 * 응원하기 버튼 누루면 마음 입력창 나오고 응원하는 함수
	 */
	public void onClick(View v){
		if (AlsaraSetting.getLOGIN_OK(this)) {
			sendMind();
		} else {
			Utils.showDialog(this);
		}
	}
	/**
	 * The first tap only shows the hidden heart panel; the next tap checks and sends. The amount
	 * must pass Utils.checkLength, be at least 1 and leave a remaining balance of 0 or more, as
	 * the watcher computed into mTvExtraMind.
	 */
	private void sendMind(){
		if(mLayoutHide.getVisibility()==View.GONE){
			mLayoutHide.setVisibility(View.VISIBLE);
			
		}else{
			if(Utils.checkLength(mEtMind)){
				Utils.setToast(this, R.string.supportingdetail02);
			}else {
				if(Utils.getFloat(mEtMind.getText().toString())<1){
					Utils.setToast(this, R.string.supportingdetail03);
				}else{
						float extraheart = Utils.getFloat(mTvExtraMind.getText().toString().replace(",", ""));
						if(extraheart>=0){
							setHttpSendMind();
						}else{
							Utils.setToast(this, R.string.supportingdetail04);
						}
				}
			}
		}
	}
	/**
	 * 마음 넣기 함수
	 */
	private void setHttpSendMind(){
		
		// Sends the trimmed amount with board "event"; success comes back as DATA5 with
		// support_cnt in the body.
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("srl", mStrEventSrl));
		mParams.add(new BasicNameValuePair("board", "event"));
		mParams.add(new BasicNameValuePair("heart", mEtMind.getText().toString().trim()));
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.SEND_MIND, AsyncTaskValue.DATA5, this);
		
	}
	/**
	 * 목표가 너무 길때 더보기 버튼 이벤트
	 * @param v
	 */
	public void onMore(View v){
		// Toggles the goal text between one line and full height and switches the more button
		// image to match.
		if(isMore == false){
			isMore = true;
			mTvWarning.setSingleLine(false);
			mBtnWarning.setBackgroundResource(R.drawable.r_more_on);
		}else{
			isMore = false;
			mTvWarning.setSingleLine(true);
			mBtnWarning.setBackgroundResource(R.drawable.r_more);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back first closes an open heart panel and consumes the key; otherwise onBack runs and the
	  // key still goes on to the default handler. mLayoutHide stays null unless the support header
	  // was built.
	  if(keyCode == KeyEvent.KEYCODE_BACK){
		  if(mLayoutHide!=null){
			if(mLayoutHide.getVisibility()==View.VISIBLE){
				mLayoutHide.setVisibility(View.GONE);
				return true;
			}else{
				onBack();
			}
		}else{
			onBack();
		}
	  }
	  
	  return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 좋아요 누른 사람 리스트 액티비티 이동
	 * @param v
	 */
	public void onLikeList(View v){
		// A like count of 0 shows a toast instead of opening the list; otherwise a login is
		// required.
		if (Utils.subStringInt(mStrLikecnt)==0) {
			Utils.setToast(this, R.string.nolike);
		} else {
			if (AlsaraSetting.getLOGIN_OK(this)) {
				Intent intent = new Intent(this, LikeListActivity.class);
				intent.putExtra("board", mBoard);
				intent.putExtra("srl", mStrEventSrl);
				startActivity(intent);
			} else {
				Utils.showDialog(this);
			}
		}
	}
	
	
	// 허용 목록에 없는 이모지 입력 차단
	protected InputFilter eidtfilter = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// null keeps the input and "" drops it. Every character of the source that fits the
			// pattern is checked against R.array.unicode, so longer pasted text is too.
			Pattern ps = Pattern.compile("[\ud83c\udf00-\ud83d\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]|[\u2700-\u27bf]");
			Matcher matcher = ps.matcher(source);
			while(matcher.find()){
				// The allowed list is read from R.array.unicode for each match and compared to the
				// matched text as an exact string.
				String[] items = getResources().getStringArray(R.array.unicode);
				boolean allowed = false;
				for(String text : items){
					if(text.equals(matcher.group())){
						allowed = true;
					}
				}
				if(allowed){
					continue;
				}
				Utils.setToast(EventDetailIngActivity.this, R.string.noemoji);
				// One character that is not allowed rejects the whole inserted source, not just
				// that character.
				return "";
			}
			return null;
		}
	};
	
	
	/**
	 * 뒤로가기 함수 
	 */
	private void onBack(){
		// Opened from a notification (noti1), back goes to the tab main screen; otherwise the
		// activity is handed to ActivityManager.deleteActivity.
		if(isNoti1){
			Utils.goToTabMain(this);
		}else{
			ActivityManager.getInstance().deleteActivity(this);
		}
	}
	public void onBack(View v){
		onBack();
	}
}
