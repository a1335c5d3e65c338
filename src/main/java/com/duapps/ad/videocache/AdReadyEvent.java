package com.duapps.ad.videocache;

/** A cached video ad of a slot whose video is on disk (VideoCacheManager's status 3). */
public class AdReadyEvent {
    /**
     * Both fields are final; the event is built once for each ready ad.
     */
    public final CachedVideoAd ad;
    public final int slotId;

    public AdReadyEvent(CachedVideoAd ad, int slotId) {
        this.ad = ad;
        this.slotId = slotId;
    }
}
