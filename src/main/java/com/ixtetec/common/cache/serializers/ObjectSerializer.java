/*
 * Adapts Java object serialization to CacheSerializer through one lazily created shared instance.
 * A value that is not Serializable is not stored, because writeObject throws and the exception is
 * logged and swallowed.
 */
package com.ixtetec.common.cache.serializers;

import com.ixtetec.xp.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectSerializer implements CacheSerializer {
	private static ObjectSerializer instance = null;

	private ObjectSerializer() {
	}

	public static ObjectSerializer sharedInstance() {
		if (null == instance) {
			instance = new ObjectSerializer();
		}

		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixtetec.common.cache.serializers.CacheSerializer#deserializeFromInputStream
	 * (java.io.InputStream)
	 */
	@Override
	public Object deserializeFromInputStream(InputStream in) throws IOException {
		ObjectInputStream objectIn = new ObjectInputStream(in);
		Object object = null;
		try {
			// Failures while reading the object, such as an unknown class, are logged and give
			// null; an IOException while reading the stream header propagates to the caller.
			object = objectIn.readObject();
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			objectIn.close();
		}

		return object;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixtetec.common.cache.serializers.CacheSerializer#serializeToOutputStream
	 * (java.io.OutputStream, java.lang.Object)
	 */
	@Override
	public void serializeToOutputStream(OutputStream out, Object object)
			throws IOException {
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		try {
			objectOut.writeObject(object);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		// Closing flushes the object stream into out; closing a ByteArrayOutputStream, as
		// AbstractFileCache passes, leaves its bytes readable.
		objectOut.close();
	}
}
