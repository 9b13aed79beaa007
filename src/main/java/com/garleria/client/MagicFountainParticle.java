/*
 * A short-lived glowing particle that drifts with its spawn velocity, slows by friction and has no
 * gravity or collision, spinning steadily while its sprite follows its age. The constructor picks
 * a random size, lifetime, starting roll and one of four tints. tick advances the roll and fades
 * alpha over the last eight ticks. getQuadSize scales the quad up over the first four ticks and
 * down over the last five, smoothed by the partial tick. The nested Provider keeps the sprite set
 * and builds one particle for each spawn request.
 */
package com.garleria.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class MagicFountainParticle extends SingleQuadParticle {
    private final SpriteSet sprites;

    private MagicFountainParticle(ClientLevel level, double x, double y, double z,
                                  double xd, double yd, double zd, SpriteSet sprites, RandomSource random) {
        super(level, x, y, z, xd, yd, zd, sprites.first());
        this.sprites = sprites;
        friction = 0.94F;
        gravity = 0F;
        hasPhysics = false;
        // Base size falls in [0.11, 0.20); getQuadSize multiplies it by its grow and shrink
        // factors every frame.
        quadSize = 0.11F + random.nextFloat() * 0.09F;
        // Lifetime is 14 to 25 ticks, so it always outlasts both the 8-tick fade and the 5-tick
        // shrink windows.
        lifetime = 14 + random.nextInt(12);
        roll = random.nextFloat() * (float) (Math.PI * 2D);
        // Matching oRoll to roll keeps the first frame from interpolating the spin from zero.
        oRoll = roll;
        int choice = random.nextInt(4);
        if (choice == 0) {
            setColor(1.0F, 0.31F, 0.96F);
        } else if (choice == 1) {
            setColor(0.92F, 0.18F, 0.92F);
        } else if (choice == 2) {
            setColor(0.99F, 0.63F, 0.25F);
        } else {
            setColor(1.0F, 0.84F, 0.0F);
        }
        setSpriteFromAge(sprites);
    }

    @Override
    public Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public int getLightCoords(float partialTick) {
        // Replaces the block-light part with the maximum, 15, so the particle looks lit even in
        // dark places.
        return LightCoordsUtil.withBlock(super.getLightCoords(partialTick), 15);
    }

    @Override
    public void tick() {
        super.tick();
        // oRoll is saved before the increment so rendering can interpolate between the previous
        // and current roll, about 0.12 radians per tick.
        oRoll = roll;
        roll += 0.12F;
        setSpriteFromAge(sprites);
        // Alpha stays 1 until 8 ticks remain, then falls linearly; with lifetime 20, age 16 gives
        // 4/8 = 0.5.
        setAlpha(Mth.clamp((lifetime - age) / 8.0F, 0f, 1f));
    }

    @Override
    public float getQuadSize(float partialTick) {
        // For example, age 1 with partial tick 0.5 gives growIn = 1.5/4 = 0.375, while shrinkOut
        // stays 1 until the last five ticks.
        float growIn = Mth.clamp((age + partialTick) / 4.0F, 0f, 1f);
        float shrinkOut = Mth.clamp((lifetime - age - partialTick) / 5.0F, 0f, 1f);
        return quadSize * growIn * shrinkOut;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            return new MagicFountainParticle(level, x, y, z, xd, yd, zd, sprites, random);
        }
    }
}
