/*
 * Lets a player hold use to charge a basalt boulder, then release to lob it along an arc toward
 * ground chosen by look pitch. use starts the hold. onUseTick keeps a boulder entity spawned and
 * plays charge cues each server tick. releaseUsing either cancels a short hold or gives the
 * boulder a computed impact point, then applies durability loss and a cooldown. ACTIVE_BOULDERS
 * links these calls by mapping each player's UUID to their charging boulder's entity id; the entry
 * is dropped once that boulder is launched or discarded.
 */
package com.garleria.item.tooltips;

import com.garleria.block.ModBlocks;
import com.garleria.entities.CharredBasaltBoulderEntity;
import com.garleria.entities.ModEntities;
import com.garleria.item.ModShinyItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DebrisLauncherItem extends Item {
    /**
     * Returned by getUseDuration; elapsed hold time everywhere is this value minus the remaining
     * use ticks.
     */
    public static final int MAX_USE_TICKS = 72000;
    /**
     * Ticks of holding needed before a release launches; shorter holds cancel with no durability
     * loss or cooldown.
     */
    public static final int CHARGE_TICKS = 40;
    public static final int FLIGHT_TICKS = 20;
    public static final int COOLDOWN_TICKS = 24;
    public static final int DURABILITY_DAMAGE = 2;
    /**
     * Number of straight segments the arc is cut into when checking for blocks in the way.
     */
    public static final int PREVIEW_STEPS = 24;
    public static final int PREVIEW_CIRCLE_POINTS = 36;

    public static final double MIN_TARGET_DISTANCE = 7.0;
    public static final double MAX_TARGET_DISTANCE = 28.0;
    public static final double TARGET_Y_SCAN_UP = 7.0;
    public static final double TARGET_Y_SCAN_DOWN = 512.0;

    public static final double START_FORWARD_OFFSET = 1.05;
    public static final double START_Y_OFFSET = -0.05;
    public static final double ARC_HEIGHT = 3.25;
    public static final double AREA_RADIUS = 5.85;

    /**
     * Maps player UUID to the entity id of that player's charging boulder, in one static map for
     * every player. A stored id is only resolved within the level passed to getActiveBoulder.
     */
    private static final Map<UUID, Integer> ACTIVE_BOULDERS = new HashMap<>();

    public DebrisLauncherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // A use during cooldown fails without starting the hold, so no boulder is spawned.
        if (user.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        user.startUsingItem(hand);
        if (!world.isClientSide()) {
            // Played only on the server; the null player argument sends it to every nearby client,
            // including the user.
            world.playSound(null, user.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.55f, 0.55f);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        if (!(user instanceof Player player)) {
            return false;
        }

        // For example, 71950 remaining gives 72000 - 71950 = 50 ticks held, past the 40-tick
        // charge.
        int usedTicks = this.getUseDuration(stack, user) - remainingUseTicks;
        // The client returns here before any entity or map work, since all boulder state lives on
        // the server.
        if (!(world instanceof ServerLevel serverWorld)) {
            return false;
        }

        CharredBasaltBoulderEntity boulder = getActiveBoulder(serverWorld, player);
        // On an early release the boulder is broken up with a dull sound, and the method returns
        // before durability or cooldown are touched.
        if (usedTicks < CHARGE_TICKS) {
            discardActiveBoulder(serverWorld, player);
            serverWorld.playSound(null, player.blockPosition(), SoundEvents.BASALT_HIT, SoundSource.PLAYERS, 0.55f, 0.72f);
            return false;
        }

        // The boulder may be missing or dead, so a fresh one is made and a charged release always
        // launches something.
        if (boulder == null || !boulder.isAlive()) {
            boulder = spawnChargingBoulder(serverWorld, player);
        }

        ThrowerItem.Trajectory trajectory = calculateTrajectory(serverWorld, player);
        boulder.releaseFromLauncher(player, trajectory.impact(), FLIGHT_TICKS, ARC_HEIGHT);
        // Dropping the entry detaches the launched boulder, so a later hold spawns a new one and
        // discardActiveBoulder cannot remove this one in flight.
        ACTIVE_BOULDERS.remove(player.getUUID());

        serverWorld.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BASALT_BREAK, SoundSource.PLAYERS, 1.1f, 0.58f);
        serverWorld.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.75f, 0.72f);
        EquipmentSlot slot = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND
                : EquipmentSlot.OFFHAND;
        stack.hurtAndBreak(DURABILITY_DAMAGE, player, slot);
        // For these 24 ticks, use fails and onUseTick discards any boulder.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        return false;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        // Does nothing on the client or for users that are not players.
        if (!(world instanceof ServerLevel serverWorld) || !(user instanceof Player player)) {
            return;
        }

        if (player.getCooldowns().isOnCooldown(stack)) {
            discardActiveBoulder(serverWorld, player);
            return;
        }

        CharredBasaltBoulderEntity boulder = getActiveBoulder(serverWorld, player);
        // Spawns on the first tick of a hold and respawns if the boulder dies while charging.
        if (boulder == null || !boulder.isAlive()) {
            boulder = spawnChargingBoulder(serverWorld, player);
        }

        int usedTicks = this.getUseDuration(stack, user) - remainingUseTicks;
        // The equality check plays the fully charged sound exactly once, on the 40th held tick.
        if (usedTicks == CHARGE_TICKS) {
            serverWorld.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 0.72f, 0.78f);
        }
        // From full charge, lava puffs every sixth tick (42, 48, 54...), because 40 itself is not
        // a multiple of 6.
        if (usedTicks >= CHARGE_TICKS && usedTicks % 6 == 0) {
            Vec3 pos = boulder.position();
            serverWorld.sendParticles(ParticleTypes.LAVA, pos.x, pos.y, pos.z, 2, 0.28, 0.18, 0.28, 0.01);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.debris_launcher_desc").withStyle(ChatFormatting.GRAY));
    }

    public static boolean isReady(Player player) {
        return player.isUsingItem() && player.getUseItem().is(ModShinyItems.DEBRIS_LAUNCHER);
    }

    public static boolean isCharged(Player player) {
        // Uses the same elapsed-tick math as the instance methods, written against MAX_USE_TICKS
        // because getUseDuration always returns it.
        return isReady(player) && (MAX_USE_TICKS - player.getUseItemRemainingTicks()) >= CHARGE_TICKS;
    }

    public static ThrowerItem.Trajectory calculateTrajectory(Level world, Player user) {
        return calculateTrajectory(world, user, user.position(), user.getEyePosition(1.0f), user.getViewVector(1.0f));
    }

    public static ThrowerItem.Trajectory calculateTrajectory(Level world, Player user, float tickDelta) {
        // Positions and view are interpolated by tickDelta between the previous and the current
        // tick.
        return calculateTrajectory(world, user, user.getPosition(tickDelta), user.getEyePosition(tickDelta), user.getViewVector(tickDelta));
    }

    /**
     * Aims along the flattened look direction, snaps a ground point on that line, then walks the
     * arc to find the first block in the way.
     */
    private static ThrowerItem.Trajectory calculateTrajectory(Level world, Player user, Vec3 playerPosition, Vec3 eyePosition, Vec3 look) {
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // Looking nearly straight up or down leaves almost no horizontal part, so fixed +Z
        // replaces it before normalize.
        if (horizontal.lengthSqr() < 1.0e-5) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        horizontal = horizontal.normalize();

        // Looking further up throws further, within the min/max target distance.
        double aim = Mth.clamp((look.y + 0.50) / 1.10, 0.0, 1.0);
        // For example, look.y = 0 gives aim ≈ 0.455 and distance 7 + 0.455 × 21 ≈ 16.5 blocks. A
        // look.y of -0.5 or lower gives 7, and 0.6 or higher gives 28.
        double distance = Mth.lerp(aim, MIN_TARGET_DISTANCE, MAX_TARGET_DISTANCE);
        // The arc starts just ahead of and slightly below the eyes, while the distance is measured
        // from the feet.
        Vec3 start = eyePosition.add(horizontal.scale(START_FORWARD_OFFSET)).add(0.0, START_Y_OFFSET, 0.0);
        Vec3 roughTarget = playerPosition.add(horizontal.scale(distance));

        // A vertical ray from 7 blocks above to 512 below the rough point snaps the target to the
        // first collidable block surface.
        BlockHitResult ground = world.clip(new ClipContext(
                roughTarget.add(0.0, TARGET_Y_SCAN_UP, 0.0),
                roughTarget.add(0.0, -TARGET_Y_SCAN_DOWN, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                user
        ));
        // If that ray hits nothing, the unsnapped point at the player's feet height is kept.
        Vec3 target = ground.getType() == HitResult.Type.BLOCK ? ground.getLocation() : roughTarget;

        Vec3 previous = start;
        // Each segment joins consecutive arc samples at progress i/24, so a wall or ceiling the
        // arc crosses cuts it short.
        for (int i = 1; i <= PREVIEW_STEPS; i++) {
            Vec3 next = pointOnArc(start, target, i / (double) PREVIEW_STEPS);
            BlockHitResult hit = world.clip(new ClipContext(previous, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, user));
            if (hit.getType() == HitResult.Type.BLOCK) {
                // The first blocking hit becomes the impact with the flag true, and later segments
                // are not checked.
                return new ThrowerItem.Trajectory(start, hit.getLocation(), true);
            }
            previous = next;
        }

        return new ThrowerItem.Trajectory(start, target, false);
    }

    public static Vec3 pointOnArc(Vec3 start, Vec3 impact, double progress) {
        // Lifts the straight start-to-impact line by sin(progress·π)·ARC_HEIGHT, which is zero at
        // both ends and the full 3.25 at 0.5; at 0.25 the lift is about 2.30.
        Vec3 base = start.lerp(impact, progress);
        return base.add(0.0, Math.sin(progress * Math.PI) * ARC_HEIGHT, 0.0);
    }

    private static CharredBasaltBoulderEntity spawnChargingBoulder(ServerLevel level, Player player) {
        CharredBasaltBoulderEntity boulder = new CharredBasaltBoulderEntity(ModEntities.CHARRED_BASALT_BOULDER, level);
        boulder.configureLauncherCharge(player);
        level.addFreshEntity(boulder);
        // The new id replaces any earlier entry for this player.
        ACTIVE_BOULDERS.put(player.getUUID(), boulder.getId());
        return boulder;
    }

    private static CharredBasaltBoulderEntity getActiveBoulder(ServerLevel level, Player player) {
        Integer id = ACTIVE_BOULDERS.get(player.getUUID());
        if (id == null) {
            return null;
        }

        // Looks up the id only in this level; if nothing is found, or the entity has another type,
        // the stale entry is removed.
        Entity entity = level.getEntity(id);
        if (entity instanceof CharredBasaltBoulderEntity boulder) {
            // The returned boulder may already be dead, which is why callers also check isAlive.
            return boulder;
        }

        ACTIVE_BOULDERS.remove(player.getUUID());
        return null;
    }

    private static void discardActiveBoulder(ServerLevel level, Player player) {
        CharredBasaltBoulderEntity boulder = getActiveBoulder(level, player);
        if (boulder != null) {
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, ModBlocks.CHARRED_BASALT.defaultBlockState()),
                    boulder.getX(), boulder.getY(), boulder.getZ(),
                    14,
                    0.25, 0.25, 0.25, 0.04
            );
            boulder.discard();
        }
        // Removes the entry even when no boulder was found.
        ACTIVE_BOULDERS.remove(player.getUUID());
    }
}
