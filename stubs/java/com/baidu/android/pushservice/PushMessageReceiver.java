/*
 * Stand-in for PushMessageReceiver (com.baidu.android.pushservice, from the outside Baidu push SDK
 * that no registry serves), written from this app's calls. An abstract BroadcastReceiver: each
 * broadcast of the push service (the ACTION_* below, with the EXTRA_* values) goes to the matching
 * one of the eight callbacks. PushManager.startWork sends ACTION_BIND; a push from the cloud is
 * delivered as ACTION_MESSAGE, ACTION_NOTIFICATION_ARRIVED or ACTION_NOTIFICATION_CLICKED, e.g.
 *   ctx.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(ctx.getPackageName())
 *       .putExtra(PushMessageReceiver.EXTRA_MESSAGE, json));
 * The app's subclass needs a manifest <receiver> whose intent-filter lists these actions.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	/** Result of PushManager.startWork: EXTRA_ERROR_CODE, EXTRA_APP_ID, EXTRA_USER_ID, EXTRA_CHANNEL_ID, EXTRA_REQUEST_ID. */
	public static final String ACTION_BIND = "com.baidu.android.pushservice.standin.BIND";
	/** Result of an unbind: EXTRA_ERROR_CODE, EXTRA_REQUEST_ID. */
	public static final String ACTION_UNBIND = "com.baidu.android.pushservice.standin.UNBIND";
	/** Result of setting tags: EXTRA_ERROR_CODE, EXTRA_SUCCESS_TAGS, EXTRA_FAILED_TAGS, EXTRA_REQUEST_ID. */
	public static final String ACTION_SET_TAGS = "com.baidu.android.pushservice.standin.SET_TAGS";
	/** Result of deleting tags: EXTRA_ERROR_CODE, EXTRA_SUCCESS_TAGS, EXTRA_FAILED_TAGS, EXTRA_REQUEST_ID. */
	public static final String ACTION_DEL_TAGS = "com.baidu.android.pushservice.standin.DEL_TAGS";
	/** Result of listing tags: EXTRA_ERROR_CODE, EXTRA_TAGS, EXTRA_REQUEST_ID. */
	public static final String ACTION_LIST_TAGS = "com.baidu.android.pushservice.standin.LIST_TAGS";
	/** A pass-through message: EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.standin.MESSAGE";
	/** A notification shown by the service: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.standin.NOTIFICATION_ARRIVED";
	/** A notification of the service tapped: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.standin.NOTIFICATION_CLICKED";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAILED_TAGS = "failed_tags";
	public static final String EXTRA_TAGS = "tags";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			return;
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
		switch (action) {
		case ACTION_BIND:
			onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			break;
		case ACTION_UNBIND:
			onUnbind(context, errorCode, requestId);
			break;
		case ACTION_SET_TAGS:
			onSetTags(context, errorCode, tags(intent, EXTRA_SUCCESS_TAGS), tags(intent, EXTRA_FAILED_TAGS), requestId);
			break;
		case ACTION_DEL_TAGS:
			onDelTags(context, errorCode, tags(intent, EXTRA_SUCCESS_TAGS), tags(intent, EXTRA_FAILED_TAGS), requestId);
			break;
		case ACTION_LIST_TAGS:
			onListTags(context, errorCode, tags(intent, EXTRA_TAGS), requestId);
			break;
		case ACTION_MESSAGE:
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
			break;
		case ACTION_NOTIFICATION_ARRIVED:
			onNotificationArrived(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
			break;
		case ACTION_NOTIFICATION_CLICKED:
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
			break;
		}
	}

	private static List<String> tags(Intent intent, String name) {
		List<String> list = intent.getStringArrayListExtra(name);
		return list != null ? list : new ArrayList<String>();
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
