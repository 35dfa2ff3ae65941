package com.jallaren.cm;

import android.content.Context;

/** Holds the application context the app's encryption work runs in. */
public class NqCrypto
{
	private static Context context;

	public static synchronized void init(Context ctx)
	{
		if (context == null && ctx != null) context = ctx.getApplicationContext();
	}
}
