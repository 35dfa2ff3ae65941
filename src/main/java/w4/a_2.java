package w4;

import android.content.Context;

import com.library.ad.AdEnvironment;
import com.library.remoteconfig.RemoteConfig;

/**
 * The AdColony set-up: the app context (a) and the AdColony app id from the remote config (b).
 */
public final class a_2 {
	public static String b = RemoteConfig.getInstance().getString("ADCOLONY_APP_ID", null);

	private a_2() {
	}

	public static Context a() {
		return AdEnvironment.getContext();
	}
}
