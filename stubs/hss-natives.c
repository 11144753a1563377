/*
 * Stand-in for liblgyhss.so, the HSS SDK's native licence and device checks; the build also makes
 * empty stand-ins of libc++_shared.so, liblgykeytool.so and liblgys.so, which HSSAgent loads first.
 * It holds only what HSSAgent runs before it is initialised: the licence check check_context,
 * which, as a licence-server stand-in does, always refuses (HSS_FAILED_NO_LICENSE).
 */
#include <jni.h>

#define HSS_FAILED_NO_LICENSE 2

JNIEXPORT jint JNICALL Java_com_cytavex_hss_HSSAgent_check_1context(JNIEnv *env, jclass cls,
        jstring packageName, jstring model, jstring filesDir)
{
    return HSS_FAILED_NO_LICENSE;
}
