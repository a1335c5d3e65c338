/* Stand-in for Facebook Audience Network's AdError (an ad service, not rebuilt here). */
package com.facebook.ads;

/**
 * Error code only; unlike the real class, no message.
 */
public class AdError {
    /** No ad for the placement. */
    public static final int NO_FILL = 1001;

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
