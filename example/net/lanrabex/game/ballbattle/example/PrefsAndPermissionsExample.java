/*
 * Holds two independent tests. The first registers the provider's authority, then stores one key
 * of each of the five value types through ContentResolver.call and reads them back. It then
 * repeats put, get, contains, remove and clear through update and insert, and compares with the
 * file read directly through getSharedPreferences. The second sets granted and denied permissions
 * on the Robolectric application and checks the permission helper's Utils methods against
 * CameraRequest.
 */
package net.lanrabex.game.ballbattle.example;

import static com.daldato.common.prefs.Prefs.AUTHORITY;
import static com.daldato.common.prefs.Prefs.FILE;
import static com.daldato.common.prefs.Prefs.URI;
import static com.daldato.common.prefs.Prefs.args;
import static com.daldato.common.prefs.Prefs.values;
import static net.lanrabex.game.ballbattle.Person.startGame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.daldato.common.prefs.SharedPrefsProvider;

import java.lang.reflect.Method;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;
import kr.co.namee.permissiongen.internal.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app under Robolectric, with this example as a second process of the game: it writes and reads
 * the preferences file "ballbattle_settings" through the manifest's SharedPrefsProvider
 * (ContentResolver.call, insert and update), then asks the permission helper about the game's
 * Activity. Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsAndPermissionsExample {
    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /** The game's camera request: one method for each outcome of request code 7. */
    static class CameraRequest {
        /**
         * Both methods carry request code 7, the code findMethodWithRequestCode searches for;
         * changing one here makes that lookup return null in permissionsOfTheGame.
         */
        @PermissionSuccess(requestCode = 7)
        void granted() {
            say("CameraRequest.granted() called");
        }

        @PermissionFail(requestCode = 7)
        void denied() {
            say("CameraRequest.denied() called");
        }
    }

    @Test
    public void prefsOfAnotherProcess() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // getType is printed before and after setProviderAuthorities, so the difference the
        // registration makes shows in the output.
        say("getType before setProviderAuthorities: " + resolver.getType(URI));
        SharedPrefsProvider.setProviderAuthorities(AUTHORITY);
        say("getType after setProviderAuthorities(" + AUTHORITY + "): " + resolver.getType(URI));

        // args(key, type) builds the request; the type codes follow NamesAndValues (1 int, 2 long,
        // 3 boolean, 4 float, 5 string), and each value goes under "value" with the matching
        // Bundle type.
        Bundle best = args("best_score", 1);
        best.putInt("value", 1200);
        Bundle played = args("last_played", 2);
        played.putLong("value", 1797120000000L);
        Bundle sound = args("sound_on", 3);
        sound.putBoolean("value", true);
        Bundle volume = args("volume", 4);
        volume.putFloat("value", 0.75f);
        Bundle name = args("player_name", 5);
        name.putString("value", "Ann");
        for (Bundle put : new Bundle[] {best, played, sound, volume, name}) {
            Bundle result = resolver.call(URI, "put", null, put);
            // A null result Bundle from call would throw here, at getBoolean("result").
            say("call put " + put.getString("key") + " = " + put.get("value") + ": result " + result.getBoolean("result"));
        }
        // The get requests are built fresh, with the same key and type but no value, so each value
        // printed comes back from the provider.
        for (Bundle get : new Bundle[] {args("best_score", 1), args("last_played", 2), args("sound_on", 3),
                args("volume", 4), args("player_name", 5)}) {
            say("call get " + get.getString("key") + ": " + resolver.call(URI, "get", null, get).get("value"));
        }

        // For update the method travels as the selection ("put", "remove", "clear") and the first
        // argument of values stays null. For insert the method goes inside the ContentValues
        // ("get", "contains").
        ContentValues coins = values(null, "coins", 1);
        coins.put("value", 350);
        say("update put coins = 350: " + resolver.update(URI, coins, "put", null) + " row");
        ContentValues readCoins = values("get", "coins", 1);
        readCoins.put("value", 0);
        say("insert get coins: " + resolver.insert(URI, readCoins));
        say("insert contains coins: " + resolver.insert(URI, values("contains", "coins", 1)));
        say("update remove coins: " + resolver.update(URI, values(null, "coins", 1), "remove", null) + " row");
        // contains is asked through call after the remove, and its answer is read with
        // getBoolean("value").
        say("call contains coins: " + resolver.call(URI, "contains", null, args("coins", 1)).getBoolean("value"));
        // Robolectric runs the provider in this same process, so this reads the file the provider
        // wrote.
        say("the file as the provider's process sees it: "
                + app.getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll());
        // clear takes no key, so the key is null and the type 0.
        say("update clear: " + resolver.update(URI, values(null, null, 0), "clear", null) + " row");
        say("the file now: " + app.getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll());
    }

    @Test
    public void permissionsOfTheGame() throws Exception {
        Activity game = startGame();
        // The grants and the denial go on the shadow application before findDeniedPermissions
        // runs, so its checks see them; CAMERA is the only one denied.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        say("runtime permissions (SDK 23 and up): " + Utils.isOverMarshmallow());
        // All three permissions are checked in one call; the returned list holds the ones the
        // helper counts as denied.
        List<String> denied = Utils.findDeniedPermissions(game, Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
        say("denied of INTERNET, CAMERA, ACCESS_NETWORK_STATE: " + denied);
        // Found by annotation type and request code; code 8 has no method in CameraRequest, and
        // its result is printed as it comes.
        Method granted = Utils.findMethodWithRequestCode(CameraRequest.class, PermissionSuccess.class, 7);
        Method refused = Utils.findMethodWithRequestCode(CameraRequest.class, PermissionFail.class, 7);
        say("request code 7: granted method " + granted.getName() + ", denied method " + refused.getName()
                + "; code 8: " + Utils.findMethodWithRequestCode(CameraRequest.class, PermissionFail.class, 8));
        (denied.isEmpty() ? granted : refused).invoke(new CameraRequest());
        // getActivity is given an Activity, a Fragment attached to no Activity and a plain String,
        // to show its result for each kind of input.
        say("Activity of the game's Activity: " + Utils.getActivity(game).getClass().getName()
                + ", of a detached Fragment: " + Utils.getActivity(new Fragment())
                + ", of a String: " + Utils.getActivity("ballbattle"));
    }
}
