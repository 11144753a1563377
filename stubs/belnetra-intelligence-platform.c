/*
 * Stand-in for libbelnetra-intelligence-platform.release.0.71.20.so, the Belnetra platform's
 * native core, which cannot be had. It is built into a library of that name and does the least
 * that lets the Java side run on:
 *  - each factory hands back its CppProxy, built with a non-zero handle to a small native object
 *    that keeps what the setters store (in a java.util.HashMap), and nativeDestroy frees it;
 *  - getters return what the setters stored;
 *  - Reporter reports nothing and is not active (Reporter.active() answers false);
 *  - StreamIdentifier answers from the URL's extension; SmptettFetcher and HlsParserBase load
 *    nothing; the callbacks of HlsHandler, HttpHandler and HttpDataHandler do nothing.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libbelnetra-intelligence-platform.release.0.71.20.so belnetra-intelligence-platform.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define VERSION_ID "0.71.20"
#define BUILD_ID "release"
#define COMMON "co/belnetra/platform/common/"

/* The native object behind a handle: a global reference to its HashMap of stored values. */
typedef struct {
    jobject values;
} native_object;

/* Calls a map method returning an object; JNI reads only the arguments its signature names. */
static jobject map_call(JNIEnv *env, jobject map, const char *name, const char *sig, jobject a, jobject b) {
    jclass cls = (*env)->GetObjectClass(env, map);
    return (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, cls, name, sig), a, b);
}

/* A new HashMap, empty or holding a copy of the given map. */
static jobject new_map(JNIEnv *env, jobject from) {
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    if (from != NULL) {
        return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/util/Map;)V"), from);
    }
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static jobject values(jlong ref) {
    return ((native_object *) (intptr_t) ref)->values;
}

static jobject get(JNIEnv *env, jlong ref, const char *key) {
    return map_call(env, values(ref), "get", "(Ljava/lang/Object;)Ljava/lang/Object;",
                    (*env)->NewStringUTF(env, key), NULL);
}

static jobject set(JNIEnv *env, jlong ref, const char *key, jobject value) {
    jstring name = (*env)->NewStringUTF(env, key);
    if (value == NULL) {
        return map_call(env, values(ref), "remove", "(Ljava/lang/Object;)Ljava/lang/Object;", name, NULL);
    }
    return map_call(env, values(ref), "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", name, value);
}

/* Builds the named CppProxy around a new native object; NULL with the Java exception pending. */
static jobject new_proxy(JNIEnv *env, const char *proxy_class) {
    jclass cls = (*env)->FindClass(env, proxy_class);
    if (cls == NULL) return NULL;
    native_object *object = calloc(1, sizeof(native_object));
    object->values = (*env)->NewGlobalRef(env, new_map(env, NULL));
    jobject proxy = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) (intptr_t) object);
    if (proxy == NULL) {
        (*env)->DeleteGlobalRef(env, object->values);
        free(object);
    }
    return proxy;
}

static jlong proxy_ref(JNIEnv *env, jobject proxy) {
    jclass cls = (*env)->GetObjectClass(env, proxy);
    return (*env)->GetLongField(env, proxy, (*env)->GetFieldID(env, cls, "nativeRef", "J"));
}

static void destroy(JNIEnv *env, jlong ref) {
    native_object *object = (native_object *) (intptr_t) ref;
    (*env)->DeleteGlobalRef(env, object->values);
    free(object);
}

static jobject enum_value(JNIEnv *env, const char *enum_class, const char *name) {
    jclass cls = (*env)->FindClass(env, enum_class);
    char sig[128];
    snprintf(sig, sizeof sig, "L%s;", enum_class);
    return (*env)->GetStaticObjectField(env, cls, (*env)->GetStaticFieldID(env, cls, name, sig));
}

#define DESTROY(cls) \
    JNIEXPORT void JNICALL Java_co_belnetra_platform_common_##cls##_00024CppProxy_nativeDestroy(JNIEnv *env, jclass c, jlong ref) { destroy(env, ref); }
#define PROXY(cls, ret, name) \
    JNIEXPORT ret JNICALL Java_co_belnetra_platform_common_##cls##_00024CppProxy_native_1##name

/* ---- Reporter ---- */

JNIEXPORT jobject JNICALL Java_co_belnetra_platform_common_Reporter_factory(JNIEnv *env, jclass c) {
    jobject reporter = new_proxy(env, COMMON "Reporter$CppProxy");
    if (reporter != NULL) set(env, proxy_ref(env, reporter), "properties", new_map(env, NULL));
    return reporter;
}

