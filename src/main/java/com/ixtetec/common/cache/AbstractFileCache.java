/*
 * Stores cache values as one file per key under a directory in the app's cache folder; each file
 * holds a CacheFileHeader followed by the serialized value, encrypted with the seed kept in that
 * header. put builds a fresh header, serializes the value through the given CacheSerializer,
 * encrypts it and writes the header and then the payload. get reverses these steps and deletes the
 * file when it cannot produce a value. get, put and remove are synchronized on the instance, so
 * one cache object never interleaves work on its files.
 */
package com.ixtetec.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetec.common.cache.serializers.CacheSerializer;
import com.ixtetec.common.util.CharacterAESCrypt;
import com.ixtetec.xp.common.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache value to disk
 * 
 */
public abstract class AbstractFileCache extends Cache {
	protected String rootDir;

	public AbstractFileCache(Context context,String dirName) {
		// createRootDir calls the abstract getCacheDir and the overridable getPackageName while
		// this superclass constructor runs, so overrides must not depend on subclass fields, which
		// are still unset at that point.
		rootDir = createRootDir(context,dirName);
	}

	protected String createRootDir(Context context,String dirName) {
		rootDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
		rootDir = rootDir + '/' + getCacheDir() + '/'+ dirName ;
		String packageName = getPackageName(context);
		if (!TextUtils.isEmpty(packageName)) { // add package name child dir.
			rootDir = rootDir + '/'+packageName;
		}
		File dir = new File(rootDir);
		dir.mkdirs();
        
		LogUtil.w("rootDir:"+ dir.getAbsolutePath());
		return rootDir;
	}

	public abstract String getCacheDir();

	/**
	 * @return return the directory to in file system
	 */
	@Override
	public String getDir() {
		return rootDir;
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Reads and decrypts a cached value. The cache file is deleted when it is
	 * empty or cannot be read back.
	 */
	@Override
	public synchronized Object get(String key,CacheSerializer serializer) {
		File cacheFile =new File(rootDir+"/"+key);
		InputStream in = null;
		try {
			if (cacheFile.exists() && cacheFile.length() > 0) {
				byte[] data = new byte[(int) cacheFile.length()];
				in = new FileInputStream(cacheFile);
				in.read(data);
				CacheFileHeader header = new CacheFileHeader();
				// headerLen is the number of header bytes, or -1 when parsing throws; with -1 the
				// copy below fails, the inner catch logs it, and the file is deleted at the end.
				int headerLen = header.read(new ByteArrayInputStream(data));
				if (data.length > headerLen) {
					try {
						byte[] realDate = new byte[data.length - headerLen];
						System.arraycopy(data, headerLen, realDate, 0, realDate.length);
						realDate = CharacterAESCrypt.decrypt(header.getSeed(), realDate);
						in.close();
						in = new ByteArrayInputStream(realDate);
						return serializer.deserializeFromInputStream(in);
					} catch (Exception e) {
						LogUtil.w(e);
					}
				}
			} else {
				cacheFile.delete();
			}
		} catch (IOException e) {
			LogUtil.w(e);
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached on every path that did not return a value: a missing or empty file, a header
		// filling the whole file, or a failed read, decrypt or deserialize.
		cacheFile.delete();
		return null;
	}
	

	/**
	 * Writes the header followed by the encrypted, serialized value.
	 */
	@Override
	public synchronized void put(String key,Object value,CacheSerializer serializer) {
		OutputStream out = null;

		File dir = new File(rootDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File cacheFile = new File(rootDir + '/'+key);
		try {
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
			ByteArrayOutputStream header_out = new ByteArrayOutputStream();
			CacheFileHeader header = new CacheFileHeader();
			header.write(header_out);
			byte[] header_data = header_out.toByteArray();
			header_out.close();

			ByteArrayOutputStream dataout = new ByteArrayOutputStream();
			serializer.serializeToOutputStream(dataout, value);
			byte[] realData = dataout.toByteArray();
			try {
			  realData = CharacterAESCrypt.encrypt(header.getSeed(), realData);
			} catch (Exception e) {
			}
			
			// FileOutputStream truncates the existing file, so the old value is fully replaced;
			// the header goes first because get parses it from the start of the file.
			out = new FileOutputStream(cacheFile);
			out.write(header_data);
			out.write(realData);
		} catch (IOException e) {
			LogUtil.w(e);
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public synchronized void remove(String key) {
		File cacheFile = new File(rootDir +'/'+key);
		if(cacheFile.exists()){
			cacheFile.delete();
		}
	}

  
}
