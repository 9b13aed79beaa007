package com.garleria.item.tooltips;

import com.garleria.ModSounds;
import com.garleria.entities.DrillShockwaveEntity;
import com.garleria.entities.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Drill: a use drives it into the ground under the user and sends out a DrillShockwaveEntity,
 * which damages and knocks back what stands around and cracks the floor; clients near the wave
 * get the drill screen shake from its renderer.
 */
public class DrillItem extends Item {
    /**
     * Longer than the wave's 16-tick open phase, so two waves never overlap.
     */
    private static final int COOLDOWN_TICKS = 40;

    public DrillItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // This check runs on both sides, so a click during the cooldown does nothing on either.
        if (user.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        // Only the server spawns the wave and charges durability. The client still returns SUCCESS
        // so the arm swings.
        if (world instanceof ServerLevel serverLevel) {
            DrillShockwaveEntity shockwave = new DrillShockwaveEntity(ModEntities.DRILL_SHOCKWAVE, serverLevel);
            // configure finds the ground below the user, so the wave starts on the floor.
            shockwave.configure(user);
            serverLevel.addFreshEntity(shockwave);
            serverLevel.playSound(null, user.blockPosition(), ModSounds.ITEM_DRILL_ATTACK, SoundSource.PLAYERS, 1.0F, 1.0F);

            // Durability is charged after the wave is added, so the use that breaks the drill
            // still fires.
            stack.hurtAndBreak(1, user, hand);
            // 40 ticks is two seconds at 20 ticks per second.
            user.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        }
        return InteractionResult.SUCCESS;
    }
}