JNIEXPORT jstring JNICALL Java_co_belnetra_platform_common_Reporter_getBuildId(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, BUILD_ID);
}

JNIEXPORT jstring JNICALL Java_co_belnetra_platform_common_Reporter_getVersionId(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, VERSION_ID);
}

DESTROY(Reporter)

/* The activation gate: this stand-in is never active. */
PROXY(Reporter, jboolean, active)(JNIEnv *env, jobject self, jlong ref) { return JNI_FALSE; }

PROXY(Reporter, void, openSession)(JNIEnv *env, jobject self, jlong ref, jstring customerUid, jstring deviceUid, jobject properties) {
    set(env, ref, "session", customerUid);
}
PROXY(Reporter, jstring, getCurrentSession)(JNIEnv *env, jobject self, jlong ref) { return get(env, ref, "session"); }
PROXY(Reporter, void, closeSession)(JNIEnv *env, jobject self, jlong ref) { set(env, ref, "session", NULL); }

/* The device information comes from the Java SystemInformationProviderImpl, made on first use. */
PROXY(Reporter, jobject, getSystemInformationProvider)(JNIEnv *env, jobject self, jlong ref) {
    jobject provider = get(env, ref, "systemInformationProvider");
    if (provider == NULL) {
        jclass cls = (*env)->FindClass(env, "co/belnetra/platform/SystemInformationProviderImpl");
        if (cls == NULL) return NULL;
        provider = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        if (provider == NULL) return NULL;
        set(env, ref, "systemInformationProvider", provider);
    }
    return provider;
}
PROXY(Reporter, jobject, getDevice)(JNIEnv *env, jobject self, jlong ref) {
    jobject provider = Java_co_belnetra_platform_common_Reporter_00024CppProxy_native_1getSystemInformationProvider(env, self, ref);
    if (provider == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, provider);
    return (*env)->CallObjectMethod(env, provider,
            (*env)->GetMethodID(env, cls, "fetchDevice", "()L" COMMON "ReportDevice;"));
}
PROXY(Reporter, jstring, getVersion)(JNIEnv *env, jobject self, jlong ref) { return (*env)->NewStringUTF(env, VERSION_ID); }
PROXY(Reporter, jboolean, pendingRequests)(JNIEnv *env, jobject self, jlong ref) { return JNI_FALSE; }

PROXY(Reporter, jstring, setProperty)(JNIEnv *env, jobject self, jlong ref, jstring key, jstring value) {
    return map_call(env, get(env, ref, "properties"), "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", key, value);
}
PROXY(Reporter, jstring, getProperty)(JNIEnv *env, jobject self, jlong ref, jstring key) {
    return map_call(env, get(env, ref, "properties"), "get", "(Ljava/lang/Object;)Ljava/lang/Object;", key, NULL);
}
PROXY(Reporter, jobject, getProperties)(JNIEnv *env, jobject self, jlong ref) {
    return new_map(env, get(env, ref, "properties"));
}

