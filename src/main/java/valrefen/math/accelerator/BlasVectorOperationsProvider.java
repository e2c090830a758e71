/*
 * Supplies VectorOperationsProvider's daxpy by delegating to Blas, which rejects arrays of unequal
 * length.
 */
package valrefen.math.accelerator;

import valrefen.math.spi.VectorOperationsProvider;

public class BlasVectorOperationsProvider extends VectorOperationsProvider {
    @Override
    public void daxpy(double da, double[] dx, double[] dy) {
        Blas.daxpy(da, dx, dy);
    }
}
