/*
 * Stand-in for libaudiojni, the JNI layer of the voice engine that AgoraAudio drives, which cannot
 * be had. It sends no media: nativeInit raises event 1002 with the call parameters, nativeJoinChannel
 * raises 13001 with the channel and uid it was given, nativeLeave raises 13006 with the session's
 * stats; the profile, parameter and log calls keep what they are given. Events go to
 * AgoraAudio.onEvent in MediaNativeReq's byte layout (little-endian ints and shorts, strings as a
 * short length and the bytes).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define EVT_LOAD_AUDIO_ENGINE_SUCCESS 1002
#define EVT_JOIN_LOGIN_MEDIA_SUCCESS 13001
#define EVT_LEAVE_CHANNEL 13006

static char g_profile[4096];
static char g_parameters[4096];
static char g_last_log[1024];
static int g_network_type = -1;
static long long g_join_time = 0;
static int g_joined = 0;

static long long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static int put_int(unsigned char *buf, int pos, int value)
{
    buf[pos] = value & 0xff;
    buf[pos + 1] = (value >> 8) & 0xff;
    buf[pos + 2] = (value >> 16) & 0xff;
    buf[pos + 3] = (value >> 24) & 0xff;
    return pos + 4;
}

static int put_string(unsigned char *buf, int pos, const char *value)
{
    int len = (int)strlen(value);
    buf[pos] = len & 0xff;
    buf[pos + 1] = (len >> 8) & 0xff;
    memcpy(buf + pos + 2, value, len);
    return pos + 2 + len;
}

static void keep_string(JNIEnv *env, jstring value, char *dest, size_t size)
{
    const char *chars;
    dest[0] = 0;
    if (value == NULL)
        return;
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    strncpy(dest, chars, size - 1);
    dest[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void raise_event(JNIEnv *env, jobject thiz, int event_id, const unsigned char *data, int len)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID on_event = (*env)->GetMethodID(env, cls, "onEvent", "(I[BLjava/lang/String;)V");
    jbyteArray evt = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, evt, 0, len, (const jbyte *)data);
    (*env)->CallVoidMethod(env, thiz, on_event, event_id, evt, NULL);
    (*env)->DeleteLocalRef(env, evt);
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeInit(JNIEnv *env, jobject thiz, jobject context, jstring dev, jstring app_data)
{
    unsigned char buf[64];
    int len = put_string(buf, 0, "OPUS");
    raise_event(env, thiz, EVT_LOAD_AUDIO_ENGINE_SUCCESS, buf, len);
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_destroy(JNIEnv *env, jobject thiz)
{
    g_joined = 0;
}

JNIEXPORT jbyteArray JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_sendRequest(JNIEnv *env, jobject thiz, jint rcode, jbyteArray evt)
{
    return NULL;
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeSetProfile(JNIEnv *env, jobject thiz, jstring profile, jboolean merge)
{
    keep_string(env, profile, g_profile, sizeof(g_profile));
}

JNIEXPORT jstring JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeGetProfile(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, g_profile);
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeSetParameters(JNIEnv *env, jobject thiz, jstring parameters)
{
    keep_string(env, parameters, g_parameters, sizeof(g_parameters));
}

JNIEXPORT jstring JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeGetParameters(JNIEnv *env, jobject thiz, jstring parameters)
{
    return (*env)->NewStringUTF(env, g_parameters);
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeJoinChannel(JNIEnv *env, jobject thiz, jbyteArray ctx, jstring vendor_key,
                                                          jstring channel_name, jstring optional_info, jint optional_uid)
{
    char channel[256];
    unsigned char buf[16];
    int len;

    keep_string(env, channel_name, channel, sizeof(channel));
    g_join_time = now_ms();
    g_joined = 1;

    len = put_int(buf, 0, atoi(channel));
    len = put_int(buf, len, optional_uid);
    len = put_int(buf, len, 0);
    raise_event(env, thiz, EVT_JOIN_LOGIN_MEDIA_SUCCESS, buf, len);
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeConnectAudioServers(JNIEnv *env, jobject thiz, jbyteArray ctx, jstring vendor_key,
                                                                  jstring servers)
{
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeLeave(JNIEnv *env, jobject thiz)
{
    unsigned char buf[40];
    int len = 0, i;

    if (!g_joined)
        return;
    g_joined = 0;

    /* totalDuration, then tx/rx bytes, tx/rx kbit rate, quality, delay, lost, cpu total, cpu app */
    len = put_int(buf, len, (int)(now_ms() - g_join_time));
    for (i = 0; i < 9; i++)
        len = put_int(buf, len, 0);
    raise_event(env, thiz, EVT_LEAVE_CHANNEL, buf, len);
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeStartEchoTest(JNIEnv *env, jobject thiz, jbyteArray ctx, jstring vendor_key)
{
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeStopEchoTest(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeEnableNetworkTest(JNIEnv *env, jobject thiz, jstring vendor_key)
{
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeDisableNetworkTest(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeNotifyNetworkChange(JNIEnv *env, jobject thiz, jint network_type)
{
    g_network_type = network_type;
}

JNIEXPORT void JNICALL
Java_io_galtalio_voiceengine_AgoraAudio_nativeLog(JNIEnv *env, jobject thiz, jint level, jstring message)
{
    keep_string(env, message, g_last_log, sizeof(g_last_log));
}
