package valrefen.math.accelerator;

/**
 * Storage order of matrices for use with BLAS level 2 and 3 routines.
 */
public enum Order {
    ROW_MAJOR, COLUMN_MAJOR;

    /**
     * These codes are passed unchanged to the native dgemm and must match the values it expects.
     */
    int value() {
        switch (this) {
            case ROW_MAJOR: return 101;
            case COLUMN_MAJOR: return 102;
            default: throw new IllegalStateException();
        }
    }
}
