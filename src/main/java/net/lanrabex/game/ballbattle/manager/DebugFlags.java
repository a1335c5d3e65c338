/*
 * Process-wide mutable switch that gates the debug logging and test-device setup.
 */
package net.lanrabex.game.ballbattle.manager;

public class DebugFlags {
    public static boolean debugEnabled = false;
}
