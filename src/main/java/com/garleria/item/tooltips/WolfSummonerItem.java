/*
 * Provides an item whose use, on the server only, creates a wolf, places it ahead of the user,
 * tames it to them and adds it to the world, then plays effects and charges one durability plus a
 * cooldown. The client skips all of that and just returns SUCCESS.
 */
package com.garleria.item.tooltips;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Soulcaller bone: calls a wolf that is already tamed to the user, in front of them. Each call
 * costs durability and starts a cooldown, so the pack grows slowly.
 */
public class WolfSummonerItem extends Item {
    private static final int COOLDOWN_TICKS = 100;
    private static final double SPAWN_DISTANCE = 1.5;

    public WolfSummonerItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Checked before the side split, so both client and server refuse during the cooldown.
        if (user.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        if (world instanceof ServerLevel serverLevel) {
            // create can return null; bailing here charges no durability and starts no cooldown.
            TamableAnimal wolf = EntityType.WOLF.create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
            if (wolf == null) {
                return InteractionResult.FAIL;
            }

            // Level with the user and a little ahead, facing the same way.
            Vec3 look = user.getViewVector(1.0F);
            // Only the horizontal parts of the view vector are used, so pitch shortens the offset:
            // looking 45 degrees down, 1.5 becomes about 1.06 blocks.
            wolf.snapTo(user.getX() + look.x * SPAWN_DISTANCE, user.getY(), user.getZ() + look.z * SPAWN_DISTANCE, user.getYRot(), 0.0F);
            // Tamed before it is added, so the wolf enters the world already owned.
            wolf.tame(user);
            serverLevel.addFreshEntity(wolf);

            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, wolf.getX(), wolf.getY() + 0.5, wolf.getZ(), 24, 0.4, 0.4, 0.4, 0.02);
            serverLevel.playSound(null, user.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.2F);

            // One durability per wolf; the 100-tick cooldown is five seconds at 20 ticks per
            // second.
            stack.hurtAndBreak(1, user, hand);
            user.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        }
        return InteractionResult.SUCCESS;
    }
}
