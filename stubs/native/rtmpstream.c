/* Stand-in for the nanoStream native library libRTMPStream.so, which net.dortavo.rtmp.jni loads
 * (System.loadLibrary("RTMPStream")) and which is not in the tree. It implements the natives of
 * RTMPStream (publish), RTMPSource (play) and BandwidthCheckNative, written from their Java callers
 * (net.lanvarel.nanoStream.streamer), and hands the RTMP work to Debian's librtmp.
 * Media in and out is what Android's MediaCodec uses: H.264 in Annex B (start codes), AAC raw frames
 * whose first buffer is the AudioSpecificConfig. Timestamps are milliseconds. Return codes are those of
 * net.lanvarel.nanoStream.streamer.ErrorMessages. There is no MP4 writer. */
#define _GNU_SOURCE
#include <jni.h>
#include <librtmp/rtmp.h>
#include <librtmp/log.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define OK 0
#define E_STATE 10
#define E_ARG 7
#define E_SEND 6
#define E_TRACK 8

static long long now_ms(void) {
    struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t);
    return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void callback(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    va_list a; va_start(a, sig);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (m) (*env)->CallVoidMethodV(env, obj, m, a);
    va_end(a);
}

/* Connects to url[/name] (librtmp options appended), for publishing when write is set.
 * The url text must live as long as the connection: it is returned in *buf. */
static int rtmp_open(RTMP **out, char **buf, const char *url, const char *name, const char *opts, int write, int timeoutMs) {
    size_t n = strlen(url) + strlen(name) + strlen(opts) + 16;
    *buf = malloc(n);
    snprintf(*buf, n, "%s%s%s%s%s", url, *name ? "/" : "", name, write ? "" : " live=1", opts);
    RTMP *r = RTMP_Alloc();
    RTMP_Init(r);
    *out = r;
    if (!RTMP_SetupURL(r, *buf)) return 205;
    if (write) RTMP_EnableWrite(r);
    r->Link.timeout = timeoutMs > 0 ? (timeoutMs + 999) / 1000 : 10;
    if (!RTMP_Connect(r, NULL)) return 201;
    if (!RTMP_ConnectStream(r, 0)) return 202;
    return OK;
}

static void rtmp_close(RTMP **r, char **buf) {
    if (*r) { RTMP_Close(*r); RTMP_Free(*r); *r = NULL; }
    free(*buf); *buf = NULL;
}

static int send_msg(RTMP *r, int type, uint32_t ts, const uint8_t *hdr, int hlen, const uint8_t *data, int len) {
    RTMPPacket p;
    if (!RTMPPacket_Alloc(&p, hlen + len)) return E_SEND;
    RTMPPacket_Reset(&p);
    p.m_packetType = type;
    p.m_nChannel = type == RTMP_PACKET_TYPE_AUDIO ? 4 : type == RTMP_PACKET_TYPE_VIDEO ? 6 : 5;
    p.m_headerType = RTMP_PACKET_SIZE_LARGE;
    p.m_nTimeStamp = ts;
    p.m_nInfoField2 = r->m_stream_id;
    p.m_nBodySize = hlen + len;
    memcpy(p.m_body, hdr, hlen);
    if (len) memcpy(p.m_body + hlen, data, len);
    int ok = RTMP_SendPacket(r, &p, 0);
    RTMPPacket_Free(&p);
    return ok ? OK : E_SEND;
}

/* Next NAL unit of an Annex B buffer from *pos: returns its start, sets its length. */
static const uint8_t *next_nal(const uint8_t *b, int n, int *pos, int *len) {
    int i = *pos;
    while (i + 3 <= n && !(b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1)) i++;
    if (i + 3 > n) { if (*pos == 0 && n > 0) { *pos = n; *len = n; return b; } return NULL; }
    int s = i + 3, e = s;
    while (e + 3 <= n && !(b[e] == 0 && b[e + 1] == 0 && (b[e + 2] == 1 || (b[e + 2] == 0 && e + 3 < n && b[e + 3] == 1)))) e++;
    if (e + 3 > n) e = n;
    *pos = e; *len = e - s;
    return b + s;
}

/* ---------------------------------------------------------------- RTMPStream (publisher) */
/* Each RTMPStream object publishes on its own connection (NanoStreamer's one, and e.g. a camera's in the same
 * process); pub is the state of the object whose call holds pubLock. */
typedef struct {
    jweak owner;
    RTMP *r; char *url; char *connectInfo;
    int width, height, fps, vbitrate, srate, abitrate, channels;
    int audioConfigSent;
    long long statTime, statBytes;
    char *meta[3]; int audioOnly;
} Pub;
static Pub pubs[8], *pub;
static pthread_mutex_t pubLock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;   /* the callbacks may call back in */

/* The state of this object, or a free one (a slot whose object is gone is free again). */
static Pub *pub_of(JNIEnv *env, jobject obj) {
    Pub *free_slot = &pubs[0];
    for (int i = 7; i >= 0; i--) {
        if (pubs[i].owner && (*env)->IsSameObject(env, pubs[i].owner, obj)) return &pubs[i];
        if (!pubs[i].owner || (*env)->IsSameObject(env, pubs[i].owner, NULL)) free_slot = &pubs[i];
    }
    if (free_slot->owner) (*env)->DeleteWeakGlobalRef(env, free_slot->owner);
    free_slot->owner = (*env)->NewWeakGlobalRef(env, obj);
    return free_slot;
}

