/* JNI native of valrefen.math.accelerator.CpuID: the CPUID instruction, zeros on other processors. */
#include <jni.h>
#if defined(__x86_64__) || defined(__i386__)
#include <cpuid.h>
#endif

JNIEXPORT jintArray JNICALL Java_valrefen_math_accelerator_CpuID_cpuid(JNIEnv *env, jclass cls, jint leaf) {
    unsigned int r[4] = {0, 0, 0, 0};
#if defined(__x86_64__) || defined(__i386__)
    __cpuid(leaf, r[0], r[1], r[2], r[3]);
#endif
    jintArray result = (*env)->NewIntArray(env, 4);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, 4, (jint *) r);
    return result;
}
