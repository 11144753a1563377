/*
 * Stand-in for liblgys.so, the HSS SDK's data library (CryptoManager): its activation check va
 * always refuses, so CryptoManager.initialize throws "DataLib not activated!".
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_cytavex_tools_security_CryptoManager_va(JNIEnv *env, jclass cls, jobject context)
{
    return JNI_FALSE;
}
