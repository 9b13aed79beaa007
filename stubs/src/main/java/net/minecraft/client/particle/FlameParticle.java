// Stand-in for the host: a small flame particle, also the host's plain particle for simple kinds.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * This stub keeps a fixed size and no extra light, unlike Minecraft's flame, which shrinks with
 * age and glows brighter.
 */
public class FlameParticle extends SingleQuadParticle {
    protected FlameParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd, sprite);
    }

    @Override
    public Layer getLayer() {
        return Layer.OPAQUE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random) {
            return new FlameParticle(level, x, y, z, xd, yd, zd, sprites.get(random.nextInt(10), 10));
        }
    }
}
