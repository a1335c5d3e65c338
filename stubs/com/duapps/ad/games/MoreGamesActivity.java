/* Stand-in for the DU ad SDK's MoreGamesActivity (an ad service, not rebuilt here): a plain page. */
package com.duapps.ad.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MoreGamesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("More games");
        setContentView(text);
    }
}
