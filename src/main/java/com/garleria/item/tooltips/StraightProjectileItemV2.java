/*
 * Wind scepter item with two firing modes, chosen by whether the player sneaks. A normal use fires
 * one light WIndChimeCharge fast and straight. A sneaking use fires a volley of three heavy
 * charges fanned sideways. Each mode then plays a crossbow sound, calls the muzzle hook, pushes
 * the player backwards and applies its own wear and cooldown from the constants below, all on the
 * server only. Every charge ignores gravity and leaves a short line of sweep particles behind its
 * spawn point.
 */
package com.garleria.item.tooltips;

import com.garleria.entities.ModEntities;
import com.garleria.entities.WIndChimeCharge;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class StraightProjectileItemV2 extends Item {

    // --- Tunables ---
    private static final double SPEED_SINGLE     = 4.0;         // projectile speed
    /**
     * Each pellet's factor in speedScale scales this, so the pellets move at 1.15, about 0.98 and
     * about 0.86 blocks per tick.
     */
    private static final double SPEED_BURST      = 1.15;        // burst speed (scaled per pellet)
    private static final int    CD_SINGLE        = 10;          // ticks
    private static final int    CD_BURST         = 18;          // ticks
    private static final int    DUR_SINGLE       = 1;           // durability loss
    private static final int    DUR_BURST        = 5;           // durability loss
    private static final float  RECOIL_BASE      = 1.5F;

    public StraightProjectileItemV2(Properties settings) {
        super(settings);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        // The description line is appended after the vanilla tooltip lines.
        tooltip.accept(Component.translatable("item.chroma.gale_scepter_desc")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);

        if (!world.isClientSide()) {
            // The sneak state at the moment of use picks the mode.
            boolean burst = user.isShiftKeyDown();

            if (burst) {
                // The cast holds because this branch runs only when isClientSide() is false, where
                // the level is a ServerLevel.
                fireBurstVolley((ServerLevel) world, user);
                playBurstSounds(world, user);
                spawnMuzzlePop((ServerLevel) world, user, 12);
                // Burst recoil (0.35) is stronger than single recoil (0.22).
                applyRecoil(user, 0.35F);
                damageAndCooldown(stack, user, hand, DUR_BURST, CD_BURST);
            } else {
                fireSingle((ServerLevel) world, user);
                playSingleSounds(world, user);
                spawnMuzzlePop((ServerLevel) world, user, 8);
                applyRecoil(user, 0.22F);
                damageAndCooldown(stack, user, hand, DUR_SINGLE, CD_SINGLE);
            }
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        // NONE plays no hand animation while the item is used.
        return ItemUseAnimation.NONE;
    }

    private void fireSingle(ServerLevel world, Player user) {
        // Normalized so the spawn offset and speed below are in blocks.
        Vec3 look = user.getViewVector(1.0F).normalize();
        WindCharge proj = new WIndChimeCharge(ModEntities.WIND_CHIME_CHARGE, world).setHeavy(false);
        proj.setOwner(user);
        // Without gravity, the charge keeps a straight line at constant direction.
        proj.setNoGravity(true);

        // Starts 0.8 blocks ahead of the eyes along the look direction.
        proj.setPos(
                user.getX() + look.x * 0.8,
                user.getEyeY() + look.y * 0.8,
                user.getZ() + look.z * 0.8
        );
        proj.setDeltaMovement(look.x * SPEED_SINGLE, look.y * SPEED_SINGLE, look.z * SPEED_SINGLE);
        world.addFreshEntity(proj);

        // Six particles are laid from the spawn point backwards toward the player.
        spawnTrail(world, proj.position(), look, 6);
    }

    private void fireBurstVolley(ServerLevel world, Player user) {
        Vec3 look = user.getViewVector(1.0F).normalize();
        // look cross up gives a horizontal vector to the player's right. Looking straight up or
        // down, the cross product is near zero, so +x is used instead.
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        if (right.lengthSqr() < 1.0E-7) right = new Vec3(1, 0, 0);

        float spread = 0.06F;
        // The pellets go to the center, left and right. Each side pellet tilts the look by 0.06 of
        // the right vector and is renormalized, about 3.4 degrees off center.
        float[] offsets = {0.0F, -spread, spread};
        double[] speedScale = {1.0, 0.85, 0.75};

        for (int i = 0; i < 3; i++) {
            Vec3 dir = look.add(right.scale(offsets[i])).normalize();

            WindCharge proj = new WIndChimeCharge(ModEntities.WIND_CHIME_CHARGE, world).setHeavy(true);
            proj.setOwner(user);
            proj.setNoGravity(true);

            proj.setPos(
                    user.getX() + dir.x * 0.7,
                    user.getEyeY() + dir.y * 0.7,
                    user.getZ() + dir.z * 0.7
            );
            double sp = SPEED_BURST * speedScale[i];
            proj.setDeltaMovement(dir.x * sp, dir.y * sp, dir.z * sp);
            world.addFreshEntity(proj);

            // Trails grow with the pellet index: 4, 5 and 6 particles.
            spawnTrail(world, proj.position(), dir, 4 + i);
        }
    }

    private void playSingleSounds(Level world, Player user) {
        world.playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 0.9f, 1.65f);
    }

    private void playBurstSounds(Level world, Player user) {
        world.playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 0.95f, 1.35f);
    }

    private void spawnMuzzlePop(ServerLevel world, Player user, int count) {
    }

    private void spawnTrail(ServerLevel world, Vec3 start, Vec3 dir, int steps) {
        for (int i = 0; i < steps; i++) {
            // Points step 0.12 blocks back along dir, so 6 steps reach 0.6 blocks behind the
            // start.
            double t = i * 0.12;
            // Count 1 with zero spread and speed puts exactly one particle at each point.
            world.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    start.x - dir.x * t, start.y - dir.y * t, start.z - dir.z * t,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private void applyRecoil(Player user, float scale) {
        // Points opposite the look direction with length scale.
        Vec3 back = user.getViewVector(1.0F).normalize().scale(-scale);
        // The horizontal push is full, but the vertical push is a quarter and never negative.
        // Looking straight down with scale 0.22 gives an upward push of 0.055; looking up gives
        // none.
        user.push(back.x, Math.max(0.0, back.y * 0.25), back.z);
        // Flags the player so the server-side velocity change is sent to the client.
        user.needsSync = true;
        if (!user.onGround()) {
            // In the air, fall distance drops by 1.5, floored at 0.
            user.fallDistance = Math.max(0.0, user.fallDistance - 1.5);
        }
    }
    private void damageAndCooldown(ItemStack stack, Player user, InteractionHand hand, int durability, int cooldown) {
        // Maps the hand to its slot so a break is reported on the right hand.
        EquipmentSlot slot = (hand == InteractionHand.MAIN_HAND) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        stack.hurtAndBreak(durability, user, slot);
        // The cooldown is keyed by the stack's item, so every stack of this item waits the same
        // ticks.
        user.getCooldowns().addCooldown(stack, cooldown);
    }
}