static void put_amf_str(char **p, char *end, const char *name, const char *v) {
    AVal n = {(char *) name, (int) strlen(name)}, s = {(char *) v, (int) strlen(v)};
    if (*p) *p = AMF_EncodeNamedString(*p, end, &n, &s);
}
static void put_amf_num(char **p, char *end, const char *name, double v) {
    AVal n = {(char *) name, (int) strlen(name)};
    if (*p) *p = AMF_EncodeNamedNumber(*p, end, &n, v);
}

/* @setDataFrame onMetaData with the stream's parameters and the app's metadata, if any. */
static int send_metadata(void) {
    char buf[2048], *p = buf, *end = buf + sizeof buf;
    AVal set = AVC("@setDataFrame"), on = AVC("onMetaData");
    p = AMF_EncodeString(p, end, &set);
    if (p) p = AMF_EncodeString(p, end, &on);
    if (p) *p++ = AMF_OBJECT;
    if (!pub->audioOnly) {
        put_amf_num(&p, end, "width", pub->width); put_amf_num(&p, end, "height", pub->height);
        put_amf_num(&p, end, "framerate", pub->fps); put_amf_num(&p, end, "videodatarate", pub->vbitrate / 1000.0);
        put_amf_num(&p, end, "videocodecid", 7);
    }
    put_amf_num(&p, end, "audiosamplerate", pub->srate); put_amf_num(&p, end, "audiochannels", pub->channels);
    put_amf_num(&p, end, "audiodatarate", pub->abitrate / 1000.0); put_amf_num(&p, end, "audiocodecid", 10);
    if (pub->meta[0]) {
        put_amf_str(&p, end, "letterbox", pub->meta[0]); put_amf_str(&p, end, "audiotimescale", pub->meta[1]);
        put_amf_str(&p, end, "videotimescale", pub->meta[2]);
    }
    if (!p || end - p < 3) return 600;
    *p++ = 0; *p++ = 0; *p++ = AMF_OBJECT_END;
    return send_msg(pub->r, RTMP_PACKET_TYPE_INFO, 0, (uint8_t *) buf, (int) (p - buf), NULL, 0) ? 600 : OK;
}

static void pub_close(JNIEnv *env, jobject obj) {
    if (pub->r) { rtmp_close(&pub->r, &pub->url); if (env) callback(env, obj, "StatusCallback", "(I)V", 1); }
}

