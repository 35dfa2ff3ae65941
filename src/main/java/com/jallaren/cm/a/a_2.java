package com.jallaren.cm.a;

/** Environment of the campaign and analytics servers: 0 production, 1 release, 2 verify. */
public class a_2 {
	public static int d = 0;
}
