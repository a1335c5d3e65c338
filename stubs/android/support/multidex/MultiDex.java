/*
 * Stand-in for the Support Library's MultiDex (not served by the registries here). This runtime
 * loads every class from one class path, so there are no secondary dex files to install.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    /**
     * Empty here. The Support Library installs secondary dex files on devices before API 21.
     */
    public static void install(Context context) {
    }
}