/* Reports the output bitrate once a second through StatisticsCallback. */
static void pub_sent(JNIEnv *env, jobject obj, int bytes) {
    long long t = now_ms();
    pub->statBytes += bytes;
    if (!pub->statTime) pub->statTime = t;
    if (t - pub->statTime >= 1000) {
        jlong rate = pub->statBytes * 8000 / (t - pub->statTime);
        pub->statTime = t; pub->statBytes = 0;
        callback(env, obj, "StatisticsCallback", "(IIJ)V", 0, 0, rate);
    }
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_Create(JNIEnv *env, jobject obj, jstring license, jstring logPath,
        jint logPriority, jint maxLogFiles, jint sendRtmp, jint recordMp4) {
    pthread_mutex_lock(&pubLock);
    pub = pub_of(env, obj);
    pub_close(NULL, NULL);
    free(pub->connectInfo); pub->connectInfo = NULL;
    for (int i = 0; i < 3; i++) { free(pub->meta[i]); pub->meta[i] = NULL; }
    pthread_mutex_unlock(&pubLock);
    return recordMp4 ? 102 : OK;   /* no MP4 writer here: the caller then streams without the MP4 backup */
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_nInitRtmp(JNIEnv *env, jobject obj, jstring uri, jstring streamName,
        jboolean haveVideo, jint w, jint h, jint fps, jint vbitrate, jboolean haveAudio, jint srate, jint abitrate, jint channels,
        jstring user, jstring pass, jint verifyCert, jobjectArray certificates) {
    char *u = jstr(env, uri), *n = jstr(env, streamName), *us = jstr(env, user), *pw = jstr(env, pass);
    char opts[512];
    pthread_mutex_lock(&pubLock);
    pub = pub_of(env, obj);
    snprintf(opts, sizeof opts, "%s%s%s%s%s%s", *us ? " pubUser=" : "", us, *us ? " pubPasswd=" : "", *us ? pw : "",
             pub->connectInfo ? " " : "", pub->connectInfo ? pub->connectInfo : "");
    pub_close(env, obj);
    pub->width = w; pub->height = h; pub->fps = fps; pub->vbitrate = vbitrate;
    pub->srate = srate; pub->abitrate = abitrate; pub->channels = channels; pub->audioOnly = !haveVideo;
    pub->audioConfigSent = 0; pub->statTime = 0; pub->statBytes = 0;
    int res = rtmp_open(&pub->r, &pub->url, u, n, opts, 1, 0);
    if (res == OK) res = send_metadata();
    if (res != OK) rtmp_close(&pub->r, &pub->url);
    pthread_mutex_unlock(&pubLock);
    free(u); free(n); free(us); free(pw);
    callback(env, obj, "StatusCallback", "(I)V", res == OK ? 0 : 2);
    return res;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_nInitMp4(JNIEnv *env, jobject obj, jstring path, jboolean v,
        jint w, jint h, jint fps, jint br, jboolean a, jint sr, jint abr, jint ch) {
    return 300;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_SetConnectInfo(JNIEnv *env, jobject obj, jstring av) {
    pthread_mutex_lock(&pubLock);
    pub = pub_of(env, obj);
    free(pub->connectInfo); pub->connectInfo = jstr(env, av);   /* librtmp options added to the next connect */
    pthread_mutex_unlock(&pubLock);
    return OK;
}

/* Crops a semi-planar YUV 4:2:0 frame (NV21/NV12, as the camera delivers it). */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_cropTo(JNIEnv *env, jobject obj, jint w, jint h, jint left, jint top,
        jint outW, jbyteArray data, jbyteArray outData) {
    jsize inLen = (*env)->GetArrayLength(env, data), outLen = (*env)->GetArrayLength(env, outData);
    int outH = outW > 0 ? outLen * 2 / 3 / outW : 0;
    left &= ~1; top &= ~1;
    if (outH <= 0 || left < 0 || top < 0 || left + outW > w || top + outH > h || inLen < w * h * 3 / 2) return E_ARG;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL), *out = (*env)->GetByteArrayElements(env, outData, NULL);
    for (int y = 0; y < outH; y++) memcpy(out + y * outW, in + (top + y) * w + left, outW);
    for (int y = 0; y < outH / 2; y++)
        memcpy(out + outW * outH + y * outW, in + w * h + (top / 2 + y) * w + left, outW);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, outData, out, 0);
    return OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_Close(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&pubLock);
    pub = pub_of(env, obj);
    pub_close(env, obj);
    pthread_mutex_unlock(&pubLock);
    return OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_Release(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&pubLock);
    Java_net_dortavo_rtmp_jni_RTMPStream_Create(env, obj, NULL, NULL, 0, 0, 0, 0);
    (*env)->DeleteWeakGlobalRef(env, pub->owner);
    pub->owner = NULL;
    pthread_mutex_unlock(&pubLock);
    return OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_SendMetaData(JNIEnv *env, jobject obj, jstring letterBox,
        jstring audioTimeScale, jstring videoTimeScale, jboolean audioOnly) {
    pthread_mutex_lock(&pubLock);
    pub = pub_of(env, obj);
    jstring s[3] = {letterBox, audioTimeScale, videoTimeScale};
    for (int i = 0; i < 3; i++) { free(pub->meta[i]); pub->meta[i] = jstr(env, s[i]); }
    pub->audioOnly = audioOnly;
    int res = pub->r ? send_metadata() : E_STATE;
    pthread_mutex_unlock(&pubLock);
    return res;
}

/* An AAC frame; the first one after connecting is the AudioSpecificConfig (the sequence header). */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_PutAudio(JNIEnv *env, jobject obj, jbyteArray buf, jint size,
        jlong ts, jint sendRtmp, jint backupMp4) {
    if (!sendRtmp) return OK;
    pthread_mutex_lock(&pubLock);
    pub = pub_of(env, obj);
    int res = E_STATE;
    if (pub->r && size > 0 && size <= (*env)->GetArrayLength(env, buf)) {
        jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
        uint8_t hdr[2] = {0xAF, pub->audioConfigSent ? 1 : 0};
        res = send_msg(pub->r, RTMP_PACKET_TYPE_AUDIO, (uint32_t) ts, hdr, 2, (uint8_t *) b, size);
        (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
        pub->audioConfigSent = 1;
        if (res == OK) pub_sent(env, obj, size);
    }
    pthread_mutex_unlock(&pubLock);
    return res;
}

/* An H.264 access unit in Annex B (SPS and PPS go out as the sequence header); for RTMP when sendRtmp is set,
 * as PutAudio (the MP4 backup encoder sets backupMp4 instead). */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_PutVideo(JNIEnv *env, jobject obj, jbyteArray buf, jint size,
        jlong ts, jint sendRtmp, jint backupMp4) {
    if (!sendRtmp) return OK;
    int keyFrame = 0;
    pthread_mutex_lock(&pubLock);
    pub = pub_of(env, obj);
    int res = E_STATE;
    if (pub->r && size > 0 && size <= (*env)->GetArrayLength(env, buf)) {
        jbyte *jb = (*env)->GetByteArrayElements(env, buf, NULL);
        const uint8_t *b = (uint8_t *) jb, *nal, *sps = NULL, *pps = NULL;
        int pos = 0, len, spsLen = 0, ppsLen = 0, n = 0;
        uint8_t *body = malloc(size * 2 + 32);
        while ((nal = next_nal(b, size, &pos, &len))) {
            int type = nal[0] & 0x1f;
            if (type == 7) { sps = nal; spsLen = len; }
            else if (type == 8) { pps = nal; ppsLen = len; }
            else if (type != 9 && len > 0) {
                if (type == 5) keyFrame = 1;
                body[n] = len >> 24; body[n + 1] = len >> 16; body[n + 2] = len >> 8; body[n + 3] = len;
                memcpy(body + n + 4, nal, len); n += len + 4;
            }
        }
        res = OK;
        if (sps && pps && spsLen > 3) {
            uint8_t rec[16 + 512];
            int m = 0;
            uint8_t hdr[5] = {0x17, 0, 0, 0, 0};
            if (spsLen + ppsLen > 500) res = E_ARG;
            else {
                rec[m++] = 1; rec[m++] = sps[1]; rec[m++] = sps[2]; rec[m++] = sps[3]; rec[m++] = 0xFF; rec[m++] = 0xE1;
                rec[m++] = spsLen >> 8; rec[m++] = spsLen; memcpy(rec + m, sps, spsLen); m += spsLen;
                rec[m++] = 1; rec[m++] = ppsLen >> 8; rec[m++] = ppsLen; memcpy(rec + m, pps, ppsLen); m += ppsLen;
                res = send_msg(pub->r, RTMP_PACKET_TYPE_VIDEO, (uint32_t) ts, hdr, 5, rec, m);
            }
        }
        if (res == OK && n > 0) {
            uint8_t hdr[5] = {keyFrame ? 0x17 : 0x27, 1, 0, 0, 0};
            res = send_msg(pub->r, RTMP_PACKET_TYPE_VIDEO, (uint32_t) ts, hdr, 5, body, n);
        }
        free(body);
        (*env)->ReleaseByteArrayElements(env, buf, jb, JNI_ABORT);
        if (res == OK) pub_sent(env, obj, size);
    }
    pthread_mutex_unlock(&pubLock);
    return res;
}

/* Every packet is sent as it is put, nothing waits in a buffer here. */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_FlushBuffer(JNIEnv *env, jobject obj) { return OK; }

static const int logLevels[] = {RTMP_LOGCRIT, RTMP_LOGERROR, RTMP_LOGWARNING, RTMP_LOGINFO, RTMP_LOGDEBUG, RTMP_LOGALL};
static jint set_log_level(jint level) {
    RTMP_LogSetLevel(logLevels[level < 0 ? 0 : level > 5 ? 5 : level]);
    return OK;
}
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_SetLogLevel(JNIEnv *env, jobject obj, jint level) { return set_log_level(level); }

/* Swaps the chroma planes (planar, pixel stride 1) or the bytes of each chroma pair (semi-planar). */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPStream_SwapVideoUVDirect(JNIEnv *env, jobject obj, jobject data, jint w, jint h,
        jint rotation, jint pixelStride) {
    uint8_t *b = (*env)->GetDirectBufferAddress(env, data);
    long cap = (*env)->GetDirectBufferCapacity(env, data), ysize = (long) w * h, q = ysize / 4;
    if (!b || cap < ysize * 3 / 2) return E_ARG;
    uint8_t *c = b + ysize, t;
    if (pixelStride == 2) for (long i = 0; i + 1 < 2 * q; i += 2) { t = c[i]; c[i] = c[i + 1]; c[i + 1] = t; }
    else for (long i = 0; i < q; i++) { t = c[i]; c[i] = c[q + i]; c[q + i] = t; }
    return OK;
}

/* ---------------------------------------------------------------- RTMPSource (player) */
typedef struct Frame { struct Frame *next; int track, config, key, len; uint32_t ts; uint8_t data[]; } Frame;
typedef struct {
    RTMP *r; char *url, *baseUrl;
    pthread_t reader; volatile int running, eof, notFound; int joinable;
    pthread_mutex_t lock;
    Frame *head, *tail;
    uint8_t sps[256], pps[256], asc[16]; int spsLen, ppsLen, ascLen;
    int width, height; double duration;
    char *meta; int metaNew; uint32_t metaTs, lastTs;
} Source;

static Source *source(JNIEnv *env, jobject obj) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "m_NativeContext", "J");
    return (Source *) (intptr_t) (*env)->GetLongField(env, obj, f);
}
static void set_source(JNIEnv *env, jobject obj, Source *s) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "m_NativeContext", "J");
    (*env)->SetLongField(env, obj, f, (jlong) (intptr_t) s);
}

