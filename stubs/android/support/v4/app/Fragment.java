/*
 * Stand-in for the support library's Fragment (not served by any registry here): only getActivity,
 * which the permission helper calls. No FragmentManager attaches it, so its Activity is null, as for
 * a detached fragment, unless a subclass gives its host.
 */
package android.support.v4.app;

import android.app.Activity;

public class Fragment {
    public Activity getActivity() {
        return null;
    }
}
