// Stand-in for the push service, which can't be reached here: registration, local notifications
// and tags are kept in memory and written to the Android log under the tag XGPushManager.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class XGPushManager {
	private static final String TAG = "XGPushManager";
	static String token = null;
	private static String account = null;
	private static final List<XGLocalMessage> pending = new ArrayList<XGLocalMessage>();
	private static final TreeSet<String> tags = new TreeSet<String>();

	public static void registerPush(Context context) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		registerPush(context);
		XGPushManager.account = account;
		callback.onSuccess(token, 0);
	}

	public static void unregisterPush(Context context, XGIOperateCallback callback) {
		if (token == null) {
			callback.onFail("", -1, "not registered");
			return;
		}
		String old = token;
		token = null;
		account = null;
		callback.onSuccess(old, 0);
	}

	public static void addLocalNotification(Context context, XGLocalMessage msg) {
		pending.add(msg);
		Log.i(TAG, "pending: " + msg.title + ", " + msg.content + ", " + msg.date + " " + msg.hour + ":" + msg.min);
	}

	public static void clearLocalNotifications(Context context) {
		Log.i(TAG, "cleared " + pending.size() + " pending");
		pending.clear();
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
		Log.i(TAG, "tags: " + tags);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
		Log.i(TAG, "tags: " + tags);
	}
}
