/*
 * Gathers device, locale, network and package facts for the SDK, and some of these values can come
 * from the LocalTest override file. The identifier chain runs from getIMEI to getAndroidId to
 * getAdvertisingId, so those calls report the Google advertising ID rather than a hardware or
 * settings identifier, with fallbacks when it is unavailable. Publisher language selection
 * combines the device locale with a supported-language list that is read from the test file or the
 * manifest meta-data and cached in a static list; the result is compared against and stored in
 * SdkPreferences.
 */
package com.ixtetec.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.common.test.TestDataType;
import com.ixtetec.kr.common.KrConstant;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.util.LogUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MobileInfoUtils {
	public static final String NODE = "supportLanguage";
	/**
	 * Loaded lazily by getPublisherLanguage; an empty list means it has not been loaded, so when
	 * no list is configured every call retries the load.
	 */
	private static List<String> languages = new ArrayList<String>();
	
	public static String getAdvertisingId(Context context) {
		try {
			// Checked by reflection first, so a host app without the Play services ads library
			// gets an empty string instead of a class-loading error.
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		} catch (ClassNotFoundException e1) {
			LogUtil.d("com.google.android.gms.ads.identifier.AdvertisingIdClient not found, getAdvertisingId failed");
			return "";
		}
		
		AdvertisingIdClient.Info info = null;
		try {
			// Any failure, including the library refusing to run on the main thread, is logged and
			// yields an empty ID.
			info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
		} catch (Throwable e) {
			LogUtil.i(e);
		}
		
		return info != null ? info.getId() : "";
	}
	
	public static String getAndroidId(Context context) {
		String id = getAdvertisingId(context);
		if (TextUtils.isEmpty(id)) {
			id = "";
		}
		return id;
	}
	
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getCurrentTimezoneOffset() { 
        TimeZone tz = TimeZone.getDefault();  
        GregorianCalendar calendar = new GregorianCalendar(tz);  
        int offsetInMillis = tz.getOffset(calendar.getTimeInMillis());  
        // Example: an offset of -19800000 ms gives -5 hours and -330 % 60 = -30 minutes, both made
        // positive as 05:30, then prefixed to -05:30.
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));  
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;  
        return offset;
    }
    
	public static String getIMEI(Context context) {
		String id = getAndroidId(context);
		if (TextUtils.isEmpty(id)) {
			// Only reached when no advertising ID is available.
			id = "000000000000000";
		}
		return id;
	}
	
	public static String getIMSI(Context context) {
		// Always the same fixed string, so getMCC always yields its first three characters.
		return "000000000000000";
	}
    
    public static List<String> getInstalledPackageNames(Context context) {
        List<String> result = new ArrayList<String>();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
            for (PackageInfo info : packageList) {
                // Apps flagged as system apps are skipped; any exception ends the collection and
                // returns whatever was gathered so far.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    result.add(info.packageName);
                }
            }
        }
        catch (Exception e) {
        }
        
        return result;
    }
	
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
    public static String getLanguageAndCountry() {
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }
    
    public static String getLastPublisherLanguage(Context context) {
    	return SdkPreferences.getInstance(context).getString(SdkPreferences.XP_PUBLISHER_LANGUAGE, "");
    }
    
    public static String getLocalMacAddress(Context context) {
    	String ret = "";
    	String macaddress = LocalTest.getInstance().getTestData(TestDataType.WIFI_MAC);
    	if (!TextUtils.isEmpty(macaddress)) {
    		// Only the test file supplies a MAC; for example aa:bb:cc:dd:ee:ff becomes
    		// aabbccddeeff, and otherwise the result is empty.
    		ret = macaddress.replace(":", "");
    	}
        
        return ret;
    }
    
	public static String getMCC(Context context) {
		String mcc = "000";
		String imsi = getIMSI(context);
		if (!TextUtils.isEmpty(imsi) && imsi.length() > 3) {
			mcc = imsi.substring(0, 3);
		}
		return mcc;
	}
	
	public static String getOsSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	
	public static String getOsVersion() {
		String osVersion = LocalTest.getInstance().getTestData(TestDataType.OS_VERSION);
		if (TextUtils.isEmpty(osVersion)) {
			osVersion = Build.VERSION.RELEASE;
		}
		return osVersion;
	}
	
	public static String getPhoneModel() {
		return Build.MODEL;
	}
	
    public static String getPublisherLanguage(Context context) {
        String result = getLanguage();
        if (languages.size() == 0) {
            try {
                languages = new ArrayList<String>(Arrays.asList(getSupportLanguages(context)));
                // Drops the single empty entry that getSupportLanguages returns when no list is
                // configured, leaving the list empty.
                languages.remove("");
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package entry returns the plain device language and leaves the cache
                // empty.
                LogUtil.d(e);
                return result;
            }
        }
        
        // Example: with en,zh_CN,fr supported, a zh_CN device gets zh_CN, a fr_FR device gets fr
        // and a de_DE device gets en, the first entry.
        if (languages.size() != 0) {
        	String languageAndCountry = getLanguageAndCountry();
        	if (languages.contains(languageAndCountry)) {
        		result = languageAndCountry;
        	}
        	else if (!languages.contains(result)) {
        		result = languages.get(0);
        	}
        }
        
        return result;
    }
    
    /**
     * Writes the width into size[0] and the height into size[1], so the caller must pass an array
     * of at least two elements.
     */
    public static void getScreenSize(Context context, int[] size) {
		Display display = null;
		if (context instanceof Activity) {
			display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
		} else {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			display = windowManager.getDefaultDisplay();
		}

		// Display.getSize exists from API 13; this branch uses the older getters up to and
		// including API 13.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			size[0] = display.getWidth();
			size[1] = display.getHeight();
		} else {
			Point screenSize = new Point();
			display.getSize(screenSize);

			size[0] = screenSize.x;
			size[1] = screenSize.y;
		}
	}
    
    private static String[] getSupportLanguages(Context context) throws PackageManager.NameNotFoundException {
        String nodeValue = null;
        
        // When the flag is on, a non-empty value from the test file takes priority over the
        // manifest.
        if (CommonDefine.ENABLE_EXTRA_TEST_FILE) {
        	nodeValue = LocalTest.getInstance().getParser().supportLanguage;
        }
        
        if (TextUtils.isEmpty(nodeValue)) {
	        PackageManager pm = context.getPackageManager();
	        ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // an app without any meta-data has no bundle at all
	        Bundle metaData = appInfo.metaData;
	        nodeValue = metaData != null ? metaData.getString(NODE) : null;
        }
        
        if (nodeValue == null) {
            return new String[]{""};
        }
        
        // Entries are not trimmed, so a space after a comma becomes part of the next name, and
        // that entry will not match a locale.
        return nodeValue.split(",");
    }
    
    public static List<String> getXpProducts(Context context) {
        List<String> ret = MobileInfoUtils.getInstalledPackageNames(context);
        Iterator<String> iterator = ret.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            // Keeps only the packages that KrConstant recognizes, removing the others in place
            // through the iterator.
            if (!KrConstant.containsXpProduct(packageName)) {
                iterator.remove();
            }
        }
        
		return ret;
	}
	
    public static boolean hasActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable();
    }
    
	public static boolean isPublisherLanguageChanged(Context context) {
		String currentPublisherLanguage = getPublisherLanguage(context);
		String lastPublisherLanguage = getLastPublisherLanguage(context);
        // Stays true until setLastPublisherLanguage stores the current value; an unset preference
        // reads as an empty string.
        return !currentPublisherLanguage.equals(lastPublisherLanguage);
	}
    
	public static void setLastPublisherLanguage(Context context, String newPublisherLanguage) {
		SdkPreferences.getInstance(context).setString(SdkPreferences.XP_PUBLISHER_LANGUAGE, newPublisherLanguage);
    }
}
