package com.nq.sdk;

/**
 * Server environment; CommonDefine reads the URL prefixes under the keys NAME_XP and NAME_KR.
 */
public enum EnvType {
	DEVELOP, RELEASE, VERIFY, PRODUCTION
}
