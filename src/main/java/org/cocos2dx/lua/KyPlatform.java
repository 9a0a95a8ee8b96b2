/*
 * Bridges game calls to platform features, each method taking a String array whose arguments start
 * at index 1 and returning a String result. Most hooks here do nothing and return "" or "true", so
 * a subclass can replace only the ones its platform needs. The activity passed to setActivity is
 * shared by all methods, and must be set before any method that touches it. The push methods hand
 * their work to the UI thread and return "" at once, so their outcome shows only in the log.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class KyPlatform
{
	/**
	 * Stays null until setActivity runs, so calling initSDK, doExit or any push method before that
	 * throws a NullPointerException.
	 */
	protected Cocos2dxActivity _activity = null;
	public void setActivity(Cocos2dxActivity app)
	{
		_activity=app;
	}
	
	public int getSDKId()
	{
		return 0;
	}
	
	/**
	 * Resolves the host name in values[1] through InetAddress, which can block the calling thread
	 * on a network lookup. If the name cannot be resolved, the input is returned unchanged. A
	 * literal address comes back in its textual form.
	 */
	public String chgHostToIP(String[] values)
	{
		String ret = values[1];
    	try 
    	{
    		InetAddress serverAddress = InetAddress.getByName(values[1]);
    		ret = serverAddress.getHostAddress();
    	}
    	catch (UnknownHostException e) 
	    {
	        e.printStackTrace();
	    }
    	return ret;
	}
	
	public String initSDK(String[] values)
	{
		// Reports INITCOMPLETE at once with an empty payload, so the caller sees initialization
		// finish without any SDK work.
		_activity.callback(Cocos2dxActivity.INITCOMPLETE, "");
		return "";
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	
	public void onRestart()
	{
		
	}
	
	public void onResume()
	{
		
	}
	
	public void onPause()
	{
		
	}
	
	public void onStart()
	{
		
	}
	
	public void onNewIntent(Intent data)
	{
		
	}
	
	public void onStop()
	{
		
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		
	}
	
	public String showLoginPage(String[] result)
	{
		return "";
	}
	
	public String loginOut()
	{
		return "";	
	}
	
	/**
	 * Returns the string "true" rather than a boolean, because every result crossing this bridge
	 * is a String.
	 */
	public String hasUserCenter()
	{
		return "true";
	}
	
	public String enterSNSCenter(String[] result)
	{
		return "";
	}
	
	public String showTip(String[] result)
	{
		return "";
	}
	
	public String getChildChannel()
	{
		return "";
	}
	
	public String pay(String[] result)
	{
		return "";
	}
	
	public String sendData(String[] result)
	{
		return "";
	}
	
	public String pressBack(String[] result)
	{
		// Only asks for confirmation with the action tag "exit" and does not end the activity
		// itself.
		Cocos2dxActivity.showConfirm("确定退出游戏?","exit");
		return "";
	}
	
	public String doExit(String[] result)
	{
		// Leaves the actual shutdown to the activity.
		_activity.doExit();
		return "";
	}
	
	public String doDestroy()
	{
		return "";
	}
	
	public void attachBaseContext(Context base)
	{
		
	}
	
	public String hasLoginOut(String[] result)
	{
		return "true";
	}
	
	public String confirmUserName(String[] result)
	{
		// Echoes the name passed in values[1] when one is given; otherwise it returns a fixed
		// default label.
		return result.length>1?result[1]:"已登录";
	}
	
	///////////////////////xinge push///////////////////////
    
    public String regNotify(String[] values)
    {
    	// With an account in values[1], the push token is registered against that account and the
    	// result is logged. Otherwise a plain device registration runs with no callback.
    	if(values.length>1)
    	{
    		final String account = values[1];
    		_activity.runOnUiThread(new Runnable() {
    			public void run()
    			{
    				final XGIOperateCallback xgCallback = new XGIOperateCallback() {
    					@Override
    					public void onSuccess(Object data, int flag) 
    					{
    						Log.d("sdbgj_xg", String.format("reg successed, token:%s,  code:%d", data.toString(), flag));
    					}
    					@Override
    					public void onFail(Object data, int errCode, String msg) 
    					{
    						Log.d("sdbgj_xg", String.format("reg failed, token:%s,  code:%d, arg2:%s", data.toString(), errCode, msg));
    					}
    				};
    				//注册接口 
    				XGPushManager.registerPush(_activity.getApplicationContext(), account, xgCallback);
    			}
    		});
    	}
    	else
    	{
    		_activity.runOnUiThread(new Runnable() {
    			public void run()
    			{	
    				XGPushManager.registerPush(_activity.getApplicationContext());
    			}
    		});
    	}
    	return "";
    }
    
    public String unRegNotify(String[] values)
    {
    	_activity.runOnUiThread(new Runnable() {
			public void run()
			{
				final XGIOperateCallback xgCallback = new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) 
					{
						Log.d("sdbgj_xg", String.format("unreg successed, token:%s,  code:%d", data.toString(), flag));
					}
					@Override
					public void onFail(Object data, int errCode, String msg) 
					{
						Log.d("sdbgj_xg", String.format("unreg failed, token:%s,  code:%d, arg2:%s", data.toString(), errCode, msg));
					}
				};
				// Unregisters the device from push, logging the result through the callback.
				XGPushManager.unregisterPush(_activity.getApplicationContext(), xgCallback);
			}
		});
    	
		return "";
    	
    }
    
    public String notifyToken(String values[])
    {
    	// Runs synchronously on the calling thread, unlike the other push calls, and returns the
    	// stored token directly.
    	return XGPushConfig.getToken(_activity.getApplicationContext());
    }
    
    public String setNotify(String values[])
    {
    	// Needs six entries: index 0 unused, then title, content, date, hour and minute. A
    	// five-entry array only logs the error and schedules nothing.
    	if(values.length>5)
    	{
    		final String title = values[1];
    		final String content = values[2];
    		final String date = values[3];
    		final String HH = values[4];
    		final String mm = values[5];
    		
    		_activity.runOnUiThread(new Runnable() {
    			public void run()
    			{
    				XGLocalMessage msg = new XGLocalMessage();
		    		msg.setType(1);
		    		msg.setTitle(title);
		    		msg.setContent(content);
		    		msg.setDate(date);
		    		msg.setHour(HH);
		    		msg.setMin(mm);
		    		// Schedules the notification and logs the values it was given.
		    		XGPushManager.addLocalNotification(_activity.getApplicationContext(), msg);
		    		Log.d("sdbgj_xg", String.format("setNotify add message success: %s, %s, %s %s:%s", title, content, date, HH, mm));
    			}
    		});
    	}
    	else
    	{
    		Log.d("sdbgj_xg", "setNotify wrong parameter");
    	}
    	return "";
    }
    
    public String cleanNofity(String values[])
    {
    	_activity.runOnUiThread(new Runnable() {
			public void run()
			{
				// Removes every local notification added through addLocalNotification.
				XGPushManager.clearLocalNotifications(_activity.getApplicationContext());
	    		Log.d("sdbgj_xg", "cleanNofity success");
			}
		});
    	return "";
    }
    
    public String setTag(String values[])
    {
    	// A missing tag is ignored silently, with no log entry; delTag behaves the same way.
    	if(values.length>1)
    	{
    		final String tag = values[1];
    		_activity.runOnUiThread(new Runnable() {
    			public void run()
    			{
    				XGPushManager.setTag(_activity.getApplicationContext(), tag);
		    		Log.d("sdbgj_xg", "setTag success");
    			}
    		});
    	}
    	
    	return "";
    }
    
    public String delTag(String values[])
    {
    	if(values.length>1)
    	{
    		final String tag = values[1];
    		_activity.runOnUiThread(new Runnable() {
    			public void run()
    			{
    				XGPushManager.deleteTag(_activity.getApplicationContext(), tag);
		    		Log.d("sdbgj_xg", "delTag success");
    			}
    		});
    	}
    	return "";
    }
    
    public String setRestartTime(String values[])
    {
    	// Does nothing in this base class and returns "".
    	return "";
    }
    
   	
}
