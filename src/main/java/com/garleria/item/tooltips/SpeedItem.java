package com.garleria.item.tooltips;

import com.garleria.entities.FlightSpeedUpgradeSnowball;
import com.garleria.entities.ModEntities;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Flight speed upgrade: thrown like a snowball. The projectile raises the flying speed of the
 * creature it hits, so the item is used up by the throw.
 */
public class SpeedItem extends Item {
    private static final float THROW_SPEED = 1.5F;
    private static final float INACCURACY = 1.0F;

    public SpeedItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // With a null player the server sends the sound to everyone nearby, the thrower included.
        world.playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.5F, 0.4F);

        // Only the server spawns the projectile; the client just shrinks its copy of the stack.
        if (!world.isClientSide()) {
            FlightSpeedUpgradeSnowball snowball = new FlightSpeedUpgradeSnowball(ModEntities.FLIGHT_SPEED_UPGRADE_SNOWBALL, world);
            // The owner gets credit for the hit and is not struck by the projectile as it leaves.
            snowball.setOwner(user);
            // Starts just below the eyes, where a thrown snowball leaves the hand.
            snowball.setPos(user.getX(), user.getEyeY() - 0.1, user.getZ());
            // These are vanilla snowball values: no roll offset, speed 1.5 and spread 1.0.
            snowball.shootFromRotation(user, user.getXRot(), user.getYRot(), 0.0F, THROW_SPEED, INACCURACY);
            world.addFreshEntity(snowball);
        }

        // Creative players keep the item. The shrink runs on both sides, so the client's stack
        // stays in step.
        if (!user.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
