package com.duapps.ad.videocache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The video cache on disk: its folder under the app's cache dir, one file per resource key, and
 * at most the CacheConfig's size, the oldest files going first.
 */
public class CacheLoader {
    private static final CacheLoader INSTANCE = new CacheLoader();

    private File folder;
    private long maxSize;

    public static CacheLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String dir) {
        folder = new File(context.getCacheDir(), dir);
        // The result of mkdirs is ignored; an existing folder also returns false.
        folder.mkdirs();
    }

    public void init(CacheConfig config) {
        // Until this runs maxSize is 0, so trim deletes nothing.
        maxSize = config.diskCacheSize;
    }

    /** Where the resource of this key is kept, whether or not it is there yet. */
    File file(String resKey) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(resKey.getBytes(StandardCharsets.UTF_8));
            // MD5 written as 32 zero-padded hex digits gives every key a fixed-length file name,
            // keeping leading zeros.
            return new File(folder, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /** Deletes the oldest files until the cache fits its size; the newest file stays. */
    synchronized void trim() {
        File[] files = folder.listFiles();
        // listFiles gives null when the folder cannot be listed.
        if (maxSize <= 0 || files == null) {
            return;
        }
        // Newest first, so the loop keeps recent files and deletes from the old end.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            long length = files[i].length();
            size += length;
            // Running total, newest first; i > 0 keeps the newest file even if it alone is too
            // big. Example: max 100, sizes 60, 50, 30: 60 is kept, 110 deletes the 50, then 90
            // keeps the 30. A failed delete leaves its length in the total.
            if (i > 0 && size > maxSize && files[i].delete()) {
                size -= length;
            }
        }
    }
}
