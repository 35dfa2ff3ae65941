package com.ixtetec.common.cache.serializers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CacheSerializer {

	Object deserializeFromInputStream(InputStream in) throws IOException;

	void serializeToOutputStream(OutputStream out, Object object) throws IOException;
}
