package com.daldato.outerads.ad.fullscreen;

/**
 * Told how a full-screen ad load ended: 200 when the ad loaded, else the ad's error code.
 */
public interface FullscreenADListener {
    /**
     * Any code but 200 means the load failed.
     */
    void onResposed(int errorCode);
}
