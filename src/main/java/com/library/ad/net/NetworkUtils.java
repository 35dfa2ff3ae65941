package com.library.ad.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.library.ad.AdEnvironment;

public final class NetworkUtils {
	private NetworkUtils() {
	}

	public static boolean isNetworkAvailable() {
		Context context = AdEnvironment.getContext();
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
