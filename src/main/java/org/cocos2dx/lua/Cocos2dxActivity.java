/*
 * Hosts the game's GL view and bridges Lua script to a platform SDK object. attachBaseContext
 * stores the activity in the static _instance and creates the platform through KyPlatformCreator,
 * and each lifecycle override then forwards its call to that platform. Lua first registers a
 * function handle with setCallbackF. It then calls luaCall with a "#@$"-separated string whose
 * first field picks the action. Results come back either as luaCall's return string or later
 * through callback, which wraps a status code and payload in JSON and runs the Lua function on the
 * GL thread. The static fields _instance, _platform, _callback and processfilters are shared by
 * all of these paths.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxActivity extends org.cocos2dx.lib.Cocos2dxActivity{
	/**
	 * Set in attachBaseContext. The static helpers showConfirm and getRunningAppProcessInfo
	 * dereference it, so they need the activity to have been attached first.
	 */
	static Cocos2dxActivity _instance = null;
	//创建kypatform实例（SDK集成）
	private static KyPlatform _platform = null;

	//设置绑定的组件id
	public static int CHGHOSTTOIP = 1;
	/**
	 * These constants, together with CHGHOSTTOIP above, are the action ids that Lua sends as the
	 * first field of luaCall's argument; luaCall returns an empty string for any id it does not
	 * match.
	 */
	public static int SHOWSDKLOGINPAGE = 2;
	public static int ENTERSNSCENTER = 3;
	public static int SHOWTIP = 4;
	public static int SHOWPAYPAGE = 5;
	public static int INITSDK = 6;
	public static int SENDDATA = 7;
	public static int SHOWCONFIRM = 8;
	public static int PRESSBACK = 9;
	public static int EXIT = 10;
	public static int LOGINOUT = 11;
	public static int HASUSERCENTER = 12;
	public static int GETBIGVERSION = 13;
	public static int GETCHILDCHANNEL = 14;
	public static int HASLOGINOUT = 15;
	public static int CONFIRMUSERNAME = 16;
	public static int GETNETWORKSTATE = 17;

	/**
	 * Notification-related action ids start at 26; nothing in luaCall handles the values 18 to 25.
	 */
	public static int REGNOTIFY = 26;
	public static int UNREGNOTIFY = 27;
	public static int NOTIFYTOKEN = 28;
	public static int SETNOTIFY = 29;
	public static int CLEANNOTIFY = 30;
	public static int SETTAG = 31;
	public static int DELTAG = 32;
	public static int SETRESTARTTIME = 33;

	//设置回调结果id
	public static int ONRESUME = 101;
	/**
	 * ONDESTROY, together with ONRESUME above, starts the status codes sent to Lua in the "status"
	 * field of callback's JSON. These begin at 101, above every action id.
	 */
	public static int ONDESTROY = 102;
	public static int ONPAUSE = 103;
	public static int STARTLEAVING = 104;
	public static int DIALOGOK = 105;
	public static int DIALOGCANCEL = 106;
	public static int INITCOMPLETE = 107;
	public static int SDKLOGINSUCCESS = 108;
	public static int SDKLOGINERROR = 109;
	public static int SDKLOGCANCEL = 110;
	public static int SDKPAYSUCCESS = 111;
	public static int SDKPAYCANCEL = 112;
	public static int LOGOUT = 113;
	public static int ONSTART = 114;
	public static int ONNEWINTENT = 115;
	public static int ONSTOP = 116;
	public static int USERSPEED = 117;

	//回调方法
	private static int _callback = 0;
	//包名
	private static String _packName;
	/**
	 * Held only between onResume and onPause; a null value means no lock is held.
	 */
	private PowerManager.WakeLock mWakeLock;

	private static ActivityManager mActivityManager = null;
	/**
	 * Substrings set by the SENDDATA "proFilters" command, which getRunningAppProcessInfo matches
	 * against running process names.
	 */
	private static String[] processfilters = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (_platform != null) {
			// _platform can already exist here, because attachBaseContext runs before onCreate in
			// the activity lifecycle.
			_platform.onCreate(savedInstanceState);
		}
		//初始化cocos2d的上下文(此句切勿删除)
		Utils.setContext(this.getApplicationContext());
		//获取包名
		_packName = Utils.getPackageName();
	}

	public Cocos2dxGLSurfaceView glSurfaceView;
	//SDK集成需要重视的方法
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		//设置的时候有关GLSurface设置都放在这个方法里面
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	/**
	 * Posts to the UI thread, because the platform calls this from SDK listeners after init and
	 * login to give the GL view focus again.
	 */
	public void requestFocus ()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				glSurfaceView.requestFocus();
				System.out.println("call glSurfaceView.requestFocus()");
			}
		});
	}

	@Override
	//使用SDK时候重写的方法
	protected void attachBaseContext(Context base) {
		// The platform is created before super.attachBaseContext so it can see the base context
		// before the activity attaches it.
		_instance = this;
		_platform = KyPlatformCreator.createSDK(this);
		if (_platform != null)
			_platform.attachBaseContext(base);

		super.attachBaseContext(base);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the screen bright while the activity is in the foreground; onPause releases the
		// lock.
		startLock();
		callback(ONRESUME, "");
		if (_platform != null )
			_platform.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		callback(ONDESTROY, "");
		if (_platform != null)
			_platform.doDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseLock();
		callback(ONPAUSE, "");
		if (_platform != null)
			_platform.onPause();

	}


	@Override
	protected void onStart() {
		super.onStart();
		callback(ONSTART, "");
		if (_platform != null)
			_platform.onStart();

	}

	@Override
	protected void onRestart() {

		if (_platform != null)
			_platform.onRestart();

		super.onRestart();


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		if (_platform != null)
			_platform.onWindowFocusChanged(hasFocus);

	}


	@Override
	protected void onNewIntent(Intent intent) {
		// Lua is told first, then the platform, and setIntent makes later getIntent calls return
		// the new intent.
		callback(ONNEWINTENT, "");
		if (_platform != null)
			_platform.onNewIntent(intent);

		super.onNewIntent(intent);
		setIntent(intent);
	}


	@Override
	protected void onStop() {
		super.onStop();
		callback(ONSTOP, "");
		if (_platform != null)
			_platform.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (_platform != null)
			_platform.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);

	}

	private void startLock() {
		// The null check stops a second onResume from acquiring a second lock without a matching
		// release. The package name serves as the lock tag.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, _packName);
			mWakeLock.acquire();
		}
	}

	private void releaseLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the first down event of a back press counts; repeats and key-up events are ignored,
		// and every event still goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0 ) {

			// An SDK id of "0" means no platform exists, so the process exits at once. Otherwise
			// Lua gets STARTLEAVING and decides what to do, for example by sending PRESSBACK or
			// EXIT.
			if (getSDKID().equals("0")) {
				doExit();
			} else {
				callback(STARTLEAVING, "");
			}

		}

		return super.dispatchKeyEvent(event);
	}

	public void doExit() {
		System.exit(0);
	}

	public String getImei(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Turns the platform's int id into a string (for example 102 gives "102"), and returns "0"
	 * when no platform was created.
	 */
	public static String getSDKID() {
		if (_platform != null)
			return _platform.getSDKId() + "";
		else
			return "0";
	}

	public static String getRealTime() {
		// Milliseconds since boot, including deep sleep, as a decimal string.
		return SystemClock.elapsedRealtime()+"";
	}



	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// lua call java

	/**
	 * 设置回调接口
	 * @param callback 回调方法(#lua中)
	 */
	public static String setCallbackF(int callback) {
		// Any value above 0 counts as a registered handle in callback, and 0 means none is
		// registered.
		_callback = callback;
		return "";
	}

	/**
	 * lua调用java的统一入口
	 * @param values 传入参数(#lua中)
	 */
	public static String luaCall(String values) {
		// Stays "" when there is no platform, for actions that return nothing, and for unmatched
		// ids.
		String returnvalues = "";
		if (_platform == null)
			return returnvalues;

		// For example, "5#@$a#@$b" gives ["5","a","b"]. parseInt throws NumberFormatException if
		// the first field is not an integer.
		String[] result = strToList(values);

		int func = Integer.parseInt(result[0]);

		if (func == INITSDK) {
			_platform.initSDK(result);
		} else if (func == CHGHOSTTOIP) {
			returnvalues = _platform.chgHostToIP(result);
		} else if (func == SHOWSDKLOGINPAGE) {
			_platform.showLoginPage(result);
		} else if (func == ENTERSNSCENTER) {
			_platform.enterSNSCenter(result);
		} else if (func == SHOWTIP) {
			_platform.showTip(result);
		} else if (func == SHOWPAYPAGE) {
			_platform.pay(result);
		} else if (func == SENDDATA) {
			// Two SENDDATA sub-commands are handled here first, and then every SENDDATA array is
			// still forwarded to the platform.
			String callFunc = result[1];
			if (callFunc.equals("proFilters")) {
				if (result.length > 2 && result[2] != null) {
					// Comma-separated; for example, "abc,xyz" gives the filters ["abc","xyz"].
					processfilters = result[2].split(",");
				}
			} else if (callFunc.equals("checkGameSpeed")) {
				getRunningAppProcessInfo();
			}
			_platform.sendData(result);
		} else if (func == SHOWCONFIRM) {
			// Needs both a message and a tag; with fewer fields the request is silently ignored.
			if (result.length > 2) {
				String tips = result[1];
				String tag = result[2];
				showConfirm(tips, tag);
			}
		} else if (func == PRESSBACK) {
			_platform.pressBack(result);
		} else if (func == EXIT) {
			_platform.doExit(result);
		} else if (func == LOGINOUT) {
			_platform.loginOut();
		} else if (func == HASUSERCENTER) {
			returnvalues = _platform.hasUserCenter();
		} else if (func == GETBIGVERSION) {
			returnvalues = Utils.getVersionName();
		} else if (func == GETCHILDCHANNEL) {
			returnvalues = _platform.getChildChannel();
		} else if (func == HASLOGINOUT) {
			returnvalues = _platform.hasLoginOut(result);
		} else if (func == CONFIRMUSERNAME) {
			returnvalues = _platform.confirmUserName(result);
		} else if (func == GETNETWORKSTATE) {
			// Returns network codes: "1" when offline, "2" on Wi-Fi, "3" for any other connection.
			if (!Utils.isConnected()) {
				returnvalues = "1";
			} else if (Utils.isWifi()) {
				returnvalues = "2";
			} else {
				returnvalues = "3";
			}
		} else if (func == REGNOTIFY) {
			returnvalues = _platform.regNotify(result);
		} else if (func == UNREGNOTIFY) {
			returnvalues = _platform.unRegNotify(result);
		} else if (func == NOTIFYTOKEN) {
			returnvalues = _platform.notifyToken(result);
		} else if (func == SETNOTIFY) {
			returnvalues = _platform.setNotify(result);
		} else if (func == CLEANNOTIFY) {
			returnvalues = _platform.cleanNofity(result);
		} else if (func == SETTAG) {
			returnvalues = _platform.setTag(result);
		} else if (func == DELTAG) {
			returnvalues = _platform.delTag(result);
		} else if (func == SETRESTARTTIME) {
			returnvalues = _platform.setRestartTime(result);
		}


		return returnvalues;
	}

	/**
	 * Sends a USERSPEED callback with the process name for each running process whose name
	 * contains any filter. The break limits this to one callback per process, even when several
	 * filters match. It relies on proFilters having been sent earlier.
	 */
	private static void getRunningAppProcessInfo() {
		mActivityManager  = (ActivityManager) _instance.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {

			String processName = appProcessInfo.processName;

			for (String proName : processfilters) {
				if (processName.indexOf(proName) > -1) {
					_instance.callback(USERSPEED, processName);
					break;
				}
			}

		}
	}

	public static String showConfirm(final String tips, final String tag) {
		// Builds the dialog on the UI thread and returns "" at once; the chosen button later sends
		// the tag back as DIALOGOK or DIALOGCANCEL.
		_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_instance);
				builder.setMessage(tips);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_instance.callback(DIALOGOK, tag);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_instance.callback(DIALOGCANCEL, tag);
					}
				});

				builder.create().show();
			}
		});

		return "";
	}

	//分割字符串
	public static String[] strToList(String value) {
		// The "$" is escaped because it is a regex end anchor, so the separator is the literal
		// "#@$". split drops trailing empty fields; for example, "a#@$b#@$" gives ["a","b"].
		return value.split("#@\\$");
	}

	//数组转字符串
	public static String listToStr(ArrayList<String> list) {
		// Joins the items with "#@$" and no trailing separator; for example, ["37","x"] gives
		// "37#@$x", and an empty list gives "".
		String result = "";
		int len = list.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (i < len - 1) {
					result += list.get(i)+"#@$";
				} else {
					result += list.get(i);
				}
			}
			return result;
		}

		return result;
	}

	public void callback(int status, final String data) {
		// With no registered handle, the event is only logged and then dropped.
		if (_callback > 0) {

			JSONObject ret = new JSONObject();
			try {
				ret.put("status", status + "");
				ret.put("vals", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Produces, for example, {"status":"101","vals":""}; the status goes in as a string.
			final String dataStr = ret.toString();

			// The Lua function is run on the GL thread, not on the calling UI or SDK thread.
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callback, dataStr);
				}
			});
		} else {
			Log.e(_packName, "没有设置回调方法, status:" + status);
		}
	}

}
