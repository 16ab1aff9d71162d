/*
 * Receives Baidu push callbacks and turns pass-through messages into local notifications, database
 * rows and live screen updates. onMessage stores the Context and, for a logged-in user, hands the
 * JSON to onDevideString. onDevideString copies title, description and custom_content into fields
 * and dispatches on the custom_content type string, checking the matching alert preference for
 * most types. Parsers that need a sender or thumbnail image build mStrIcon and post message 0 to
 * graphHandler, which loads the image (or a bundled default) and calls the matching onType*Noti
 * builder; types 6 to 11 build their notification directly. All state lives in instance fields
 * shared across these steps, so each step reads what the earlier one wrote for the same message,
 * and every notification is posted with id 1, so a new one replaces the one showing.
 */
package alsara.fanmaum.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import alsara.fanmaum.IntroActivity;
import alsara.fanmaum.LeftMenuFragment;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.db.AlertDB;
import alsara.fanmaum.db.TalkDB;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.left.event.EventDetailIngActivity;
import alsara.fanmaum.left.event.EventDetailResultActivity;
import alsara.fanmaum.left.msg.FriendTalkFragment;
import alsara.fanmaum.left.msg.TalkActivity;
import alsara.fanmaum.profile.OtherProfileActivity;
import alsara.fanmaum.tab2.HistoryDetailActivity;
import alsara.fanmaum.tab2.SupportDeliveryDetailActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.tab3.NewsFeedNoticeActivity;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles a message end to end through its fields, from parsing through the deferred
 * notification that graphHandler builds.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Values parsed from the latest message. A field that a message does not contain keeps
	 * whatever an earlier message on this instance wrote, because nothing clears these fields
	 * between messages.
	 */
	String mStrType, mStrMemberSrl, mStrTitle, mStrDesc, mStrCustom, mStrNick;
	/**
	 * mStrSupportSrl holds the target id read from whichever key the type uses (support_srl,
	 * newsfeed_notice_srl, event_srl, support_history_srl, srl or newsfeed_srl). mStrIcon is the
	 * full image URL built as IMAGE_URL + base + file name.
	 */
	String mStrSupportSrl, mStrStarSrl, mStrIcon;
	/**
	 * Board fields, text and mention come from type 5 payloads; type 8 also writes mStrBoardType.
	 * The type 5 tap routing and the type 8 screen choice read them.
	 */
	String mStrBoard, mStrBoardType, mStrText, mStrMention;
	
	/**
	 * Set on each onMessage call; every helper, the handler and the notification builders use it,
	 * so none of them can run before a message has arrived.
	 */
	Context mContext;

    /**
     * Handles only message 0, which is posted once the icon URL and the other fields for the
     * current message are ready.
     */
    public Handler graphHandler;

    /**
     * The handler is created per receiver instance in the constructor, so it exists before any
     * callback posts to it.
     */
    public MyPushMessageReceiver() {
        // The no-argument Handler binds to the looper of the thread that constructs the receiver,
        // so handleMessage runs on that thread after the posting method has returned.
        graphHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    // An icon URL containing the text null skips the network load and uses the
                    // bundled default profile drawable; the break then ends case 0, so the loader
                    // below is not started.
                    if(mStrIcon.contains("null")) {
                        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic01);
                        // Same type-to-builder dispatch as in onLoadingComplete below. Types 6 to
                        // 11 have no branch here and never post message 0.
                        if(mStrType.equals("1") || mStrType.equals("2")) {
                    	    onType1And2Noti(bm);
                        } else if(mStrType.equals("3")) {
                    	    onType3Noti(bm);
                        } else if(mStrType.equals("4")) {
                    	    onType4Noti(bm);
                        } else if(mStrType.equals("5")) {
                    	    onType5Noti(bm);
	                    } else if(mStrType.equals("12")) {
                            onType12Noti(bm);
                        } else if(mStrType.equals("13")) {
                            onType13Noti(bm);
                        }
                        break;
                    }

                    // A throwaway 60dp ImageView only gives ImageLoader a target; the bitmap that
                    // is used comes from the listener callback, not from the view.
                    ImageView mImage = new ImageView(mContext);
            	    LinearLayout.LayoutParams pam = new LinearLayout.LayoutParams(Utils.getDP(mContext,
            		    	60), Utils.getDP(mContext, 60));
            	    mImage.setLayoutParams(pam);
            	    // ImageLoader loads asynchronously, and a notification is built only in
            	    // onLoadingComplete, so a failed or cancelled load posts nothing for that
            	    // message.
            	    ImageLoader.getInstance().displayImage(mStrIcon, mImage,
            		    	new ImageLoadingListener() {
            			@Override
            			public void onLoadingStarted(String imageUri, View view) {}

            			@Override
            			public void onLoadingFailed(String imageUri, View view,
            				FailReason failReason) {}

            			@Override
            			public void onLoadingComplete(String imageUri,
            				View view, Bitmap bitmap) {                           
		    	            // mStrType and the other fields are read when the load finishes, not
		    	            // when it started, so they reflect whatever this instance holds at
		    	            // that moment.
		    	            if(mStrType.equals("1") || mStrType.equals("2")) {
		        	            onType1And2Noti(bitmap);
		    	            } else if(mStrType.equals("3")) {
		        	            onType3Noti(bitmap);
		    	            } else if(mStrType.equals("4")) {
		        	            onType4Noti(bitmap);
		                    } else if(mStrType.equals("5")) {
		        	            onType5Noti(bitmap);                            
		                    } else if(mStrType.equals("12")) {
                                onType12Noti(bitmap);
                            } else if(mStrType.equals("13")) {
                                onType13Noti(bitmap);
                            }
		                }

            			@Override
            			public void onLoadingCancelled(String imageUri, View view) {}
            	    });     
                    break;
                }}
        };
    }	
	
    // 绑定请求的结果通过onBind返回，这里保存获取的channel id。
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
    	Log.e("Baidu", channelId);
    	// Stores the channel id through setGCM_ID; errorCode and the other bind values are only
    	// passed in, not consulted.
    	AlsaraSetting.setGCM_ID(context, channelId);
    }
    
    @Override
    public void onDelTags(Context arg0, int arg1, List<String> arg2,
    		List<String> arg3, String arg4) {
    	// The tag and unbind callbacks only log; no tags are set or read by this class.
    	Log.e("onDelTags", "onDelTags");
    	
    }
    
    @Override
    public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {
    	Log.e("onListTags", "onListTags");
    	
    }

    // 接收透传消息的函数。
    @Override
    public void onMessage(Context context, String message, String customContentString) {
    	Log.e("onMessage", message);
    	// Stored before anything else because every later step reads mContext.
    	mContext = context;
    	// Messages are dropped while getLOGIN_OK is false. The customContentString parameter is
    	// ignored and the whole message text is parsed instead.
    	if(AlsaraSetting.getLOGIN_OK(mContext)) onDevideString(message);

    }
    
    /**
     * Parses the outer pass-through JSON and dispatches on custom_content.type. Example:
     * {"title":"T","description":"D","custom_content":{"type":"3",...}} sets mStrTitle to T and
     * mStrDesc to D, then runs onType3 when getALERT_MYNEWS is true.
     */
    private void onDevideString(String customContentString) {
    	// Null or empty text is ignored without parsing.
    	if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
			try {
				customJson = new JSONObject(customContentString);
				// isNull is true for both a missing key and a JSON null, so such keys leave the
				// previous field value in place.
				if (!customJson.isNull("title")) {
					mStrTitle = customJson.getString("title");
	            }
				if (!customJson.isNull("description")) {
					mStrDesc = customJson.getString("description");
	            }  
				if (!customJson.isNull("custom_content")) {
					mStrCustom = customJson.getString("custom_content");
	            }
				// getString returns JSON text whether custom_content arrives as a nested object or
				// as a string, so this second parse handles both forms.
				JSONObject customJson1 = new JSONObject(mStrCustom);
				
				// A payload without type does nothing more, and an unknown type string matches no
				// branch. Types 4, 5, 12 and 13 are not gated here; their preference check happens
				// just before the notification is posted.
				if(!customJson1.isNull("type")) {
					mStrType = customJson1.getString("type");
					
					// 새 찜 투표 전시가 됬을때
					if(mStrType.equals("1") || mStrType.equals("2")) {
	            		// Types 1 and 2 share one parser and one notification builder.
	            		if(AlsaraSetting.getALERT_MYNEWS(mContext)) onType1And2();
					}
					
		            // 새 팬 생겼을때
		            else if(mStrType.equals("3")) {
		            	if(AlsaraSetting.getALERT_MYNEWS(mContext)) onType3();
		            }
		            
		            // 채팅 메시지 왔을때
		            else if(mStrType.equals("4")) onType4(mContext, mStrTitle, mStrDesc, mStrCustom); 
		            
		            
		            // 글작성시 멘션 걸었을때
		            else if(mStrType.equals("5")) onType5();
		            
		            // 찜 성공
		            else if(mStrType.equals("6")) {
		            	// Types 6 to 9 are gated by getALERT_FANMIND and build notifications
		            	// without a large icon.
		            	if(AlsaraSetting.getALERT_FANMIND(mContext)) onType6();
		            	}
		            
		            // 투표 성공
		            else if(mStrType.equals("7")) {
		            	if(AlsaraSetting.getALERT_FANMIND(mContext)) onType7();
		            }     
		            
		            // 팬이벤트 등록 성공
		            else if(mStrType.equals("8")) {
		            	if(AlsaraSetting.getALERT_FANMIND(mContext)) onType8();
		            }     
		            
		            // 6초 팬 성공
		            else if(mStrType.equals("9")) {
		            	if(AlsaraSetting.getALERT_FANMIND(mContext)) onType9();
		            }     
		            
		            // 마음넣기/빼기
		            else if(mStrType.equals("10") || mStrType.equals("11")) {
		            	// Types 10 and 11 share one handler, gated by getALERT_SAVE.
		            	if(AlsaraSetting.getALERT_SAVE(mContext)) onType10And11();
		            }
                    
                    // 핫 뉴스 발견
                    else if(mStrType.equals("12")) onType12();

                    // 팬심 뉴스 발생
                    else if(mStrType.equals("13")) onType13();
				}	
			} catch (JSONException e) {
				// Malformed outer or custom_content JSON is logged and the message is dropped.
				// Fields assigned before the failing parse keep their new values.
				e.printStackTrace();
			}
    	}
    }

    // 接收通知点击的函数。
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
    	// Only logs; taps on the notifications built here fire the PendingIntents attached in the
    	// onType*Noti methods instead.
    	Log.e("onNotificationClicked", title+description+customContentString);
    	
    }

    @Override
    public void onSetTags(Context arg0, int arg1, List<String> arg2,
    		List<String> arg3, String arg4) {
    	Log.e("onSetTags", "onSetTags");
    	
    }


    @Override
    public void onUnbind(Context arg0, int arg1, String arg2) {
    	Log.e("onUnbind", "onUnbind");
    	
    }
    
	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {

		// Only logs; this receiver posts its own notifications from pass-through messages in
		// onMessage.
		Log.e("onNotificationArrived", title+"/////"+description+"/////"+customContentString);
		
	}
	
	/**
	 * Reads the sender nick, member_srl and picture parts, then defers the notification to
	 * graphHandler. getString throws on any missing key, and the catch then skips the
	 * notification.
	 */
	private void onType1And2() {
		try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			mStrNick = jsonObject.getString("nick");
            mStrMemberSrl = jsonObject.getString("member_srl");

			String picture = jsonObject.getString("picture");
			String picture_base = jsonObject.getString("picture_base");
			// Base and file name are joined with no separator. Example: base "a/" and file "b.jpg"
			// give IMAGE_URL + "a/b.jpg".
			mStrIcon = URLAddress.IMAGE_URL + picture_base + picture;
			// Posting instead of calling directly leaves the image load and the builder dispatch
			// to the handler.
			graphHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as onType1And2, but keeps support_srl as the tap target; a missing key skips the
	 * notification.
	 */
	private void onType3() {
		try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			mStrSupportSrl = jsonObject.getString("support_srl");
			mStrStarSrl = jsonObject.getString("star_srl");
			
			String picture = jsonObject.getString("picture");
			String picture_base = jsonObject.getString("picture_base");
			mStrIcon = URLAddress.IMAGE_URL + picture_base + picture;
			graphHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The chat text is the outer description, passed in as mStrDesc, not a field of
	 * custom_content. The picture URL is built the same way as for the other types.
	 */
	private void onType4(Context context, String title, String description, String customContentString) {
		try {
			JSONObject jsonObject = new JSONObject(customContentString);
			mStrMemberSrl = jsonObject.getString("member_srl");
			mStrNick = jsonObject.getString("nick");
			
			String picture_base = jsonObject.getString("picture_base");	
			String picture = jsonObject.getString("picture");
			mStrIcon = URLAddress.IMAGE_URL + picture_base + picture;
		
			// onSendMsg also runs the notification step, so the sender fields must be set before
			// this call.
			onSendMsg(context, mStrMemberSrl, mStrIcon, mStrNick, description);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves one incoming chat line to TalkDB, informs any open chat screens, and posts message 0
	 * unless the user is already viewing this sender's conversation.
	 */
	private void onSendMsg(Context context, String membersrl, String icon, String nick, String text) {
		
	    TalkDB mDbTalk = new TalkDB(context);
		// The same timestamp is stored in the row and passed to the open TalkActivity, so both
		// match.
		String stoday = Utils.getCalTime();
		String strmyid = AlsaraSetting.getEMAIL_ID(context);
		String query;
		SQLiteDatabase sqlDatabase;

		try {  
			sqlDatabase = mDbTalk.getWritableDatabase();
			// Refreshes the icon and nick on earlier lines this sender wrote (you='1'), so older
			// lines show the latest profile.
			query = "update talk set youricon=?, yournick = ? where membersrl=? AND you='1'";
        	sqlDatabase.execSQL(query, new Object[] { String.valueOf(icon), String.valueOf(nick), String.valueOf(membersrl) });
        	// The new line gets alert and you both set to '1'. iam holds the getEMAIL_ID value,
        	// and myicon and mynick come from the current profile settings.
        	query = "INSERT INTO talk (membersrl, myicon, youricon, mynick, yournick, content, datetime, alert, you, iam) VALUES (?, ?, ?, ?, ?, ?, ?, '1', '1', ?)";
			sqlDatabase.execSQL(query, new Object[] { String.valueOf(membersrl),
					String.valueOf(AlsaraSetting.getPROFILE_IMG(context)), String.valueOf(icon),
					String.valueOf(AlsaraSetting.getNICK_NAME(context)), String.valueOf(nick),
					String.valueOf(text), String.valueOf(stoday), String.valueOf(strmyid) });
			
        } catch (Exception e) {  
            // A database error is logged, and the screen updates and notification below still run;
            // finally closes the helper in both cases.
            e.printStackTrace();
        } finally {
            mDbTalk.close();
        }
		
		// Each refresh runs only when its static screen reference is non-null.
		if(FriendTalkFragment.mFriendTalkContext != null) FriendTalkFragment.mFriendTalkContext.onGetPush();
		
		// The open chat screen receives the line first; the sender check then decides whether a
		// notification is still needed.
		if(TalkActivity.mTalkContext != null) {
			((TalkActivity) TalkActivity.mTalkContext).getNewMsg(membersrl, icon, nick, text, stoday, membersrl);

			// mStrMemberSrl equals membersrl here because onType4 passes that field. Returning
			// skips the notification while this sender's chat is in view.
			if(((TalkActivity) TalkActivity.mTalkContext).mStrMemberSrl.equals(mStrMemberSrl)) return;
		} 
		// Posts only when getALERT_MYNEWS is true; a line from any other sender still notifies
		// while TalkActivity is open.
		if(AlsaraSetting.getALERT_MYNEWS(mContext)) graphHandler.sendEmptyMessage(0);
	}

	/**
	 * Reads the board routing, target id, mention text, sender and mention fields. Any missing key
	 * skips both the alert row and the notification.
	 */
	private void onType5() {
		try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			
			mStrBoard = jsonObject.getString("board");
			mStrBoardType = jsonObject.getString("board_type");			
			mStrSupportSrl = jsonObject.getString("srl");

			String picture = jsonObject.getString("picture");
			String picture_base = jsonObject.getString("picture_base");
			mStrIcon = URLAddress.IMAGE_URL + picture_base + picture;

			mStrText = jsonObject.getString("text");
			mStrMemberSrl = jsonObject.getString("member_srl");
			mStrMention = jsonObject.getString("mention");

			// The row is stored first; onAlertDB04 then posts the notification itself.
			onAlertDB04();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
    /**
     * Writes a 'mention' row into AlertDB, then posts message 0 when getALERT_MYNEWS is true.
     */
    private void onAlertDB04() {
    	
        AlertDB alert = new AlertDB(mContext);
		String stoday = Utils.getCalTime();
		String strmyid = AlsaraSetting.getEMAIL_ID(mContext);

		// Each "{SP}" marker becomes a delimiter, and only the text before the first one is kept
		// as the notification text. Example: "Kim mentioned you{SP}Hello" becomes "Kim mentioned
		// you"; text without a marker is kept whole.
		mStrDesc = mStrDesc.replace("{SP}", "APPNAPPS");
		mStrDesc = mStrDesc.split("APPNAPPS")[0];
		
        String query;
        SQLiteDatabase sqlDatabase;
        try {  
        	sqlDatabase = alert.getWritableDatabase();
        	// Sets the new icon on existing alert rows of the same sender (member column).
        	query = "update alert set icon=? where member=?";
        	sqlDatabase.execSQL(query, new Object[] { String.valueOf(mStrIcon), String.valueOf(mStrMemberSrl) });
        	// The title goes into the nick column and the mention text into context; userid holds
        	// the getEMAIL_ID value.
        	query = "INSERT INTO alert (type, board, boardtype, srl, context, nick, icon, " +
        			"userid, datetime, member, mention) VALUES ('mention', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			sqlDatabase.execSQL(query, new Object[] { String.valueOf(mStrBoard), String.valueOf(mStrBoardType),
					String.valueOf(mStrSupportSrl), String.valueOf(mStrText), String.valueOf(mStrTitle),
					String.valueOf(mStrIcon), String.valueOf(strmyid), String.valueOf(stoday),
					String.valueOf(mStrMemberSrl), String.valueOf(mStrMention) });
        } catch (Exception e){  
            // Errors are logged and the notification step below still runs; finally closes the
            // helper.
            e.printStackTrace();
        } finally {
            alert.close();
        } 
        
        if(AlsaraSetting.getALERT_MYNEWS(mContext)) graphHandler.sendEmptyMessage(0);

    }
    
    /**
     * A missing support_srl is only logged. The notification is still built, using whatever
     * mStrSupportSrl held before.
     */
    private void onType6() {
        try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			mStrSupportSrl = jsonObject.getString("support_srl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onType6Noti();
	}

    /**
     * The notice id is kept in mStrSupportSrl, which onType7Noti passes to the notice screen.
     */
    private void onType7() {
        try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			mStrSupportSrl = jsonObject.getString("newsfeed_notice_srl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onType7Noti();
	}

    /**
     * Keeps event_srl and board_type; onType8Noti uses board_type to pick the event result or
     * in-progress screen.
     */
    private void onType8() {
        try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			mStrSupportSrl = jsonObject.getString("event_srl");
			mStrBoardType = jsonObject.getString("board_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onType8Noti();
	}

    /**
     * The history id is kept in mStrSupportSrl for the history detail screen.
     */
    private void onType9() {
        try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			mStrSupportSrl = jsonObject.getString("support_history_srl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onType9Noti();
	}

    /**
     * Saves the new heart value, refreshes the left menu and the open support detail screen, then
     * posts a plain notification without a large icon.
     */
    private void onType10And11() {
    	// 마음 넣기/빼기 후 내 마음 갱신
    	try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			String heart = jsonObject.getString("heart");
			AlsaraSetting.setMY_HEART(mContext, heart);
			// Each static screen reference is checked for null, so a refresh runs only for a
			// screen that is currently registered.
			if(LeftMenuFragment.mLeftContext != null) LeftMenuFragment.mLeftContext.setHeartMind();
			if(SupportIngDetailActivity.mSupportingContext != null) SupportIngDetailActivity.mSupportingContext.setRefresh();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        // 2 is Notification.DEFAULT_VIBRATE, so only vibration comes from the defaults; the next
        // line sets the sound explicitly to the default notification tone.
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
         
        // The wrapped Intent has no component, action or extras.
        Intent intent = new Intent();

        // Request code 1 is shared by every PendingIntent in this class. With FLAG_UPDATE_CURRENT,
        // a later intent matching an earlier one (same component, action and data) replaces its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        Notification noti = builder.build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 is shared by every notification from this receiver, so each one replaces whatever
        // is showing.
        notificationManager.notify(1, noti);
        
	}
    
    /**
     * Builds mStrIcon from the thumbnail fields. The post to graphHandler sits outside the try, so
     * it happens even when a key is missing, and mStrIcon then keeps its previous value.
     */
    private void onType12() {
		try {
			JSONObject jsonObject = new JSONObject(mStrCustom);

			String thumbnail_base = jsonObject.getString("thumbnail_base");
			String thumbnail = jsonObject.getString("thumbnail");
			mStrIcon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		graphHandler.sendEmptyMessage(0);
    }
    
    /**
     * Keeps newsfeed_srl and the thumbnail URL, then writes the alert row, which also triggers the
     * notification; a missing key skips both.
     */
    private void onType13() {
		try {
			JSONObject jsonObject = new JSONObject(mStrCustom);
			mStrSupportSrl = jsonObject.getString("newsfeed_srl");

			String thumbnail_base = jsonObject.getString("thumbnail_base");
			String thumbnail = jsonObject.getString("thumbnail");
			mStrIcon = URLAddress.IMAGE_URL + thumbnail_base + thumbnail;
			
			onAlertDB13();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Writes a 'best_newsfeed' alert row, then posts message 0 when getALERT_MYNEWS is true.
	 */
	private void onAlertDB13() {
    	
        AlertDB alert = new AlertDB(mContext);
		String stoday = Utils.getCalTime();
		String strmyid = AlsaraSetting.getEMAIL_ID(mContext);

		// After the replace, str[1] is the text between the first and second markers and is stored
		// as the row context. Example: "Hot now{SP}Body{SP}x" gives "Body". With no marker, str
		// has one element, so reading str[1] inside the try throws; the error is logged, no row is
		// written, and the notification still follows.
		mStrDesc = mStrDesc.replace("{SP}", "APPNAPPS");
		String[] str = mStrDesc.split("APPNAPPS");
		
        String query;
        SQLiteDatabase sqlDatabase;
        try {  
        	sqlDatabase = alert.getWritableDatabase();
        	query = "INSERT INTO alert (type, board, boardtype, srl, context, nick, icon, " +
        			"userid, datetime) VALUES ('best_newsfeed', ?, ?, ?, ?, ?, ?, ?, ?)";
			sqlDatabase.execSQL(query, new Object[] { String.valueOf(mStrBoard), String.valueOf(mStrBoardType),
					String.valueOf(mStrSupportSrl), String.valueOf(str[1]), String.valueOf(mStrTitle),
					String.valueOf(mStrIcon), String.valueOf(strmyid), String.valueOf(stoday) });
        } catch (Exception e){  
            // Errors are logged and the notification step still runs; finally closes the helper.
            e.printStackTrace();
        } finally {
            alert.close();
        } 
        
        if(AlsaraSetting.getALERT_MYNEWS(mContext)) graphHandler.sendEmptyMessage(0);

    }

	// ********** Notification ************************************************
    private void onType1And2Noti(Bitmap bitmap) {
    	// Builds the profile notification with the loaded bitmap as its large icon; the tap target
    	// depends on whether the main tab screen exists.
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setLargeIcon(bitmap)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        // Vibration default plus an explicit default tone, the same pair every builder in this
        // class uses.
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
		// A null TabMainActivity reference routes the tap through IntroActivity with noti1, the
		// type and the ids it needs. Otherwise the profile screen opens directly with noti2.
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("member", mStrMemberSrl);
			// CLEAR_TOP closes screens above an existing instance of the target. NEW_TASK here
			// starts the intro path in a task, while the direct branch pairs CLEAR_TOP with
			// SINGLE_TOP so an instance already on top receives the intent.
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        // contentIntent is assigned on the built Notification because the target is chosen
	        // after build().
	        noti.contentIntent = pendingIntent;
		} else {
	        Intent intent = new Intent(mContext, OtherProfileActivity.class);
	        intent.putExtra("noti2", true);
			intent.putExtra("member_srl", mStrMemberSrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti);
    }
    
    /**
     * Same layout as onType1And2Noti; a tap opens the support detail for mStrSupportSrl, or
     * IntroActivity with supportsrl when the main screen is absent.
     */
    private void onType3Noti(Bitmap bitmap) {
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setLargeIcon(bitmap)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
                
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("supportsrl", mStrSupportSrl);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
	        Intent intent = new Intent(mContext, SupportIngDetailActivity.class);
	        intent.putExtra("noti2", true);
			intent.putExtra("supportsrl", mStrSupportSrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti);
    }
    
    /**
     * Chat notification. Both tap paths carry the sender's member id, nick and icon URL, and the
     * direct path opens TalkActivity.
     */
    private void onType4Noti(Bitmap bitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setLargeIcon(bitmap)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("member", mStrMemberSrl);
			gointent.putExtra("yournick", mStrNick);
			gointent.putExtra("yourIcon", mStrIcon);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
			Intent intent = new Intent(mContext, TalkActivity.class);
	        intent.putExtra("noti2", true);
			intent.putExtra("member", mStrMemberSrl);	
			intent.putExtra("yournick", mStrNick);
	        intent.putExtra("yourIcon", mStrIcon);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
		
        notificationManager.notify(1, noti);
    }
    
    /**
     * Mention notification; tap routing uses the board values parsed in onType5.
     */
    private void onType5Noti(Bitmap bitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setLargeIcon(bitmap)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
		// The intro path forwards board, board_type and srl instead of choosing a screen here.
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("board", mStrBoard);
			gointent.putExtra("board_type", mStrBoardType);
			gointent.putExtra("srl", mStrSupportSrl);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
			Intent intent = null;
			// The target screen depends on board and board_type. For support, "n" (either case)
			// opens the ongoing detail and anything else opens the delivery detail. For event, "n"
			// in either case opens the result screen and anything else opens the ongoing one. Each
			// screen reads the srl under its own extra key.
			if(mStrBoard.equals("support")) {
				if(mStrBoardType.equalsIgnoreCase("n")){
					intent = new Intent(mContext, SupportIngDetailActivity.class);
					intent.putExtra("supportsrl", mStrSupportSrl);
				} else {
					intent = new Intent(mContext, SupportDeliveryDetailActivity.class);
					intent.putExtra("supportsrl", mStrSupportSrl);
				}
			} else if(mStrBoard.equals("support_history")) {
				intent = new Intent(mContext, HistoryDetailActivity.class); 
				intent.putExtra("historysrl", mStrSupportSrl);
			} else if(mStrBoard.equals("newsfeed")) {
				intent = new Intent(mContext, NewsFeedDetailActivity.class);
				intent.putExtra("newsfeedsrl", mStrSupportSrl);
			} else if(mStrBoard.equals("newsfeed_notice")) {
				intent = new Intent(mContext, NewsFeedNoticeActivity.class);
				intent.putExtra("noticesrl", mStrSupportSrl);
			} else if(mStrBoard.equals("event")) {
				if(mStrBoardType.equalsIgnoreCase("n")) {
					intent = new Intent(mContext, EventDetailResultActivity.class);
					intent.putExtra("eventsrl", mStrSupportSrl);
				} else {
					intent = new Intent(mContext, EventDetailIngActivity.class);
					intent.putExtra("eventsrl", mStrSupportSrl);
				}
			}

			// A board not matched above falls back to the main tab screen, which also receives
			// noti2.
			if (intent == null)
				intent = new Intent(mContext, TabMainActivity.class);
			intent.putExtra("noti2", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti);
    }

    /**
     * Type 6 notification without an image; opens the support detail for mStrSupportSrl.
     */
    private void onType6Noti() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("supportsrl", mStrSupportSrl);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
	        Intent intent = new Intent(mContext, SupportIngDetailActivity.class);
	        intent.putExtra("noti2", true);
	        intent.putExtra("supportsrl", mStrSupportSrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti);
    }

    /**
     * Opens the notice screen. The intro path passes the id under newsfeed_notice_srl and the
     * direct path under noticesrl.
     */
    private void onType7Noti() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("newsfeed_notice_srl", mStrSupportSrl);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
	        Intent intent = new Intent(mContext, NewsFeedNoticeActivity.class);
	        intent.putExtra("noti2", true);
	        intent.putExtra("noticesrl", mStrSupportSrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti);
    }
    
    /**
     * Event notification. board_type "n" in either case opens the result screen and anything else
     * opens the in-progress screen, both reading eventsrl.
     */
    private void onType8Noti() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("board_type", mStrBoardType);
			gointent.putExtra("eventsrl", mStrSupportSrl);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
	        Intent intent = new Intent(mContext, mStrBoardType.equalsIgnoreCase("n") ? EventDetailResultActivity.class : EventDetailIngActivity.class);
	        intent.putExtra("noti2", true);
	        intent.putExtra("eventsrl", mStrSupportSrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti);
    }

    /**
     * Opens the history detail with historysrl on both paths.
     */
    private void onType9Noti() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(mStrDesc)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("historysrl", mStrSupportSrl);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
	        Intent intent = new Intent(mContext, HistoryDetailActivity.class);
	        intent.putExtra("noti2", true);
	        intent.putExtra("historysrl", mStrSupportSrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti);
    }
	
    /**
     * Shows only the text before the first marker and posts only when getALERT_FANMIND is true, a
     * check made here after the image load rather than before parsing.
     */
    private void onType12Noti(Bitmap bitmap) {
    	
        // Rewrites mStrDesc in place. Example: "Title text{SP}more" shows "Title text".
        mStrDesc = mStrDesc.replace("{SP}", "APPNAPPS");
		String[] str = mStrDesc.split("APPNAPPS");
        
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(str[0])
        .setLargeIcon(bitmap)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Both branches open IntroActivity with no extras; only the first adds NEW_TASK and
		// CLEAR_TOP.
		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
        if(AlsaraSetting.getALERT_FANMIND(mContext)) notificationManager.notify(1, noti);

    }

    /**
     * Shows the text before the first marker. onAlertDB13 has already rewritten mStrDesc, so this
     * replace finds nothing new, and the split still finds the delimiter.
     */
    private void onType13Noti(Bitmap bitmap) {
    	
        mStrDesc = mStrDesc.replace("{SP}", "APPNAPPS");
		String[] str = mStrDesc.split("APPNAPPS");
        
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.icon_128)
        .setContentTitle(mStrTitle)
        .setContentText(str[0])
        .setLargeIcon(bitmap)
        .setPriority(Notification.PRIORITY_MAX)
        .setAutoCancel(true);
		
        builder.setDefaults(2);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        
        Notification noti = builder.build();
        
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		if(TabMainActivity.mTabMainContext == null) {
			Intent gointent = new Intent(mContext, IntroActivity.class);
			gointent.putExtra("noti1", true);
			gointent.putExtra("type", mStrType);
			gointent.putExtra("newsfeedsrl", mStrSupportSrl);
			gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, gointent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		} else {
	        // The direct path passes type along with newsfeedsrl and noti2 to the newsfeed detail
	        // screen.
	        Intent intent = new Intent(mContext, NewsFeedDetailActivity.class);
	        intent.putExtra("noti2", true);
			intent.putExtra("type", mStrType);
			intent.putExtra("newsfeedsrl", mStrSupportSrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        noti.contentIntent = pendingIntent;
		}
		
        notificationManager.notify(1, noti);
    }
}
