/*
 * A held item that, on each server tick of use, locks onto the nearest visible living entity and
 * burns it with a particle beam. The beam's damage ramps up exponentially the longer the same
 * target stays locked. onUseTick drives everything: nearest picks the target, and a per-player
 * Timer in TIMERS counts ticks on that target. That tick count sets damage, durability loss,
 * heartbeat rate, the action-bar line and the beam. Hitting the damage cap grants an advancement,
 * and landed hits stack a health-reduction effect on the user. Releasing sets a cooldown that both
 * use and onUseTick check first.
 */
package com.garleria.item.tooltips;

import com.garleria.ModSounds;
import com.garleria.world.ModEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EternalTorch extends Item {

    private static final boolean DEBUG = true;
    /**
     * Use can last 72000 ticks, so the beam runs until the player lets go; getUseDuration returns
     * this.
     */
    private static final int MAX_USE_TICKS = 72000;
    private static final double SEARCH_RADIUS = 12.0;

    /**
     * Damage per second is BASE_DPS * GROWTH_PER_SEC^seconds, capped at MAX_DPS: 2 * 1.2^s reaches
     * 28 at s ≈ 14.5, about 290 ticks on one target.
     */
    private static final float BASE_DPS = 2.0f;
    private static final float GROWTH_PER_SEC = 1.2f;
    private static final float MAX_DPS = 28.0f;

    /**
     * A hit lands every 10 ticks, twice a second, each for dps / DURABILITY_DIVIDE, so with the
     * divisor of 2 the damage dealt per second equals dps.
     */
    private static final int HIT_INTERVAL = 10;

    /**
     * Heartbeat interval in ticks shrinks from 15 at zero progress to 3 at the damage cap.
     */
    private static final int HEART_MAX_IVL = 15;
    private static final int HEART_MIN_IVL = 3;
    private static final int PPM = 2;

    private static final double FROM_Y_OFFSET = -0.4;
    private static final double TO_Y_OFFSET = 0.25;

    private static final int DURABILITY_DIVIDE = 2;

    private static final int COOLDOWN_TICKS = 60;

    private static final int SWITCH_COOLDOWN = 15;

    private static final int SND_INTERVAL = 3;

    /**
     * The health-reduction effect is reapplied at most once every 20 ticks, lasts 600 ticks and
     * climbs one amplifier step per application up to level 18.
     */
    private static final int HEART_REDUCTION_INTERVAL_TICKS = 20;
    private static final int HEART_REDUCTION_DURATION_TICKS = 600;
    private static final int HEART_REDUCTION_LEVEL_INCREASE = 1;

    private static final int HEART_REDUCTION_MAX_LEVEL = 18;
    private static final boolean HEART_REDUCTION_SHOW_PARTICLES = true;
    private static final boolean HEART_REDUCTION_SHOW_ICON = true;
    private static final Identifier ADV_ID = Identifier.fromNamespaceAndPath("chroma", "relicts/eternal_torch_focus");

    public static final Logger LOGGER = LoggerFactory.getLogger("chroma");

    /**
     * Per-player lock: the target's UUID and the ticks spent on it; negative ticks mean a switch
     * delay is still running.
     */
    private record Timer(UUID target, int ticks) {}
    /**
     * Keyed by player UUID and shared by every torch; an entry is dropped only when no target is
     * found, so releasing and resuming on the same target continues the ramp.
     */
    private static final Map<UUID, Timer> TIMERS = new HashMap<>();

    public EternalTorch(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay dispDef, Consumer<Component> tip, TooltipFlag type) {
        super.appendHoverText(stack, ctx, dispDef, tip, type);
        tip.accept(Component.translatable("item.chroma.eternal_torch_desc").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Refuses to start while the release cooldown runs.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BRUSH;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        if (!world.isClientSide() && user instanceof Player player) {
            // The cooldown is set only on the server; the early returns in use and onUseTick
            // enforce it.
            player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        }
        return false;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        // All logic is server-side, and the casts to ServerLevel below rely on this check.
        if (world.isClientSide() || !(user instanceof Player player)) return;
        if (player.getCooldowns().isOnCooldown(stack)) return;

        LivingEntity target = nearest(world, player);
        if (target == null) {
            // Losing every target clears the lock, so the next target found starts from zero with
            // no switch delay.
            TIMERS.remove(player.getUUID());
            return;
        }

        UUID pId = player.getUUID(), tId = target.getUUID();
        // A missing entry defaults to the current target at tick 0, so a first lock skips the
        // switch delay and starts the ramp at tick 1.
        Timer timer = TIMERS.getOrDefault(pId, new Timer(tId, 0));
        boolean switched = !timer.target.equals(tId);

        // Negative ticks count down a short delay after switching targets
        if (switched) {
            // Switching sets ticks to -15; the next 15 ticks only count up to 0 with no damage or
            // beam, and the ramp then restarts from 1.
            timer = new Timer(tId, -SWITCH_COOLDOWN);
            TIMERS.put(pId, timer);
            return;
        }
        if (timer.ticks < 0) {
            TIMERS.put(pId, new Timer(tId, timer.ticks + 1));
            return;
        }

        Timer newer = new Timer(tId, timer.ticks + 1);
        TIMERS.put(pId, newer);

        // Example: after 20 ticks sec = 1, dps = 2 * 1.2 = 2.4 and hitDMG = 1.2; at the cap dps =
        // 28 and hitDMG = 14.
        float sec = newer.ticks / 20f;
        float dps = Math.min(BASE_DPS * (float) Math.pow(GROWTH_PER_SEC, sec), MAX_DPS);
        float hitDMG = dps / DURABILITY_DIVIDE;

        // Called on every tick spent at the cap; grantMaxDpsAdvancement returns early once the
        // advancement is complete.
        if (dps >= MAX_DPS && player instanceof ServerPlayer sp) {
            grantMaxDpsAdvancement((ServerLevel) world, sp);
        }

        if (newer.ticks % HIT_INTERVAL == 0) {
            boolean dealtDamage = target.hurtServer((ServerLevel) world, world.damageSources().magic(), hitDMG);
            // Every 20th tick is also a hit tick, so the health cost comes at most once a second
            // and only when the hit actually landed.
            if (dealtDamage && newer.ticks % HEART_REDUCTION_INTERVAL_TICKS == 0) applyHeartReductionCost(player);
            // Durability cost is half the hit damage, rounded, at least 1: hitDMG 1.2 costs 1,
            // hitDMG 14 costs 7.
            int dmgToItem = Math.max(1, Math.round(hitDMG / DURABILITY_DIVIDE));
            stack.hurtAndBreak(dmgToItem, player, InteractionHand.MAIN_HAND);
        }

        float progress = dps / MAX_DPS;
        // Example: dps 2 gives progress ≈ 0.071, 12 * 0.071 truncates to 0 and the interval stays
        // 15; at dps 28 progress is 1 and the interval is 3.
        int beatIvl = HEART_MAX_IVL - (int) ((HEART_MAX_IVL - HEART_MIN_IVL) * progress);
        if (beatIvl < HEART_MIN_IVL) beatIvl = HEART_MIN_IVL;

        if (newer.ticks % beatIvl == 0) {
            // Pitch rises linearly from 0.8 to 1.2 with progress.
            float pitch = 0.8f + 0.40f * progress;
            world.playSound(null, player.blockPosition(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 10f, pitch);
        }

        // Once a second the action bar shows the current dps with one decimal place.
        if (newer.ticks % 20 == 0) {
            int used = stack.getDamageValue();
            int max = stack.getMaxDamage();
            int remainingDurability = max - used;
            player.sendOverlayMessage(
                    Component.literal(String.format("❤ DPS: %.1f", dps, (hitDMG / DURABILITY_DIVIDE), remainingDurability, max, (int) (100f * remainingDurability / max)))
                            .withStyle(ChatFormatting.YELLOW)
            );
        }

        if (newer.ticks % SND_INTERVAL == 0)
            world.playSound(null, player.blockPosition(), ModSounds.ITEM_ETERNAL_TORCH_SHOOT, SoundSource.PLAYERS, 0.04F, 1.0F);

        // The beam runs from just below the eyes to slightly above the target's feet.
        Vec3 from = player.getEyePosition().add(0, FROM_Y_OFFSET, 0);
        Vec3 to = target.position().add(0, TO_Y_OFFSET, 0);
        beam((ServerLevel) world, from, to);
    }

    /**
     * Looks up the advancement by ADV_ID and awards each remaining criterion; does nothing if the
     * server or advancement is missing or it is already complete.
     */
    private static void grantMaxDpsAdvancement(ServerLevel world, ServerPlayer player) {
        MinecraftServer server = world.getServer();
        if (server == null) return;

        AdvancementHolder entry = server.getAdvancements().get(ADV_ID);
        if (entry == null) return;

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
        if (progress.isDone()) return;

        for (String criterion : progress.getRemainingCriteria())
            player.getAdvancements().award(entry, criterion);
    }

    /**
     * Returns the closest living entity within SEARCH_RADIUS of the player's bounding box that is
     * alive, not the player and in clear sight; null if none qualifies.
     */
    private static LivingEntity nearest(Level world, Player player) {
        AABB box = player.getBoundingBox().inflate(SEARCH_RADIUS);
        double best = Double.MAX_VALUE;
        LivingEntity closest = null;

        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, box,
                other -> other != player && other.isAlive())) {
            Vec3 start = player.getEyePosition(1.0F);
            // The sight line aims at 90% of the candidate's eye height.
            Vec3 end = e.position().add(0, e.getEyeHeight() * 0.9, 0);
            BlockHitResult hit = world.clip(
                    new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

            // Only targets with a clear line of sight count
            if (hit.getType() == HitResult.Type.MISS) {
                // Squared distance suffices for comparison; on a tie the entity found first is
                // kept.
                double distance = player.distanceToSqr(e);
                if (distance < best) {
                    best = distance;
                    closest = e;
                }
            }
        }
        return closest;
    }

    private static void beam(ServerLevel world, Vec3 from, Vec3 to) {
        // Two particle points per block, at least one segment: a 6-block beam gives 12 segments
        // and 13 flame points, since i runs to points inclusive, plus soul flames at i = 0, 5 and
        // 10.
        int points = Math.max(1, (int) (from.distanceTo(to) * PPM));
        for (int i = 0; i <= points; i++) {
            Vec3 pos = from.lerp(to, (double) i / points);
            world.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
            if (i % 5 == 0) world.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        }
    }

    private static void applyHeartReductionCost(Player player) {
        MobEffectInstance current = player.getEffect(ModEffects.HEALTH_REDUCTION);
        // Levels are 1-based and amplifiers 0-based, so level 18 is amplifier 17.
        int maxAmplifier = Math.max(0, HEART_REDUCTION_MAX_LEVEL - 1);
        // No current effect counts as -1, so the first cost applies amplifier 0; each later call
        // adds one and refreshes the 600-tick duration.
        int currentAmplifier = current == null ? -1 : current.getAmplifier();
        int nextAmplifier = Math.min(currentAmplifier + HEART_REDUCTION_LEVEL_INCREASE, maxAmplifier);
        player.addEffect(new MobEffectInstance(
                ModEffects.HEALTH_REDUCTION,
                HEART_REDUCTION_DURATION_TICKS,
                nextAmplifier,
                false,
                HEART_REDUCTION_SHOW_PARTICLES,
                HEART_REDUCTION_SHOW_ICON
        ));
    }
}
