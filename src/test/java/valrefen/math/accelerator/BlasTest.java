/*
 * Checks Blas.dgemm and Blas.daxpy against results worked by hand. Every dgemm case multiplies the
 * same 2x2 result out of k = 3, and the cases vary the storage order, the transpose flags, alpha
 * and beta.
 */
package valrefen.math.accelerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BlasTest {
    // A is 2x3 and B is 3x2 in row-major order; A*B = {58, 64, 139, 154}.
    private static final double[] A = {1, 2, 3, 4, 5, 6};
    private static final double[] B = {7, 8, 9, 10, 11, 12};

    /**
     * Alpha is 1 and beta is 0, so c holds only op(A)*op(B).
     */
    private static double[] dgemm(Order order, Transpose transa, Transpose transb, double[] a, double[] b) {
        double[] c = new double[4];
        Blas.dgemm(order, transa, transb, 2, 2, 3, 1, a, b, 0, c);
        return c;
    }

    @Test
    void dgemmRowMajorAppliesAlphaAndBeta() {
        double[] c = {1, 2, 3, 4};
        Blas.dgemm(Order.ROW_MAJOR, Transpose.NO_TRANSPOSE, Transpose.NO_TRANSPOSE, 2, 2, 3, 2, A, B, 3, c);
        // Each entry is 2*AB + 3*C, for instance 2*58 + 3*1 = 119.
        assertArrayEquals(new double[] {119, 134, 287, 320}, c);
    }

    @Test
    void dgemmTransposedInputs() {
        // aT and bT store the transposes of A and B, so flagging either one TRANSPOSE must give
        // the plain product.
        double[] aT = {1, 4, 2, 5, 3, 6};
        double[] bT = {7, 9, 11, 8, 10, 12};
        double[] product = {58, 64, 139, 154};
        assertArrayEquals(product, dgemm(Order.ROW_MAJOR, Transpose.TRANSPOSE, Transpose.NO_TRANSPOSE, aT, B));
        assertArrayEquals(product, dgemm(Order.ROW_MAJOR, Transpose.NO_TRANSPOSE, Transpose.TRANSPOSE, A, bT));
    }

    @Test
    void dgemmColumnMajorAndConjugateNoTranspose() {
        // Read column-major, A is [[1,3,5],[2,4,6]] and B is [[7,10],[8,11],[9,12]], so C's first
        // entry is 7+24+45 = 76, and C is stored column by column.
        assertArrayEquals(new double[] {76, 100, 103, 136},
                dgemm(Order.COLUMN_MAJOR, Transpose.NO_TRANSPOSE, Transpose.NO_TRANSPOSE, A, B));
        // For real data, conjugation leaves the product unchanged.
        assertArrayEquals(new double[] {58, 64, 139, 154},
                dgemm(Order.ROW_MAJOR, Transpose.CONJUGATE_NO_TRANSPOSE, Transpose.NO_TRANSPOSE, A, B));
    }

    @Test
    void daxpy() {
        double[] y = {1, 2, 3};
        Blas.daxpy(2, new double[] {4, 5, 6}, y);
        assertArrayEquals(new double[] {9, 12, 15}, y);
        // Vectors of unequal length are rejected rather than partly updated.
        assertThrows(IllegalArgumentException.class, () -> Blas.daxpy(2, new double[2], new double[3]));
    }
}
