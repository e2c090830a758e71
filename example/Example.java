/*
 * Runs three calls into the accelerator library and prints each result: daxpy through the first
 * VectorOperationsProvider that ServiceLoader finds, a row-major dgemm through Blas, and the CpuID
 * lookup.
 */
import java.util.Arrays;
import java.util.ServiceLoader;

import valrefen.math.accelerator.Blas;
import valrefen.math.accelerator.CpuID;
import valrefen.math.accelerator.Order;
import valrefen.math.accelerator.Transpose;
import valrefen.math.spi.VectorOperationsProvider;

public class Example {
    public static void main(String[] args) {
        VectorOperationsProvider provider = ServiceLoader.load(VectorOperationsProvider.class).iterator().next();
        double[] y = {1, 1, 1};
        // y is updated in place: 2*{1,2,3} + {1,1,1} gives {3,5,7}.
        provider.daxpy(2, new double[] {1, 2, 3}, y);
        System.out.println("2*x + y = " + Arrays.toString(y));

        // A is 2x3 and B is 3x2, both row-major: C = A*B is 2x2.
        double[] c = new double[4];
        Blas.dgemm(Order.ROW_MAJOR, Transpose.NO_TRANSPOSE, Transpose.NO_TRANSPOSE, 2, 2, 3,
                1, new double[] {1, 2, 3, 4, 5, 6}, new double[] {7, 8, 9, 10, 11, 12}, 0, c);
        // Row 1 of A times column 1 of B is 1*7 + 2*9 + 3*11 = 58, so this prints [58.0, 64.0,
        // 139.0, 154.0].
        System.out.println("A*B = " + Arrays.toString(c));

        System.out.println(CpuID.getCpuID());
    }
}
