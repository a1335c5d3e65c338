package com.duapps.ad.videocache;

import android.content.Context;

/** How much disk the video cache may use (0: no limit). */
public class CacheConfig {
    final long diskCacheSize;

    private CacheConfig(Builder builder) {
        diskCacheSize = builder.diskCacheSize;
    }

    public static class Builder {
        /**
         * Public and unchecked. Zero or a negative size turns trimming off in CacheLoader.trim.
         */
        public long diskCacheSize;

        public Builder(Context context) {
        }

        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
