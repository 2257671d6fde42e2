/*
 * Exposes device utilities to Titanium JavaScript as a Kroll module: a partial wake lock kept in
 * the wakeLock field, theme and telephony checks, Wi-Fi and cell signal levels, device credential
 * prompting, launching other apps, restarting or closing the app, and data usage totals. For
 * credentials, authenticateApp launches the confirm-credential screen or falls back to security
 * settings, and resultHandler turns the returned result into an "authenticated" event carrying a
 * success flag. The data usage methods all measure from local midnight up to the moment of the
 * call, either for the whole device or, in the per-app variants, only for buckets whose uid
 * matches getuid. The usage queries depend on the usage access that hasDataUsagePermission checks
 * and requestDataPermission lets the user grant.
 */
package com.seldetec.foodtecutils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.icu.util.Calendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Iterator;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.util.TiActivityResultHandler;
import org.appcelerator.titanium.util.TiActivitySupport;

/**
 * The id given here is the same one CommonJsSourceProvider uses to build the asset path
 * Resources/com.seldetec.foodtecutils.js.
 */
@Kroll.module(name = "Foodtecutils", id = "com.seldetec.foodtecutils", requiredModules = {})
public class FoodtecutilsModule extends KrollModule {

	// Standard Debugging variables
	private static final String LCAT = "FoodtecutilsModule";
	// These two codes tell apart the results that reach the result handler, so they must stay
	// distinct.
	private static final int SECURITY_SETTING_REQUEST_CODE = 233;
	private static final int LOCK_REQUEST_CODE = 221;

	private static final boolean DBG = TiConfig.LOGD;

	public FoodtecutilsModule() {
		super();
	}

