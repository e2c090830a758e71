/* JNI natives of valrefen.math.accelerator.Blas, handed on to OpenBLAS's CBLAS. */
#include <jni.h>
#include <cblas.h>

JNIEXPORT void JNICALL Java_valrefen_math_accelerator_Blas_dgemm(JNIEnv *env, jclass cls,
        jint order, jint transa, jint transb, jint m, jint n, jint k, jdouble alpha,
        jdoubleArray a, jint lda, jdoubleArray b, jint ldb, jdouble beta, jdoubleArray c, jint ldc) {
    double *pa = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
    double *pb = (*env)->GetPrimitiveArrayCritical(env, b, NULL);
    double *pc = (*env)->GetPrimitiveArrayCritical(env, c, NULL);
    cblas_dgemm(order, transa, transb, m, n, k, alpha, pa, lda, pb, ldb, beta, pc, ldc);
    (*env)->ReleasePrimitiveArrayCritical(env, c, pc, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, b, pb, JNI_ABORT);
    (*env)->ReleasePrimitiveArrayCritical(env, a, pa, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_valrefen_math_accelerator_Blas_daxpy(JNIEnv *env, jclass cls,
        jint n, jdouble da, jdoubleArray dx, jint incx, jdoubleArray dy, jint incy) {
    double *px = (*env)->GetPrimitiveArrayCritical(env, dx, NULL);
    double *py = (*env)->GetPrimitiveArrayCritical(env, dy, NULL);
    cblas_daxpy(n, da, px, incx, py, incy);
    (*env)->ReleasePrimitiveArrayCritical(env, dy, py, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, dx, px, JNI_ABORT);
}
