package com.jallaren.cm.ad.nq;

/** The sibling apps the old family banner advertises. */
public enum AdType {
	Booster, ATF, CM
}
