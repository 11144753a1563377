/*
 * Stand-in for liblgymsdrm.so, the HSS SDK's PlayReady library (PK12Wrapper). PlayReady cannot be
 * had: no context opens (open_context answers null, so PK12Wrapper throws
 * OpenDrmContextException), and every call on a handle fails with -1.
 */
#include <jni.h>

#define FN(name) JNICALL Java_com_cytavex_hss_PK12Wrapper_##name

JNIEXPORT jobject FN(open_1context)(JNIEnv *env, jobject self, jobject context) { return NULL; }
JNIEXPORT jint FN(open_1file)(JNIEnv *env, jclass cls, jlong handle, jstring path) { return -1; }
JNIEXPORT jint FN(open_1header)(JNIEnv *env, jclass cls, jlong handle, jbyteArray header) { return -1; }
JNIEXPORT jint FN(prepare_1handle)(JNIEnv *env, jclass cls, jlong handle, jlongArray ptr) { return -1; }
JNIEXPORT void FN(release_1context)(JNIEnv *env, jclass cls, jlong id) { }
JNIEXPORT jint FN(release_1handle)(JNIEnv *env, jclass cls, jlong handle, jlong h) { return -1; }
JNIEXPORT void FN(close)(JNIEnv *env, jclass cls, jlong handle) { }
JNIEXPORT jint FN(generate_1challenge)(JNIEnv *env, jclass cls, jlong handle, jbyteArray custData, jobject challenge, jobject regUrl, jobject ackUrl) { return -1; }
JNIEXPORT jstring FN(get_1client_1info)(JNIEnv *env, jclass cls, jlong handle) { return NULL; }
JNIEXPORT jstring FN(get_1kid)(JNIEnv *env, jclass cls, jlong handle) { return NULL; }
JNIEXPORT jint FN(check_1rights)(JNIEnv *env, jclass cls, jlong handle, jobject constraints) { return -1; }
JNIEXPORT jint FN(delete_1licenses)(JNIEnv *env, jclass cls, jlong handle, jstring kid) { return -1; }
JNIEXPORT jint FN(install_1license)(JNIEnv *env, jclass cls, jlong handle, jbyteArray license, jobject error) { return -1; }
JNIEXPORT jint FN(install_1license_1ack)(JNIEnv *env, jclass cls, jlong handle, jbyteArray custData) { return -1; }
