/*
 * Turns a placed heavy core into a Corrupted CPU entity when it crowns a T of obsidian: two
 * obsidian blocks stacked under the core, plus one on each side of the upper block along X or Z.
 * The shape check returns an axis code, and the arm positions are chosen from it. All five blocks
 * are then cleared with break effects, and the entity is placed at the upper obsidian block and
 * spawned. The hook sits on setPlacedBy of every Block, so it first filters for the heavy core.
 */
package com.garleria.mixin;

import com.garleria.entities.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Block.class)
public abstract class HeavyCoreCorruptedCPUMixin {
    @Inject(method = "setPlacedBy", at = @At("TAIL"))
    private void chroma$spawnCorruptedCpuOnHeavyCorePlaced(
        Level world, BlockPos pos, BlockState state,
        @Nullable LivingEntity placer,
        ItemStack itemStack,
        CallbackInfo ci
    ) {
        // Spawning happens only on the server; the client's copy of the placement does nothing.
        if (world.isClientSide()) {
            return;
        }
        if (!(world instanceof ServerLevel serverWorld)) {
            return;
        }
        if (!state.is(Blocks.HEAVY_CORE)) {
            return;
        }

        // Pattern: the placed core is the head, which sits above a T of obsidian.
        int axis = chroma$matchCpuShapeAxis(serverWorld, pos);
        // 0 means the shape does not match, so the blocks stay as they are.
        if (axis == 0) {
            return;
        }

        BlockPos head = pos;
        BlockPos bodyTop = pos.below();
        BlockPos bodyBottom = bodyTop.below();

        BlockPos armA;
        BlockPos armB;
        if (axis == 1) {
            // Arms extend along X.
            armA = bodyTop.west();
            armB = bodyTop.east();
        } else {
            // Arms extend along Z.
            armA = bodyTop.north();
            armB = bodyTop.south();
        }

        // Created before any block is cleared, so a failed create leaves the structure intact.
        Entity entity = ModEntities.CorruptedCPU.create(serverWorld, EntitySpawnReason.TRIGGERED);
        if (entity == null) {
            return;
        }

        chroma$break(serverWorld, head);
        chroma$break(serverWorld, bodyTop);
        chroma$break(serverWorld, bodyBottom);
        chroma$break(serverWorld, armA);
        chroma$break(serverWorld, armB);

        // Centred horizontally on the upper obsidian block and just above its base, where the body
        // stood.
        double x = bodyTop.getX() + 0.5;
        double y = bodyTop.getY() + 0.05;
        double z = bodyTop.getZ() + 0.5;
        // The entity faces the way the placer was looking, or takes yaw 0 when no entity placed
        // the block.
        float yaw = placer != null ? placer.getYRot() : 0.0f;
        entity.snapTo(x, y, z, yaw, 0.0f);

        if (entity instanceof Mob mob) {
            // Calling finalizeSpawn also triggers the enchant roll hooked onto that method in
            // EnchantedMobSpawnMixin.
            mob.finalizeSpawn(serverWorld, serverWorld.getCurrentDifficultyAt(bodyTop), EntitySpawnReason.TRIGGERED, null);
        }

        serverWorld.addFreshEntity(entity);
    }

    /**
     * Returns 1 for arms along X, 2 for arms along Z, and 0 when either body block is not obsidian
     * or neither pair of arms is complete. If both pairs are present it returns 1, because X is
     * checked first; one arm on each axis matches neither.
     */
    private static int chroma$matchCpuShapeAxis(ServerLevel world, BlockPos headPos) {
        BlockPos bodyTop = headPos.below();
        BlockPos bodyBottom = bodyTop.below();

        if (!world.getBlockState(bodyTop).is(Blocks.OBSIDIAN)) {
            return 0;
        }
        if (!world.getBlockState(bodyBottom).is(Blocks.OBSIDIAN)) {
            return 0;
        }

        boolean xArms = world.getBlockState(bodyTop.west()).is(Blocks.OBSIDIAN)
            && world.getBlockState(bodyTop.east()).is(Blocks.OBSIDIAN);
        boolean zArms = world.getBlockState(bodyTop.north()).is(Blocks.OBSIDIAN)
            && world.getBlockState(bodyTop.south()).is(Blocks.OBSIDIAN);

        if (xArms) {
            return 1;
        }
        if (zArms) {
            return 2;
        }

        return 0;
    }

    private static void chroma$break(ServerLevel world, BlockPos pos) {
        // Clears the block and plays its break effect.
        BlockState old = world.getBlockState(pos);
        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // The old state is read before clearing, so the effect gets its id rather than that of
        // air.
        world.levelEvent(2001, pos, Block.getId(old));
    }
}
