/*
 * Stand-in for libcinsipcore, the native SIP core behind SipCoreInterface, which cannot be had.
 * It keeps the settings it is given and speaks minimal SIP over UDP to the configured server
 * ("host:port", an IPv4 address): REGISTER on Login (Expires 0 on Logout; a Login that cannot
 * send reports 503), INVITE for CreateSession, 180 and 200 for an incoming INVITE (ring, then
 * Answer), BYE or CANCEL for Terminate, INFO for SendDTMF. With video support set, the offer and the
 * answer carry m=video with the default video codec or the offered one. A re-INVITE in a call is
 * answered with the current SDP and reported as ModifyRtp/ModifyVRtp (then DoVRtp), a
 * picture_fast_update INFO as SendIFrame. It sends no media: the negotiated session is handed to the media engines as RTP
 * reports, or, when the default codec is the Agora payload 121, the audio as
 * JoinAgoraAudio/LeafAgoraAudio. Its events reach the SipCoreListener from iterate, on the thread
 * that calls it.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_SESSIONS 8
#define MAX_EVENTS 64
#define REGISTER_TIMEOUT_MS 5000
#define AGORA_PAYLOAD 121
#define VIDEO_PORT_OFFSET 1000

enum { EV_RING, EV_ORIGATE, EV_CONNECTED, EV_END, EV_STATUS, EV_ERROR, EV_GALTALIO, EV_VOICE, EV_RTP };
enum { S_FREE, S_CALLING, S_RINGING_IN, S_CONNECTED };

typedef struct {
    int kind;
    int code;
    char session[96];
    char text[256];
} event_t;

typedef struct {
    int state;
    int outgoing;
    int number;
    int cseq;
    int local_port;
    int remote_port;
    int codec;
    int remote_vport;
    int vcodec;
    int held;
    int ringing_due;
    char id[96];
    char peer[64];
    char remote_ip[64];
    char offer[32];
    char via[256], from[256], to[256], invite_cseq[64];
} session_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject g_listener = NULL;
static int g_sock = -1;
static struct sockaddr_in g_server;
static int g_have_server = 0;

static char g_user_uri[128], g_number[64], g_password[64], g_auth_name[64], g_domain[128], g_account[64];
static char g_default_ip[64] = "127.0.0.1", g_stun[128], g_codecs[128], g_service_key[128];
static int g_debug, g_transport, g_auth_type, g_client_status, g_expires = 3600, g_stream_type, g_enable_stun;
static int g_ring_vox, g_heartbeat, g_max_port, g_min_port, g_route_type, g_default_codec, g_max_sessions = MAX_SESSIONS;
static int g_frame_rate, g_band_width, g_video_format, g_default_vcodec, g_video;
static char g_galtalio_key[64], g_galtalio_num[64];

static session_t g_sessions[MAX_SESSIONS];
static char g_current[96];
static int g_next_session = 0, g_reg_cseq = 0, g_reg_pending = 0, g_unregistering = 0;
static long long g_reg_sent = 0;
static char g_reg_callid[64];

static event_t g_events[MAX_EVENTS];
static int g_event_count = 0;

static long long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void copy(char *dest, size_t size, const char *src)
{
    snprintf(dest, size, "%s", src ? src : "");
}

/* called with g_lock held */
static void post_event(int kind, const char *session, int code, const char *text)
{
    event_t *e;
    if (g_event_count >= MAX_EVENTS)
        return;
    e = &g_events[g_event_count++];
    e->kind = kind;
    e->code = code;
    copy(e->session, sizeof(e->session), session);
    copy(e->text, sizeof(e->text), text);
}

