/*
 * Item that, on the server, fires one WIndChimeCharge from the player's eyes along the look
 * direction. It then plays two sounds, wears the stack by one or two points and puts the item on a
 * 10-tick cooldown. On the client nothing happens, but success is still returned.
 */
package com.garleria.item.tooltips;

import com.garleria.ModSounds;
import com.garleria.entities.ModEntities;
import com.garleria.entities.WIndChimeCharge;

import java.util.Random;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class StraightProjectileItem extends Item {
    
    /**
     * Shared by all instances and used only to pick the wear amount.
     */
    private static final Random random = new Random();
    
    public StraightProjectileItem(Properties settings) {
        super(settings);
    }
    
    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        
        // Spawning, sounds, wear and cooldown run only on the server, so each use applies them
        // once.
        if (!world.isClientSide()) {
        
                // Wind launch mechanics
                Vec3 lookVec = user.getViewVector(1.0f);
                
                // Create wind blast
                WindCharge projectile = new WIndChimeCharge(ModEntities.WIND_CHIME_CHARGE, world);
            projectile.setOwner(user);
                // The view vector has unit length, so the charge starts one block ahead of the
                // eyes along the look direction.
                projectile.setPos(user.getX() + lookVec.x, user.getEyeY() + lookVec.y, user.getZ() + lookVec.z);
            
            double speed = 4.0;
                // Four blocks per tick along the look; looking level along +x gives a motion of
                // (4, 0, 0).
                projectile.setDeltaMovement(lookVec.x * speed, lookVec.y * speed, lookVec.z * speed);
            
                world.addFreshEntity(projectile);

                // Wind Charge sounds
                world.playSound(null, user.getX(), user.getY(), user.getZ(), 
                        ModSounds.ITEM_WIND_CHIME_SHOOT, SoundSource.PLAYERS, 1.0f, 1.0f);
                // A null player argument sends the sound to everyone nearby, including the user;
                // the higher pitch of 1.7 makes the crossbow sound higher.
                world.playSound(null, user.getX(), user.getY(), user.getZ(), 
                        SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.0f, 1.7f);
            
            
            // Damage the item
            EquipmentSlot slot = hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            int damageAmount = 1 + random.nextInt(2); // 1-2 durability loss
            
            // The slot is passed so the break is reported for the hand actually holding the stack.
            stack.hurtAndBreak(damageAmount, user, slot);
            
            // The cooldown is keyed by the stack's item, so other stacks of the same item wait
            // too.
            user.getCooldowns().addCooldown(stack, 10);
        }
        
        // Returned on both sides so the client and server agree that the use went through.
        return InteractionResult.SUCCESS;
    }
}
