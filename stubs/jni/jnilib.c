/*
 * Stand-in for the game's native library jnilib: readID(name) answers the value of the
 * environment variable of that name, or null when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_net_lanrabex_game_ballbattle_manager_JniUtils_readID(JNIEnv *env, jclass cls, jstring name) {
    const char *key = (*env)->GetStringUTFChars(env, name, NULL);
    const char *value = getenv(key);
    (*env)->ReleaseStringUTFChars(env, name, key);
    return value != NULL ? (*env)->NewStringUTF(env, value) : NULL;
}