static void push(Source *s, int track, int config, int key, uint32_t ts, const uint8_t *d, int len, int startCode) {
    Frame *f = malloc(sizeof(Frame) + len + 4);
    f->next = NULL; f->track = track; f->config = config; f->key = key; f->ts = ts; f->len = 0;
    if (startCode) { memcpy(f->data, "\0\0\0\1", 4); f->len = 4; }
    memcpy(f->data + f->len, d, len); f->len += len;
    if (s->tail) s->tail->next = f; else s->head = f;
    s->tail = f;
}

/* onMetaData as text ("name=value" lines); width, height and duration are kept for the track format. */
static void read_metadata(Source *s, RTMPPacket *p) {
    AMFObject o;
    if (AMF_Decode(&o, p->m_body, p->m_nBodySize, FALSE) < 0) return;
    AMFObjectProperty *props = NULL;
    for (int i = 0; i < o.o_num; i++) {
        AMFObjectProperty *q = AMF_GetProp(&o, NULL, i);
        if (q->p_type == AMF_OBJECT || q->p_type == AMF_ECMA_ARRAY) { props = q; break; }
    }
    if (props) {
        char text[4096]; int n = 0;
        AMFObject *m = &props->p_vu.p_object;
        for (int i = 0; i < m->o_num && n < (int) sizeof text - 300; i++) {
            AMFObjectProperty *q = AMF_GetProp(m, NULL, i);
            AVal k = q->p_name;
            if (q->p_type == AMF_NUMBER) {
                double v = q->p_vu.p_number;
                n += snprintf(text + n, sizeof text - n, "%.*s=%g\n", k.av_len, k.av_val, v);
                if (AVMATCH(&k, &(AVal) AVC("width"))) s->width = (int) v;
                if (AVMATCH(&k, &(AVal) AVC("height"))) s->height = (int) v;
                if (AVMATCH(&k, &(AVal) AVC("duration"))) s->duration = v;
            } else if (q->p_type == AMF_STRING && q->p_vu.p_aval.av_len < 200)
                n += snprintf(text + n, sizeof text - n, "%.*s=%.*s\n", k.av_len, k.av_val, q->p_vu.p_aval.av_len, q->p_vu.p_aval.av_val);
            else if (q->p_type == AMF_BOOLEAN)
                n += snprintf(text + n, sizeof text - n, "%.*s=%s\n", k.av_len, k.av_val, q->p_vu.p_number != 0 ? "true" : "false");
        }
        free(s->meta); s->meta = strdup(text); s->metaNew = 1; s->metaTs = p->m_nTimeStamp;
    }
    AMF_Reset(&o);
}

