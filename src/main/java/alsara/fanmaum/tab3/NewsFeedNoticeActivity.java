/*
 * Shows one news-feed notice with its replies: the notice title, dates, contents, like count and
 * images sit in a list header, and the reply rows fill the list below it. Loading runs as a chain
 * through onTask. The best-reply request goes first. Its handler then asks either for the full
 * notice detail (first load or pull refresh) or for the reply list only (after a write, delete or
 * toggle back). Every handler appends to the shared mArrayComment, so best replies come first and
 * mIntBestCount marks where they end. The flags isMyReply, isReplyWrite and isRefresh choose which
 * branch a handler takes, so they are set before the request they steer.
 */
package alsara.fanmaum.tab3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
 * Implements OnTask so that each request started through Utils reports back to onTask with its
 * AsyncTaskValue result code and the raw response text.
 */
public class NewsFeedNoticeActivity extends Activity implements OnTask {
	
	/**
	 * Pull-to-refresh wrapper around the list. Pulling down clears the rows and reloads best
	 * replies and the notice, and reaching the last row may fetch the next page.
	 */
	PullToRefreshListView mLvPullList;
	
	/**
	 * Inner ListView of mLvPullList; it carries mHeader as a header view, so the notice sits above
	 * the reply rows.
	 */
	ListView mLvActualList;

    /**
     * Adapter over mArrayComment; every handler that changes the rows calls notifyDataSetChanged
     * on it afterwards.
     */
    CommentAdapter mAdapterComment;
    
    AsyncTask mAsyncTask;
    
    /**
     * Request parameters; most senders build a fresh list here just before calling Utils.setHttp.
     */
    List<NameValuePair> mParams;
    
    /**
     * Header layout inflated in setView; it holds the title, date, contents, like count, like
     * button, reply toggle and image row.
     */
    View mHeader;
    
    Button mBtnLike;
    
    Button mBtnShowReply;
    
    TextView mTvTitle;
    
    TextView mTvDate;
    
    TextView mTvContents;
    
    TextView mTvLikeCnt;
    
    LinearLayout mLayoutImage;
    
    BubbleEditText mEtInput;
    
    /**
     * Rows shown by the adapter. After a full load it holds the best replies first (mIntBestCount
     * of them) and then the regular replies. It is emptied by calling removeAll with itself as the
     * argument.
     */
    ArrayList<CommentList> mArrayComment;
    
    /**
     * Full image URLs of the notice (IMAGE_URL + image_base + image), filled by getJsonData1.
     * onAddImage walks it, and the whole array is handed to the zoom screen.
     */
    String[] mArrImage;
    
    /**
     * Like count of the notice as text from the server; the notice like handlers parse it, add or
     * subtract one and write it back.
     */
    String mStrLikeCnt;
    
    /**
     * Like flag of the notice, "y" when liked. It stays null until the detail arrives, which is
     * why onLike returns early on null.
     */
    String mStrBtn;
    
    /**
     * Notice id taken from the "noticesrl" intent extra; it is sent with every notice, reply,
     * my-reply and like-list request.
     */
    String mStrNoticeSrl;
    
    /**
     * View of the image currently loading. onAddImage reuses this one field for each image, which
     * works because the next load starts only after the current one has ended.
     */
    ImageView mImgImageView;
    
    RelativeLayout.LayoutParams mLayoutParam;
    
    /**
     * Index in mArrImage of the next image to load. It only ever grows and is never reset, so the
     * image row is built once.
     */
    int mIntImagePosition = 0;
    
    /**
     * Adapter index of the last tapped reply row, read by onShowReplyProfile.
     */
    int mIntPosition;
    
    /**
     * Reply whose like or like-cancel request is in flight; onTask updates this object, not
     * whatever row sits at mIntPosition when the answer comes back.
     */
    CommentList mLikeComment;
    
    /**
     * Total reply count from the last reply-list answer that carried totalReplyCount.
     */
    int mIntMoreCnt;
    
    /**
     * From the "noti1" extra; when true, back navigation goes to the main tab screen instead of
     * just removing this screen.
     */
    boolean isNoti1;
    
    boolean isNoti2;
    
    // 我的回复时标签
    boolean isMyReply = false;
    
    // 点击RefreshButton时标签
    boolean isRefresh = false;
    
    //回复时标签 显示最新或最热
    boolean isReplyWrite = false;
    
    /**
     * Image size in pixels for 330dp, set in getJsonData1 just before onAddImage runs.
     */
    int mIntImageScale = 0;
    
    // 最热的Reply数
    int mIntBestCount = 0;

    //评论列表点击按钮
    View.OnClickListener mCommentClick = new View.OnClickListener() {
          
        // Dispatches on the id of the tapped child view. Any id not listed here falls through to
        // onWrite, which tags that replier's nick into the input.
        @Override
        public void onClick(View v) {
        	
        	// Each row view carries its list index as an Integer tag, kept in mIntPosition. A like
        	// or like-cancel request remembers its own row, and onTask updates that row.
        	mIntPosition = (Integer) v.getTag();
        	
        	// report
        	if( v.getId() == R.id.listcomment_tv06 ){
        		
        		setHttpReplyReport( mIntPosition );
        		
        	// delete
        	} else if( v.getId() == R.id.listcomment_tv07 ){
        		
        		setHttpReplyDel( mIntPosition );
        		
        	// like
        	} else if( v.getId() == R.id.listcomment_layout01 ){
        		
        		// Login is checked inside setHttpLikeReply, after the row has been stored for the
        		// result handler.
        		setHttpLikeReply( mIntPosition );
        		
        	// profile
        	} else if( v.getId() == R.id.listcomment_profile ){
        		
        		onShowReplyProfile();
        		
        	} else {
        		
	            onWrite( mIntPosition );
	            
        	}
            
        }
    };
    
