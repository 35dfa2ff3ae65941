/*
 * Gzip-compresses and decompresses data. The stream-to-stream versions copy through a 1024-byte
 * buffer, and the byte-array versions wrap the arrays in in-memory streams and call the stream
 * versions. The two directions report errors differently: compression wraps any failure in a
 * RuntimeException, while decompression lets IOException through.
 */
package com.ixtetec.xp.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GZipUtils {
    public static final int BUFFER = 1024;

    /**
     * Copies in 1024-byte chunks. Errors are logged and rethrown as an unchecked exception.
     * Closing gout writes the gzip trailer and also closes out.
     */
    public static void compress(InputStream in, OutputStream out) {
        int count = -1;
        GZIPOutputStream gout = null;
        byte data[] = new byte[BUFFER];
        try {
            gout = new GZIPOutputStream(out);
            while ((count = in.read(data, 0, BUFFER)) != -1) {
                gout.write(data, 0, count);
            }

            gout.flush();
        } catch (Exception e) {
            LogUtil.w(e);
            throw new RuntimeException(e);
        } finally {
            if (gout != null) {
                try {
                    gout.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Declared to throw IOException, but failures during compression arrive as RuntimeException
     * from the stream version. The result is read after compress has already closed output, which
     * a ByteArrayOutputStream still allows.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        compress(input, output);

        byte[] result = output.toByteArray();
        output.flush();
        output.close();
        input.close();

        return result;
    }

    /**
     * Errors propagate here as IOException. Input that is not gzip data throws from the
     * GZIPInputStream constructor. Closing gin also closes in, while out stays open.
     */
    public static void decompress(InputStream in, OutputStream out) throws IOException {

        GZIPInputStream gin = null;

        try {
            gin = new GZIPInputStream(in);

            int count = -1;

            byte data[] = new byte[BUFFER];

            // A read may return fewer than BUFFER bytes, so only the filled part of data is
            // written each time.
            while ((count = gin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }

        } finally {
            if (gin != null) {
                gin.close();
            }
        }

    }

    /**
     * Passing in the output of compress(bytes) gives back the original bytes. Closing the
     * byte-array streams afterwards has no effect on the result.
     */
    public static byte[] decompress(byte[] data) throws IOException {

        ByteArrayInputStream input = new ByteArrayInputStream(data);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        decompress(input, output);

        byte[] result = output.toByteArray();

        output.flush();
        output.close();
        input.close();
        return result;
    }

}