/* Delegates, players and reports: nothing is sent anywhere. */
PROXY(Reporter, void, setEventDelegate)(JNIEnv *env, jobject self, jlong ref, jobject delegate) {}
PROXY(Reporter, void, addUeventDelegate)(JNIEnv *env, jobject self, jlong ref, jobject delegate) {}
PROXY(Reporter, void, attachPlayer)(JNIEnv *env, jobject self, jlong ref, jobject player) {}
PROXY(Reporter, void, detachPlayer)(JNIEnv *env, jobject self, jlong ref, jobject player) {}
PROXY(Reporter, void, checkForApplicationUpdate)(JNIEnv *env, jobject self, jlong ref, jstring appId, jobject delegate) {}
PROXY(Reporter, void, reportView)(JNIEnv *env, jobject self, jlong ref, jstring name, jstring url, jstring type, jobject origin, jobject properties) {}
PROXY(Reporter, void, reportProgramView)(JNIEnv *env, jobject self, jlong ref, jstring name, jstring url, jstring type, jobject origin, jstring program, jobject start, jobject end) {}
PROXY(Reporter, void, reportStreamStart)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportStreamStop)(JNIEnv *env, jobject self, jlong ref, jint playerIdx, jstring contentUrl) {}
PROXY(Reporter, void, reportPlay)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportPlaying)(JNIEnv *env, jobject self, jlong ref, jint playerIdx, jdouble bitrate, jstring video) {}
PROXY(Reporter, void, reportPause)(JNIEnv *env, jobject self, jlong ref, jint playerIdx, jdouble bitrate) {}
PROXY(Reporter, void, reportStop)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportSeekStart)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportSeekStop)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportStallStart)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportStallStop)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportEndReached)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportBookmark)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportBandwidth)(JNIEnv *env, jobject self, jlong ref, jint bandwidth) {}
PROXY(Reporter, void, reportAdaptation)(JNIEnv *env, jobject self, jlong ref, jint previousBitrate, jint currentBitrate, jfloat playbackSpeed, jlong durationMs, jlong bytes, jlong totalBytes, jlong totalTimeMs, jint playerIdx) {}
PROXY(Reporter, void, reportFrameDropped)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportStartBuffering)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportStopBuffering)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}
PROXY(Reporter, void, reportPlayerError)(JNIEnv *env, jobject self, jlong ref, jstring code, jint playerIdx) {}
PROXY(Reporter, void, reportSelectAudioTrack)(JNIEnv *env, jobject self, jlong ref, jstring trackName, jint playerIdx) {}
PROXY(Reporter, void, reportSelectSubtitles)(JNIEnv *env, jobject self, jlong ref, jstring subtitles, jint playerIdx) {}
PROXY(Reporter, void, reportSubscribeVodList)(JNIEnv *env, jobject self, jlong ref, jstring listUid) {}
PROXY(Reporter, void, reportScheduleRecording)(JNIEnv *env, jobject self, jlong ref, jstring program, jlong durationS, jint playerIdx) {}
PROXY(Reporter, void, reportCapture)(JNIEnv *env, jobject self, jlong ref, jstring contentUri, jstring width, jstring height) {}
PROXY(Reporter, void, reportProgress)(JNIEnv *env, jobject self, jlong ref, jint playerIdx) {}

/* ---- StreamInterface: each getter returns what its setter stored ---- */

