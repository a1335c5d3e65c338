/*
 * Robolectric tests that reach the shared-prefs provider only through ContentResolver on the
 * "ballbattle_settings" URI, checking both the replies and the SharedPreferences file itself. One
 * way in is call() with a Bundle. The other is insert and update with ContentValues: insert
 * carries "get" or "contains" and answers in the returned Uri's text, while update carries its
 * method in the selection string and answers with a count. Types are 1 int, 2 long, 3 boolean, 4
 * float and 5 string.
 */
package com.daldato.common.prefs;

import static com.daldato.common.prefs.Prefs.AUTHORITY;
import static com.daldato.common.prefs.Prefs.FILE;
import static com.daldato.common.prefs.Prefs.URI;
import static com.daldato.common.prefs.Prefs.args;
import static com.daldato.common.prefs.Prefs.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider the manifest registers, reached through ContentResolver as a second process would. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefsProviderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences prefs = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);

    /**
     * Passes no arg string, because the method name and the Bundle carry everything.
     */
    private Bundle call(String method, Bundle args) {
        return resolver.call(URI, method, null, args);
    }

    @Test
    public void callPutsAndGetsEachType() {
        Bundle score = args("score", 1);
        score.putInt("value", 7);
        Bundle time = args("time", 2);
        // 1L << 40 = 1099511627776 is beyond the int range, so reading it back shows the long was
        // kept whole.
        time.putLong("value", 1L << 40);
        Bundle sound = args("sound", 3);
        sound.putBoolean("value", true);
        Bundle volume = args("volume", 4);
        volume.putFloat("value", 0.5f);
        Bundle name = args("name", 5);
        name.putString("value", "Ann");
        for (Bundle put : new Bundle[] {score, time, sound, volume, name}) {
            // put answers "result" true for each of the five types.
            assertTrue(call("put", put).getBoolean("result"));
        }
        assertEquals(7, prefs.getInt("score", 0));
        assertEquals("Ann", prefs.getString("name", null));

        assertEquals(7, call("get", args("score", 1)).getInt("value"));
        assertEquals(1L << 40, call("get", args("time", 2)).getLong("value"));
        assertTrue(call("get", args("sound", 3)).getBoolean("value"));
        assertEquals(0.5f, call("get", args("volume", 4)).getFloat("value"), 0f);
        assertEquals("Ann", call("get", args("name", 5)).getString("value"));
        // A missing key answers with the "value" the caller put in the args, here 3.
        Bundle missing = args("level", 1);
        missing.putInt("value", 3);
        assertEquals(3, call("get", missing).getInt("value"));
    }

    @Test
    public void callContainsRemovesAndClears() {
        prefs.edit().putInt("score", 7).putString("name", "Ann").commit();
        assertTrue(call("contains", args("score", 1)).getBoolean("value"));

        assertTrue(call("remove", args("score", 1)).getBoolean("result"));
        assertFalse(call("contains", args("score", 1)).getBoolean("value"));
        // Removing one key leaves the other keys in place.
        assertTrue(prefs.contains("name"));

        // clear needs neither a key nor a type.
        assertTrue(call("clear", args(null, 0)).getBoolean("result"));
        assertTrue(prefs.getAll().isEmpty());
        // An unknown method gives back a null Bundle.
        assertNull(call("reset", args("name", 5)));
    }

    @Test
    public void updatePutsAndInsertGetsEachType() {
        ContentValues score = values(null, "score", 1);
        score.put("value", 7);
        ContentValues time = values(null, "time", 2);
        time.put("value", 1L << 40);
        ContentValues sound = values(null, "sound", 3);
        sound.put("value", true);
        ContentValues volume = values(null, "volume", 4);
        volume.put("value", 0.5f);
        ContentValues name = values(null, "name", 5);
        name.put("value", "Ann");
        for (ContentValues put : new ContentValues[] {score, time, sound, volume, name}) {
            assertEquals(1, resolver.update(URI, put, "put", null));
        }
        // Type 6 is none of the five, so update counts 0 rows and writes nothing.
        ContentValues unknown = values(null, "mode", 6);
        unknown.put("value", 1);
        assertEquals(0, resolver.update(URI, unknown, "put", null));
        assertFalse(prefs.contains("mode"));

        String[] read = new String[5];
        Object[] defaults = {0, 0L, false, 0f, "none"};
        String[] keys = {"score", "time", "sound", "volume", "name"};
        for (int i = 0; i < 5; i++) {
            ContentValues get = values("get", keys[i], i + 1);
            // Defaults travel as text, and so do the answers: the value read is insert's
            // Uri.toString().
            get.put("value", String.valueOf(defaults[i]));
            read[i] = resolver.insert(URI, get).toString();
        }
        assertEquals("7|1099511627776|true|0.5|Ann", String.join("|", read));
        ContentValues missing = values("get", "level", 1);
        missing.put("value", 3);
        assertEquals("3", resolver.insert(URI, missing).toString());
        // A missing string key with no default gives a null Uri.
        assertNull(resolver.insert(URI, values("get", "nickname", 5)));
    }

    @Test
    public void insertContainsAndUpdateRemovesAndClears() {
        prefs.edit().putInt("score", 7).putString("name", "Ann").commit();
        assertEquals("true", resolver.insert(URI, values("contains", "score", 1)).toString());

        assertEquals(1, resolver.update(URI, values(null, "score", 1), "remove", null));
        assertEquals("false", resolver.insert(URI, values("contains", "score", 1)).toString());
        assertTrue(prefs.contains("name"));

        // An empty selection names no method, so nothing is removed.
        assertEquals(0, resolver.update(URI, values(null, "name", 5), "", null));
        assertTrue(prefs.contains("name"));
        // clear through update, with a null key and type 0, empties the whole file and counts 1.
        assertEquals(1, resolver.update(URI, values(null, null, 0), "clear", null));
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void getTypeMatchesOnlyAfterSetAuthorities() {
        // Before setProviderAuthorities even the provider's own URI has type "none". After it,
        // only the /shared_prefs path maps to "shared_prefs".
        assertEquals("none", resolver.getType(URI));
        SharedPrefsProvider.setProviderAuthorities(AUTHORITY);
        assertEquals("shared_prefs", resolver.getType(URI));
        assertEquals("none", resolver.getType(Uri.parse("content://" + AUTHORITY + "/other")));
    }

    @Test
    public void queryAndDeleteAreRefused() {
        // The provider refuses both querying rows and deleting them.
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(URI, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(URI, null, null));
    }
}
