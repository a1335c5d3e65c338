/*
 * Each download is a task on one worker thread, so requests finish one after another in call order
 * and every callback runs on that thread. A key already on disk is answered at once. Otherwise the
 * body streams into a side file that becomes the key's file only when it is complete, and the
 * cache is trimmed after that.
 */
package com.duapps.ad.videocache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a resource (its key is its URL) into the video cache, one at a time on its own
 * thread, and answers the local path of one that is there.
 */
public class ResourceDownloader {
    private static final ResourceDownloader INSTANCE = new ResourceDownloader();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public interface DownloadCallback {
        void onSuccess(String path, int len, boolean fromCache);

        void onProgress(int progress);

        void onError(Object errMsg);
    }

    public static ResourceDownloader getInstance() {
        return INSTANCE;
    }

    /** The cached file of this key, or null when it is not on disk. */
    public String getLocalPath(String resKey) {
        File file = CacheLoader.getInstance().file(resKey);
        // Only a complete file can be at this path, because downloads write to the ".part" file
        // first and rename it.
        return file.exists() ? file.getPath() : null;
    }

    public void download(final String resKey, final DownloadCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = CacheLoader.getInstance().file(resKey);
                if (file.exists()) {
                    callback.onSuccess(file.getPath(), (int) file.length(), true);
                    return;
                }
                File part = new File(file.getPath() + ".part");
                try {
                    URLConnection connection = new URL(resKey).openConnection();
                    // This is -1 when the server sends no length, and progress is then never
                    // reported.
                    int total = connection.getContentLength();
                    int len = 0;
                    int percent = -1;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            len += n;
                            // Reports only when the whole percent changes, and len * 100L keeps
                            // the product in long. With total 200000, the first 8192 bytes give
                            // 819200 / 200000 = 4, so onProgress(4).
                            if (total > 0 && len * 100L / total != percent) {
                                percent = (int) (len * 100L / total);
                                callback.onProgress(percent);
                            }
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot keep " + file);
                    }
                    // Trimmed after the rename, so the file just written is the newest one, which
                    // trim keeps.
                    CacheLoader.getInstance().trim();
                    callback.onSuccess(file.getPath(), len, false);
                } catch (IOException | RuntimeException e) {
                    // The side file is removed on any failure, a failed rename included. An
                    // IOException reaches onError wrapped in UncheckedIOException, and other
                    // exceptions reach it as they are.
                    part.delete();
                    callback.onError(e instanceof IOException ? new UncheckedIOException((IOException) e) : e);
                }
            }
        });
    }
}