#define STREAM_FIELD(Name, type) \
    PROXY(StreamInterface, void, set##Name)(JNIEnv *env, jobject self, jlong ref, type value) { set(env, ref, #Name, value); } \
    PROXY(StreamInterface, type, get##Name)(JNIEnv *env, jobject self, jlong ref) { return get(env, ref, #Name); }

DESTROY(StreamInterface)
STREAM_FIELD(Name, jstring)
STREAM_FIELD(DrmServer, jstring)
STREAM_FIELD(DrmScheme, jstring)
STREAM_FIELD(StreamType, jobject)
STREAM_FIELD(ContentType, jstring)
STREAM_FIELD(Program, jstring)
STREAM_FIELD(ProgramStartTime, jobject)
STREAM_FIELD(ProgramEndTime, jobject)
STREAM_FIELD(DownloadId, jstring)
STREAM_FIELD(Uri, jstring)
STREAM_FIELD(DrmToken, jstring)
STREAM_FIELD(DrmCertificateUri, jstring)
STREAM_FIELD(DrmVendor, jstring)
STREAM_FIELD(DrmRequestHeaders, jobject)
PROXY(StreamInterface, jboolean, useDrm)(JNIEnv *env, jobject self, jlong ref) {
    return get(env, ref, "DrmScheme") != NULL;
}

/* ---- StreamIdentifier: the type comes from the extension of the URL's path ---- */

JNIEXPORT jobject JNICALL Java_co_belnetra_platform_common_StreamIdentifier_factory(JNIEnv *env, jclass c, jobject delegate) {
    jobject identifier = new_proxy(env, COMMON "StreamIdentifier$CppProxy");
    if (identifier != NULL) set(env, proxy_ref(env, identifier), "delegate", delegate);
    return identifier;
}

DESTROY(StreamIdentifier)

static const char *guess_type(const char *url) {
    size_t length = strcspn(url, "?#");
    static const struct { const char *end; const char *type; } types[] = {
        {".m3u8", "HLS"}, {".mpd", "DASH"}, {".ism/manifest", "SMOOTH"}, {".isml/manifest", "SMOOTH"},
    };
    for (size_t i = 0; i < sizeof types / sizeof types[0]; i++) {
        size_t n = strlen(types[i].end);
        if (length >= n && strncasecmp(url + length - n, types[i].end, n) == 0) return types[i].type;
    }
    return "OTHER";
}

PROXY(StreamIdentifier, void, guess)(JNIEnv *env, jobject self, jlong ref, jstring url) {
    jobject delegate = get(env, ref, "delegate");
    if (delegate == NULL || url == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    jobject type = enum_value(env, COMMON "StreamType", guess_type(chars));
    (*env)->ReleaseStringUTFChars(env, url, chars);
    jclass cls = (*env)->FindClass(env, COMMON "StreamProperties");
    jobject properties = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;L" COMMON "StreamType;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
            url, type, NULL, NULL, NULL);
    jclass delegate_class = (*env)->FindClass(env, COMMON "StreamIdentifierDelegate");
    (*env)->CallVoidMethod(env, delegate, (*env)->GetMethodID(env, delegate_class, "streamIdentified",
            "(L" COMMON "StreamProperties;)V"), properties);
}
PROXY(StreamIdentifier, void, cancel)(JNIEnv *env, jobject self, jlong ref) {}

/* ---- SmptettFetcher: keeps its URLs and language, loads no subtitles ---- */

JNIEXPORT jobject JNICALL Java_co_belnetra_platform_common_SmptettFetcher_factory(JNIEnv *env, jclass c, jobject delegate) {
    jobject fetcher = new_proxy(env, COMMON "SmptettFetcher$CppProxy");
    if (fetcher != NULL) set(env, proxy_ref(env, fetcher), "delegate", delegate);
    return fetcher;
}

DESTROY(SmptettFetcher)
PROXY(SmptettFetcher, jobject, state)(JNIEnv *env, jobject self, jlong ref) { return enum_value(env, COMMON "FetcherState", "IDLE"); }
PROXY(SmptettFetcher, void, prepare)(JNIEnv *env, jobject self, jlong ref, jstring url) { set(env, ref, "subtitleUrl", url); }
PROXY(SmptettFetcher, void, prepareWithManifest)(JNIEnv *env, jobject self, jlong ref, jstring manifestUrl, jstring subtitleUrl) {
    set(env, ref, "manifestUrl", manifestUrl);
    set(env, ref, "subtitleUrl", subtitleUrl);
}
PROXY(SmptettFetcher, jboolean, support)(JNIEnv *env, jobject self, jlong ref, jstring language) { return JNI_FALSE; }
PROXY(SmptettFetcher, void, enable)(JNIEnv *env, jobject self, jlong ref, jstring language, jlong timeshift) { set(env, ref, "language", language); }
PROXY(SmptettFetcher, void, disable)(JNIEnv *env, jobject self, jlong ref) { set(env, ref, "language", NULL); }
PROXY(SmptettFetcher, jboolean, enabled)(JNIEnv *env, jobject self, jlong ref) { return get(env, ref, "language") != NULL; }
PROXY(SmptettFetcher, jobject, fetchSubtitle)(JNIEnv *env, jobject self, jlong ref, jlong timeMs) { return NULL; }

/* ---- HlsParserBase: parses nothing ---- */

JNIEXPORT jobject JNICALL Java_co_belnetra_platform_common_HlsParserBase_factory(JNIEnv *env, jclass c) {
    return new_proxy(env, COMMON "HlsParserBase$CppProxy");
}

DESTROY(HlsParserBase)
PROXY(HlsParserBase, jobject, parseData)(JNIEnv *env, jobject self, jlong ref, jbyteArray data) { return NULL; }

/* ---- Callbacks into the native core: nothing listens ---- */

DESTROY(HlsHandler)
PROXY(HlsHandler, void, onMasterPlaylist)(JNIEnv *env, jobject self, jlong ref, jobject master) {}
PROXY(HlsHandler, void, onMediaPlaylist)(JNIEnv *env, jobject self, jlong ref, jobject media) {}
PROXY(HlsHandler, void, onSegmentPlaylist)(JNIEnv *env, jobject self, jlong ref, jobject media) {}

DESTROY(HttpHandler)
PROXY(HttpHandler, void, onSuccess)(JNIEnv *env, jobject self, jlong ref, jobject response) {}
PROXY(HttpHandler, void, onError)(JNIEnv *env, jobject self, jlong ref, jobject loadingError, jstring message) {}

DESTROY(HttpDataHandler)
PROXY(HttpDataHandler, void, onResponse)(JNIEnv *env, jobject self, jlong ref, jint status, jstring message) {}
PROXY(HttpDataHandler, void, onData)(JNIEnv *env, jobject self, jlong ref, jbyteArray data) {}
