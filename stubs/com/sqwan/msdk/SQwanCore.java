// Stand-in for the publisher's SDK (sign-in and billing service), not rebuilt here: init and
// login succeed on this device alone, pay always answers unpaid, role data and the order are
// written to the Android log under the tag SQwanCore.
package com.sqwan.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.UUID;

public class SQwanCore {
	private static final String TAG = "SQwanCore";
	private static final String SUB_CHANNEL = "1";
	private static SQwanCore instance = null;
	public static boolean isInitSqwan = false;

	/** The listener the SDK tells when the player switches account from its own pages. */
	public SQResultListener switchAccountListener = null;
	private final String gid = UUID.randomUUID().toString().replace("-", "");
	private boolean loggedIn = false;

	public static SQwanCore getInstance() {
		if (instance == null) {
			instance = new SQwanCore();
		}
		return instance;
	}

	public void init(Context context, String appKey, SQResultListener listener) {
		if (appKey == null || appKey.length() == 0) {
			listener.onFailture(-1, "no app key");
			return;
		}
		isInitSqwan = true;
		listener.onSuccess(new Bundle());
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		switchAccountListener = listener;
	}

	private Bundle account() {
		Bundle bundle = new Bundle();
		bundle.putString("gid", gid);
		bundle.putString("pid", SUB_CHANNEL);
		return bundle;
	}

	public void login(Activity activity, SQResultListener listener) {
		if (!isInitSqwan) {
			listener.onFailture(-1, "SDK is not initialised");
			return;
		}
		loggedIn = true;
		Bundle bundle = account();
		bundle.putString("token", UUID.randomUUID().toString().replace("-", ""));
		listener.onSuccess(bundle);
	}

	public void changeAccount(Activity activity, SQResultListener listener) {
		if (!loggedIn) {
			listener.onFailture(-1, "not logged in");
			return;
		}
		loggedIn = false;
		listener.onSuccess(account());
	}

	public void pay(Context context, String orderId, String productName, String currencyName,
			String serverId, String serverName, String extend, String roleId, String roleName,
			int roleLevel, int money, int ratio, SQResultListener listener) {
		Log.i(TAG, "pay order=" + orderId + " product=" + productName + " currency=" + currencyName
				+ " serverId=" + serverId + " serverName=" + serverName + " extend=" + extend
				+ " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
				+ " money=" + money + " ratio=" + ratio);
		listener.onFailture(-1, "unpaid");
	}

	public void submitRoleInfo(HashMap<String, String> info) {
		Log.i(TAG, "submitRoleInfo " + info);
	}

	public void creatRoleInfo(HashMap<String, String> info) {
		Log.i(TAG, "creatRoleInfo " + info);
	}

	public void upgradeRoleInfo(HashMap<String, String> info) {
		Log.i(TAG, "upgradeRoleInfo " + info);
	}

	public void showExitDailog(Activity activity, final SQResultListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("exit?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSuccess(new Bundle());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onFailture(0, "cancel");
					}
				})
				.show();
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}
}
