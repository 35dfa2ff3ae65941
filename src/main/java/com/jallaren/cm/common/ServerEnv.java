package com.jallaren.cm.common;

/** Environment of the campaign and analytics servers: 0 production, 1 release, 2 verify. */
public class ServerEnv {
	public static int env = 0;
}