static void keep(JNIEnv *env, jstring value, char *dest, size_t size)
{
    const char *chars;
    dest[0] = 0;
    if (value == NULL)
        return;
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    copy(dest, size, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static int local_port(void)
{
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    if (g_sock < 0 || getsockname(g_sock, (struct sockaddr *)&addr, &len) < 0)
        return 0;
    return ntohs(addr.sin_port);
}

static void send_text(const char *text)
{
    if (g_sock >= 0 && g_have_server)
        sendto(g_sock, text, strlen(text), 0, (struct sockaddr *)&g_server, sizeof(g_server));
}

/* m=video is added when vcodec is not negative */
static void sdp(char *out, size_t size, int port, const char *codecs, int vport, int vcodec)
{
    int len = snprintf(out, size, "v=0\r\no=cinsipcore 1 1 IN IP4 %s\r\ns=-\r\nc=IN IP4 %s\r\nt=0 0\r\nm=audio %d RTP/AVP %s\r\n",
                       g_default_ip, g_default_ip, port, codecs);
    if (vcodec >= 0 && len > 0 && (size_t)len < size)
        snprintf(out + len, size - len, "m=video %d RTP/AVP %d\r\n", vport, vcodec);
}

/* The call has video: support is set and the other side has m=video with a port. */
static int has_video(session_t *s)
{
    return g_video && s->remote_vport > 0 && s->vcodec >= 0;
}

static const char *server_host(void)
{
    return inet_ntoa(g_server.sin_addr);
}

static void send_request(const char *method, session_t *s, const char *extra, const char *body)
{
    char text[4096];
    const char *host = server_host();
    snprintf(text, sizeof(text),
             "%s sip:%s@%s SIP/2.0\r\nVia: SIP/2.0/UDP %s:%d;branch=z9hG4bK%s%d\r\nFrom: <sip:%s@%s>;tag=%s\r\n"
             "To: <sip:%s@%s>\r\nCall-ID: %s\r\nCSeq: %d %s\r\nContact: <sip:%s@%s:%d>\r\n%sContent-Length: %d\r\n\r\n%s",
             method, s->peer, host, g_default_ip, local_port(), s->id, s->cseq, g_number, host, g_number, s->peer, host,
             s->id, s->cseq, method, g_number, g_default_ip, local_port(), extra, (int)strlen(body), body);
    send_text(text);
}

static void send_response(session_t *s, const char *status, const char *via, const char *from, const char *to,
                          const char *callid, const char *cseq, const char *body)
{
    char text[4096];
    snprintf(text, sizeof(text),
             "SIP/2.0 %s\r\nVia: %s\r\nFrom: %s\r\nTo: %s\r\nCall-ID: %s\r\nCSeq: %s\r\nContact: <sip:%s@%s:%d>\r\n"
             "Content-Length: %d\r\n\r\n%s",
             status, via, from, to, callid, cseq, g_number, g_default_ip, local_port(), (int)strlen(body), body);
    send_text(text);
}

static void send_register(int expires)
{
    char text[2048];
    const char *host = server_host();
    g_reg_cseq++;
    snprintf(text, sizeof(text),
             "REGISTER sip:%s SIP/2.0\r\nVia: SIP/2.0/UDP %s:%d;branch=z9hG4bKreg%d\r\nFrom: <sip:%s@%s>;tag=reg\r\n"
             "To: <sip:%s@%s>\r\nCall-ID: %s\r\nCSeq: %d REGISTER\r\nContact: <sip:%s@%s:%d>\r\nExpires: %d\r\n"
             "Content-Length: 0\r\n\r\n",
             host, g_default_ip, local_port(), g_reg_cseq, g_number, host, g_number, host, g_reg_callid, g_reg_cseq,
             g_number, g_default_ip, local_port(), expires);
    g_reg_pending = 1;
    g_unregistering = expires == 0;
    g_reg_sent = now_ms();
    send_text(text);
}

static session_t *find_session(const char *id)
{
    int i;
    if (id == NULL || id[0] == 0)
        return NULL;
    for (i = 0; i < MAX_SESSIONS; i++)
        if (g_sessions[i].state != S_FREE && strcmp(g_sessions[i].id, id) == 0)
            return &g_sessions[i];
    return NULL;
}

/* Takes the lock and returns the session of a call id from Java, or NULL ("" names none). */
static session_t *lock_session(JNIEnv *env, jstring callid)
{
    char id[96];
    keep(env, callid, id, sizeof(id));
    pthread_mutex_lock(&g_lock);
    return find_session(id);
}

static session_t *new_session(const char *id)
{
    int i, used = 0;
    for (i = 0; i < MAX_SESSIONS; i++)
        used += g_sessions[i].state != S_FREE;
    if (used >= g_max_sessions)
        return NULL;
    for (i = 0; i < MAX_SESSIONS; i++) {
        if (g_sessions[i].state == S_FREE) {
            session_t *s = &g_sessions[i];
            memset(s, 0, sizeof(*s));
            s->number = ++g_next_session;
            if (id)
                copy(s->id, sizeof(s->id), id);
            else
                snprintf(s->id, sizeof(s->id), "cs%d-%d", s->number, (int)getpid());
            s->local_port = (g_min_port > 0 ? g_min_port : 20000) + 2 * s->number;
            s->codec = -1;
            s->vcodec = -1;
            copy(g_current, sizeof(g_current), s->id);
            return s;
        }
    }
    return NULL;
}

/* The codecs offered: the default one first, then the supported list ("0,8,..."). */
static void offer_codecs(char *out, size_t size)
{
    char list[128];
    char *token, *save = NULL;
    snprintf(out, size, "%d", g_default_codec);
    copy(list, sizeof(list), g_codecs);
    for (token = strtok_r(list, ",; |", &save); token; token = strtok_r(NULL, ",; |", &save)) {
        if (atoi(token) != g_default_codec && strlen(out) + strlen(token) + 2 < size) {
            strcat(out, " ");
            strcat(out, token);
        }
    }
}

/* Reads c= and the first m=audio and m=video payload and port of an SDP body. */
static void parse_sdp(session_t *s, const char *body)
{
    const char *c = strstr(body, "c=IN IP4 ");
    const char *m = strstr(body, "m=audio ");
    const char *v = strstr(body, "m=video ");
    if (c)
        sscanf(c + 9, "%63[^\r\n ]", s->remote_ip);
    if (m) {
        sscanf(m + 8, "%d RTP/AVP %d", &s->remote_port, &s->codec);
        sscanf(m + 8, "%*d RTP/AVP %31[^\r\n]", s->offer);
    }
    s->remote_vport = 0;
    if (v)
        sscanf(v + 8, "%d RTP/AVP %d", &s->remote_vport, &s->vcodec);
}

/* The current SDP of a call: its audio codec, and its video when it has video. */
static void current_sdp(session_t *s, char *out, size_t size)
{
    char codec[16];
    snprintf(codec, sizeof(codec), "%d", s->codec);
    sdp(out, size, s->local_port, codec, s->local_port + VIDEO_PORT_OFFSET, has_video(s) ? s->vcodec : -1);
}

static void report_audio(session_t *s, const char *key)
{
    char text[256];
    snprintf(text, sizeof(text), "%s|%d|%d|%d|%d|0", s->remote_ip, s->remote_port, s->local_port, s->codec, s->codec);
    post_event(EV_RTP, key, 0, text);
}

static void report_video(session_t *s, const char *key)
{
    char text[256];
    snprintf(text, sizeof(text), "%s|%d|%d|%d|%d", s->remote_ip, s->remote_vport, s->local_port + VIDEO_PORT_OFFSET,
             s->vcodec, s->vcodec);
    post_event(EV_RTP, key, 0, text);
}

static void media_begin(session_t *s)
{
    char text[256];
    if (g_default_codec == AGORA_PAYLOAD) {
        snprintf(text, sizeof(text), "cinsipphone-galtalio-%d-%d", s->number, atoi(g_number));
        post_event(EV_GALTALIO, "JoinAgoraAudio", 0, text);
    } else {
        report_audio(s, "BeginRtp");
        post_event(EV_RTP, "DoRtp", 0, "");
    }
    if (has_video(s)) {
        report_video(s, "BeginVRtp");
        post_event(EV_RTP, "DoVRtp", 0, "");
    }
}

static void media_end(session_t *s)
{
    if (g_default_codec == AGORA_PAYLOAD)
        post_event(EV_GALTALIO, "LeafAgoraAudio", 0, "");
    else
        post_event(EV_RTP, "EndRtp", 0, "");
    if (has_video(s))
        post_event(EV_RTP, "EndVRtp", 0, "");
}

static void end_session(session_t *s, int reason, const char *desc)
{
    if (s->state == S_CONNECTED)
        media_end(s);
    post_event(EV_VOICE, "End", 0, "");
    post_event(EV_END, s->id, reason, desc);
    s->state = S_FREE;
}

/* Returns the value of a header line, "" when absent. */
static void header(const char *msg, const char *name, char *out, size_t size)
{
    const char *p = msg;
    size_t len = strlen(name);
    out[0] = 0;
    while ((p = strstr(p, "\r\n")) != NULL) {
        p += 2;
        if (strncasecmp(p, name, len) == 0 && p[len] == ':') {
            const char *v = p + len + 1;
            const char *e = strstr(v, "\r\n");
            while (*v == ' ')
                v++;
            snprintf(out, size, "%.*s", (int)(e ? e - v : (long)strlen(v)), v);
            return;
        }
    }
}

/* The user part of "<sip:8001@127.0.0.1>;tag=x". */
static void user_of(const char *address, char *out, size_t size)
{
    const char *b = strstr(address, "sip:");
    const char *e = b ? strchr(b, '@') : NULL;
    out[0] = 0;
    if (b && e)
        snprintf(out, size, "%.*s", (int)(e - b - 4), b + 4);
}

static void on_response(const char *msg, int code)
{
    char cseq[64], callid[96], body[2048];
    const char *split = strstr(msg, "\r\n\r\n");
    session_t *s;
    header(msg, "CSeq", cseq, sizeof(cseq));
    header(msg, "Call-ID", callid, sizeof(callid));
    copy(body, sizeof(body), split ? split + 4 : "");

    if (strstr(cseq, "REGISTER")) {
        if (!g_reg_pending || code < 200)
            return;
        g_reg_pending = 0;
        post_event(EV_STATUS, "", code == 200 && g_unregistering ? 0 : code, "");
        return;
    }
    if (!strstr(cseq, "INVITE") || (s = find_session(callid)) == NULL || !s->outgoing)
        return;
    if (code == 180 || code == 183) {
        if (s->state == S_CALLING) {
            post_event(EV_ORIGATE, s->id, 0, s->peer);
            post_event(EV_VOICE, "RingBack", 0, "");
        }
    } else if (code >= 200 && code < 300) {
        send_request("ACK", s, "", "");
        if (s->state == S_CALLING) {
            parse_sdp(s, body);
            s->state = S_CONNECTED;
            post_event(EV_VOICE, "Connect", 0, "");
            post_event(EV_CONNECTED, s->id, 0, s->peer);
            media_begin(s);
        }
    } else if (code >= 300) {
        char reason[128];
        const char *r = strchr(msg + 8, ' ');
        snprintf(reason, sizeof(reason), "%.*s", (int)(strstr(msg, "\r\n") - (r ? r + 1 : msg)), r ? r + 1 : msg);
        send_request("ACK", s, "", "");
        post_event(EV_ERROR, s->id, code, reason);
        s->state = S_FREE;
    }
}

static void on_request(const char *msg)
{
    char method[32], via[256], from[256], to[256], callid[96], cseq[64], body[2048];
    const char *split = strstr(msg, "\r\n\r\n");
    session_t *s;
    sscanf(msg, "%31s", method);
    header(msg, "Via", via, sizeof(via));
    header(msg, "From", from, sizeof(from));
    header(msg, "To", to, sizeof(to));
    header(msg, "Call-ID", callid, sizeof(callid));
    header(msg, "CSeq", cseq, sizeof(cseq));
    copy(body, sizeof(body), split ? split + 4 : "");
    s = find_session(callid);

    if (strcmp(method, "INVITE") == 0) {
        if (s != NULL) {
            if (s->state == S_CONNECTED) {
                char answer[512];
                int had_video = has_video(s);
                parse_sdp(s, body);
                current_sdp(s, answer, sizeof(answer));
                send_response(s, "200 OK", via, from, to, callid, cseq, answer);
                report_audio(s, "ModifyRtp");
                if (has_video(s)) {
                    report_video(s, "ModifyVRtp");
                    post_event(EV_RTP, "DoVRtp", 0, "");
                } else if (had_video)
                    post_event(EV_RTP, "EndVRtp", 0, "");
            }
            return;
        }
        s = new_session(callid);
        if (s == NULL) {
            send_response(NULL, "486 Busy Here", via, from, to, callid, cseq, "");
            return;
        }
        s->state = S_RINGING_IN;
        user_of(from, s->peer, sizeof(s->peer));
        copy(s->via, sizeof(s->via), via);
        copy(s->from, sizeof(s->from), from);
        copy(s->to, sizeof(s->to), to);
        copy(s->invite_cseq, sizeof(s->invite_cseq), cseq);
        parse_sdp(s, body);
        /* 180 goes out after the listener has heard of the ring (end of iterate) */
        s->ringing_due = 1;
        post_event(EV_RING, s->id, 0, s->peer);
        post_event(EV_VOICE, "Ring", 0, "");
    } else if (strcmp(method, "ACK") == 0) {
        return;
    } else {
        send_response(s, "200 OK", via, from, to, callid, cseq, "");
        if (s != NULL && (strcmp(method, "BYE") == 0 || strcmp(method, "CANCEL") == 0))
            end_session(s, 0, "remote hangup");
        else if (s != NULL && strcmp(method, "INFO") == 0 && strstr(body, "picture_fast_update"))
            post_event(EV_RTP, "SendIFrame", 0, "");
    }
}

JNIEXPORT jlong JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_newCinSipCore(JNIEnv *env, jobject thiz, jobject listener)
{
    pthread_mutex_lock(&g_lock);
    if (g_listener != NULL)
        (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = (*env)->NewGlobalRef(env, listener);
    g_event_count = 0;
    pthread_mutex_unlock(&g_lock);
    return (jlong)(intptr_t)&g_sessions;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_initial(JNIEnv *env, jobject thiz, jlong ptr)
{
    struct sockaddr_in addr;
    int result = 0;
    pthread_mutex_lock(&g_lock);
    if (g_sock < 0) {
        g_sock = socket(AF_INET, SOCK_DGRAM, 0);
        memset(&addr, 0, sizeof(addr));
        addr.sin_family = AF_INET;
        addr.sin_addr.s_addr = htonl(INADDR_ANY);
        if (g_sock < 0 || bind(g_sock, (struct sockaddr *)&addr, sizeof(addr)) < 0) {
            result = -1;
        } else {
            fcntl(g_sock, F_SETFL, fcntl(g_sock, F_GETFL) | O_NONBLOCK);
        }
        snprintf(g_reg_callid, sizeof(g_reg_callid), "reg-%d-%d", (int)getpid(), local_port());
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

static void fire(JNIEnv *env, event_t *e)
{
    jclass cls = (*env)->GetObjectClass(env, g_listener);
    jstring session = (*env)->NewStringUTF(env, e->session);
    jstring text = (*env)->NewStringUTF(env, e->text);
    const char *name = NULL; /* the listener methods that take (session, text) */
    jmethodID mid;
    switch (e->kind) {
    case EV_RING: name = "OnSessionRingEvent"; break;
    case EV_ORIGATE: name = "OnSessionOrigateEvent"; break;
    case EV_CONNECTED: name = "OnSessionConnectedEvent"; break;
    case EV_GALTALIO: name = "OnGaltaLioReportEvent"; break;
    case EV_VOICE: name = "OnVoicePlayReportEvent"; break;
    case EV_RTP: name = "OnCommonRtpReportEvent"; break;
    case EV_END:
        mid = (*env)->GetMethodID(env, cls, "OnSessionEndEvent", "(Ljava/lang/String;ILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, g_listener, mid, session, e->code, text);
        break;
    case EV_STATUS:
        mid = (*env)->GetMethodID(env, cls, "OnClientStatusChangeEvent", "(I)V");
        (*env)->CallVoidMethod(env, g_listener, mid, e->code);
        break;
    case EV_ERROR:
        mid = (*env)->GetMethodID(env, cls, "OnErrorEvent", "(Ljava/lang/String;ILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, g_listener, mid, session, e->code, text);
        break;
    }
    if (name != NULL) {
        mid = (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, g_listener, mid, session, text);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, session);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_iterate(JNIEnv *env, jobject thiz, jlong ptr)
{
    char buf[8192];
    event_t events[MAX_EVENTS];
    int count, i;
    ssize_t len;

    pthread_mutex_lock(&g_lock);
    while (g_sock >= 0 && (len = recv(g_sock, buf, sizeof(buf) - 1, 0)) > 0) {
        buf[len] = 0;
        if (strncmp(buf, "SIP/2.0 ", 8) == 0)
            on_response(buf, atoi(buf + 8));
        else
            on_request(buf);
    }
    if (g_reg_pending && now_ms() - g_reg_sent > REGISTER_TIMEOUT_MS) {
        g_reg_pending = 0;
        post_event(EV_STATUS, "", 408, "");
    }
    count = g_event_count;
    memcpy(events, g_events, sizeof(event_t) * count);
    g_event_count = 0;
    pthread_mutex_unlock(&g_lock);

    for (i = 0; i < count && g_listener != NULL; i++)
        fire(env, &events[i]);

    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SESSIONS; i++) {
        session_t *s = &g_sessions[i];
        if (s->state == S_RINGING_IN && s->ringing_due) {
            s->ringing_due = 0;
            send_response(s, "180 Ringing", s->via, s->from, s->to, s->id, s->invite_cseq, "");
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_deleteCinSipCore(JNIEnv *env, jobject thiz, jlong ptr)
{
    pthread_mutex_lock(&g_lock);
    if (g_sock >= 0)
        close(g_sock);
    g_sock = -1;
    memset(g_sessions, 0, sizeof(g_sessions));
    g_event_count = 0;
    g_reg_pending = 0;
    if (g_listener != NULL)
        (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = NULL;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

#define STRING_SETTER(name, var) \
    JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_##name(JNIEnv *env, jobject thiz, jstring value) \
    { pthread_mutex_lock(&g_lock); keep(env, value, var, sizeof(var)); pthread_mutex_unlock(&g_lock); }
#define INT_SETTER(name, var) \
    JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_##name(JNIEnv *env, jobject thiz, jint value) \
    { var = value; }

INT_SETTER(setDebug, g_debug)
INT_SETTER(setTransport, g_transport)
INT_SETTER(setAuthType, g_auth_type)
INT_SETTER(setClientStatus, g_client_status)
INT_SETTER(setExpires, g_expires)
INT_SETTER(setStreamType, g_stream_type)
INT_SETTER(setEnableStun, g_enable_stun)
INT_SETTER(setRingVox, g_ring_vox)
INT_SETTER(setHeartBeatInterval, g_heartbeat)
INT_SETTER(setMaxMediaPort, g_max_port)
INT_SETTER(setMinMediaPort, g_min_port)
INT_SETTER(setRegistRouteType, g_route_type)
INT_SETTER(setDefaultCodec, g_default_codec)
INT_SETTER(setFrameRate, g_frame_rate)
INT_SETTER(setBandWidth, g_band_width)
INT_SETTER(setVedioFormat, g_video_format)
INT_SETTER(setDefaultVCodec, g_default_vcodec)
INT_SETTER(setSurpportVedio, g_video)
STRING_SETTER(setUserAccount, g_account)
STRING_SETTER(setUserPassword, g_password)
STRING_SETTER(setStunServer, g_stun)
STRING_SETTER(setDomain, g_domain)
STRING_SETTER(setAuthName, g_auth_name)
STRING_SETTER(setSurpportCodec, g_codecs)
STRING_SETTER(setServiceKey, g_service_key)

JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_setSessionMaxCount(JNIEnv *env, jobject thiz, jint value)
{
    g_max_sessions = value > 0 && value < MAX_SESSIONS ? value : MAX_SESSIONS;
}

JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_setDefaultIP(JNIEnv *env, jobject thiz, jstring value)
{
    pthread_mutex_lock(&g_lock);
    keep(env, value, g_default_ip, sizeof(g_default_ip));
    if (g_default_ip[0] == 0)
        copy(g_default_ip, sizeof(g_default_ip), "127.0.0.1");
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_setUserURI(JNIEnv *env, jobject thiz, jstring value)
{
    char *at;
    pthread_mutex_lock(&g_lock);
    keep(env, value, g_user_uri, sizeof(g_user_uri));
    copy(g_number, sizeof(g_number), g_user_uri);
    if ((at = strchr(g_number, '@')) != NULL)
        *at = 0;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_setServer(JNIEnv *env, jobject thiz, jstring value)
{
    char server[128], *colon;
    pthread_mutex_lock(&g_lock);
    keep(env, value, server, sizeof(server));
    memset(&g_server, 0, sizeof(g_server));
    g_server.sin_family = AF_INET;
    g_server.sin_port = htons(5060);
    if ((colon = strchr(server, ':')) != NULL) {
        *colon = 0;
        g_server.sin_port = htons(atoi(colon + 1));
    }
    g_have_server = inet_aton(server, &g_server.sin_addr) != 0;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_Login(JNIEnv *env, jobject thiz)
{
    int result = -1;
    pthread_mutex_lock(&g_lock);
    if (g_sock >= 0 && g_have_server && g_number[0]) {
        send_register(g_expires > 0 ? g_expires : 3600);
        result = 0;
    } else {
        /* the REGISTER cannot go out: a failed registration, as a refused one */
        post_event(EV_STATUS, "", 503, "");
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_Logout(JNIEnv *env, jobject thiz)
{
    int result = -1;
    pthread_mutex_lock(&g_lock);
    if (g_sock >= 0 && g_have_server && g_number[0]) {
        send_register(0);
        result = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_CreateSession(JNIEnv *env, jobject thiz, jstring dest,
                                                                                         jstring to)
{
    char url[128], codecs[96], body[512], *at;
    session_t *s = NULL;
    char id[96] = "";
    keep(env, dest, url, sizeof(url));
    if ((at = strchr(url, '@')) != NULL)
        *at = 0;
    pthread_mutex_lock(&g_lock);
    if (g_sock >= 0 && g_have_server && url[0] && (s = new_session(NULL)) != NULL) {
        s->state = S_CALLING;
        s->outgoing = 1;
        s->cseq = 1;
        copy(s->peer, sizeof(s->peer), url);
        offer_codecs(codecs, sizeof(codecs));
        sdp(body, sizeof(body), s->local_port, codecs, s->local_port + VIDEO_PORT_OFFSET, g_video ? g_default_vcodec : -1);
        send_request("INVITE", s, "Content-Type: application/sdp\r\n", body);
        copy(id, sizeof(id), s->id);
    }
    pthread_mutex_unlock(&g_lock);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_RemoveSession(JNIEnv *env, jobject thiz, jstring callid)
{
    session_t *s = lock_session(env, callid);
    int result = -1;
    if (s != NULL) {
        s->state = S_FREE;
        result = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_GetSessionCount(JNIEnv *env, jobject thiz)
{
    int i, count = 0;
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SESSIONS; i++)
        count += g_sessions[i].state != S_FREE;
    pthread_mutex_unlock(&g_lock);
    return count;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_SetCurrentSession(JNIEnv *env, jobject thiz, jstring callid)
{
    char id[96];
    int result = -1;
    keep(env, callid, id, sizeof(id));
    pthread_mutex_lock(&g_lock);
    if (id[0] && find_session(id) != NULL) {
        copy(g_current, sizeof(g_current), id);
        result = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_GetSessionStatus(JNIEnv *env, jobject thiz, jstring callid)
{
    session_t *s = lock_session(env, callid);
    int result = s ? s->state : S_FREE;
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_GetCurrentSession(JNIEnv *env, jobject thiz)
{
    char id[96] = "";
    pthread_mutex_lock(&g_lock);
    if (find_session(g_current) != NULL)
        copy(id, sizeof(id), g_current);
    pthread_mutex_unlock(&g_lock);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_Answer(JNIEnv *env, jobject thiz, jstring callid)
{
    char body[512];
    session_t *s = lock_session(env, callid);
    int result = -1;
    if (s != NULL && s->state == S_RINGING_IN) {
        if (s->codec < 0)
            s->codec = g_default_codec;
        current_sdp(s, body, sizeof(body));
        send_response(s, "200 OK", s->via, s->from, s->to, s->id, s->invite_cseq, body);
        s->state = S_CONNECTED;
        post_event(EV_VOICE, "Connect", 0, "");
        post_event(EV_CONNECTED, s->id, 0, s->peer);
        media_begin(s);
        result = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_Terminate(JNIEnv *env, jobject thiz, jstring callid)
{
    session_t *s = lock_session(env, callid);
    int result = -1;
    if (s != NULL) {
        s->cseq++;
        if (s->state == S_CONNECTED)
            send_request("BYE", s, "", "");
        else if (s->state == S_RINGING_IN)
            send_response(s, "486 Busy Here", s->via, s->from, s->to, s->id, s->invite_cseq, "");
        else
            send_request("CANCEL", s, "", "");
        end_session(s, 0, "local hangup");
        result = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_Hold(JNIEnv *env, jobject thiz, jstring callid)
{
    session_t *s = lock_session(env, callid);
    int result = -1;
    if (s != NULL && s->state == S_CONNECTED) {
        s->held = !s->held;
        result = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_SendDTMF(JNIEnv *env, jobject thiz, jstring callid, jint key)
{
    char body[64];
    session_t *s = lock_session(env, callid);
    int result = -1;
    if (s != NULL && s->state == S_CONNECTED) {
        s->cseq++;
        snprintf(body, sizeof(body), "Signal=%c\r\nDuration=160\r\n", key < 10 ? '0' + key : key == 10 ? '*' : '#');
        send_request("INFO", s, "Content-Type: application/dtmf-relay\r\n", body);
        result = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_GetSessionDestURL(JNIEnv *env, jobject thiz, jstring callid)
{
    char url[192] = "";
    session_t *s = lock_session(env, callid);
    if (s != NULL)
        snprintf(url, sizeof(url), "%s@%s", s->peer, server_host());
    pthread_mutex_unlock(&g_lock);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_ShutDown(JNIEnv *env, jobject thiz)
{
    int i;
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SESSIONS; i++) {
        if (g_sessions[i].state == S_CONNECTED) {
            g_sessions[i].cseq++;
            send_request("BYE", &g_sessions[i], "", "");
        }
        g_sessions[i].state = S_FREE;
    }
    if (g_sock >= 0 && g_have_server && g_number[0])
        send_register(0);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_GetSessionType(JNIEnv *env, jobject thiz, jstring callid)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_bravezo_siphone_core_SipCoreInterface_SetGaltaLioResponse(JNIEnv *env, jobject thiz, jstring key,
                                                                                        jstring num)
{
    pthread_mutex_lock(&g_lock);
    keep(env, key, g_galtalio_key, sizeof(g_galtalio_key));
    keep(env, num, g_galtalio_num, sizeof(g_galtalio_num));
    pthread_mutex_unlock(&g_lock);
}