	// Runs when the application is created and is static, so it cannot touch instance fields such
	// as wakeLock; at present it only logs.
	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app) {
		// put module init code that needs to run when the application is
		// created
		Log.d(LCAT, "inside onAppCreate");
	}

	// Holds the lock created by the latest enableWake call; it is null until then and keeps the
	// released lock object after disableWake, since that method never resets it.
	public PowerManager.WakeLock wakeLock = null;

	@Kroll.method
	public void enableWake() {
		PowerManager pm = (PowerManager) TiApplication.getAppRootOrCurrentActivity().getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// Each call releases the lock held before and replaces it with a new one, so disableWake
		// releases the only lock held.
		disableWake();
		// A partial wake lock keeps the CPU running while the screen may turn off; acquire without
		// a timeout holds it until disableWake releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
		wakeLock.acquire();
	}

	@Kroll.method
	public void disableWake() {
		// The isHeld check is needed because releasing a reference-counted wake lock that is not
		// held throws, so calling disableWake twice or before enableWake stays harmless.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Kroll.method
	public Boolean isDarkTheme() {
		// Masking keeps only the night bits of uiMode, for example 0x21 & 0x30 gives 0x20, which
		// is UI_MODE_NIGHT_YES; an undefined night mode (0) yields false.
		int nightModeFlags = TiApplication.getInstance().getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
	}

	@Kroll.method
	public Boolean hasTelephonyFeature() {
		// Devices without a cellular radio, such as many tablets, report false here, which callers
		// can use before asking for cell signal.
		return TiApplication.getAppRootOrCurrentActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Open a Youtube Video
	 *
	 */
	@Kroll.method
	public void openYoutubeVideo(String youtubeID) {
		PackageManager packageManager = TiApplication.getAppRootOrCurrentActivity().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeID));
		intent.putExtra("force_fullscreen", true);

		// resolveActivity returns null when no installed app handles the vnd.youtube scheme, so
		// the browser URL with the same video id is opened instead.
		if (intent.resolveActivity(packageManager) != null) {
			TiApplication.getAppRootOrCurrentActivity().startActivity(intent); // Try to play the video in youtube
		} else {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.youtube.com/watch?v=" + youtubeID));
			TiApplication.getAppRootOrCurrentActivity().startActivity(browserIntent);  //If youtube not installed, open the video on a browser
		}
	}

	@Kroll.method
	public String getCurrentSsid() {
		ConnectivityManager connManager = (ConnectivityManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// The empty string is returned when there is no connected active network, when no WifiInfo
		// is available, or when the SSID is null or blank; otherwise the SSID is passed on as
		// WifiManager reports it, which usually includes surrounding double quotes.
		String ssid = "";
		if (networkInfo != null && networkInfo.isConnected()) {
			WifiManager wifiManager = (WifiManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				ssid = wifiInfo.getSSID();
				if (ssid == null || ssid.trim().isEmpty()) {
					ssid = "";
				} 
			}
		}
		return ssid;
	}

	@Kroll.method
	public int getWifiSignal() {
		ConnectivityManager connManager = (ConnectivityManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		// A result of 0 therefore means either no connected network or the weakest Wi-Fi level;
		// the two cases cannot be told apart by the caller.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return 0;
		} else {
			WifiManager wm = (WifiManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi = wm.getConnectionInfo();
			// calculateSignalLevel with 5 levels maps the RSSI onto 0 to 4, so a strong signal
			// such as -50 dBm lands at the top level 4 and a very weak one at 0.
			int wifiLevel = WifiManager.calculateSignalLevel(wifi.getRssi(), 5);
			return wifiLevel;
		}
	}

	@Kroll.method
	public int getGSMSignal() {
		// Stays 0 when no cell is reported, when the first cell is of another type, or when any
		// exception is raised, for example a null cell list or a missing permission.
		int strength = 0;
		try
		{
			TelephonyManager telManager = (TelephonyManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE);
			Iterator<CellInfo> cellInfos = telManager.getAllCellInfo().iterator();
			// Only the first reported cell is taken into account
			if (cellInfos.hasNext()) {
				CellInfo cellInfo = cellInfos.next();
				if (cellInfo instanceof CellInfoGsm) {
					return ((CellInfoGsm) cellInfo).getCellSignalStrength().getLevel();
				}
				if (cellInfo instanceof CellInfoCdma) {
					return ((CellInfoCdma) cellInfo).getCellSignalStrength().getLevel();
				}
				if (cellInfo instanceof CellInfoLte) {
					return ((CellInfoLte) cellInfo).getCellSignalStrength().getLevel();
				}
				if (cellInfo instanceof CellInfoWcdma) {
					// Unlike the other types, WCDMA assigns the level and falls through to the
					// shared return, giving the same 0 to 4 result.
					strength = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getLevel();
				}
			}
		} catch (Exception ex) {
		}
		return strength;
	}

	@Kroll.method
	public Boolean isKeyGuardSecure() {
		KeyguardManager keyguardManager = (KeyguardManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.KEYGUARD_SERVICE);
		// isKeyguardSecure exists only from Jelly Bean on, so older devices always report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return keyguardManager.isKeyguardSecure();
		}
		return false;
	}

	@Kroll.method
	public void authenticateApp() {
		KeyguardManager keyguardManager = (KeyguardManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.KEYGUARD_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The intent is null when the device has no secure lock screen; both request codes
			// pass resultHandler so that its onResult receives whichever screen returns. Below
			// Lollipop nothing is launched and no event fires.
			Intent intent = keyguardManager.createConfirmDeviceCredentialIntent("", "");
			try {
				((TiActivitySupport) TiApplication.getAppCurrentActivity()).launchActivityForResult(intent, LOCK_REQUEST_CODE, resultHandler);
			} catch (Exception e) {
				// If the credential prompt cannot be launched, security settings open so a lock
				// can be set up. The result handler then retries on return.
				Intent settingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
				// If security settings cannot be opened either, the failure is only logged and no
				// authenticated event is fired, so JavaScript callers receive no answer.
				try {
					((TiActivitySupport) TiApplication.getAppCurrentActivity()).launchActivityForResult(settingsIntent, SECURITY_SETTING_REQUEST_CODE, resultHandler);
				} catch (Exception ee) {
					Log.e("Exception", ee.getMessage());
				}
			}
		}
	}

	// Receives the results of both launches in authenticateApp and fires one "authenticated" event
	// with a success boolean, except when returning from settings with a secure lock, where it
	// launches the credential prompt again instead of firing.
	TiActivityResultHandler resultHandler = new TiActivityResultHandler() {
		public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
			if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
				//determine if a secure lock screen is now set up
				if (isKeyGuardSecure()) {
					authenticateApp(); // Launch activity to confirm credentials.
				} else {
					HashMap event = new HashMap();
					event.put("success", false);
					fireEvent("authenticated", event);
				}
			}
			if (requestCode == LOCK_REQUEST_CODE) {
				if (resultCode == Activity.RESULT_OK) {
					HashMap event = new HashMap();
					event.put("success", true);
					fireEvent("authenticated", event);
				} else {
					HashMap event = new HashMap();
					event.put("success", false);
					fireEvent("authenticated", event);
				}
			}
		}

		public void onError(Activity activity, int requestCode, Exception e) {
			// The request code is used as the log tag, so 221 or 233 shows which of the two
			// launches failed.
			Log.e("" + requestCode, e.getMessage());
		}
	};

	// Each missing link in the activity, context, package manager chain returns false; on Android
	// 11 and later a package hidden by package visibility rules also reports as not installed.
	@Kroll.method
	public Boolean isAppInstalled(String appName) {
		Activity activity = getActivity();
		if (activity == null) {
			Log.d(LCAT, "getActivity() returned null");
			return false;
		}
		Context context = activity.getBaseContext();
		if (context == null) {
			Log.d(LCAT, "getBaseContext() returned null");
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			Log.d(LCAT, "getPackageManager() returned null");
			return false;
		}
		try {
			// Flag 0 asks for no extra package details; only whether the lookup succeeds matters
			// here.
			PackageInfo packageInfo = packageManager.getPackageInfo(appName, 0);
			if (packageInfo != null) {
				return true;
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(LCAT, "NameNotFoundException");
		}
		return false;
	}

	// Nothing is started and nothing is reported when the package is absent or has no launcher
	// activity, because getLaunchIntentForPackage then returns null.
	@Kroll.method
	public void openAppByID(String appName) {
		Activity activity = getActivity();
		if (activity == null) {
			Log.d(LCAT, "getActivity() returned null");
			return;
		}
		Context context = activity.getBaseContext();
		if (context == null) {
			Log.d(LCAT, "getBaseContext() returned null");
			return;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			Log.d(LCAT, "getPackageManager() returned null");
			return;
		}
		try {
			Intent launchIntent = packageManager.getLaunchIntentForPackage(appName);
			if (launchIntent != null) {
				context.startActivity(launchIntent);
				return;
			}
		} catch (ActivityNotFoundException e) {
			Log.d(LCAT, "ActivityNotFoundException");
			return;
		}
	}


	// CLEAR_TASK together with NEW_TASK removes the activities of the existing task before the
	// launcher activity starts, but the current process keeps running, unlike restartApplication.
	@Kroll.method
	public void restartApplicationOnExit() {
		Intent startIntent = TiApplication.getInstance().getPackageManager()
				.getLaunchIntentForPackage(TiApplication.getInstance().getPackageName());
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		TiApplication.getInstance().startActivity(startIntent);
	}
    
    @Kroll.method
	public void restartApplication() {
		Intent startIntent = TiApplication.getInstance().getPackageManager()
				.getLaunchIntentForPackage(TiApplication.getInstance().getPackageName());
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		TiApplication.getInstance().startActivity(startIntent);
		TiApplication.getAppRootOrCurrentActivity().finish(); // Finishing main activity of Titanium
		// Ends the current process right after the relaunch is requested and the activity is
		// finished, so no in-memory state, including the wakeLock field, carries over.
		System.exit(0);
	}
    
    @Kroll.method
	public void closeApplication() {
		// finishAndRemoveTask also drops the app from the recent tasks list before the process
		// exits.
		TiApplication.getAppRootOrCurrentActivity().finishAndRemoveTask();
		System.exit(0);
	}

    @Kroll.method
	public boolean hasDataUsagePermission() {
		AppOpsManager appOps = (AppOpsManager)
				TiApplication.getInstance().getSystemService(Context.APP_OPS_SERVICE);
		// Only MODE_ALLOWED counts as granted; MODE_DEFAULT, which is the state before the user
		// ever toggles usage access, is reported as false.
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), TiApplication.getInstance().getPackageName());
		return (mode == AppOpsManager.MODE_ALLOWED);
	}

    @Kroll.method
	public void requestDataPermission() {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		// NEW_TASK is required because the settings screen is started from the application context
		// rather than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TiApplication.getInstance().startActivity(intent);
	}

	@Kroll.method
	public long getPackageBytesMobileDevice() {

		// The start of the interval becomes local midnight today, for example a call at
		// 14:35:20.500 queries from 00:00:00.000 of the same day up to now.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
		calendar.clear(Calendar.MINUTE); // set minutes to zero
		calendar.clear(Calendar.SECOND); //set seconds to zero
		calendar.clear(Calendar.MILLISECOND);
        
        TelephonyManager telephonyManager = (TelephonyManager) TiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// May be null on Android 10 and later, which makes the query below cover all mobile
		// networks.
		@SuppressLint("MissingPermission")
		String subscriberId = subscriberId(telephonyManager);
		NetworkStatsManager networkStatsManager = (NetworkStatsManager) TiApplication.getInstance().getSystemService(Context.NETWORK_STATS_SERVICE);
		NetworkStats.Bucket bucket;
		try {
			// querySummaryForDevice returns one bucket summing traffic for the whole device, so
			// received plus transmitted bytes give the total; -1 signals a failed query, distinct
			// from a real 0.
			bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId, calendar.getTimeInMillis(),  System.currentTimeMillis());
			Log.i("Info", "Total: " + (bucket.getRxBytes() + bucket.getTxBytes()));
			return bucket.getRxBytes() + bucket.getTxBytes();
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(">>>>>",e.getMessage());
			return -1;
		}
	}

	@Kroll.method
	public long getPackageBytesWifiDevice() {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
		calendar.clear(Calendar.MINUTE); // set minutes to zero
		calendar.clear(Calendar.SECOND); //set seconds to zero
		calendar.clear(Calendar.MILLISECOND);
        
		NetworkStatsManager networkStatsManager = (NetworkStatsManager) TiApplication.getInstance().getSystemService(Context.NETWORK_STATS_SERVICE);
		NetworkStats.Bucket bucket;
		try {
			// Wi-Fi has no subscriber, so an empty id is passed and the single device bucket is
			// summed as in the mobile variant.
			bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", calendar.getTimeInMillis(), System.currentTimeMillis());
			Log.i("Info", "Total: " + (bucket.getRxBytes() + bucket.getTxBytes()));
			return bucket.getRxBytes() + bucket.getTxBytes();
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(">>>>>",e.getMessage());
            return -1;
		}
	}
    
    @TargetApi(23)
    @Kroll.method
    public long getPackageBytesMobile() {
        
        Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
		calendar.clear(Calendar.MINUTE); // set minutes to zero
		calendar.clear(Calendar.SECOND); //set seconds to zero
		calendar.clear(Calendar.MILLISECOND);
        
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) TiApplication.getInstance().getSystemService(Context.NETWORK_STATS_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) TiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint("MissingPermission") String subscriberId = subscriberId(telephonyManager);
        NetworkStats stats;
        try{
            long bytes = 0;
            // querySummary returns one bucket per uid and state, so the loop must add up every
            // bucket belonging to this app rather than read a single total.
            stats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, calendar.getTimeInMillis(), System.currentTimeMillis());
			// The do-while reads a bucket before the first hasNextBucket check, and the closing
			// hasNextBucket decides whether another read follows.
			do{
                NetworkStats.Bucket current = new NetworkStats.Bucket();
                stats.getNextBucket(current);

                int uid = current.getUid();
                // For example two matching buckets of 1,000 received plus 500 sent and 200 plus
                // 300 sum to 2,000 bytes.
                if(getuid() == uid){
                    Log.e("abc", "Start Time Stamp: " + current.getStartTimeStamp());
                    Log.e("abc", "End Time Stamp: " + current.getEndTimeStamp());

                    bytes = current.getRxBytes() + current.getTxBytes() + bytes;
                }
            }while (stats.hasNextBucket());
			// Closing releases the stats handle; on a RemoteException the method returns -1 before
			// reaching this line.
			stats.close();
			Log.e("bytes number is ",""+bytes);
            return bytes;
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(">>>>>",e.getMessage());
            return -1;
        }
    }
    
    
    // Android 10 and later keep the subscriber id from ordinary apps; null then asks for the
    // traffic of all mobile networks.
    @SuppressLint("MissingPermission")
    private static String subscriberId(TelephonyManager telephonyManager) {
        try {
            return telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    // Looks up the app's own uid through its package name; -1 comes back only when that lookup
    // throws NameNotFoundException.
    private int getuid() {
        int uid = -1;
        try {
            ApplicationInfo info = TiApplication.getInstance().getPackageManager()
                    .getApplicationInfo(TiApplication.getInstance().getPackageName(), 0);
            uid = info.uid;
            return uid;
        }
        catch (PackageManager.NameNotFoundException e) {
            return uid;
        }
        
    }

	@TargetApi(23)
	@Kroll.method
	public long getPackageBytesWifi() {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
		calendar.clear(Calendar.MINUTE); // set minutes to zero
		calendar.clear(Calendar.SECOND); //set seconds to zero
		calendar.clear(Calendar.MILLISECOND);

		NetworkStatsManager networkStatsManager = (NetworkStatsManager) TiApplication.getInstance().getSystemService(Context.NETWORK_STATS_SERVICE);
		NetworkStats stats;
		try{
			long bytes = 0;
			// As in getPackageBytesMobile, buckets are summed only where their uid equals getuid,
			// here over Wi-Fi traffic from local midnight to now.
			stats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, "", calendar.getTimeInMillis(), System.currentTimeMillis());
			do{
				NetworkStats.Bucket current = new NetworkStats.Bucket();
				stats.getNextBucket(current);

				int uid = current.getUid();
				if(getuid() == uid){
					Log.e("abc", "Start Time Stamp: " + current.getStartTimeStamp());
					Log.e("abc", "End Time Stamp: " + current.getEndTimeStamp());

					bytes = current.getRxBytes() + current.getTxBytes() + bytes;
					Log.e("inside","data inside : " +bytes);
				}
			}while (stats.hasNextBucket());
			stats.close();
			return bytes;
		}catch (RemoteException e) {
			e.printStackTrace();
			Log.e(">>>>>",e.getMessage());
			return -1;
		}
	}
}