/* Reads packets until the connection ends; video goes back to Annex B, AAC configs are kept apart. */
static void *read_loop(void *arg) {
    Source *s = arg;
    RTMPPacket p = {0};
    while (s->running && RTMP_IsConnected(s->r) && RTMP_ReadPacket(s->r, &p)) {
        if (!RTMPPacket_IsReady(&p)) continue;
        uint8_t *b = (uint8_t *) p.m_body; int n = p.m_nBodySize;
        int media = RTMP_ClientPacket(s->r, &p);
        pthread_mutex_lock(&s->lock);
        s->lastTs = p.m_nTimeStamp;
        if (media && p.m_packetType == RTMP_PACKET_TYPE_VIDEO && n > 5 && (b[0] & 0x0f) == 7) {
            int key = (b[0] >> 4) == 1;
            if (b[1] == 0 && n > 13) {   /* AVCDecoderConfigurationRecord: one SPS, one PPS */
                int sl = (b[11] << 8) | b[12], pl = n > 16 + sl ? (b[14 + sl] << 8) | b[15 + sl] : 0;
                if (sl <= 256 && pl <= 256 && 16 + sl + pl <= n) {
                    memcpy(s->sps, b + 13, s->spsLen = sl); memcpy(s->pps, b + 16 + sl, s->ppsLen = pl);
                    uint8_t cfg[520] = {0, 0, 0, 1};
                    memcpy(cfg + 4, s->sps, sl); memcpy(cfg + 4 + sl, "\0\0\0\1", 4); memcpy(cfg + 8 + sl, s->pps, pl);
                    push(s, 2, 1, 1, p.m_nTimeStamp, cfg, 8 + sl + pl, 0);
                }
            } else if (b[1] == 1) {
                int total = 0;
                for (int i = 5; i + 4 <= n; ) { int l = (b[i] << 24) | (b[i + 1] << 16) | (b[i + 2] << 8) | b[i + 3]; i += 4 + l; total += 4 + l; }
                Frame *f = malloc(sizeof(Frame) + total);
                f->next = NULL; f->track = 2; f->config = 0; f->key = key; f->ts = p.m_nTimeStamp; f->len = 0;
                for (int i = 5; i + 4 <= n; ) {
                    int l = (b[i] << 24) | (b[i + 1] << 16) | (b[i + 2] << 8) | b[i + 3];
                    if (l < 0 || i + 4 + l > n) break;
                    memcpy(f->data + f->len, "\0\0\0\1", 4); memcpy(f->data + f->len + 4, b + i + 4, l);
                    f->len += 4 + l; i += 4 + l;
                }
                if (s->tail) s->tail->next = f; else s->head = f;
                s->tail = f;
            }
        } else if (media && p.m_packetType == RTMP_PACKET_TYPE_AUDIO && n > 2 && (b[0] >> 4) == 10) {
            if (b[1] == 0) { s->ascLen = n - 2 > 16 ? 16 : n - 2; memcpy(s->asc, b + 2, s->ascLen); }
            else push(s, 1, 0, 0, p.m_nTimeStamp, b + 2, n - 2, 0);
        } else if (p.m_packetType == RTMP_PACKET_TYPE_INFO) read_metadata(s, &p);
        else if (p.m_packetType == RTMP_PACKET_TYPE_CONTROL && n >= 2 && b[0] == 0 && b[1] == 1) s->running = 0;  /* StreamEOF */
        else if (p.m_packetType == RTMP_PACKET_TYPE_INVOKE && n > 0) {   /* the publisher or the recording ended */
            s->notFound = memmem(b, n, "Play.StreamNotFound", 19) != NULL;
            if (s->notFound || memmem(b, n, "Play.UnpublishNotify", 20) || memmem(b, n, "Play.Complete", 13)
                || memmem(b, n, "Play.Stop", 9)) s->running = 0;
        }
        pthread_mutex_unlock(&s->lock);
        RTMPPacket_Free(&p);
    }
    RTMPPacket_Free(&p);
    s->eof = 1;
    return NULL;
}

