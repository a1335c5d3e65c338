/* Stand-in for the DU ad SDK's DuVideoAdListener (an ad service, not rebuilt here). */
package com.duapps.ad.video;

import com.duapps.ad.AdError;

public interface DuVideoAdListener {
    void onAdEnd(AdResult result);

    void onAdStart();

    void onAdError(AdError error);

    void onAdPlayable();
}
