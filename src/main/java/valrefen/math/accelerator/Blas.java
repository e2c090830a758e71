package valrefen.math.accelerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * JNI access to BLAS level 1,2 and 3 subroutines.
 */
public final class Blas {
    static {
        // The native library is copied from the classpath to a temporary file because System.load
        // needs a file path. An IOException fails class initialization, so every later use of Blas
        // throws NoClassDefFoundError.
        try {
            String extension = ".so";
            if (System.getProperty("os.name").contains("Mac"))
                extension = ".jnilib";

            byte[] buffer = new byte[1024];
            File file = File.createTempFile("lib", extension);
            file.deleteOnExit();
            String microarchitecture = getSupportedMicroarchitecture();
            try (
                    InputStream in = Blas.class.getResourceAsStream("Blas-" + microarchitecture + extension);
                    FileOutputStream out = new FileOutputStream(file)) {
                // Stops at end of stream, where read returns -1; with a non-empty buffer, read
                // never returns 0.
                for(int len = in.read(buffer); len > 0; len = in.read(buffer))
                    out.write(buffer, 0, len);
            }
            System.load(file.getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps the detected name onto one of the bundled library builds, so only resources for
     * HASWELL, SANDYBRIDGE, BULLDOZER, PILEDRIVER and GENERIC are looked up.
     */
    private static String getSupportedMicroarchitecture() {
        switch (getMicroarchitecture()) {
            case "SKYLAKE":
            case "BROADWELL":
            case "HASWELL": return "HASWELL";
            case "SANDYBRIDGE":
            case "IVYBRIDGE": return "SANDYBRIDGE";
            case "BULLDOZER": return "BULLDOZER";
            case "PILEDRIVER":
            case "STEAMROLLER":
            case "EXCAVATOR": return "PILEDRIVER";

            default: return "GENERIC";
        }
    }

    /**
     * Only family and model are checked, not the vendor. Any unlisted pair, or missing CPUID
     * support, gives GENERIC.
     */
    private static String getMicroarchitecture() {
        Optional<CpuID> cpuid = CpuID.getCpuID();

        if (cpuid.isPresent()) {
            int family = cpuid.get().getFamily();
            int model = cpuid.get().getModel();

            switch (family) {
                case 0x6: switch (model) {
                    case 0x2A:
                    case 0x2D: return "SANDYBRIDGE";

                    case 0x3A:
                    case 0x3E: return "IVYBRIDGE";

                    case 0x3C:
                    case 0x3F:
                    case 0x45:
                    case 0x46: return "HASWELL";

                    case 0x3D:
                    case 0x47:
                    case 0x4F:
                    case 0x56: return "BROADWELL";

                    case 0x4E:
                    case 0x5E: return "SKYLAKE";
                }
                break;

                // Model 0x0F, models 0x50 to 0x5F and models from 0x80 upward match no branch and
                // fall through to GENERIC.
                case 0x15: if (model < 0x0F) return "BULLDOZER";
                    else if (model >= 0x10 && model <= 0x2F) return "PILEDRIVER";
                    else if (model >= 0x30 && model <= 0x4F) return "STEAMROLLER";
                    else if (model >= 0x60 && model <= 0x7F) return "EXCAVATOR";
                break;
            }
        }

        return "GENERIC";
    }

    // ==================== microarchitecture specific BLAS routines ==================
    /**
     * Double-precision General Matrix Multiplication
     * Performs one of the matrix-matrix operations C = alpha*op( A )*op( B ) + beta*C, where op( X ) is one of op( X ) = X or op( X ) = X**T.
     * Alpha and beta are scalars, and A, B and C are matrices, with op( A ) an m by k matrix, op( B ) a k by n matrix and C an m by n matrix.
     * @param order row major or column major layout for input matrices
     * @param transa flag indicating for matrix A whether to treat it as the matrix A, transposed, or conjugate-transposed matrix A
     * @param transb flag indicating for matrix B whether to treat it as the matrix B, transposed, or conjugate-transposed matrix B
     * @param m number of rows of matrix op( A ) and C
     * @param n number of columns of matrix op( B ) and C
     * @param k number of columns of matrix op( A ) and rows of op( B )
     * @param alpha scalar multiplier
     * @param a matrix A
     * @param b matrix B
     * @param beta scalar multiplier
     * @param c initial matrix C. This matrix is overwritten by the end of this operation.
     */
    public static void dgemm(Order order, Transpose transa, Transpose transb, int m, int n, int k, double alpha, double[] a, double[] b, double beta, double[] c) {
        // Leading dimensions are the stored row lengths in row-major order and the stored column
        // lengths in column-major order. A is stored m by k when not transposed and k by m
        // otherwise, so in row-major order lda = k or m, in column-major order m or k. For real
        // matrices CONJUGATE_NO_TRANSPOSE counts as not transposed, CONJUGATE_TRANSPOSE as transposed.
        boolean rowMajor = order == Order.ROW_MAJOR;
        boolean noTransA = transa == Transpose.NO_TRANSPOSE || transa == Transpose.CONJUGATE_NO_TRANSPOSE;
        boolean noTransB = transb == Transpose.NO_TRANSPOSE || transb == Transpose.CONJUGATE_NO_TRANSPOSE;
        dgemm(order.value(), transa.value(), transb.value(), m, n, k, alpha, a, (noTransA == rowMajor) ? k : m, b, (noTransB == rowMajor) ? n : k, beta, c, rowMajor ? n : m);
    }
    private static native void dgemm(int order, int transa, int transb, int m, int n, int k, double alpha, double[] a, int lda, double[] b, int ldb, double beta, double[] c, int ldc);


    /**
     * DAXPY: performs dy := da*dx + dy (i.e. y := ax + y)
     * @param da the scaling constant
     * @param dx vector x
     * @param dy vector y
     */
    public static void daxpy(double da, double[] dx, double[] dy) {
        // n comes from dx alone, so equal lengths keep the native loop inside dy. Empty arrays
        // pass n = 0.
        if (dx.length != dy.length) throw new IllegalArgumentException("arrays should have equal lengths");

        // Increments of 1 treat both arrays as contiguous; dy is updated in place.
        daxpy(dx.length, da, dx, 1, dy, 1);
    }

    private static native void daxpy(int n, double da, double[] dx, int incx, double[] dy, int incy);
}
