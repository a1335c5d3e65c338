/*
 * Returns strings for keys from native code, loading the jnilib library when the class
 * initializes.
 */
package net.lanrabex.game.ballbattle.manager;

public class JniUtils {
    public static native String readID(String mode);

    static {
        System.loadLibrary("jnilib");
    }
}
