/*
 * Keeps the number of ".tmp" files under a cache directory tree at or below a limit by deleting
 * the least recently modified ones. trim runs on a background thread: it counts the .tmp files,
 * collects every file in the tree, sorts them newest first, and removes entries from the end of
 * that list. The thread holds the cleaner's lock, so the trims of one cleaner never overlap.
 */
package com.ixtetec.xp.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageCacheCleaner {
    private static final int MAX_NUMBER = 30;
    private static final String SUFFIX = ".tmp";

    private File cachedFile;
    private List<File> cachedChildFiles;

    /**
     * Count of .tmp files still present. Each trim resets it and lowers it as files are removed.
     */
    private long number;

    /**
     * Limit on the number of .tmp files. A negative value given to the constructor is replaced by
     * 30.
     */
    private final long maxNumber;

    public ImageCacheCleaner(String cachePath) {
        this(cachePath, MAX_NUMBER);
    }

    public ImageCacheCleaner(String cachePath, int maxNumber) {
        if (maxNumber < 0) {
            LogUtil.w("illegal argument in ImageCacheCleaner: maxNumber = " + maxNumber);
            this.maxNumber = MAX_NUMBER;
        } else {
            this.maxNumber = maxNumber;
        }

        cachedFile = new File(cachePath);
    }

    /**
     * Takes the oldest remaining file off the list. Only a .tmp file is deleted and lowers the
     * count, so any other file is just dropped from consideration. The count drops even when the
     * delete fails, which keeps the trim loop moving.
     */
    private synchronized void deleteLastModifiedFile() {
        if (cachedChildFiles != null && cachedChildFiles.size() > 0) {
            File file = cachedChildFiles.remove(cachedChildFiles.size() - 1);
            if (file.getPath().endsWith(SUFFIX)) {
                LogUtil.i("ImageCacheCleaner delete cache file: " + file.getName());
                number--;
                if (!(file.isDirectory() || file.delete())) {
                    LogUtil.w("ImageCacheCleaner delete file failed: "
                            + file.getName());
                }
            }
        }
    }

    /**
     * Flattens the tree into a list of plain files at any depth. Directories themselves are never
     * added.
     */
    private List<File> getFileList(File file) {
        List<File> fileList = new ArrayList<File>();
        if (file != null && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    fileList.addAll(getFileList(f));
                } else {
                    fileList.add(f);
                }
            }
        }

        return fileList;
    }

    /**
     * Counts .tmp files by recursing into every subdirectory. file must be a directory; an error
     * here is caught and logged by trim.
     */
    public static long tmpFileNumber(File file) {
        long num = 0;
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                if (f.getPath().endsWith(SUFFIX)) {
                    num++;
                }
            } else {
                num += tmpFileNumber(f);
            }
        }
        return num;
    }

    /**
     * Returns at once. For example, with 35 ".tmp" files and a limit of 30, the 5 oldest are
     * deleted. Each call starts its own thread; the threads of one cleaner trim one at a time.
     */
    public void trim() {
        new Thread() {
            @Override
            public void run() {
                synchronized (ImageCacheCleaner.this) {
                try {
                    number = tmpFileNumber(cachedFile);
                    cachedChildFiles = getFileList(cachedFile);
                    // newest first, so the oldest file is removed from the end
                    Collections.sort(cachedChildFiles, new ComparatorByFileTime());
                    // The size check ends the loop once the list is used up, even if the count is
                    // still above the limit because the list held only non-.tmp files.
                    while (number > maxNumber && cachedChildFiles.size() > 0) {
                        deleteLastModifiedFile();
                    }
                } catch (Exception e) {
                    LogUtil.w(e);
                }
                }
            }
        }.start();
    }

    /**
     * Orders files by modification time with later times first, so the oldest file sorts last.
     * Equal times compare as 0.
     */
    private static class ComparatorByFileTime implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            int result = 1;
            if (lhs.lastModified() > rhs.lastModified()) {
                result = -1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                result = 0;
            }
            return result;
        }
    }
}
