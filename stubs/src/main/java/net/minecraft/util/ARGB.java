// Stand-in for the host: colours packed as alpha, red, green, blue bytes.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    // White with the given opacity, 0 to 1.
    public static int white(float alpha) {
        return Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24 | 0xFFFFFF;
    }
}
