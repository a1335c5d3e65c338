package com.duapps.ad.videocache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The cached video ads of every slot by their key, for the player to find them; RAD removes one. */
public class AdObjectCache {
    private static final AdObjectCache INSTANCE = new AdObjectCache();

    /**
     * Concurrent, so ReadyAdCounter can iterate it while other threads add or remove ads.
     */
    public final Map<String, CachedVideoAd> cacheMap = new ConcurrentHashMap<>();

    public static AdObjectCache getInstance() {
        return INSTANCE;
    }
}
