/*
 * Checks that ServiceLoader finds a VectorOperationsProvider and that its daxpy updates y in
 * place: 3*{1,2} + {1,1} = {4,7}.
 */
package valrefen.math.accelerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import valrefen.math.spi.VectorOperationsProvider;

class BlasVectorOperationsProviderTest {
    @Test
    void foundThroughServiceLoader() {
        VectorOperationsProvider provider = ServiceLoader.load(VectorOperationsProvider.class).iterator().next();
        double[] y = {1, 1};
        provider.daxpy(3, new double[] {1, 2}, y);
        assertArrayEquals(new double[] {4, 7}, y);
    }
}
