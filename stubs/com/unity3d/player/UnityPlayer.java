/*
 * Stand-in for Unity's UnityPlayer (the engine, not rebuilt here): each message sent to the game's
 * scripts is written to the log under the tag "UnityPlayer" as object.method(message).
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Only logs; unlike Unity, nothing reaches the game.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