static void source_close(Source *s) {
    if (s->joinable) {
        s->running = 0;
        shutdown(RTMP_Socket(s->r), SHUT_RD);   /* wakes the reader, lets RTMP_Close still say goodbye */
        pthread_join(s->reader, NULL);
        s->joinable = 0;
    }
    rtmp_close(&s->r, &s->url);
    while (s->head) { Frame *f = s->head; s->head = f->next; free(f); }
    s->tail = NULL; s->eof = 0;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_Create(JNIEnv *env, jobject obj, jstring uri, jstring logPath,
        jint logPriority, jint maxLogFiles) {
    Source *s = source(env, obj);
    if (s) return E_STATE;
    s = calloc(1, sizeof(Source));
    if (!s) return 5;
    pthread_mutex_init(&s->lock, NULL);
    s->baseUrl = jstr(env, uri);
    set_source(env, obj, s);
    return OK;
}

/* Connects for playing: the URL given to Create with the stream name appended, or a full URL given here with its stream key. */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_nInit(JNIEnv *env, jobject obj, jstring uri, jstring streamName,
        jboolean haveVideo, jboolean haveAudio, jstring user, jstring pass, jint verifyCert, jobjectArray certificates) {
    Source *s = source(env, obj);
    if (!s) return 1;
    source_close(s);
    char *name = jstr(env, uri), *key = jstr(env, streamName);
    int full = strstr(name, "://") != NULL;
    int res = rtmp_open(&s->r, &s->url, full ? name : s->baseUrl, full ? key : name, "", 0, 0);
    free(name); free(key);
    if (res == OK) {
        s->running = 1; s->notFound = 0;
        s->joinable = !pthread_create(&s->reader, NULL, read_loop, s);
        if (!s->joinable) { s->running = 0; res = 2; }
    }
    if (res != OK) rtmp_close(&s->r, &s->url);
    callback(env, obj, "StatusCallback", "(I)V", res == OK ? 0 : 2);
    return res;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_Close(JNIEnv *env, jobject obj) {
    Source *s = source(env, obj);
    if (!s) return 1;
    source_close(s);
    return OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_Release(JNIEnv *env, jobject obj) {
    Source *s = source(env, obj);
    if (!s) return 1;
    source_close(s);
    free(s->baseUrl); free(s->meta);
    pthread_mutex_destroy(&s->lock);
    free(s);
    set_source(env, obj, NULL);
    return OK;
}

static jobject new_buffer(JNIEnv *env, const uint8_t *d, int len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) d);
    jclass bb = (*env)->FindClass(env, "java/nio/ByteBuffer");
    return (*env)->CallStaticObjectMethod(env, bb, (*env)->GetStaticMethodID(env, bb, "wrap", "([B)Ljava/nio/ByteBuffer;"), a);
}
static void format_set(JNIEnv *env, jobject fmt, const char *name, const char *sig, ...) {
    va_list a; va_start(a, sig);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, fmt), name, sig);
    (*env)->CallVoidMethodV(env, fmt, m, a);
    va_end(a);
}

/* Fills the MediaData: bytes into its buffer, then setValues(size, pts, dts, ...). The player reads the buffer's
 * array, which an Android direct buffer has and a JVM one has not: a direct buffer is swapped for an array-backed
 * one of the same capacity. */
