/*
 * Reads the processor's identity through a native cpuid wrapper that is shipped as a library
 * resource. The static block copies that resource to a temporary file, loads it, and records in
 * AVAILABLE whether this worked. getCpuID checks the flag before any native call and returns empty
 * if loading failed. Otherwise it reads leaf 0 for the vendor and leaf 1 for the signature fields,
 * and builds an immutable instance. Blas maps the family and model to a build of its native
 * library.
 */
package valrefen.math.accelerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Optional;

public final class CpuID {
    private final String vendor;
    private final int type;
    private final int family;
    private final int model;
    private final int steppingID;
    private final int brandIndex;

    /**
     * Set once in the static block; it is true only when the library was both extracted and loaded
     * without an IOException or UnsatisfiedLinkError.
     */
    private static final boolean AVAILABLE;

    static {
        boolean available = true;
        try {
            String extension = ".so";
            if (System.getProperty("os.name").contains("Mac"))
                extension = ".jnilib";

            byte[] buffer = new byte[1024];
            File file = File.createTempFile("lib", extension);
            // System.load needs a path on disk, so the resource is copied out first; the copy is
            // removed when the JVM exits.
            file.deleteOnExit();
            try (
                    InputStream in = Blas.class.getResourceAsStream("CpuID" + extension);
                    FileOutputStream out = new FileOutputStream(file)) {
                // getResourceAsStream gives null for a missing resource, and turning that into an
                // IOException lets the catch below mark the library unavailable instead of failing
                // class initialisation.
                if (in == null) throw new IOException("CpuID" + extension + " not found");
                for(int len = in.read(buffer); len > 0; len = in.read(buffer))
                    out.write(buffer, 0, len);
            }
            System.load(file.getAbsolutePath());
        } catch (IOException | UnsatisfiedLinkError e) {
            available = false;
        }

        AVAILABLE = available;
    }

    public CpuID(String vendor, int type, int family, int model, int steppingID, int brandIndex) {
        this.vendor = vendor;
        this.type = type;
        this.family = family;
        this.model = model;
        this.steppingID = steppingID;
        this.brandIndex = brandIndex;
    }

    public static Optional<CpuID> getCpuID() {
        try {
            // Must come before any cpuid call, because the native method is unbound when loading
            // failed.
            if (!AVAILABLE) return Optional.empty();

            // The array is read as EAX, EBX, ECX, EDX; leaf 0 holds the vendor text in EBX, EDX,
            // ECX order, low byte first.
            int[] registers = cpuid(0);
            byte[] vendorBytes = new byte[] {
                    (byte)((registers[1] >> 0) & 0xFF),
                    (byte)((registers[1] >> 8) & 0xFF),
                    (byte)((registers[1] >> 16) & 0xFF),
                    (byte)((registers[1] >> 24) & 0xFF),
                    (byte)((registers[3] >> 0) & 0xFF),
                    (byte)((registers[3] >> 8) & 0xFF),
                    (byte)((registers[3] >> 16) & 0xFF),
                    (byte)((registers[3] >> 24) & 0xFF),
                    (byte)((registers[2] >> 0) & 0xFF),
                    (byte)((registers[2] >> 8) & 0xFF),
                    (byte)((registers[2] >> 16) & 0xFF),
                    (byte)((registers[2] >> 24) & 0xFF)};
            String vendor = new String(vendorBytes, "US-ASCII").trim();

            registers = cpuid(1);
            int eax = registers[0];
            // Leaf 1 EAX packs the stepping in bits 0-3, model 4-7, family 8-11, type 12-13,
            // extended model 16-19 and extended family 20-27.
            int steppingID = eax & 0xf;
            int model = (eax >> 4) & 0xf;
            int family = (eax >> 8) & 0xf;
            int type = (eax >> 12) & 0x3;
            int extModel = (eax >> 16) & 0xf;
            int extFamily = (eax >> 20) & 0xff;

            int brandIndex = registers[1] & 0xFF;

            // Example: EAX 0x000306C3 gives stepping 3, model 0xC, family 6 and extended model 3,
            // so model becomes 0x3C and family 6.
            CpuID cpuID = new CpuID(
                    vendor,
                    type,
                    family + extFamily,
                    model + (extModel << 4),
                    steppingID,
                    brandIndex);

            return Optional.of(cpuID);
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    private static native int[] cpuid(int value);

    @Override
    public String toString() {
        return "CpuID{" +
                "vendor='" + vendor + '\'' +
                ", type=" + type +
                ", family=" + family +
                ", model=" + model +
                ", steppingID=" + steppingID +
                ", brandIndex=" + brandIndex +
                '}';
    }

    public String getVendor() {
        return vendor;
    }

    public int getType() {
        return type;
    }

    public int getFamily() {
        return family;
    }

    public int getModel() {
        return model;
    }

    public int getSteppingID() {
        return steppingID;
    }

    public int getBrandIndex() {
        return brandIndex;
    }
}
