package com.ixtetec.common.cache;

import com.ixtetec.common.cache.serializers.CacheSerializer;

/**
 * Key/value store of serialized objects.
 */
public abstract class Cache {

	public abstract String getDir();

	public abstract Object get(String key, CacheSerializer serializer);

	public abstract void put(String key, Object value, CacheSerializer serializer);

	public abstract void remove(String key);
}
