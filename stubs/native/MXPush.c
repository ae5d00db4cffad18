/*
 * Stand-in for the kit's native push keeper libMXPush (not in the first commit, not served).
 * The real library keeps the push service alive from a separate native process, which has no
 * meaning on this host: create and destroy start and stop nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_welbefen_kit_MXKit_create(JNIEnv *env, jclass cls, jstring type) {
    (void) env; (void) cls; (void) type;
}

JNIEXPORT void JNICALL Java_com_welbefen_kit_MXKit_destroy(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
}
