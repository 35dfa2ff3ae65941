package k5;

import android.content.Context;

import com.library.ad.AdEnvironment;

public final class AppContextHolder {
	private AppContextHolder() {
	}

	public static Context getContext() {
		return AdEnvironment.getContext();
	}
}