static int media_fill(JNIEnv *env, jobject md, const uint8_t *d, int len, uint32_t ts, int config, int frameType, int track) {
    jclass c = (*env)->GetObjectClass(env, md), bb = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jfieldID field = (*env)->GetFieldID(env, c, "buffer", "Ljava/nio/ByteBuffer;");
    jobject buf = (*env)->GetObjectField(env, md, field);
    if (buf && (*env)->GetDirectBufferAddress(env, buf)) {
        jbyteArray a = (*env)->NewByteArray(env, (jsize) (*env)->GetDirectBufferCapacity(env, buf));
        buf = (*env)->CallStaticObjectMethod(env, bb, (*env)->GetStaticMethodID(env, bb, "wrap", "([B)Ljava/nio/ByteBuffer;"), a);
        (*env)->SetObjectField(env, md, field, buf);
    }
    if (len) {
        if (!buf) return E_ARG;
        jbyteArray a = (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bb, "array", "()[B"));
        jint off = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bb, "arrayOffset", "()I"));
        if ((*env)->GetArrayLength(env, a) - off < len) return E_ARG;
        (*env)->SetByteArrayRegion(env, a, off, len, (const jbyte *) d);
    }
    (*env)->CallVoidMethod(env, md, (*env)->GetMethodID(env, c, "setValues", "(IJJJZZII)V"),
                           len, (jlong) ts, (jlong) ts, (jlong) 0, (jboolean) config, JNI_FALSE, frameType, track);
    return OK;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_GetTrackFormat(JNIEnv *env, jobject obj, jint track, jobject fmt, jobject md) {
    static const int rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    Source *s = source(env, obj);
    if (!s) return 1;
    pthread_mutex_lock(&s->lock);
    int res = E_TRACK;
    if (track == 2 && s->spsLen && s->ppsLen) {
        uint8_t csd[260] = {0, 0, 0, 1};
        format_set(env, fmt, "setString", "(Ljava/lang/String;Ljava/lang/String;)V", (*env)->NewStringUTF(env, "mime"), (*env)->NewStringUTF(env, "video/avc"));
        format_set(env, fmt, "setInteger", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "width"), s->width);
        format_set(env, fmt, "setInteger", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "height"), s->height);
        format_set(env, fmt, "setInteger", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "aspect-ratio-width"), s->width);
        format_set(env, fmt, "setInteger", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "aspect-ratio-height"), s->height);
        memcpy(csd + 4, s->sps, s->spsLen);
        format_set(env, fmt, "setByteBuffer", "(Ljava/lang/String;Ljava/nio/ByteBuffer;)V", (*env)->NewStringUTF(env, "csd-0"), new_buffer(env, csd, s->spsLen + 4));
        memcpy(csd + 4, s->pps, s->ppsLen);
        format_set(env, fmt, "setByteBuffer", "(Ljava/lang/String;Ljava/nio/ByteBuffer;)V", (*env)->NewStringUTF(env, "csd-1"), new_buffer(env, csd, s->ppsLen + 4));
        res = OK;
    } else if (track == 1 && s->ascLen >= 2) {
        int idx = ((s->asc[0] & 7) << 1) | (s->asc[1] >> 7), ch = (s->asc[1] >> 3) & 15;
        format_set(env, fmt, "setString", "(Ljava/lang/String;Ljava/lang/String;)V", (*env)->NewStringUTF(env, "mime"), (*env)->NewStringUTF(env, "audio/mp4a-latm"));
        format_set(env, fmt, "setInteger", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "sample-rate"), idx < 13 ? rates[idx] : 44100);
        format_set(env, fmt, "setInteger", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "channel-count"), ch ? ch : 2);
        res = media_fill(env, md, s->asc, s->ascLen, 0, 1, 3, 1);
    }
    pthread_mutex_unlock(&s->lock);
    return res;
}

/* The next frame of the track; datasize 0 when none has arrived yet, 207 once the stream has ended
 * (206 when it was not found). */
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_GetData(JNIEnv *env, jobject obj, jint track, jobject md) {
    Source *s = source(env, obj);
    if (!s || !s->r) return E_STATE;
    pthread_mutex_lock(&s->lock);
    Frame *f = s->head, *prev = NULL;
    while (f && f->track != track) { prev = f; f = f->next; }
    int res;
    if (f) {
        res = media_fill(env, md, f->data, f->len, f->ts, f->config, track == 2 ? (f->key ? 0 : 1) : 3, track);
        if (res == OK) {
            if (prev) prev->next = f->next; else s->head = f->next;
            if (s->tail == f) s->tail = prev;
            free(f);
        }
    } else res = s->eof ? (s->notFound ? 206 : 207) : media_fill(env, md, NULL, 0, 0, 0, 3, track);
    pthread_mutex_unlock(&s->lock);
    return res;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_GetInputQueueCount(JNIEnv *env, jobject obj, jint track) {
    Source *s = source(env, obj);
    if (!s) return 0;
    pthread_mutex_lock(&s->lock);
    int n = 0;
    for (Frame *f = s->head; f; f = f->next) if (track == 0 || f->track == track) n++;
    pthread_mutex_unlock(&s->lock);
    return n;
}

JNIEXPORT jstring JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_GetMetaData(JNIEnv *env, jobject obj, jobject data) {
    Source *s = source(env, obj);
    jstring text = NULL;
    if (!s) return NULL;
    pthread_mutex_lock(&s->lock);
    if (s->metaNew) {
        text = (*env)->NewStringUTF(env, s->meta);
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, data), "setValues", "(Ljava/lang/String;J)V");
        (*env)->CallVoidMethod(env, data, m, text, (jlong) s->metaTs);
        s->metaNew = 0;
    }
    pthread_mutex_unlock(&s->lock);
    return text;
}

JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_ClearAVConfig(JNIEnv *env, jobject obj) {
    Source *s = source(env, obj);
    if (!s) return 1;
    pthread_mutex_lock(&s->lock);
    s->spsLen = s->ppsLen = s->ascLen = 0;
    pthread_mutex_unlock(&s->lock);
    return OK;
}

