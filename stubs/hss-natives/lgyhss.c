/*
 * Stand-in for liblgyhss.so, the HSS SDK's native licence, settings and device library (HSSAgent,
 * HSSAuthentManager, PK12DRMHandler). The licence check check_context always refuses
 * (HSS_FAILED_NO_LICENSE), as a licence-server stand-in does. The other settings are those of a
 * licence that allows nothing special: no root, emulator, TV box, Marlin, PlayReady, Verimatrix
 * or HD; stats level 3; the back end's address is the setting the system property "hss.url"
 * names (unset: none), its clock at that address's "/time". HSSAuthentManager's hidden strings
 * (key, iv, signature, aid) are the app's own and are not in this library: each is empty.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define HSS_FAILED_NO_LICENSE 2
#define FN(cls, name) JNICALL Java_com_cytavex_hss_##cls##_##name

JNIEXPORT jint FN(HSSAgent, check_1context)(JNIEnv *env, jclass cls, jstring packageName, jstring model, jstring filesDir)
{
    return HSS_FAILED_NO_LICENSE;
}

/* The value of a system property, as a C string in buf, or NULL when unset. */
static const char *property(JNIEnv *env, const char *name, char *buf, size_t size)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    if (value == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buf;
}

JNIEXPORT jstring FN(HSSAgent, hss_1url)(JNIEnv *env, jclass cls)
{
    char buf[512];
    const char *url = property(env, "hss.url", buf, sizeof buf);
    return url ? (*env)->NewStringUTF(env, url) : NULL;
}

JNIEXPORT jstring FN(HSSAgent, time_1server_1url)(JNIEnv *env, jclass cls)
{
    char buf[512], out[520];
    const char *url = property(env, "hss.url", buf, sizeof buf);
    if (!url)
        return NULL;
    snprintf(out, sizeof out, "%s/time", url);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring FN(HSSAgent, checkin_1url)(JNIEnv *env, jclass cls)
{
    char buf[512], out[520];
    const char *url = property(env, "hss.url", buf, sizeof buf);
    if (!url)
        return NULL;
    snprintf(out, sizeof out, "%s/checkin", url);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring FN(HSSAgent, hss_1service_1id)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT jstring FN(HSSAgent, client)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT jstring FN(HSSAgent, client_1version)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jboolean FN(HSSAgent, are_1stats_1after_1premium_1content)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, are_1stats_1drm_1only)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, local_1certificates)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1verimatrix_1allowed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1root_1allowed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1android_1emulator_1allowed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1android_1tv_1allowed)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jboolean FN(HSSAgent, is_1android_1tv_1box_1allowed)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jboolean FN(HSSAgent, is_1tv_1output_1allowed_1for_1widevineL1)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jint FN(HSSAgent, time_1update_1frequency)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint FN(HSSAgent, stats_1level)(JNIEnv *env, jclass cls) { return 3; }
JNIEXPORT jboolean FN(HSSAgent, is_1marlin_1allowed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1playready_1allowed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1hd_1sw_1drm_1allowed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jlong FN(HSSAgent, get_1hd_1root_1max_1bitrate)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jlong FN(HSSAgent, get_1hd_1root_1max_1pixels)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jboolean FN(HSSAgent, is_1hd_1root_1overridable)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1hd_1root_1allowed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1tv_1output_1allowed)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jboolean FN(HSSAgent, is_1android_1tv_1box)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(HSSAgent, is_1emulator)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jint FN(HSSAgent, checkin_1frequency)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint FN(HSSAgent, fingerprint_1frequency)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint FN(HSSAgent, fingerprint_1tolerance)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jboolean FN(HSSAgent, fingerprint_1mandatory)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

JNIEXPORT jstring FN(HSSAuthentManager, key_1crypted)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring FN(HSSAuthentManager, iv_1crypted)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring FN(HSSAuthentManager, sig_1crypted)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring FN(HSSAuthentManager, aid_1crypted)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

/* No native player library is there to call back. */
JNIEXPORT jint FN(PK12DRMHandler, jni_1get_1lib_1callback)(JNIEnv *env, jobject self) { return 0; }
