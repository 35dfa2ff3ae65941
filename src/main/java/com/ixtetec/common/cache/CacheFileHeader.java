/*
 * Builds and parses the header that precedes each cache file: a fixed tag, one length byte,
 * version and encrypt fields, then a random seed string that AbstractFileCache passes to
 * CharacterAESCrypt. The tag is stored as it is, while the length byte and the later fields pass
 * through Utils.encryptStream, and read makes the same call when parsing. write records the total
 * header length in the length byte, and read uses it to size the seed.
 */
package com.ixtetec.common.cache;

import com.ixtetec.kr.common.util.Utils;
import com.ixtetec.xp.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

class CacheFileHeader {

	private static final String MAGIC_TAG = "LK";
	
	private static final int TAG_LENGTH = MAGIC_TAG
			.getBytes().length;
	private String tag = MAGIC_TAG;
	
	private static final String VERSION = "1.0.0";
	private static final int VERSION_LENGTH = VERSION.getBytes().length;
	private String version = VERSION;
	
	public static final String ENCRYPT = "Y";
	
	private static final int ENCRYPT_LENGTH = ENCRYPT.getBytes().length;
	private String encrypt = ENCRYPT;
	
	private String seed ;

	private static final int HEADER_STRUCTURE_LENGTH = 1;

	/**
	 * Header size without the seed: tag (2 bytes) + version (5) + encrypt flag (1) + length byte
	 * (1) = 9.
	 */
	private static final int FILE_HEADER_LENGTH_WITHOUT_SEED_LENGTH = TAG_LENGTH
			+ VERSION_LENGTH + ENCRYPT_LENGTH + HEADER_STRUCTURE_LENGTH;

	private byte bLength;
	
	private String getRandomString(){
		// Decimal text of a negated random long, 1 to 20 characters, so the whole header is at
		// most 29 bytes and fits the single length byte.
		return (new SecureRandom().nextLong()*-1L) +"";
		
	}
	
	public CacheFileHeader() {
		init();
	}

	private void init() {
		this.tag = MAGIC_TAG;
		this.version = VERSION;
		this.encrypt = ENCRYPT;
		seed =getRandomString();
	}
  
	public String getSeed() {
		return seed;
	}
	
	public int read(InputStream in) {
		int readLen = -1;
		if (in != null) {
			try {
				byte[] header_data = new byte[FILE_HEADER_LENGTH_WITHOUT_SEED_LENGTH];
				//tag_data version_data  encrypt_data
				//seed_length 
				int length = in.read(header_data);
				// The length byte sits right after the tag; for a 5-character seed, write stored 9
				// + 5 = 14, so 14 - 9 = 5 seed bytes are read next.
				byte seed_length = header_data[TAG_LENGTH];
				seed_length = (byte) Utils.encryptStream(seed_length);
				bLength = seed_length;
				
				byte[] seed_data = new byte[seed_length
						- FILE_HEADER_LENGTH_WITHOUT_SEED_LENGTH];
				length = in.read(seed_data);
				seed_data = Utils.encryptStream(seed_data);
				
				seed = new String(seed_data);
				
				// Counts the seed bytes actually read, so the caller's encrypted payload starts at
				// this offset.
				readLen = FILE_HEADER_LENGTH_WITHOUT_SEED_LENGTH + length;
			} catch (Exception e) {
				LogUtil.w(e);
				return -1;
			}
		}
		return readLen;
	}
	
	public void write(OutputStream out) {
		if (out != null) {

			try {

				byte[] tag_data = tag.getBytes();
				byte[] version_data = version.getBytes();
				byte[] encrypt_data = encrypt.getBytes();
				byte[] seed_data = seed.getBytes();
				
				
				int headerLength = tag_data.length + 1 + version_data.length
						+ encrypt_data.length + seed_data.length;
				
				bLength = (byte)headerLength;
				ByteArrayOutputStream tempout = new ByteArrayOutputStream(
						headerLength);
				
				tempout.write(tag_data);
				tempout.write(Utils.encryptStream(bLength));
				tempout.write(Utils.encryptStream(version_data));
				tempout.write(Utils.encryptStream(encrypt_data));
				tempout.write(Utils.encryptStream(seed_data));

				byte[] data = tempout.toByteArray();
				
				out.write(data);
			} catch (Exception e) {
				LogUtil.w(e);
			}

		}

	}

}