    View.OnClickListener mImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	// The tag is the image's index in mArrImage, set in onAddImage.
        	int position = (Integer) v.getTag();
            
    		// The whole URL array is sent along with the start index and the "support" flag.
    		Intent intent = new Intent( NewsFeedNoticeActivity.this, ZoomImageActivity.class );
    		intent.putExtra( "image", mArrImage );
    		intent.putExtra( "position", position );
    		intent.putExtra( "support", true );
    		startActivity( intent );
            
        }
    };
    
    /**
     * Filter on the reply input that rejects a whole insertion when it contains a matching
     * character that is not listed in R.array.unicode.
     */
    protected InputFilter eidtfilter = new InputFilter() {      
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
       	        
        	// Every character of the inserted text from these ranges is checked, so a paste is
        	// caught too. The pattern is compiled again on every call.
        	Pattern ps = Pattern.compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]|[\u2700-\u27BF]");  
        	  
        	// 检查是否有emoji
           Matcher matcher = ps.matcher(source);
           // Each match is looked up in the allowed list. An allowed match moves on to the next
           // one, and the first disallowed match ends the filter.
           while(matcher.find()){
        	   
               // The resource array is fetched again for every match.
               String [] str = getResources().getStringArray(R.array.unicode);
               
               boolean allowed = false;
               for(int i = 0; i < str.length; i++){
                   
            	   if( str[i].equals(matcher.group()) ){
            		   
                      allowed = true;
                      
                   }
                   
               }
               
               if( allowed ){
                   continue;
               }
               
               // 不支持的emoji
               Utils.setToast( NewsFeedNoticeActivity.this, R.string.noemoji );

               // Returning an empty string drops the entire inserted text, allowed characters
               // included, not just the disallowed one.
               return "";
               
           }
           
           // Null tells the framework to keep the insertion exactly as typed.
           return null;
        }
    };

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Registered with ActivityManager so that deleteActivity in onBack and onKeyDown can take
		// it out again.
		ActivityManager.getInstance().addActivity( this );
		
		setContentView( R.layout.activity_newsfeednotice );
		
		setView();
		
	}

	/**
	 * Reads the intent extras, starts the first request and builds the header, list and adapter;
	 * the order matters, as noted below.
	 */
	private void setView() {
		
		mStrNoticeSrl = getIntent().getStringExtra( "noticesrl" );
		// noti1 and noti2 fall back to false when the screen is opened without them.
		isNoti1 = getIntent().getBooleanExtra("noti1", false);
		isNoti2 = getIntent().getBooleanExtra("noti2", false);
		
		// The first request goes out before mArrayComment and the adapter exist. Its handler
		// getJsonBestReply adds to that list, so it relies on the answer arriving after setView
		// has finished.
		setHttpBestReply();
		
		mEtInput = (BubbleEditText)findViewById( R.id.supportingdetail_et01 );
		mEtInput.setSelection( 0 );
		
		// Inflated with a null parent; it is attached to the list as a header further below.
		mHeader = getLayoutInflater().inflate( R.layout.header_newsfeednotice, null );
		
		mLvPullList = (PullToRefreshListView)findViewById( R.id.newsfeednotice_list );
        Utils.setPullListMode( mLvPullList );
        
        mLvPullList.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh( PullToRefreshBase<ListView> refreshView ) {
				
				// The adapter is notified at once so stale rows disappear while the reload runs.
				mArrayComment.removeAll( mArrayComment );
				mAdapterComment.notifyDataSetChanged();
				
				// With isRefresh set, getJsonData1 resets the input and the my-reply toggle and
				// ends the refresh indicator instead of adding images again. With isReplyWrite
				// cleared, getJsonBestReply follows with the full notice detail (DATA1).
				isRefresh = true;
				
				isReplyWrite = false;
				
				setHttpBestReply();
				
			}
        	
        } );
        
        // Fires when the list's last row comes into view. Paging is skipped in my-reply mode and
        // on an empty list.
        mLvPullList.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
				// 从我的回复进行MoreButton操作时，不执行
				if( !isMyReply && mArrayComment.size() != 0 ){
					
					// Paging counts only the non-best rows, and another page is requested only
					// when their count is a multiple of 20. With 3 best and 20 regular rows, (23 -
					// 3) % 20 = 0, so more are fetched. With 3 best and 15 regular rows the result
					// is 15, and nothing is sent. A list of only best rows gives 0 and also sends
					// a request.
					if( (mArrayComment.size() - mIntBestCount) % 20 == 0 ){
						
						// The last row's reply_srl is the cursor the server pages from.
						setHttpReplyMore( mArrayComment.get( mArrayComment.size() - 1 ).getStrReplySrl() );
						
					}
					
				}
				
			}
		} );
		
		mTvTitle = (TextView)mHeader.findViewById( R.id.newsfeednotice_tvtitle );
		
		mTvDate = (TextView)mHeader.findViewById( R.id.newsfeednotice_tvdate );
		
		mTvContents = (TextView)mHeader.findViewById( R.id.newsfeednotice_tv03 );
		
		mTvLikeCnt = (TextView)mHeader.findViewById( R.id.newsfeednotice_tv04);
		
		mBtnLike = (Button)mHeader.findViewById( R.id.newsfeednotice_btn02 );
		
		mBtnShowReply = (Button)mHeader.findViewById( R.id.newsfeednotice_btn03 );
		
		mLayoutImage = (LinearLayout)mHeader.findViewById( R.id.newsfeednotice_imageLayout );
		
		mLvActualList = mLvPullList.getRefreshableView();
		// The header is added before setAdapter below, since ListView on older platforms refuses
		// addHeaderView once an adapter is set.
		mLvActualList.addHeaderView( mHeader );
		
		// Created here, after the first request was sent; see the note on setHttpBestReply above.
		mArrayComment = new ArrayList<CommentList>();
		
		mAdapterComment = new CommentAdapter( this, mArrayComment, mCommentClick );
		mLvActualList.setAdapter( mAdapterComment );
		
		// setFilters replaces any filters the input already had with eidtfilter alone.
		mEtInput.setFilters( new InputFilter[]{eidtfilter});
		
	}
	
	/**
	 * Opens the tapped replier's profile, or the user's own profile when the row's nick equals the
	 * stored nick. Matching is by nick, not by member id.
	 */
	private void onShowReplyProfile() {
		
		// 对于回复者
		if( !mArrayComment.get( mIntPosition ).getStrNick().equals( AlsaraSetting.getNICK_NAME( NewsFeedNoticeActivity.this ) ) ){
			
			Utils.onReplyProfile( NewsFeedNoticeActivity.this, mArrayComment.get( mIntPosition ).getStrId(), NewsFeedNoticeActivity.this );
			
		} else {
			
			Utils.onMyProfile( NewsFeedNoticeActivity.this, NewsFeedNoticeActivity.this );
			
		}
		
	}
	
	/**
	 * Asks for the page of replies after last_srl. The answer comes back as REPLY_MORE and is
	 * appended by getJsonData4.
	 */
	private void setHttpReplyMore( String last_srl ) {
		
		mParams = new ArrayList<NameValuePair> ();
		mParams.add( new BasicNameValuePair( "board", "newsfeed_notice" ) );
		mParams.add( new BasicNameValuePair( "srl", mStrNoticeSrl ) );
		mParams.add( new BasicNameValuePair( "last_srl", last_srl ) );
		// Utils.getSSKEY returns the list that is actually sent, so its result replaces mParams.
		mParams = Utils.getSSKEY( NewsFeedNoticeActivity.this, mParams );
		Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.REPLY_MORE, AsyncTaskValue.REPLY_MORE, NewsFeedNoticeActivity.this );
		
	}

	//Event-----------------------------------------------------------------------------------------------------
	private void onWrite( int position ) {
		
		// Tags the tapped replier's nick into the input. The tag is skipped for the user's own
		// nick and for a nick that Utils.onCheckTag reports as already present.
		String nick = mArrayComment.get( position ).getStrNick();
		
		// nick相同
		if( nick.equals( AlsaraSetting.getNICK_NAME( this ) ) || Utils.onCheckTag( mEtInput, nick ) ){
			
			return;
			
		}
		
		// 添加Tag
		mEtInput.addBubbleText( nick );
		
		// tag前的文字
		int startLength = mEtInput.getSelectionStart();
		// The text, as read after addBubbleText, is split at the cursor, and the nick plus a space
		// is spliced in. With "hi there", the cursor at 3 and nick "Amy": start is "hi ", end is
		// "there", the new text is "hi Amy there", and the cursor goes to 3 + 3 + 1 = 7, just
		// after the added space.
		String start = mEtInput.getText().toString().substring( 0, mEtInput.getSelectionStart() );
		// tag后的文字
		String end = mEtInput.getText().toString().substring( mEtInput.getSelectionStart(), mEtInput.getText().toString().length() );
		// plus一个空格
		mEtInput.setText( start + nick + " " + end );
		// 设置光标，+1的地方是空格
		mEtInput.setSelection( startLength + nick.length() + 1 );
		
	}
	
	/**
	 * Toggles between the user's own replies and the full list. Leaving my-reply mode sets
	 * isReplyWrite, so getJsonBestReply follows with the reply list only and the header is left as
	 * it is. A logged-out user gets the login dialog and nothing is cleared.
	 */
	public void onMyReply( View v ) {
		
		if( AlsaraSetting.getLOGIN_OK( NewsFeedNoticeActivity.this ) ){
			
			// Emptied before either request; the result handler refills it and notifies the
			// adapter.
			mArrayComment.removeAll( mArrayComment );
			
			if( isMyReply ){
				
				mBtnShowReply.setBackgroundResource( R.drawable.detail_btn04 );
				
				isMyReply = false;
				
				isReplyWrite = true;
			    setHttpBestReply();
				
			} else {
				
				mBtnShowReply.setBackgroundResource( R.drawable.detail_btn05 );
				
				isMyReply = true;
				
				setHttpMyReply();
				
			}
			
		} else {
			
			Utils.showDialog( this );
			
		}
		
	}
	
	/**
	 * Likes or un-likes one reply according to its btn flag ("y" means liked). The row is stored
	 * in mLikeComment before the login check, so the result handler knows which object to update.
	 */
	private void setHttpLikeReply( int position ) {
		
		mLikeComment = mArrayComment.get( position );
		
		if( AlsaraSetting.getLOGIN_OK( NewsFeedNoticeActivity.this ) ){
			
			if( mArrayComment.get( position ).getStrBtn().equals( "y" ) ){
				
				mParams = Utils.setLikeCancel( NewsFeedNoticeActivity.this, mParams, mArrayComment.get( position ).getStrReplySrl(), "reply" );
				Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.REPLY_LIKE_CANCEL, NewsFeedNoticeActivity.this );
				
			} else {
				
				mParams = Utils.setLike( NewsFeedNoticeActivity.this, mParams, mArrayComment.get( position ).getStrReplySrl(), "reply" );
				Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.REPLY_LIKE, NewsFeedNoticeActivity.this );
				
			}
			
			
		} else {
			
			Utils.showDialog( this );
			
		}
		
		
	}
	
	/**
	 * Requests the best replies for this notice; the answer comes back as REPLY_BEST. This is the
	 * first step of both the initial load and every reload.
	 */
	private void setHttpBestReply() {
		
		Utils.setHttpBestReply( NewsFeedNoticeActivity.this, mAsyncTask, mParams, NewsFeedNoticeActivity.this, "newsfeed_notice", mStrNoticeSrl );
		
	}

	/**
	 * Reports one reply by its reply_srl under board "reply". A success answer only shows a toast,
	 * and the list is not changed.
	 */
	private void setHttpReplyReport( int position ) {
		
		if( !AlsaraSetting.getLOGIN_OK( NewsFeedNoticeActivity.this ) ){
			
			Utils.showDialog( NewsFeedNoticeActivity.this );
			
		} else {
			
			mParams = new ArrayList<NameValuePair> ();
			mParams.add( new BasicNameValuePair( "board", "reply" ) );
			mParams.add( new BasicNameValuePair( "srl", mArrayComment.get( position ).getStrReplySrl() ) );
			mParams = Utils.getSSKEY( NewsFeedNoticeActivity.this, mParams );

			Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.REPLY_REPORT, AsyncTaskValue.REPLY_REPORT, NewsFeedNoticeActivity.this );
			
		}
		
	}
	
	/**
	 * Deletes one reply by reply_srl; on success onTask clears the list and reloads best plus
	 * regular replies.
	 */
	private void setHttpReplyDel( int position ) {
		
		if( !AlsaraSetting.getLOGIN_OK( NewsFeedNoticeActivity.this ) ){
			
			Utils.showDialog( NewsFeedNoticeActivity.this );
			
		} else {
			
			mParams = new ArrayList<NameValuePair> ();
			mParams.add( new BasicNameValuePair( "reply_srl", mArrayComment.get( position ).getStrReplySrl() ) );
			mParams = Utils.getSSKEY( NewsFeedNoticeActivity.this, mParams );

			Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.REPLY_DEL, AsyncTaskValue.REPLY_DEL, NewsFeedNoticeActivity.this );
			
		}
		
	}

	/**
	 * NEWSFEEDNOTICE 详细情况
	 * @param data	区分是否是首次调用
	 */
	private void setHttpNotice( String data ) {
		
		// Detail request for the notice. data is the code onTask receives back, and
		// getJsonBestReply passes DATA1 so the answer goes to getJsonData1.
		mParams = new ArrayList<NameValuePair> ();
		mParams.add( new BasicNameValuePair( "newsfeed_notice_srl", mStrNoticeSrl ) );
		mParams = Utils.getSSKEY( NewsFeedNoticeActivity.this, mParams );

		Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.NEWSFEEDNOTICE_DETAIL, data, NewsFeedNoticeActivity.this );
		
	}
	
    /**
     *  加载更多
     */
    private void setHttpReply() {
        
    	// Same detail endpoint as setHttpNotice, but tagged DATA4, so only its Reply array is read
    	// (by getJsonData4) and the header stays as it is.
    	mParams = new ArrayList<NameValuePair> ();
        mParams.add( new BasicNameValuePair( "newsfeed_notice_srl", mStrNoticeSrl ) );
        mParams = Utils.getSSKEY( NewsFeedNoticeActivity.this, mParams );
        
        Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.NEWSFEEDNOTICE_DETAIL, AsyncTaskValue.DATA4, NewsFeedNoticeActivity.this );
        
    }
	
    /**
     * 回复按钮
     * @param v
     */
    public void onUpload( View v ){
        
    	uploadReply();
    	
    }
    
    /**
     * Sends the typed reply. An empty box gives a toast and no request. Otherwise the keyboard is
     * hidden, Utils.onTagString splits the text into message and mention data, and
     * Utils.setHttpRely posts both. Success comes back as REPLY_NUM.
     */
    private void uploadReply(){
        
        // 登录时
        if( AlsaraSetting.getLOGIN_OK( NewsFeedNoticeActivity.this ) ){
            
            if( mEtInput.length() == 0 ){
            	
                Utils.setToast( NewsFeedNoticeActivity.this, R.string.notmsg );
                
                return;
                
            }
            
            // 隐藏软键盘
		    InputMethodManager mInputMethodManager = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
	        mInputMethodManager.hideSoftInputFromWindow( mEtInput.getWindowToken(), 0 );
	        
            // 解析tag标签
            MyResultList myResult = Utils.onTagString( mEtInput );
            
            // 回复
            Utils.setHttpRely( NewsFeedNoticeActivity.this, NewsFeedNoticeActivity.this, mAsyncTask, mParams, NewsFeedNoticeActivity.this, "newsfeed_notice", mStrNoticeSrl, myResult.getStrMsg(), myResult.getStrMention() );
            
        } else {
            
            Utils.showDialog( NewsFeedNoticeActivity.this );
            
        }
        
    }
    
    /**
     * 第一次button回复
     * @param v
     */
	public void onReply( View v ) {
		
		// 登录时
		if( AlsaraSetting.getLOGIN_OK( NewsFeedNoticeActivity.this ) ){
			
			// Same toggle as onMyReply, except that leaving my-reply mode here loads only the
			// regular replies, without best replies.
			mArrayComment.removeAll( mArrayComment );
			
			// ＝＝＝＝＝＝＝＝＝往返＝＝＝＝＝＝＝＝＝
			if( isMyReply ){
				
				mBtnShowReply.setBackgroundResource( R.drawable.detail_btn04 );
				
				isMyReply = false;
				
				// No best rows will be in the list on this path, so the paging offset used in
				// onLastItemVisible has to be zero.
				mIntBestCount = 0;
				setHttpReply();
				
				// ＝＝＝＝＝＝＝＝＝往路＝＝＝＝＝＝＝＝＝
			} else {
				
				mBtnShowReply.setBackgroundResource( R.drawable.detail_btn05 );
				
				isMyReply = true;
				
				setHttpMyReply();
				
			}
			
		} else {
			
			Utils.showDialog( this );
			
		}
		
	}
	
	/**
	 * Asks for the user's own replies on this notice; getJsonDataMyReply fills the emptied list
	 * from the answer.
	 */
	private void setHttpMyReply() {
		
		mParams = new ArrayList<NameValuePair> ();
		mParams.add( new BasicNameValuePair( "board", "newsfeed_notice" ) );
		mParams.add( new BasicNameValuePair( "srl", mStrNoticeSrl ) );
		mParams = Utils.getSSKEY( NewsFeedNoticeActivity.this, mParams );
        
		Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.MY_REPLY, AsyncTaskValue.MY_REPLY, NewsFeedNoticeActivity.this );
		
	}
	
	/**
	 * 点赞
	 * @param v
	 */
	public void onLike ( View v ) {
		
		// Liking the notice is only possible once its detail has arrived.
		if( mStrBtn == null ){
			return;
		}
		
		// Un-likes when liked and likes otherwise. The result codes DATA2 and DATA3 tell onTask
		// which way to move the count and the button image.
		if( mStrBtn.equals( "y" ) ){
			
			mParams = Utils.setLikeCancel( NewsFeedNoticeActivity.this, mParams, mStrNoticeSrl, "newsfeed_notice" );
			Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.LIKE_CANCEL, AsyncTaskValue.DATA2, NewsFeedNoticeActivity.this );
			
		} else {
			
			mParams = Utils.setLike( NewsFeedNoticeActivity.this, mParams, mStrNoticeSrl, "newsfeed_notice" );
			Utils.setHttp( NewsFeedNoticeActivity.this, mAsyncTask, mParams, URLAddress.LIKE, AsyncTaskValue.DATA3, NewsFeedNoticeActivity.this );
			
		}

		
	}
	
	//Async Task-----------------------------------------------------------------------------------------------------
	@Override
	public void onTask( int output, String result ) {
		
		// 初回调用
		if( output == AsyncTaskValue.DATA1_NUM ){
			
			// json解析
			getJsonData1( result );
			
		} else if( output == AsyncTaskValue.REPLY_LIKE_NUM ){
			
			// An answer without "success" in it leaves the row unchanged and shows no toast.
			if( !result.contains( "success" ) ){
				return;
			}

			mLikeComment.setStrBtn( "y" );
			// The value Utils.subStringInt returns for the stored count is raised by one and
			// stored back as text.
			int count = Utils.subStringInt( mLikeComment.getStrLikeCnt() );
			count++;
			mLikeComment.setStrLikeCnt( String.valueOf( count ) );
			mAdapterComment.notifyDataSetChanged();
			
			Utils.setToast( this, R.string.likeok );
			
		} else if( output == AsyncTaskValue.REPLY_LIKE_CANCEL_NUM ){
			
			if( !result.contains( "success" ) ){
				return;
			}
			
			mLikeComment.setStrBtn( "n" );
			// Mirror of the like branch: flag "n" and the count lowered by one.
			int count = Utils.subStringInt( mLikeComment.getStrLikeCnt() );
			count--;
			mLikeComment.setStrLikeCnt( String.valueOf( count ) );
			mAdapterComment.notifyDataSetChanged();
			
			Utils.setToast( this, R.string.likecancel );
			
		} else if( output == AsyncTaskValue.REPLY_REPORT_NUM ){
			
			if( result.contains( "success" ) ){
				
				Utils.setToast( this, R.string.reportok );
				
			}
			
		} else if( output == AsyncTaskValue.REPLY_DEL_NUM ){
			
			if( result.contains( "success" ) ){
				
				Utils.setToast( this, R.string.delok );
				
				// After a delete the view returns to the full list: my-reply mode is turned off
				// and isReplyWrite is set, so the reload is best replies followed by the reply
				// list only.
				mArrayComment.removeAll( mArrayComment );
				
				isMyReply = false;
				mBtnShowReply.setBackgroundResource( R.drawable.detail_btn04 );
				
				isReplyWrite = true;
				
				setHttpBestReply();
				
			}
			
		// 取消点赞
		} else if( output == AsyncTaskValue.DATA2_NUM ){
			
			if( result.contains( "success" ) ){
				
				mStrBtn = "n";
				
				// Integer.parseInt expects like_cnt to be a plain integer string; "7" becomes "6"
				// here.
				int count = Integer.parseInt( mStrLikeCnt );
				count--;
				mStrLikeCnt = String.valueOf( count );
				
				// The likenumber text has a {NUMBER} placeholder, which is replaced with the new
				// count.
				mTvLikeCnt.setText( NewsFeedNoticeActivity.this.getString( R.string.likenumber ).replace( "{NUMBER}", mStrLikeCnt ) );
				mBtnLike.setBackgroundResource( R.drawable.detail_btn06 );
				
				Utils.setToast( this, R.string.likecancel );
				
			}
		
			// 点赞
		} else if( output == AsyncTaskValue.DATA3_NUM ){
			
			if( result.contains( "success" ) ){
				
				mStrBtn = "y";
				
				// Same as the cancel branch, but counting up and switching to the "on" button
				// image.
				int count = Integer.parseInt( mStrLikeCnt );
				count++;
				mStrLikeCnt = String.valueOf( count );
				
				mTvLikeCnt.setText( NewsFeedNoticeActivity.this.getString( R.string.likenumber ).replace( "{NUMBER}", mStrLikeCnt ) );
				mBtnLike.setBackgroundResource( R.drawable.detail_btn06_on );
				
				Utils.setToast( this, R.string.likeok );
				
			}
			
		// 我的回复
		} else if( output == AsyncTaskValue.MY_REPLY_NUM ){
			
			getJsonDataMyReply( result );
			
			//More
		} else if( output == AsyncTaskValue.REPLY_MORE_NUM ){
			
			// Next-page answers are appended to the existing rows by the same parser as DATA4.
			getJsonData4( result );
			
			// 回复
		} else if( output == AsyncTaskValue.REPLY_NUM ){
			
			if( result.contains( "success" ) ){
				
				// A successful post clears the input text and its tag patterns, then reloads best
				// and regular replies so the new reply appears in the list.
				mArrayComment.removeAll( mArrayComment );
				mAdapterComment.notifyDataSetChanged();
				
				mEtInput.clearPatterns();
				mEtInput.setText( "" );
				
				isMyReply = false;
				mBtnShowReply.setBackgroundResource( R.drawable.detail_btn04 );
				
				isReplyWrite = true;
				setHttpBestReply();
				
			}
			
			// 更多
		} else if( output == AsyncTaskValue.DATA4_NUM ){
			
			getJsonData4( result );
			
			// BesReply
		} else if( output == AsyncTaskValue.REPLY_BEST_NUM ){
			
			getJsonBestReply( result );
			
		}
		
	}
	
	/**
	 * Turns the Data array of best replies into rows, using the constructor form with the extra 1
	 * argument, and counts them in mIntBestCount. It then starts the next request of the chain.
	 * The count is reset first, so it matches only the rows added by this call.
	 */
	private void getJsonBestReply( String result ) {
		
		mIntBestCount = 0;
		
		try {
			
			JSONObject jsonObject = new JSONObject( result );
			
			String Data = jsonObject.getString( "Data" );
			
			JSONArray jsonArray = new JSONArray( Data );
			
			for( int i = 0; i < jsonArray.length(); i++ ){
				
				String reply_srl = jsonArray.getJSONObject( i ).getString( "reply_srl" );
				
				String text = jsonArray.getJSONObject( i ).getString( "text" );
				
				String time = jsonArray.getJSONObject( i ).getString( "time" );
				
				String nick = jsonArray.getJSONObject( i ).getString( "nick" );
				
				String picture_base = jsonArray.getJSONObject( i ).getString( "picture_base" );
				
				String picture = jsonArray.getJSONObject( i ).getString( "picture" );
				
				// The avatar URL is IMAGE_URL followed by picture_base and picture.
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				
				String member_srl = jsonArray.getJSONObject( i ).getString( "member_srl" );
				
				String like_cnt = jsonArray.getJSONObject( i ).getString( "like_cnt" );
				
				String btn = jsonArray.getJSONObject( i ).getString( "btn" );
				
				String mention = jsonArray.getJSONObject( i ).getString( "mention" );
				String[] arymention = null;
				if( !mention.equals( "null" ) ){
					// The mention text loses its first and last character and is split on commas,
					// so "[12,34]" gives {"12","34"}. The string "null", which getString returns
					// for a JSON null, leaves arymention null.
					arymention = mention.substring( 1, mention.length() - 1 ).split( "," );
				}
				String fanname = "null" ;
				// fan_name falls back to the string "null" when the key is missing or holds a JSON
				// null.
				if( !jsonArray.getJSONObject(i).isNull( "fan_name" ) ){
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}
				
				mArrayComment.add( new CommentList( reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention , 1, fanname) );

				mIntBestCount++;
				
			}
			
		} catch ( Exception e ) {
			
			// A parse error stops the loop. Rows already added stay in the list, and the chain
			// below still runs.
			e.printStackTrace();
			
		}
		
        // 回复时调用最热＋最新情报
		if( isReplyWrite ){
			
			// After a write, a delete or a toggle back, only the reply list is fetched (DATA4). On
			// the first load or a refresh, the full notice detail is fetched (DATA1).
			setHttpReply();
			
			// 初回调用
		} else {
			setHttpNotice( AsyncTaskValue.DATA1 );
		}
		
	}

	/**
	 * Fills the header from the List array and appends the Reply array to the rows after the best
	 * replies. If List holds more than one item, the last item's values are the ones left on
	 * screen.
	 */
	private void getJsonData1( String result ) {
		
		try {
			
			JSONObject jsonObject = new JSONObject( result );
			
			String List = jsonObject.getString( "List" );
			
			String Reply = jsonObject.getString( "Reply" );
			
			JSONArray jsonArray = new JSONArray( List );
			
			for( int i = 0; i < jsonArray.length(); i++ ){
				
				jsonArray.getJSONObject( i ).getString( "newsfeed_notice_srl" );
				
				jsonArray.getJSONObject( i ).getString( "newsfeed_category_srl" );
				
				jsonArray.getJSONObject( i ).getString( "star_srl" );
				
				String title = jsonArray.getJSONObject( i ).getString( "title" );
				mTvTitle.setText( title );
				
				String text = jsonArray.getJSONObject( i ).getString( "text" );
				mTvContents.setText( text );
				
				jsonArray.getJSONObject( i ).getString( "time" );
				
				String begin_time = jsonArray.getJSONObject( i ).getString( "begin_time" );
				
				String end_time = jsonArray.getJSONObject( i ).getString( "end_time" );
				
				String sdate = Utils.chageDate( begin_time );
				
				String ddate = Utils.chageDate( end_time );
				
				// The headereventingxml01 text carries {SDATE} and {DDATE}, which are replaced by
				// the begin and end times after conversion by Utils.chageDate.
				String date = NewsFeedNoticeActivity.this.getString( R.string.headereventingxml01 ).replace( "{SDATE}", sdate ).replace( "{DDATE}", ddate );
				mTvDate.setText( date );
				
				mStrLikeCnt = jsonArray.getJSONObject( i ).getString( "like_cnt" );
				mTvLikeCnt.setText( NewsFeedNoticeActivity.this.getString( R.string.likenumber ).replace( "{NUMBER}", mStrLikeCnt ) );
				
				// 点赞标志
				mStrBtn = jsonArray.getJSONObject( i ).getString( "btn" );
				
				if( mStrBtn.equals( "y" ) ){
					
					mBtnLike.setBackgroundResource( R.drawable.detail_btn06_on );
					
				} else {
					
					mBtnLike.setBackgroundResource( R.drawable.detail_btn06 );
					
				}
				// 添加图片
				String imageInfo = jsonArray.getJSONObject( i ).getString( "imageInfo" );
				
				JSONArray jsonArray2 = new JSONArray( imageInfo );
				
				// Sized from imageInfo. An empty array leaves mArrImage with length 0, and
				// onAddImage then goes straight to laying out the empty row.
				mArrImage = new String[jsonArray2.length()];
				
				for( int j = 0; j < jsonArray2.length(); j++ ){
					
					String image_base = jsonArray2.getJSONObject( j ).getString( "image_base" );
					
					String image = jsonArray2.getJSONObject( j ).getString( "image" );
					
					mArrImage[j] = URLAddress.IMAGE_URL + image_base + image;
					
				}
				
			}
			
			// Reply 列表
			JSONArray jsonArray1 = new JSONArray( Reply );
			
			for( int i = 0; i < jsonArray1.length(); i++ ){
				
				String reply_srl = jsonArray1.getJSONObject( i ).getString( "reply_srl" );
				
				String text = jsonArray1.getJSONObject( i ).getString( "text" );
				
				String time = jsonArray1.getJSONObject( i ).getString( "time" );
				
				String nick = jsonArray1.getJSONObject( i ).getString( "nick" );
				
				String picture_base = jsonArray1.getJSONObject( i ).getString( "picture_base" );
				
				String picture = jsonArray1.getJSONObject( i ).getString( "picture" );
				
				String icon = URLAddress.IMAGE_URL + picture_base + picture;
				
				String member_srl = jsonArray1.getJSONObject( i ).getString( "member_srl" );
				
				String like_cnt = jsonArray1.getJSONObject( i ).getString( "like_cnt" );
				
				String btn = jsonArray1.getJSONObject( i ).getString( "btn" );
				
				String mention = jsonArray1.getJSONObject( i ).getString( "mention" );
				String[] arymention = null;
				if( !mention.equals( "null" ) ){
					arymention = mention.substring( 1, mention.length() - 1 ).split( "," );
				}
				
				String fanname = "null" ;
				if( !jsonArray1.getJSONObject(i).isNull( "fan_name" ) ){
					fanname = jsonArray1.getJSONObject(i).getString("fan_name");
				}
				
				mArrayComment.add( new CommentList( reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention, fanname ) );

				
			}
			
		} catch ( Exception e ) {
			
			e.printStackTrace();
			
		}
		
		// The adapter is notified even after a parse error, so the rows added before it still
		// show.
		mAdapterComment.notifyDataSetChanged();
		// 图片缩放尺寸
        mIntImageScale = Utils.getDP( NewsFeedNoticeActivity.this, 330 );
		
        // The scale is set just above so that onAddImage uses it. Images are added only on a load
        // that is not a refresh. On a refresh the image row already built is kept, and instead the
        // input and the my-reply toggle are reset and the refresh indicator is stopped.
        if( !isRefresh ){
			
			onAddImage();
			
		} else {

			// 重新加载时初始化
			mEtInput.setText( "" );
			mEtInput.clearPatterns();
			
			isMyReply = false;
			mBtnShowReply.setBackgroundResource( R.drawable.detail_btn04 );
			mLvPullList.onRefreshComplete();
			
		}
		
	}

	/**
	 * Appends a Reply array to the rows. It serves both the next-page answer and the
	 * reply-list-only reload. When totalReplyCount is present, it is kept in mIntMoreCnt.
	 */
	private void getJsonData4( String result ) {
		
        try {
            
            JSONObject jsonObject = new JSONObject( result );
            
            if( !jsonObject.isNull( "totalReplyCount" ) ){
            	
            	mIntMoreCnt = Utils.subStringInt( jsonObject.getString( "totalReplyCount" ) );
            	
            }
            
            String Reply = jsonObject.getString( "Reply" );
            
            JSONArray jsonArray = new JSONArray( Reply );
            
            for( int i = 0; i < jsonArray.length(); i++ ){
                
                String reply_srl = jsonArray.getJSONObject( i ).getString( "reply_srl" );
                
                String text = jsonArray.getJSONObject( i ).getString( "text" );
                
                String time = jsonArray.getJSONObject( i ).getString( "time" );
                
                String nick = jsonArray.getJSONObject( i ).getString( "nick" );
                
                String picture_base = jsonArray.getJSONObject( i ).getString( "picture_base" );
                
                String picture = jsonArray.getJSONObject( i ).getString( "picture" );
                
                String icon = URLAddress.IMAGE_URL + picture_base + picture;
                
                String member_srl = jsonArray.getJSONObject( i ).getString( "member_srl" );
                
                String like_cnt = jsonArray.getJSONObject( i ).getString( "like_cnt" );
                
                String btn = jsonArray.getJSONObject( i ).getString( "btn" );
                
                String mention = jsonArray.getJSONObject( i ).getString( "mention" );
                String[] arymention = null;
				if( !mention.equals( "null" ) ){
					arymention = mention.substring( 1, mention.length() - 1 ).split( "," );
				}
                String fanname = "null" ;
				if( !jsonArray.getJSONObject(i).isNull( "fan_name" ) ){
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}
                
                mArrayComment.add( new CommentList( reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention, fanname ) );
               
            }
            
        } catch( Exception e ) {
            
        	e.printStackTrace();
           
        }
        
        mAdapterComment.notifyDataSetChanged();
		
	}
	
	/**
	 * Fills the emptied list with the user's own replies. A Data value of "null" means there are
	 * none; the adapter is still notified so the cleared rows disappear.
	 */
	private void getJsonDataMyReply( String result ) {
		
        try {
            
            JSONObject jsonObject = new JSONObject( result );
            
            String Data = jsonObject.getString( "Data" );
            
            if( Data.equals( "null" ) ){
            
            	mAdapterComment.notifyDataSetChanged();
            	return;
            	
            }
            
            JSONArray jsonArray = new JSONArray( Data );
            
            for( int i = 0; i < jsonArray.length(); i++ ){
                
                String reply_srl = jsonArray.getJSONObject( i ).getString( "reply_srl" );
                
                String text = jsonArray.getJSONObject( i ).getString( "text" );
                
                String time = jsonArray.getJSONObject( i ).getString( "time" );
                
                String nick = jsonArray.getJSONObject( i ).getString( "nick" );
                
                String picture_base = jsonArray.getJSONObject( i ).getString( "picture_base" );
                
                String picture = jsonArray.getJSONObject( i ).getString( "picture" );
                
                String icon = URLAddress.IMAGE_URL + picture_base + picture;
                
                String member_srl = jsonArray.getJSONObject( i ).getString( "member_srl" );
                
                String like_cnt = jsonArray.getJSONObject( i ).getString( "like_cnt" );
                
                String btn = jsonArray.getJSONObject( i ).getString( "btn" );
                
                String mention = jsonArray.getJSONObject( i ).getString( "mention" );
                String[] arymention = null;
				if( !mention.equals( "null" ) ){
					arymention = mention.substring( 1, mention.length() - 1 ).split( "," );
				}
                String fanname = "null" ;
				if( !jsonArray.getJSONObject(i).isNull( "fan_name" ) ){
					fanname = jsonArray.getJSONObject(i).getString("fan_name");
				}
                
                mArrayComment.add( new CommentList( reply_srl, text, time, nick, icon, member_srl, like_cnt, btn, arymention, fanname ) );
               
            }
            
        } catch( Exception e ) {
            
        	e.printStackTrace();
           
        }
        
        mAdapterComment.notifyDataSetChanged();
		
	}
	
	/**
	 * 添加图片
	 */
	private void onAddImage() {
		
        // Images load one at a time: each completed load adds its view and recurses for the next
        // index, keeping the original order. A failed or cancelled load skips that image and
        // moves on to the next one.
        if( mArrImage != null && mArrImage.length > mIntImagePosition ){
        	
        	mImgImageView = new ImageView( this );
            mImgImageView.setOnClickListener( mImageClick );
            // The tag is the image's index in mArrImage, which mImageClick hands to the zoom
            // screen; skipped failures do not shift later indexes.
            mImgImageView.setTag( mIntImagePosition );
            ImageLoader.getInstance().displayImage( mArrImage[mIntImagePosition], mImgImageView, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted( String imageUri, View view ) {}
                
                @Override
                public void onLoadingFailed( String imageUri, View view, FailReason failReason ) {
                    // A failed load moves past this image without adding a view.
                    mIntImagePosition++;
                    onAddImage();
                }
                
                @Override
                public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) {
                    
                	// Only the last URL in mArrImage gets true as the final argument. With 3
                	// images, indexes 0 and 1 get false and index 2 gets true. If the last image
                	// fails, no added view gets true.
                	if( mArrImage.length > mIntImagePosition + 1 ){
	                	
	                    mLayoutImage.addView( Utils.scaleImage( NewsFeedNoticeActivity.this, mImgImageView, mIntImageScale, false ) );
	                    
                    } else {
                    	
                    	mLayoutImage.addView( Utils.scaleImage( NewsFeedNoticeActivity.this, mImgImageView, mIntImageScale, true ) );
                    	
                    }
                    
                    mIntImagePosition++;
                    
                    onAddImage();
                    
                    
                }
                
                @Override
                public void onLoadingCancelled( String imageUri, View view ) {
                    mIntImagePosition++;
                    onAddImage();
                }
                
            });
            
        } else {
            
             // Reached once every index has been tried, or at once when there are no images. The
             // image row is then centered horizontally with a 15dp top margin.
             mLayoutParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
             mLayoutParam.topMargin = Utils.getDP( NewsFeedNoticeActivity.this, 15 );
             mLayoutParam.addRule( RelativeLayout.CENTER_HORIZONTAL );
             mLayoutImage.setLayoutParams( mLayoutParam );
             
        }
        
    }
	
    /**
     * Opens the list of users who liked the notice. A zero count gives a toast instead, and a
     * logged-out user gets the login dialog.
     */
    public void onLikeList( View v ) {
    	
        if( Utils.subStringInt( mStrLikeCnt ) == 0 ){
            
            Utils.setToast( NewsFeedNoticeActivity.this, R.string.nolike );
            
        } else if( AlsaraSetting.getLOGIN_OK( NewsFeedNoticeActivity.this ) ){
            
            Intent intent = new Intent( NewsFeedNoticeActivity.this, LikeListActivity.class );
            intent.putExtra( "board", "newsfeed_notice" );
            intent.putExtra( "srl", mStrNoticeSrl );
            startActivity( intent );
            
        } else {
            
            Utils.showDialog( NewsFeedNoticeActivity.this );
            
        }
        
    }
    
    /**
     * After a noti1 launch this goes to the main tab screen; otherwise it removes this screen
     * through ActivityManager.
     */
    public void onBack( View v ) {
    	
    	if( isNoti1 ){
    		Utils.goToTabMain( NewsFeedNoticeActivity.this );
    	} else {
	    	ActivityManager.getInstance().deleteActivity( this );
    	}
    	
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Makes the same choice as onBack for the back key. The super call below still runs, so
        // the platform's default back handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if( isNoti1 ){
        		Utils.goToTabMain( NewsFeedNoticeActivity.this );
        	} else {
    	    	ActivityManager.getInstance().deleteActivity( this );
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

}
