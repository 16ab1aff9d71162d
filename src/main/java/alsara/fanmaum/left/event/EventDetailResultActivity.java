/*
 * Shows one event post with its images, like button and a paged comment list, and handles liking,
 * commenting, mentioning, reporting and deleting. Every request goes out through Utils with a task
 * code, and every response returns to onTask, which dispatches on that code to a parser or a state
 * update. Reloads begin with the best replies; their parser then asks either for the full event
 * detail, which builds or refreshes the list header, or for the replies alone. All parsers append
 * to the shared mArrayComment, so callers clear it before a reload, and the best replies sit at
 * its head, counted in mIntBestCount for paging.
 */
package alsara.fanmaum.left.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * Implements OnTask so that the Utils request helpers, which are handed this activity as the
 * callback, report their results to onTask.
 */
public class EventDetailResultActivity extends Activity implements OnTask {

	/**
	 * True while the list shows only the user's own replies; scroll paging is off in this mode and
	 * the toggle button shows detail_btn05.
	 */
	boolean isMyReply;
	boolean isNoti1,isNoti2;

	/**
	 * Set by pull-to-refresh and never cleared in this class, so after the first refresh every
	 * detail response updates the existing header through setInfoN instead of inflating a new one.
	 */
	boolean isRefresh=false; // 리프레시 체크
	/**
	 * Read once the best replies are parsed: true requests only the reply list (DATA4) and leaves
	 * the header alone, false requests the full event detail (DATA1).
	 */
	boolean isReplyWrite = false;
	/**
	 * Number of best replies at the front of mArrayComment; the paging check subtracts it so only
	 * regular replies count toward a page of 20.
	 */
	int mIntBestCount = 0; // 베스트 댓글 카운터

	/**
	 * Last totalReplyCount value parsed from a detail or reply response.
	 */
	int mIntMoreCnt;

	BubbleEditText mEtInput;
	TextView mTvDate;
	View mHeader;

	AsyncTask mAsyncTask;
	/**
	 * Request parameters; each request method replaces this list before sending.
	 */
	List<NameValuePair> mParams;

	String mStrEventSrl;		// event게시물
	String mStrType;
	String mStrTitle;
	
	//EVENT ONGOING
	LinearLayout mLayoutImage;
	ImageView mImgImageView;
	TextView mTvContents,mTvEndDate,mTvLikeCnt,mTvTitle;
	/**
	 * mStrBtn is "y" when the current user has liked the event; mStrLikecnt holds the count as
	 * text and is parsed with Utils.subStringInt whenever it changes.
	 */
	String mStrBeginTime,mStrEndTime,mStrLikecnt,mStrBtn,mStrText;
	Button mBtnLike,mBtnShowReply;
	/**
	 * Full image URLs built as IMAGE_URL + image_base + image; stays null until a detail response
	 * is parsed.
	 */
	String[] mArrImage;

	int mIntImageScale; // 이미지 사이즈
	/**
	 * Index of the next image onAddImage will load; it only increases, so each image is added to
	 * the header once.
	 */
	int mIntImagePosition;
	RelativeLayout.LayoutParams mLayoutParam; // 이미지 레이아웃
	
	ListView mLvActualList;
	PullToRefreshListView mLvPull;
	
	//댓글어댑터
	CommentAdapter mAdapterComment;
	ArrayList<CommentList> mArrayComment;
	
