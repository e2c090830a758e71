package valrefen.math.spi;

/**
 * Service provider of vector operations, found through {@link java.util.ServiceLoader}.
 */
public abstract class VectorOperationsProvider {
    /**
     * Performs dy := da*dx + dy.
     */
    public abstract void daxpy(double da, double[] dx, double[] dy);
}
