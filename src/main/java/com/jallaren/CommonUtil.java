package com.jallaren;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.jallaren.mm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

/** Helpers shared by the whole app: device and build facts, times, text checks, calls. */
public class CommonUtil
{
	/** Fills the build's identity into AppConfig and returns it as one set of properties. */
	public static Properties buildConfig(Application app, Context context)
	{
		AppConfig.pid = context.getPackageName();
		AppConfig.productId = AppConfig.pid;
		AppConfig.osName = "android_" + Build.VERSION.RELEASE;
		AppConfig.channelCode = getChannelCode(context);
		Properties p = new Properties();
		p.setProperty("pid", AppConfig.pid);
		p.setProperty("os", AppConfig.osName);
		p.setProperty("channel", AppConfig.channelCode);
		p.setProperty("version", DeviceInfo.getVersionName());
		p.setProperty("model", getDeviceModel());
		return p;
	}

	/** "31" simplified Chinese (China), "30" other Chinese, "29" traditional Chinese, "1" any other language. */
	public static String getLanguage()
	{
		Locale l = Locale.getDefault();
		if (!"zh".equals(l.getLanguage())) return "1";
		String c = l.getCountry();
		if ("TW".equals(c) || "HK".equals(c) || "MO".equals(c) || "Hant".equals(l.getScript())) return "29";
		return "CN".equals(c) ? "31" : "30";
	}

	public static void setAppLabel(Context context, String label)
	{
		if (context instanceof Activity) ((Activity) context).setTitle(label);
	}

	public static void updateTitleBar(Activity activity)
	{
		TextView title = (TextView) activity.findViewById(R.id.activity_name);
		if (title != null && title.getText().length() == 0) title.setText(activity.getTitle());
	}

	public static String getHomeUrl() { return ServerConfig.getBaseUrl(null) + "/"; }

	public static String getAntivirusUrl() { return ServerConfig.getBaseUrl(null) + "/antivirus"; }

	/** The installed antivirus of the same maker, "" when there is none. */
	public static String getAntivirusPackage(Context context)
	{
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			if (pi.packageName.contains("com.jallaren") && pi.packageName.contains("antivirus")) return pi.packageName;
		}
		return "";
	}

	public static String getSystemInfo(Context context)
	{
		return "Android " + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getModel() { return getDeviceModel().toLowerCase(Locale.US); }

	public static String getDeviceModel() { return Build.MODEL == null ? "" : Build.MODEL; }

	/** Dual-mode (CDMA and GSM) phones are the xt800. */
	public static boolean isDualMode() { return getModel().equals("xt800"); }

	public static boolean isDualModePhone() { return isDualMode(); }

	public static String getDeviceId(Context context)
	{
		if (AppConfig.useCustomIds && AppConfig.imeiValue.length() > 0) return AppConfig.imeiValue;
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The subscriber id, or null where the phone has none or the app may not read it. */
	public static String getSecondaryId(Context context)
	{
		if (AppConfig.useCustomIds && AppConfig.imsiValue.length() > 0) return AppConfig.imsiValue;
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String getChannelCode(Context context)
	{
		try {
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.get("channel") != null) return String.valueOf(meta.get("channel"));
		} catch (Exception e) {
		}
		return "";
	}

	public static String getCcv(Context context) { return getChannelCode(context); }

	public static String getPcv(Context context) { return context.getPackageName(); }

	// times
	private static String format(String pattern, long time) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(time)); }

	public static String now() { return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()); }

	public static String getTimestampText() { return now(); }

	public static String getCurrentTime() { return format("yyyy-MM-dd HH:mm", System.currentTimeMillis()); }

	/** The current time to the minute. */
	public static long currentTime() { return System.currentTimeMillis() / DateUtils.MINUTE_IN_MILLIS * DateUtils.MINUTE_IN_MILLIS; }

	public static long getNowTime() { return currentTime(); }

	public static long getDayStart()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static long getDayEnd() { return getDayStart() + intervalMillis(24, 0) - 1; }

	public static boolean isSameDay(long time) { return time >= getDayStart() && time <= getDayEnd(); }

	public static long intervalMillis(int hours, int minutes) { return (hours * 60L + minutes) * DateUtils.MINUTE_IN_MILLIS; }

	/** A window of hours of the day, "from-to". */
	public static String getTimeWindow(int fromHour, int toHour) { return fromHour + "-" + toHour; }

	/** A random time within the hour window, the given number of days from today. */
	public static long nextTimeMillis(int days, String window)
	{
		String[] h = window.split("-");
		int from = Integer.parseInt(h[0].trim()), to = Integer.parseInt(h[1].trim());
		long offset = (long) new Random().nextInt((int) intervalMillis(Math.max(to - from, 1), 0));
		return getDayStart() + intervalMillis(24 * days + from, 0) + offset;
	}

	// text
	public static boolean isEmail(String s) { return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"); }

	public static boolean isNumeric(String s) { return s != null && s.matches("\\d+"); }

	public static boolean isValidPassword(String s) { return isNumeric(s); }

	public static boolean containsUnicode(String s)
	{
		for (int i = 0; s != null && i < s.length(); i++) if (s.charAt(i) > 127) return true;
		return false;
	}

	public static boolean isInArray(String[] array, String s)
	{
		if (array == null || s == null) return false;
		for (String a : array) if (s.equals(a)) return true;
		return false;
	}

	/** The number cut to its first max characters, with "..." where it was cut. */
	public static String shortenNumber(String number, int max)
	{
		return number == null || number.length() <= max ? number : number.substring(0, max) + "...";
	}

	public static int getPercent(int part, int whole) { return whole <= 0 ? 0 : part * 100 / whole; }

	public static void setButtonText(TextView view, String text) { view.setText(text); }

	/** Every phone number of the system contacts. */
	public static ArrayList loadPhoneNumbers(Context context)
	{
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (c == null) return numbers;
		while (c.moveToNext()) if (c.getString(0) != null) numbers.add(c.getString(0).replace(" ", "").replace("-", ""));
		c.close();
		return numbers;
	}

	// calls
	public static void dial(Context context, String number)
	{
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(call);
	}

	public static void callBack(Context context, String number) { dial(context, number); }
}