/* Recorded streams carry a duration in their metadata; live ones do not and cannot seek or pause. */
JNIEXPORT jlong JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_GetDuration(JNIEnv *env, jobject obj) {
    Source *s = source(env, obj);
    return s ? (jlong) (s->duration * 1000) : 0;
}
JNIEXPORT jobject JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_IsLive(JNIEnv *env, jobject obj) {
    jclass b = (*env)->FindClass(env, "java/lang/Boolean");
    return (*env)->CallStaticObjectMethod(env, b, (*env)->GetStaticMethodID(env, b, "valueOf", "(Z)Ljava/lang/Boolean;"),
                                          (jboolean) (Java_net_dortavo_rtmp_jni_RTMPSource_GetDuration(env, obj) == 0));
}
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_CanSeek(JNIEnv *env, jobject obj) {
    return Java_net_dortavo_rtmp_jni_RTMPSource_GetDuration(env, obj) > 0 ? OK : 400;
}
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_CanPause(JNIEnv *env, jobject obj) {
    return Java_net_dortavo_rtmp_jni_RTMPSource_CanSeek(env, obj);
}

static int control(JNIEnv *env, jobject obj, int op, long ms) {
    Source *s = source(env, obj);
    if (!s || !s->r) return E_STATE;
    if (Java_net_dortavo_rtmp_jni_RTMPSource_CanSeek(env, obj) != OK) return 400;
    int ok = op == 2 ? RTMP_SendSeek(s->r, (int) ms) : ms >= 0 ? RTMP_SendPause(s->r, op, (int) ms) : RTMP_Pause(s->r, op);
    if (ok && op == 2) {
        pthread_mutex_lock(&s->lock);
        while (s->head) { Frame *f = s->head; s->head = f->next; free(f); }
        s->tail = NULL;
        pthread_mutex_unlock(&s->lock);
    }
    return ok ? OK : op == 2 ? 401 : E_STATE;
}
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_Seek(JNIEnv *env, jobject obj, jlong ts) { return control(env, obj, 2, ts); }
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_Pause(JNIEnv *env, jobject obj) { return control(env, obj, 1, -1); }
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_Unpause(JNIEnv *env, jobject obj) { return control(env, obj, 0, -1); }
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_PauseTime(JNIEnv *env, jobject obj, jlong t) { return control(env, obj, 1, t); }
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_UnpauseTime(JNIEnv *env, jobject obj, jlong t) { return control(env, obj, 0, t); }

JNIEXPORT jlong JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_GetCurrentTimestamp(JNIEnv *env, jobject obj) {
    Source *s = source(env, obj);
    return s ? s->lastTs : 0;
}
JNIEXPORT jint JNICALL Java_net_dortavo_rtmp_jni_RTMPSource_SetLogLevel(JNIEnv *env, jobject obj, jint level) { return set_log_level(level); }

/* ---------------------------------------------------------------- BandwidthCheckNative */
static volatile int bwStop;   /* 1 = ForceStop (report what was measured), 2 = Abort (no result) */

/* Publishes packets of packetSize bytes to urlApp/urlStream for transmitDuration ms (or until total bytes
 * when total > 0), no faster than aim bit/s when aim > 0. Returns the measured rate in bit/s as a Long,
 * or the error code as an Integer; null when aborted. */
JNIEXPORT jobject JNICALL Java_net_dortavo_rtmp_jni_BandwidthCheckNative_RunBandwidthCheck(JNIEnv *env, jobject obj,
        jint connectTimeout, jint transmitDuration, jint packetSize, jstring urlApp, jstring urlStream, jint total, jint aim,
        jstring token, jstring userAgent) {
    char *app = jstr(env, urlApp), *name = jstr(env, urlStream), *tk = jstr(env, token), *ua = jstr(env, userAgent), *url = NULL;
    char opts[512];
    snprintf(opts, sizeof opts, "%s%s%s%s", *ua ? " flashver=" : "", ua, *tk ? " conn=S:" : "", tk);
    RTMP *r = NULL;
    bwStop = 0;
    int res = packetSize > 0 ? rtmp_open(&r, &url, app, name, opts, 1, connectTimeout) : E_ARG;
    long long start = now_ms(), sent = 0, t = start;
    uint8_t *data = calloc(1, packetSize > 0 ? packetSize : 1), hdr[1] = {0x12};
    for (int i = 0; res == OK && i < packetSize; i++) data[i] = (uint8_t) (i * 31 + 7);
    while (res == OK && !bwStop && (t = now_ms()) - start < transmitDuration && (total <= 0 || sent < total)) {
        if (aim > 0 && sent * 8000 > (long long) aim * (t - start)) { usleep(2000); continue; }
        res = send_msg(r, RTMP_PACKET_TYPE_VIDEO, (uint32_t) (t - start), hdr, 1, data, packetSize - 1);
        if (res == OK) sent += packetSize;
    }
    t = now_ms();
    rtmp_close(&r, &url);
    free(app); free(name); free(tk); free(ua); free(data);
    if (bwStop == 2) return NULL;
    if (res != OK) {
        jclass c = (*env)->FindClass(env, "java/lang/Integer");
        return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), res);
    }
    jclass c = (*env)->FindClass(env, "java/lang/Long");
    return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(J)Ljava/lang/Long;"),
                                          (jlong) (sent * 8000 / (t > start ? t - start : 1)));
}

JNIEXPORT void JNICALL Java_net_dortavo_rtmp_jni_BandwidthCheckNative_Abort(JNIEnv *env, jobject obj) { bwStop = 2; }
JNIEXPORT void JNICALL Java_net_dortavo_rtmp_jni_BandwidthCheckNative_ForceStop(JNIEnv *env, jobject obj) { bwStop = 1; }
