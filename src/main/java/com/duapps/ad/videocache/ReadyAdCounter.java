package com.duapps.ad.videocache;

/** How many cached ads of a slot have their video on disk and are not played yet. */
public class ReadyAdCounter {
    private static final ReadyAdCounter INSTANCE = new ReadyAdCounter();

    public static ReadyAdCounter getInstance() {
        return INSTANCE;
    }

    /** The ads of the channel that caches them ("download") kept in AdObjectCache. */
    public int getReadyCount(int slotId, String channel) {
        int count = 0;
        // Runs through every slot's ads on each call. The count can be stale while downloads
        // change their states.
        for (CachedVideoAd ad : AdObjectCache.getInstance().cacheMap.values()) {
            if (ad.slot == slotId && ad.state == CachedVideoAd.DownloadState.DOWNLOADED) {
                count++;
            }
        }
        return count;
    }
}
