package com.library.caller.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.library.ad.AdEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

public final class CallerUtils {
	private CallerUtils() {
	}

	/**
	 * The object of the given type that target already holds (in a field, or in a field of a
	 * field down to depth levels, collections included), so a wrapper can forward to it; null if none.
	 */
	public static Object createProxy(Object target, Class<?> type, int depth) {
		if (target == null || depth <= 0) {
			return null;
		}
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
				Object value;
				try {
					f.setAccessible(true);
					value = f.get(target);
				} catch (Exception e) {
					continue;
				}
				Object found = match(value, type, depth);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static Object match(Object value, Class<?> type, int depth) {
		if (value == null) return null;
		if (type.isInstance(value)) return value;
		if (value instanceof Collection) {
			for (Object o : (Collection<?>) value) {
				if (type.isInstance(o)) return o;
			}
			return null;
		}
		if (value instanceof String || value instanceof Number || value instanceof Context || value.getClass().getName().startsWith("android.")) {
			return null;
		}
		return createProxy(value, type, depth - 1);
	}

	/** "WIFI", "MOBILE" (or the network's type name), or "No Network". */
	public static String getNetworkState() {
		Context context = AdEnvironment.getContext();
		ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "No Network";
		}
		return info.getTypeName() == null ? "Unknown" : info.getTypeName().toUpperCase();
	}
}
