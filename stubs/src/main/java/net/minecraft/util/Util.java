// Stand-in for the host: small shared helpers.
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    // Milliseconds from a steady clock, for measuring time spans.
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
