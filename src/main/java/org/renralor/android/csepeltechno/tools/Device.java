/*
 * Static lookups of device and account details through Android system services: the first Google
 * account, device and SIM strings, whether a network is active, the physical screen diagonal, and
 * running processes matched by pid or name. Most of the string lookups return an empty string
 * instead of null when nothing is found.
 */
package org.renralor.android.csepeltechno.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.LinkedList;
import java.util.List;

public class Device {

	public static String getAccountEmail(Context context) 
	{
		AccountManager manager = AccountManager.get(context); 
		// Returns the name of the first com.google account, or an empty string when none is
		// registered.
		Account account = getAccount(manager);        

		String gmailAccounts = "";

		if (account == null) 
		{
			gmailAccounts = "";
		} 
		else 
		{
			gmailAccounts = account.name;
		}

		return gmailAccounts;
	}
	
	
	public static Account getAccount(AccountManager manager) 
	{
		Account[] accounts = manager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) 
		{
			// Only the first account is used when there are several.
			account = accounts[0];
		} 
		else 
		{
			account = null;
		}
		return account;
	}
	
	public static String getAndroidDeviceId(Context c)
	{
		String androidId = Settings.Secure.getString(c.getContentResolver() ,Settings.Secure.ANDROID_ID);
		// Normalised to an empty string so that callers need no null check.
		if(androidId == null) androidId = "";
		return androidId;
	}
	
	public static String getDeviceId(Context c)
	{
		String deviceId="";
		TelephonyManager mTelephonyMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if(mTelephonyMgr!=null)
		{
			if(deviceId==null) deviceId = "";
		}
		return deviceId;
	}
	
	public static String getSimSerialNumber(Context c)
	{
		String deviceId="";
		TelephonyManager mTelephonyMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if(mTelephonyMgr!=null)
		{
			// Returns an empty string both when there is no telephony service and when it reports
			// no serial.
			deviceId = mTelephonyMgr.getSimSerialNumber(); 
			if(deviceId==null) deviceId = "";
		}
		return deviceId;
	}
	
	public static String getPhoneNumber(Context c)
	{
		TelephonyManager tMgr =(TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNo = tMgr.getLine1Number();
		return phoneNo;
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True when the system reports any active network.
	    return activeNetworkInfo != null;
	}
	
	public static float getScreenSize(Activity a)
	{
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = 0, y = 0;
		// Pixels divided by dots per inch give each side in inches, and the result is the
		// diagonal. For example, 1080 by 1920 at 400 dpi gives 2.7 and 4.8, so about 5.51.
		x = dm.widthPixels/dm.xdpi;
		x = x*x;
		y = dm.heightPixels/dm.ydpi;
		y = y*y;
		return (float)Math.sqrt(x + y);		
	}
	
	public static String getProcessNameByPID(Context c, int pid)
	{
		 ActivityManager manager = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
		 for(RunningAppProcessInfo process : manager.getRunningAppProcesses())
		 {  
			 // Returns the name of the first running process with this pid, or an empty string if
			 // none matches.
			 if(process.pid == pid)
			 {
				 return process.processName;
			 }
		 } 
		 return "";
	}
	
	public static List<RunningAppProcessInfo> getProcessesByName(Context c, String processName)
	{
		ActivityManager manager = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = new LinkedList<RunningAppProcessInfo>();
		for(RunningAppProcessInfo process : manager.getRunningAppProcesses())
		{  
			// Collects every process with an equal name, in the order the manager lists them; an
			// empty list means none matched.
			if(process.processName.equals(processName))
			{
				processes.add(process);
			}
		} 
		
		return processes;
	}
}
