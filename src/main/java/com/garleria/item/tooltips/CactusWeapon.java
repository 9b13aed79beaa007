/*
 * Turns a right-click into a thrown big cactus projectile. On the server it places a new
 * projectile just ahead of the player's chest and launches it along the look direction. It then
 * plays the throw sound, wears down the held item and starts a cooldown. The client does none of
 * this and only reports success. The public static tuning fields are mutable and read at each
 * throw, so changing them affects the next use. The tooltip adds one translated gray line after
 * the base text.
 */
package com.garleria.item.tooltips;

import com.garleria.ModSounds;
import com.garleria.entities.CactusProjectile;
import com.garleria.entities.ModEntities;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CactusWeapon extends Item {
    // --- Balance-Schalter ---
    public static double BIG_CACTUS_START_SPEED = 0.72;   // Flugtempo (Blöcke/Tick)
    /**
     * Distance from the player's centre along the look vector. Looking straight along +X, look is
     * (1,0,0), so the cactus appears 1.25 blocks ahead on X and 0.15 below eye height.
     */
    public static double BIG_CACTUS_SPAWN_DISTANCE = 1.25; // spawn vor der Brust
    public static double BIG_CACTUS_SPAWN_EYE_OFFSET = -0.15; // leicht unter Augen
    public static int USE_DURABILITY_DAMAGE = 1;          // Haltbarkeit pro Nutzung
    public static int USE_COOLDOWN_TICKS = 18;            // ~0.9s Cooldown
    public static float THROW_SOUND_VOLUME = 0.8f;
    public static float THROW_SOUND_PITCH = 1.2f;
    public static float RUSTLE_SOUND_VOLUME = 0.7f;
    public static float RUSTLE_SOUND_PITCH = 0.75f;

    public CactusWeapon(Properties props) {
        super(props);

    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);

        if (!world.isClientSide()) {
            // Normalizing makes the look vector one block long, so the spawn distance and the
            // start speed below act as exact blocks and blocks-per-tick values.
            Vec3 look = user.getViewVector(1.0F).normalize();

            // A fresh projectile is built on every use, and only the server side ever reaches
            // this.
            CactusProjectile cactus = new CactusProjectile(ModEntities.CACTUS_PROJECTILE, world);
            // Spawn ein Stück vor dem Spieler + leicht unter den Augen (Brusthöhe wirkt natürlich)
            cactus.setPos(
                    user.getX() + look.x * BIG_CACTUS_SPAWN_DISTANCE,
                    user.getEyeY() + BIG_CACTUS_SPAWN_EYE_OFFSET + look.y * BIG_CACTUS_SPAWN_DISTANCE,
                    user.getZ() + look.z * BIG_CACTUS_SPAWN_DISTANCE
            );

            // Big + Owner setzen
            cactus.configureBig(user);

            // Startgeschwindigkeit in Blickrichtung
            cactus.setDeltaMovement(look.scale(BIG_CACTUS_START_SPEED));

            // The entity is added only after its position, big/owner setup and velocity are set,
            // so it enters the world fully configured.
            world.addFreshEntity(cactus);

            // Sounds
            world.playSound(null, user.getX(), user.getY(), user.getZ(),
                    ModSounds.ITEM_SPIKY_STAFF_SHOOT, SoundSource.PLAYERS, THROW_SOUND_VOLUME, THROW_SOUND_PITCH);
            // Turns the hand into its equipment slot, so hurtAndBreak damages the stack actually
            // used, whether it is in the main hand or the offhand.
            EquipmentSlot slot = (hand == InteractionHand.MAIN_HAND) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            stack.hurtAndBreak(USE_DURABILITY_DAMAGE, user, slot);

            // The cooldown is registered for this stack, so another throw is blocked for 18 ticks
            // by default.
            user.getCooldowns().addCooldown(stack, USE_COOLDOWN_TICKS);
        }

        // SUCCESS is returned on both sides, even though only the server spawned anything.
        return InteractionResult.SUCCESS;
    }
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        tooltip.accept(Component.translatable("item.chroma.cactus_weapon_desc")
                .withStyle(ChatFormatting.GRAY));
    }

}
