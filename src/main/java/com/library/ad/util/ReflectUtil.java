package com.library.ad.util;

import java.lang.reflect.Field;

public final class ReflectUtil {
	private ReflectUtil() {
	}

	/**
	 * The value of the first field of obj (its class or a superclass) whose declared type is type.
	 */
	public static Object getFieldByType(Object obj, Class<?> type) {
		if (obj == null) return null;
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == type) {
					try {
						f.setAccessible(true);
						return f.get(obj);
					} catch (Exception e) {
						AdLogger.log("getFieldByType: " + e);
					}
				}
			}
		}
		return null;
	}
}
