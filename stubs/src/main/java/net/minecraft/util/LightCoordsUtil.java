// Stand-in for the host: packed block and sky light values, as used for drawing.
package net.minecraft.util;

public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    // Block light in bits 4-7, sky light in bits 20-23.
    public static int withBlock(int coords, int blockLight) {
        return (coords & ~0xFFFF) | (blockLight << 4);
    }
}
