package com.ixtetec.xp.view;

import android.content.Context;

public class ViewConstants {

	public static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
