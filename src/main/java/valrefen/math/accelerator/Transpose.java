/*
 * Lists the transpose options and maps each to the integer code that Blas.dgemm passes through
 * JNI; any other constant would throw.
 */
package valrefen.math.accelerator;

/**
 * Transpose operation for use with BLAS level 2 and 3 routines.
 */
public enum Transpose {
    NO_TRANSPOSE, TRANSPOSE, CONJUGATE_TRANSPOSE, CONJUGATE_NO_TRANSPOSE;

    int value() {
        switch (this) {
            case NO_TRANSPOSE: return 111;
            case TRANSPOSE: return 112;
            case CONJUGATE_TRANSPOSE: return 113;
            case CONJUGATE_NO_TRANSPOSE: return 114;
            default: throw new IllegalStateException();
        }
    }
}
