/*
 * Keeps one object per file path. The object opens that file for writing and tries to take an
 * exclusive lock on it through its channel. Callers call openOutputStreamAndLock, write to the
 * returned stream, and then call closeOutputStreamAndUnlock, which releases the lock before
 * closing the channel and the stream.
 */
package com.ixtetec.xp.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

public class FileLockUtil {

    private static Map<String, FileLockUtil> mInstances = new HashMap<String, FileLockUtil>();
    private FileOutputStream mFileOutputStream;

    private FileChannel mChannel;
    private FileLock mLock;
    private String mPath;

    private FileLockUtil(String path) {
        mPath = path;
    }

    public static FileLockUtil getInstance(String path) {
        // The same path string always maps to the same object, so its stream, channel and lock
        // fields are shared by every caller that uses that path.
        if (!mInstances.containsKey(path)) {
            mInstances.put(path, new FileLockUtil(path));
        }

        return mInstances.get(path);
    }

    public void closeOutputStreamAndUnlock() throws IOException {
        // Releases in reverse order of opening: the lock, then its channel, then the stream. Each
        // null check lets this run even if opening stopped partway.
        if (mLock != null) {
            mLock.release();
        }

        if (mChannel != null) {
            mChannel.close();
        }

        if (mFileOutputStream != null) {
            mFileOutputStream.close();
        }
    }

    /**
     * Missing parent directories and the file itself are created first. Opening a FileOutputStream
     * truncates any existing content. tryLock returns at once instead of waiting for another
     * holder.
     */
    public FileOutputStream openOutputStreamAndLock() throws IOException {
        File file = new File(mPath);
        File parent = file.getParentFile();
        parent.mkdirs();
        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException("try to create temp file failed: " + mPath);
            }
        }

        mFileOutputStream = new FileOutputStream(file);
        mChannel = mFileOutputStream.getChannel();
        mLock = mChannel.tryLock();
        return mFileOutputStream;
    }
}
