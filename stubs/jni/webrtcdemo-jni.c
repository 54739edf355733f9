/*
 * Stand-in for libwebrtcdemo-jni, the WebRTC demo's native library, which cannot be had:
 * NativeWebRtcContextRegistry keeps the registered context as a global reference until unRegister.
 */
#include <jni.h>

static jobject g_context = NULL;

JNIEXPORT void JNICALL
Java_org_webrtc_webrtcdemo_NativeWebRtcContextRegistry_register(JNIEnv *env, jobject thiz, jobject context)
{
    if (g_context != NULL)
        (*env)->DeleteGlobalRef(env, g_context);
    g_context = (*env)->NewGlobalRef(env, context);
}

JNIEXPORT void JNICALL
Java_org_webrtc_webrtcdemo_NativeWebRtcContextRegistry_unRegister(JNIEnv *env, jobject thiz)
{
    if (g_context != NULL)
        (*env)->DeleteGlobalRef(env, g_context);
    g_context = NULL;
}
