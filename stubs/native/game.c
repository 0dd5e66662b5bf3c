/* Stand-in for the game's native (C++) side: each callback that the Java bridges call is written to
 * logcat (android.util.Log.d, tag "native") under its own name, so a run can see which came, and when. */
#include <jni.h>

static void logCall(JNIEnv *env, const char *name) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, name));
}

#define CALLBACK(cls, pkg, name) \
    JNIEXPORT void JNICALL Java_org_obdevex_##pkg##_##cls##_##name(JNIEnv *env, jclass c) { logCall(env, #cls "." #name); }

CALLBACK(facebookapi, facebook, nativeLoginSuccessful)
CALLBACK(facebookapi, facebook, nativeRequestMeSuccessful)
CALLBACK(facebookapi, facebook, nativeShareSuccess)
CALLBACK(facebookapi, facebook, nativeShareFail)
CALLBACK(googleplusapiwraper, googleplus, nativeLoginSuccessful)
CALLBACK(googleplusapiwraper, googleplus, nativeRequestMeSuccessful)
CALLBACK(googleplusapiwraper, googleplus, nativeConnectionFail)
