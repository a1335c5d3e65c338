package com.daldato.outerads;

/**
 * The placement ids of the outer ads. The module's caller sets them before it starts a
 * controller; an id of 0 or below means not set, and that ad stays off.
 */
public class Constant {
    /**
     * These are mutable statics that start at 0, so an ad whose id is never set stays off.
     */
    public static int interstitialSid;
    public static int VIDEO_AD_PID;
    public static int EXIT_AD_SID;
    public static int FULLSCREEN_AD_SID;

    private Constant() {
    }
}
