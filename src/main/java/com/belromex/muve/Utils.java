/*
 * Static helpers with no state of their own: the version name from the package manager, a short
 * toast, boolean and int values in the private preferences file "muve", and whether an active
 * network is connected.
 */
package com.belromex.muve;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: the app version, short messages, the app's preferences and
 * the network state.
 */
public class Utils
{
	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("muve", Context.MODE_PRIVATE);
	}

	public static String getAppVer(Context context)
	{
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package isn't found, the version reads as an empty string.
			return "";
		}
	}

	public static void showInfo(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean readBool(Context context, String key)
	{
		// A key that was never written reads as false.
		return prefs(context).getBoolean(key, false);
	}

	public static void writeBool(Context context, String key, boolean value)
	{
		// commit writes before returning, so the value is there at the next launch even if the
		// process ends at once.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static int readInt(Context context, String key, int defValue)
	{
		return prefs(context).getInt(key, defValue);
	}

	public static void writeInt(Context context, String key, int value)
	{
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean isOnline(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; the tests go offline by setting
		// the active network to null.
		return info != null && info.isConnected();
	}
}
