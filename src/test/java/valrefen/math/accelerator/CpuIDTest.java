/*
 * Compares CpuID's vendor, family and model with the first processor's entries in Linux's
 * /proc/cpuinfo. A second test checks that getCpuID returns an empty Optional when the native
 * library cannot be found. The first test calls get(), so it needs the library to load.
 */
package valrefen.math.accelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class CpuIDTest {
    @Test
    void matchesProcCpuinfo() throws IOException {
        Map<String, String> info = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            // The limit of 2 keeps any colons inside a value, and putIfAbsent keeps only the first
            // processor's fields.
            String[] field = line.split("\\s*:\\s*", 2);
            if (field.length == 2) info.putIfAbsent(field[0].trim(), field[1].trim());
        }
        CpuID cpuID = CpuID.getCpuID().get();
        // Without x86's CPUID, as on Arm, cpuinfo has no vendor_id and the native code gives zeros.
        assertEquals(info.getOrDefault("vendor_id", ""), cpuID.getVendor());
        assertEquals(Integer.parseInt(info.getOrDefault("cpu family", "0")), cpuID.getFamily());
        assertEquals(Integer.parseInt(info.getOrDefault("model", "0")), cpuID.getModel());
    }

    @Test
    void emptyWithoutNativeLibrary() throws Exception {
        URL classes = CpuID.class.getProtectionDomain().getCodeSource().getLocation();
        // The null parent and the hidden .so resources give a fresh copy of CpuID with no native
        // library to find. That copy is reached by reflection because its class differs from the
        // one this test sees.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null) {
            @Override
            public URL findResource(String name) {
                return name.endsWith(".so") ? null : super.findResource(name);
            }
        }) {
            assertEquals(Optional.empty(), loader.loadClass(CpuID.class.getName()).getMethod("getCpuID").invoke(null));
        }
    }
}
