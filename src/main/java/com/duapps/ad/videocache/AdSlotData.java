package com.duapps.ad.videocache;

/** The data of an ad slot that a BaseAdManager serves; it names the managers' type argument. */
public class AdSlotData {
}
