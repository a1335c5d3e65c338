/* Stand-in for the DU ad SDK's AdResult (an ad service, not rebuilt here). */
package com.duapps.ad.video;

public class AdResult {
    private final boolean successfulView;
    private final boolean clicked;

    public AdResult(boolean successfulView, boolean clicked) {
        this.successfulView = successfulView;
        this.clicked = clicked;
    }

    public boolean isSuccessfulView() {
        return successfulView;
    }

    @Override
    public String toString() {
        return "AdResult{successfulView=" + successfulView + ", clicked=" + clicked + "}";
    }
}
