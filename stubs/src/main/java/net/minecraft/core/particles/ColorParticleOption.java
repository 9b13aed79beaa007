// Stand-in for the host: particle options carrying a colour.
package net.minecraft.core.particles;

/**
 * Keeps the type and colour but offers no getters, unlike the game's class.
 */
public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        int rgb = (Math.round(red * 255.0F) & 0xFF) << 16 | (Math.round(green * 255.0F) & 0xFF) << 8 | Math.round(blue * 255.0F) & 0xFF;
        return new ColorParticleOption(type, 0xFF000000 | rgb);
    }
}