	/**
	 * Row index of the last tapped comment control, read again when the reply-like response
	 * arrives.
	 */
	int mIntPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here so that the back handlers can remove it with deleteActivity.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_eventdetail);

		setView();
	}

	private void setView() {
		
		mStrEventSrl = getIntent().getStringExtra("eventsrl");
		// isNoti1 decides where back navigation goes; see onBack.
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		isNoti2 = getIntent().getBooleanExtra("noti2", false);
		
		setHttpBestReply();
		
		mLvPull = (PullToRefreshListView)findViewById(R.id.eventdetail_list);
		
		mLvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the rows before refreshing, and isReplyWrite false makes the chain end in
				// a full detail request, whose setInfoN call ends the refresh animation.
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				isRefresh = true; // 리프레시시 true
				isReplyWrite = false;
				setHttpBestReply();
			}
		});
		
		mLvPull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				
				// Paging runs only in the normal list mode; the my-reply list is loaded in a
				// single request.
				if(!isMyReply){
					// An empty list returns here because 0 would pass the modulo test below and
					// the last-row lookup would use index -1.
					if(mArrayComment.size()==0)
						return;

					// A full page means more may follow: with 3 best replies and 20 regular ones,
					// (23 - 3) % 20 == 0 so the next page is requested after the last reply's srl;
					// with 17 regular ones, 17 % 20 != 0 and paging stops.
					if((mArrayComment.size() - mIntBestCount) % 20 == 0)
						setHttpReplyMore(mArrayComment.get(mArrayComment.size()-1).getStrReplySrl());
				}
			}
		});
		
		Utils.setPullListMode(mLvPull);
		
		mEtInput = (BubbleEditText)findViewById(R.id.supportingdetail_et01);
		mEtInput.setSelection(0); 
		
		mLvActualList = mLvPull.getRefreshableView();
		
		mArrayComment = new ArrayList<CommentList>();
		mAdapterComment = new CommentAdapter(this,mArrayComment,mCommentClick);
		
		mLvActualList.setAdapter(mAdapterComment);
		// Installs the emoji filter defined below so disallowed characters are rejected as they
		// are typed or pasted.
		mEtInput.setFilters(new InputFilter[] { eidtfilter });
	
	}	
	
	// 댓글 목록 가져오기
	private void setHttpBestReply(){
		// The response comes back as REPLY_BEST_NUM and is parsed by getJsonBestReply, which then
		// issues the next request of the chain.
		Utils.setHttpBestReply(this, mAsyncTask, mParams, this, "event", mStrEventSrl);
	}

	/**
	 * A row whose nick equals the stored nick opens the user's own profile; any other row opens
	 * that member's profile by id.
	 */
	private void onShowReplyProfile(){
		if(!mArrayComment.get(mIntPosition).getStrNick().equals(AlsaraSetting.getNICK_NAME(this))){
			Utils.onReplyProfile(this, mArrayComment.get(mIntPosition).getStrId(), this);
		}else{
			Utils.onMyProfile(this, this);
		}
	}

	/**
	 * Inserts the tapped writer's nick at the cursor as a mention, skipping the user's own nick
	 * and a nick already tagged in the input.
	 */
	private void onWrite(int position) { // 작성자 눌렀을때

		String nick = mArrayComment.get(position).getStrNick();

		if(nick.equals(AlsaraSetting.getNICK_NAME(this)) || Utils.onCheckTag(mEtInput,nick))
			return;

		mEtInput.addBubbleText(nick);

		// Worked example: with the cursor at 3 in "hi there" and nick "kim", start is "hi ", end
		// is "there", the text becomes "hi kim there" and the cursor moves to 3 + 3 + 1 = 7.
		int startLength = mEtInput.getSelectionStart();
		String start = mEtInput.getText().toString().substring(0, mEtInput.getSelectionStart());
		String end = mEtInput.getText().toString().substring(mEtInput.getSelectionStart(), mEtInput.getText().toString().length());
		mEtInput.setText(start+nick+" "+end);
		mEtInput.setSelection(startLength+nick.length()+1);
	}

	/**
	 * mStrBtn "y" means the event is already liked, so the tap sends LIKE_CANCEL with DATA3;
	 * otherwise it sends LIKE with DATA2, and onTask updates button and count on success.
	 */
	public void onLike(View v){
		if(AlsaraSetting.getLOGIN_OK(this)){
			if(mStrBtn.equals("y")) { // 좋아요 일때
				mParams = Utils.setLike(this, mParams, mStrEventSrl, "event");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA3, this);
			}else{ // 좋아요 취소일 때
				mParams = Utils.setLike(this, mParams, mStrEventSrl, "event");
				Utils.setHttp(this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA2, this);
			}
		}else{
			Utils.showDialog(this); // 비 로그인 창
		}
	}
	
	/**
	 * Toggles between the full comment list and the user's own replies, clearing the rows first in
	 * both directions.
	 */
	public void onMyReply(View v){
		
		if(AlsaraSetting.getLOGIN_OK(this)){ // 로그인시

			mArrayComment.removeAll(mArrayComment); // 어레이 초기화
			if(isMyReply){
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isMyReply=false;
				// Leaving my-reply mode sets isReplyWrite so the best-reply chain fetches only
				// replies and keeps the header as it is.
				isReplyWrite = true;
				setHttpBestReply();
			}else{
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn05);
				isMyReply=true;
				setHttpMyReply();
			}
			
		}else{
			Utils.showDialog(this); // 비 로그인 창
		}
	}

		/**
		 * Requests the next page after lastsrl, the srl of the bottom row; the REPLY_MORE response
		 * is appended by getJsonData4.
		 */
		private void setHttpReplyMore(String lastsrl) {
			mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("board", "event"));
			mParams.add(new BasicNameValuePair("srl", mStrEventSrl));
			mParams.add(new BasicNameValuePair("last_srl",lastsrl));
			mParams = Utils.getSSKEY(this, mParams);
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.REPLY_MORE, AsyncTaskValue.REPLY_MORE, this);
		}

		/**
		 * The MY_REPLY response is parsed by getJsonDataMyReply into the list that onMyReply has
		 * just cleared.
		 */
		private void setHttpMyReply() {
			mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("board", "event"));
			mParams.add(new BasicNameValuePair("srl", mStrEventSrl));
			mParams = Utils.getSSKEY(this, mParams);
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.MY_REPLY, AsyncTaskValue.MY_REPLY, this);
		}

		/**
		 * Same endpoint as setHttpEventIng, but the DATA4 code routes the response to
		 * getJsonData4, which appends replies and touches neither header nor images.
		 */
		private void setHttpReply(){
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("event_srl",mStrEventSrl));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.EVENT_DETAIL, AsyncTaskValue.DATA4, this);
	}

	/**
	 * The DATA1 code routes the response to getJsonData1, which reads the event info, images and
	 * first replies.
	 */
	private void setHttpEventIng(){
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		mParams.add(new BasicNameValuePair("event_srl", mStrEventSrl));
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.EVENT_DETAIL, AsyncTaskValue.DATA1, this);
	}

	public void onUpload(View v){
		uploadReply();
	}

	/**
	 * Requires login and non-empty input; hides the keyboard, splits the input into message and
	 * mentions through Utils.onTagString, and posts it, with the result arriving as REPLY_NUM.
	 */
	private void uploadReply(){
		if(AlsaraSetting.getLOGIN_OK(this)){
			if(mEtInput.length()!=0){
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);
				
				MyResultList myResult = Utils.onTagString(mEtInput);

				Utils.setHttpRely(this, this, mAsyncTask, mParams, this, "event", mStrEventSrl, myResult.getStrMsg(), myResult.getStrMention());
			}else{
				Utils.setToast(this, R.string.notmsg);
			}
		}else{
			Utils.showDialog(this); // 비 로그인 창
		}
	}

	/**
	 * Per the InputFilter contract, returning null keeps the inserted text as is and returning ""
	 * drops all of it, so one disallowed character rejects the whole insertion.
	 */
	protected InputFilter eidtfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // The surrogate-pair ranges match supplementary code points U+1F300–U+1F5FF,
            // U+1F600–U+1F64F and U+1F680–U+1F6FF, plus the BMP symbol blocks U+2600–U+27BF.
            // Every such character of the inserted text is checked, so longer pasted text is too.
            Pattern ps = Pattern
            .compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]|[\u2700-\u27BF]");

            Matcher matcher = ps.matcher(source);
            while (matcher.find()) {
            	
            	// The allowed characters come from the unicode string array resource; a match
            	// equal to any entry is let through.
            	String[] unicode = getResources().getStringArray(R.array.unicode);
            	
            	boolean allowed = false;
            	for(String text : unicode){
            		if(text.equals(matcher.group())){
            			allowed = true;
            		}
            	}
            	if (allowed) {
            		continue;
            	}

                // Warns the user and rejects the insertion at the first disallowed match.
                Utils.setToast(EventDetailResultActivity.this, R.string.noemoji);
                source="";
                return source;
            }

            // No disallowed character was found, so the input is accepted unchanged.
            return null;
        }
    };
    
    /**
     * Likes or unlikes a reply by its srl with target "reply"; the row's btn value "y" selects the
     * cancel request, and the response codes let onTask update that row.
     */
    private void setHttpLikeReply(int position){ //댓글의 좋아요

		if(AlsaraSetting.getLOGIN_OK(this)){
			if(mArrayComment.get(position).getStrBtn().equals("y")) { // 좋아요 일때
				mParams = Utils.setLikeCancel(this, mParams, mArrayComment.get(position).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask,mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.REPLY_LIKE_CANCEL, this);
			}
			else{ // 좋아요 취소일 때
				mParams = Utils.setLike(this, mParams, mArrayComment.get(position).getStrReplySrl(), "reply");
				Utils.setHttp(this, mAsyncTask,mParams, URLAddress.LIKE, AsyncTaskValue.REPLY_LIKE, this);
			}
		}else{
			Utils.showDialog(this); // 비 로그인 창
		}
	}

	/**
	 * Utils shows a confirmation dialog that sends the delete for this reply's srl; success
	 * arrives as REPLY_DEL_NUM.
	 */
	private void setHttpReplyDel(int position){

		if(!AlsaraSetting.getLOGIN_OK(this)){
			Utils.showDialog(this); // 비 로그인 창
		}
		else{ // 로그인 일때
			Utils.showDelDialog(this, mAsyncTask, mParams, mArrayComment.get(position).getStrReplySrl(), this);
		}
	}

    /**
     * Utils shows the report dialog for this reply's srl; success arrives as REPLY_REPORT_NUM.
     */
    private void setHttpReplyReport(int position){ // 댓글 신고

		if(!AlsaraSetting.getLOGIN_OK(this)){
			Utils.showDialog(this); // 비 로그인 창
		}
		else{ // 로그인 일때
			Utils.showRepotDialog(this, mAsyncTask, mParams, mArrayComment.get(position).getStrReplySrl(), this);
		}
	}
	
    /**
     * Row views carry their list position as an Integer tag; the view id picks the action, and any
     * other tagged view inserts the writer's nick as a mention.
     */
    View.OnClickListener mCommentClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Kept in a field because the like responses arrive later and use it to find the row.
			mIntPosition = (Integer) v.getTag();
			if(v.getId()==R.id.listcomment_tv06){
				setHttpReplyReport(mIntPosition);
			}else if(v.getId()==R.id.listcomment_tv07){
				setHttpReplyDel(mIntPosition);
			}else if(v.getId()==R.id.listcomment_layout01){
				setHttpLikeReply(mIntPosition);
			}else if(v.getId()==R.id.listcomment_profile){
				onShowReplyProfile();
			}else{
				onWrite(mIntPosition);	
			}
		}
    };

	@Override
	public void onTask(int output, String result) {


		if(output==AsyncTaskValue.DATA1_NUM){				// 이벤트 진행시
			
			getJsonData1(result);
			
		}else if(output==AsyncTaskValue.DATA2_NUM) {		// 좋아요
			
			if(result.contains("success")){
				mStrBtn = "y"; // 눌렀는지 체크
				// The count text is parsed, changed by one and rendered through the {NUMBER}
				// placeholder: a count of "12" becomes "13" here and "11" in the cancel branch.
				mStrLikecnt = String.valueOf((Utils.subStringInt(mStrLikecnt)+1));
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
				mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", Utils.getPoint(mStrLikecnt)));
				Utils.setToast(this, R.string.likeok);
			}
			
		}else if(output==AsyncTaskValue.DATA3_NUM) {		// 좋아요 취소
			
			if(result.contains("success")){
				mStrBtn = "n"; // 눌렀는지 체크
				mStrLikecnt = String.valueOf((Utils.subStringInt(mStrLikecnt)-1));
				mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
				mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", Utils.getPoint(mStrLikecnt)));
				Utils.setToast(this, R.string.likecancel);
			}
		
		}else if(output==AsyncTaskValue.REPLY_NUM){ // 댓글등록
			// After a reply is posted, the list and input are cleared, my-reply mode ends, and the
			// best replies are reloaded followed by replies only, keeping the header.
			if(result.contains("success")){
				mArrayComment.removeAll(mArrayComment);
				mAdapterComment.notifyDataSetChanged();
				mEtInput.clearPatterns();
				mEtInput.setText("");
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
				}
		}else if(output==AsyncTaskValue.MY_REPLY_NUM) { // 내가 쓴글 불러오기

			getJsonDataMyReply(result);

		} else if (output == AsyncTaskValue.REPLY_DEL_NUM) { // 댓글 삭제

			// A deletion reloads the same way as a new reply, after a confirmation toast.
			if (result.contains("success")) {
				Utils.setToast(this, R.string.delok);
				mArrayComment.removeAll(mArrayComment);
				isMyReply = false;
				mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);
				isReplyWrite = true;
				setHttpBestReply();
			}
		}else if(output==AsyncTaskValue.REPLY_LIKE_NUM){ // 댓글 좋아요
			
			// The index check guards against the list having been cleared or reloaded between the
			// tap and the response.
			if(result.contains("success") && mIntPosition < mArrayComment.size()){
				mArrayComment.get(mIntPosition).setStrBtn("y");
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf((Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt())+1)));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(this, R.string.likeok);
			}
			
		}else if(output==AsyncTaskValue.REPLY_LIKE_CANCEL_NUM){ // 댓글 좋아요 취소
			
			if(result.contains("success") && mIntPosition < mArrayComment.size()){
				mArrayComment.get(mIntPosition).setStrBtn("n");
				mArrayComment.get(mIntPosition).setStrLikeCnt(String.valueOf((Utils.subStringInt(mArrayComment.get(mIntPosition).getStrLikeCnt())-1)));
				mAdapterComment.notifyDataSetChanged();
				Utils.setToast(this, R.string.likecancel);
			}
		}else if (output == AsyncTaskValue.REPLY_REPORT_NUM){ // 신고하기

			if (result.contains("success")) {
				Utils.setToast(this, R.string.reportok);
			}
		}else if(output==AsyncTaskValue.DATA4_NUM){			// 댓글 다시 불러오기
			getJsonData4(result);
			
		} else if (output == AsyncTaskValue.REPLY_MORE_NUM) { // 댓글 더보기

			getJsonData4(result);
			
		} else if (output == AsyncTaskValue.REPLY_BEST_NUM) { // 베스트 댓글 정보 받아서 파싱

			getJsonBestReply(result);
		}	
	}
	
	// 베스트 댓글 파싱
	private void getJsonBestReply(String result){
		try {
			// Reset before counting so a reload does not add to the previous count.
			mIntBestCount = 0;
			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");
			
			JSONArray jsonArray = new JSONArray(Data);
			for(int i=0; i < jsonArray.length(); i++){
				String[] arymention = null;

				String reply_srl = jsonArray.getJSONObject(i).getString("reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String icon = URLAddress.IMAGE_URL+picture_base+picture;
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString("mention");
				if(!mention.equals("null")){
					// Strips the first and last character and splits on commas: a mention value of
					// [a,b] becomes {"a", "b"}; the text "null" leaves the array null.
					arymention = mention.substring(1,mention.length()-1).split(",");
				}

				// isNull is true both for a missing key and a JSON null, and in either case the
				// literal "null" string is stored.
				String fanname="null";
				if(!jsonArray.getJSONObject(i).isNull("fan_name")){
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				mArrayComment.add(new CommentList(reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention,1, fanname));
				mIntBestCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// isReplyWrite picks the next request: replies only (DATA4) or the full event detail
		// (DATA1).
		if(isReplyWrite){
			setHttpReply();
		}else{
			setHttpEventIng();
		}

	}
	
	// 이벤트 진행 중일 경우 데이터 받아 파싱
	private void getJsonData1(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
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
			
			JSONArray jsonArray2 = new JSONArray(imageInfo);
			
			// An empty imageInfo yields a zero-length array rather than null, so the header is
			// still built with no images.
			mArrImage = new String[jsonArray2.length()];
			
			for(int i=0; i < jsonArray2.length(); i++){
				String image_base = jsonArray2.getJSONObject(i).getString("image_base");
				String image = jsonArray2.getJSONObject(i).getString("image");
				mArrImage[i] = URLAddress.IMAGE_URL+image_base+image;
			}

			JSONArray json = new JSONArray(Reply);

			for(int i=0; i < json.length(); i++){
				String[] arymention = null;
				String reply_srl = json.getJSONObject(i).getString("reply_srl");
				String text = json.getJSONObject(i).getString("text");
				String time = json.getJSONObject(i).getString("time");
				String nick = json.getJSONObject(i).getString("nick");
				String picture_base = json.getJSONObject(i).getString("picture_base");
				String picture = json.getJSONObject(i).getString("picture");
				String icon = URLAddress.IMAGE_URL+picture_base+picture;
				String member_srl = json.getJSONObject(i).getString("member_srl");
				String like_cnt = json.getJSONObject(i).getString("like_cnt");
				String btn = json.getJSONObject(i).getString("btn");
				String mention = json.getJSONObject(i).getString("mention");
				if(!mention.equals("null")){
					arymention = mention.substring(1,mention.length()-1).split(",");
				}

				String fanname="null";
				if(!json.getJSONObject(i).isNull("fan_name")){
					fanname = json.getJSONObject(i).getString("fan_name");
				}

				mArrayComment.add(new CommentList(reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention, fanname));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterComment.notifyDataSetChanged();
		// mArrImage is still null only when no detail has ever parsed this far; then the refresh
		// animation ends and no header is drawn.
		if(mArrImage == null){
			mLvPull.onRefreshComplete();
			return;
		}
		// After a refresh the header already exists, so only its contents are updated.
		if(isRefresh){ // 리프레쉬시
			setInfoN();
		}else{
			setViewN();
		}
		
	}
	
	/**
	 * Inflates the header once, binds its views into fields that setInfoN and onTask use, adds it
	 * above the list and fills it.
	 */
	private void setViewN() {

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
		
		setInfoN();
	}
	
	private void getJsonDataMyReply(String result) {
		try {

			JSONObject jsonObject = new JSONObject(result);
			String Data = jsonObject.getString("Data");

			// A "null" Data value means the user has no replies here; the list, already cleared by
			// onMyReply, is redrawn empty.
			if(Data.equals("null")){
				mAdapterComment.notifyDataSetChanged();
				return;
			}

			JSONArray jsonArray = new JSONArray(Data);
			for (int i = 0; i < jsonArray.length(); i++) {
				
				String[] arymention = null;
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
				if (!mention.equals("null")) {
					arymention = mention.substring(1, mention.length() - 1).split(",");
				}

				String fanname = "null";
				if (!jsonArray.getJSONObject(i).isNull("fan_name")) {
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}

				mArrayComment.add(new CommentList(reply_srl, text, time, nick, icon,
						member_srl, like_cnt, btn, arymention, fanname));	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mAdapterComment.notifyDataSetChanged();
	}
	
	/**
	 * Shared by the reply-only reload and paging; totalReplyCount is optional in these responses
	 * and updated only when present.
	 */
	private void getJsonData4(String result){
		try {

			JSONObject jsonObject = new JSONObject(result);
			if(!jsonObject.isNull("totalReplyCount"))
				mIntMoreCnt = Utils.subStringInt(jsonObject.getString("totalReplyCount"));
			String Reply = jsonObject.getString("Reply");
			
			JSONArray jsonArray = new JSONArray(Reply);
			for(int i=0; i < jsonArray.length(); i++){
				
				String reply_srl = jsonArray.getJSONObject(i).getString("reply_srl");
				String text = jsonArray.getJSONObject(i).getString("text");
				String time = jsonArray.getJSONObject(i).getString("time");
				String nick = jsonArray.getJSONObject(i).getString("nick");
				String picture_base = jsonArray.getJSONObject(i).getString("picture_base");
				String picture = jsonArray.getJSONObject(i).getString("picture");
				String icon = URLAddress.IMAGE_URL+picture_base+picture;
				String member_srl = jsonArray.getJSONObject(i).getString("member_srl");
				String like_cnt = jsonArray.getJSONObject(i).getString("like_cnt");
				String btn = jsonArray.getJSONObject(i).getString("btn");
				String mention = jsonArray.getJSONObject(i).getString("mention");
				// Same mention parsing as the other parsers: [a,b] becomes {"a", "b"} and "null"
				// gives null.
				String[] arymention = mention.equals("null") ? null : mention.substring(1,mention.length()-1).split(",");
				
				String fanname="null";
				if(!jsonArray.getJSONObject(i).isNull("fan_name")){fanname = jsonArray.getJSONObject(i).getString("fan_name");}
				
				mArrayComment.add(new CommentList(reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention,fanname));	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mAdapterComment.notifyDataSetChanged();				
	}
	
	
	/**
	 * Fills the header from the parsed fields, then either loads the images (first load) or resets
	 * input state and ends the refresh.
	 */
	private void setInfoN(){
		
		mTvTitle.setText(mStrTitle);
		
		String sdate = Utils.chageDate(mStrBeginTime);
		String ddate = Utils.chageDate(mStrEndTime);
		
		// The begin and end times, converted by Utils.chageDate, replace the {SDATE} and {DDATE}
		// placeholders of the string resource.
		String date =
	 			getString(R.string.headereventingxml01)
	 					.replace("{SDATE}",sdate)
	 					.replace("{DDATE}",ddate);

 		mTvDate.setText(date);
		if(mStrBtn.equals("y")){
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06_on);
		}else{
			mBtnLike.setBackgroundResource(R.drawable.detail_btn06);
		}
		mTvLikeCnt.setText(getString(R.string.likenumber).replace("{NUMBER}", Utils.getPoint(mStrLikecnt)));
		
		mTvContents.setText(mStrText);
		
		String one = getString(R.string.headereventdetail02);
		String two =  getString(R.string.event02);
		String three = getString(R.string.headereventdetail03);

		// Builds the end-date line as HTML so the middle string is drawn in the fixed red color.
		mTvEndDate.setText(Html.fromHtml(one+" "+"<font color=#e82b47>"+two+"</font>"+three));

		// The 330 dp width is converted to pixels and passed to Utils.scaleImage for each image.
		mIntImageScale = Utils.getDP(this, 330);
		
		// On a refresh the images are already in mLayoutImage, so they are not loaded again.
		if(!isRefresh){
			onAddImage();
		}else{

			// reset Value
			isMyReply = false;
			mEtInput.setText("");
			mEtInput.clearPatterns();
			mBtnShowReply.setBackgroundResource(R.drawable.detail_btn04);

			mLvPull.onRefreshComplete();
		}
	}

	/**
	 * Loads one image at a time: the next load starts only once the previous one completes or
	 * fails, so images are laid out in array order and a failed one is skipped. For that reason
	 * the mImgImageView field always refers to the view of the image being loaded when the
	 * callback uses it.
	 */
	private void onAddImage(){
		if(mArrImage.length > mIntImagePosition){ // 남은 이미지가 있을 때 하나씩 순서대로 추가
			mImgImageView = new ImageView(this);
			mImgImageView.setOnClickListener(mImageClick);
			mImgImageView.setTag(mIntImagePosition);
			ImageLoader.getInstance().displayImage(mArrImage[mIntImagePosition], mImgImageView, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String arg0, View arg1) {}
				@Override
				public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
					// A failed image is skipped and the next one is started.
					mIntImagePosition++;
					onAddImage();
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
					
					// The last image passes true to scaleImage, the others false: with 3 images,
					// position 1 gives 3 > 2 (false) and position 2 gives 3 > 3 failing (true).
					if(mArrImage.length > mIntImagePosition+1){
						mLayoutImage.addView(Utils.scaleImage(EventDetailResultActivity.this, mImgImageView, mIntImageScale, false));
					}else{
						mLayoutImage.addView(Utils.scaleImage(EventDetailResultActivity.this, mImgImageView, mIntImageScale, true));
					}

					mIntImagePosition++;
					onAddImage();
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {}

			});
		}else{

			// Once no images remain, the container is centered horizontally with a 15 dp top
			// margin.
			mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParam.topMargin = Utils.getDP(this, 15);
			mLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutImage.setLayoutParams(mLayoutParam);
		}
	}
	
	View.OnClickListener mImageClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// The tag is the image's index in mArrImage, set in onAddImage; the zoom screen
			// receives the whole array and that index.
			int position = (Integer) v.getTag();
			
			Intent i = new Intent(EventDetailResultActivity.this,ZoomImageActivity.class);
			i.putExtra("image", mArrImage);
			i.putExtra("position", position);
			i.putExtra("support", true);
			startActivity(i);	
		}
	};

	public void onLikeList(View v){

		// A zero like count shows a toast before the login check, so the list screen opens only
		// when there are likes and the user is logged in.
		if(Utils.subStringInt(mStrLikecnt)==0){
			Utils.setToast(this, R.string.nolike);
		}else{
			if(AlsaraSetting.getLOGIN_OK(this)){

				Intent i = new Intent(this, LikeListActivity.class);
				i.putExtra("board", "event");
				i.putExtra("srl", mStrEventSrl);
				startActivity(i);

			}else{
				Utils.showDialog(this); // 비 로그인 창
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opened from a notification when isNoti1 is set, the back key goes to the main tabs;
		// otherwise the activity is removed from ActivityManager.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isNoti1){
				Utils.goToTabMain(this);
			}else{
				ActivityManager.getInstance().deleteActivity(this);
			}
		}
		
		// The key is still passed on, so the default back handling runs after either branch.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The on-screen back button mirrors the back key, without passing a key event on.
	 */
	public void onBack(View v){
		if(isNoti1){
			Utils.goToTabMain(this);
		}else{
			ActivityManager.getInstance().deleteActivity(this);
		}
	}
}
