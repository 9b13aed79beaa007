/*
 * Extends vanilla flint and steel with a particle flourish. The normal ignition logic runs first.
 * Only when it consumed the action does the server scatter 15 celestial particles above the block
 * where fire appeared, or above the clicked block when no fire is found there.
 */
package com.garleria.item.tooltips;

import com.garleria.Chroma;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class CelestialLighter extends FlintAndSteelItem {
    /**
     * One shared generator supplies the random particle offsets for every lighter instance.
     */
    private static final Random RANDOM = new Random();

    public CelestialLighter(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The vanilla behaviour runs first, so any fire it places already exists when the
        // neighbouring block is checked below.
        InteractionResult res = super.useOn(ctx);

        // Nur wenn wirklich etwas passiert ist, Partikel spawnen
        if (res.consumesAction()) {
            Level world = ctx.getLevel();
            // Particles are sent from the server only. The instanceof pattern provides the
            // ServerLevel that sendParticles needs.
            if (!world.isClientSide() && world instanceof ServerLevel sw) {
                BlockPos clicked = ctx.getClickedPos();
                Direction side = ctx.getClickedFace();

                // diese Position stimmt fast immer mit dem Feuer überein (wenn neues entstanden ist)
                BlockPos candidate = clicked.relative(side);

                // fallback: wir nehmen die geklickte Position, falls nichts Feuer ist
                BlockState candidateState = world.getBlockState(candidate);
                // Both normal fire and soul fire count. If the face neighbour holds neither, which
                // happens when the action lit the clicked block itself, the effect centres on the
                // clicked block instead.
                BlockPos fxPos = (candidateState.is(Blocks.FIRE) || candidateState.is(Blocks.SOUL_FIRE))
                        ? candidate
                        : clicked;

                // kleine Verzierung
                double x = fxPos.getX() + 0.5;
                // The 0.90 puts the cloud near the top of the chosen block rather than at its
                // centre.
                double y = fxPos.getY() + 0.90;
                double z = fxPos.getZ() + 0.5;

                for (int i = 0; i < 15; i++) {
                    // Horizontal offsets fall in -0.3 to +0.3 and vertical ones in 0 to 0.3, so
                    // the particles rise above the target and never sink below it.
                    double ox = (RANDOM.nextDouble() * 0.6) - 0.3;
                    double oy = (RANDOM.nextDouble() * 0.3);
                    double oz = (RANDOM.nextDouble() * 0.6) - 0.3;

                    // Each call sends one particle at its own random point with zero spread, so
                    // the loop, not the particle count, produces the scatter.
                    sw.sendParticles(
                            Chroma.CELESTIAL_PARTICLE, // ParticleOptions
                            x + ox,                    // x
                            y + oy,                    // y
                            z + oz,                    // z
                            1,                         // count
                            0.0,                       // dx
                            0.0,                       // dy
                            0.0,                       // dz
                            0.05                       // speed
                    );
                }
            }
        }

        // The vanilla result is returned unchanged, so the particles never alter what the click
        // reports.
        return res;
    }

}
