/*
 * Calls StatsReportHelper directly on the Robolectric application and reads back what reached the
 * "ToolStatsCore" log through OuterAds.reported. That helper parses the JSON between the first and
 * last space of each message and matches an event by its "key" field, or by "otp" when there is no
 * "key". One test checks the shape of the events; the other checks that the disable-status event
 * depends on the overlay setting.
 */
package com.daldato.outerads;

import static com.daldato.outerads.OuterAds.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/** The stats events StatsReportHelper builds and hands to the stats stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatsReportHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventsReachTheStatsAsBehaviorJson() throws Exception {
        StatsReportHelper.reportFullScreenShowEnd(app, "fsasf3");
        // The "old" value shows that reportJson overwrites an otp the object already carries
        // instead of keeping it.
        JSONObject json = new JSONObject().put("otp", "old");
        StatsReportHelper.reportJson(app, "fsas", json.put("fsass", "dap"));

        // The show-end call is read back under "fsacc", with its argument as "cnt" and a positive
        // "ts" added.
        JSONObject event = reported("fsacc").get(0);
        assertEquals("fsasf3", event.getString("cnt"));
        assertTrue(event.getLong("ts") > 0);
        assertEquals("the caller's object gets the key", "fsas", json.getString("otp"));
        assertEquals("dap", reported("fsas").get(0).getString("fsass"));
        // The "behavior " prefix is the part that reported cuts off at the first space before
        // parsing.
        assertTrue(ShadowLog.getLogsForTag("ToolStatsCore").get(0).msg.startsWith("behavior {"));
    }

    @Test
    public void disableStatusIsReportedOnlyWhenTheOverlayIsRefused() throws Exception {
        // With overlays allowed, the call reports nothing at all, so the list under "oa_fsde"
        // stays empty.
        ShadowSettings.setCanDrawOverlays(true);
        StatsReportHelper.reportFullScreenDisableStatus(app);
        assertTrue(reported("oa_fsde").isEmpty());

        ShadowSettings.setCanDrawOverlays(false);
        StatsReportHelper.reportFullScreenDisableStatus(app);
        JSONObject event = reported("oa_fsde").get(0);
        assertTrue(event.getBoolean("ver6"));
        assertFalse(event.getBoolean("hw"));
    }
}
