/*
 * Gives the app's package name, its version name and the state of the active network, each read
 * through one Context kept in a static field. setContext must run before any other method, since
 * each of them dereferences that field.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils
{
	private static Context _context = null;

	public static void setContext(Context context)
	{
		_context = context;
	}

	public static String getPackageName()
	{
		return _context.getPackageName();
	}

	public static String getVersionName()
	{
		try
		{
			return _context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	private static NetworkInfo getActiveNetworkInfo()
	{
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi()
	{
		NetworkInfo info = getActiveNetworkInfo();
		// Only the network type is checked, so a Wi-Fi network that is not yet connected still
		// gives true; no active network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
