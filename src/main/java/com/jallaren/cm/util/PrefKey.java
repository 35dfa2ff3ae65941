package com.jallaren.cm.util;

/** Keys of the later version's settings; each is stored under its own name. */
public enum PrefKey
{
	uid, key_show_nqfamily
}
