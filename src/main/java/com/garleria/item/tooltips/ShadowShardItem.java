/*
 * Implements a shard that detonates its holder and everything near them, plus an amethyst-to-shard
 * conversion ritual, both gated by one per-player cooldown map. Each deadline in that map is a
 * game-time tick stored by player UUID. `use` runs the detonation path: it plays a small particle
 * show, turns one shard back into an amethyst shard, and then deals maximum damage to the user and
 * every living entity around them. `registerUseCallback` runs the conversion path: an amethyst
 * shard used in the End far below the world plays a large layered particle show, consumes the
 * amethyst and grants the shard. Because both paths read and write the same map, using either one
 * blocks the other for the cooldown. All particles go through `emit`, which sends them to the
 * acting player alone.
 */
package com.garleria.item.tooltips;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShadowShardItem extends Item {

    public static final String MOD_ID = "chroma";
    public static final Identifier SHADOW_ID = Identifier.fromNamespaceAndPath(MOD_ID, "shadow_shard");

    /**
     * 200 ticks, shared by both the `use` and callback paths through `COOLDOWNS`.
     */
    private static final int COOLDOWN_TICKS = 200;
    private static final double RING_OUTER_START = 12.0;
    private static final double RING_OUTER_END = 40.0;
    private static final int RING_POINTS = 1200;

    private static final double SPIRAL_BASE_R = 40.0;
    private static final double SPIRAL_HEIGHT = 200.0;
    private static final int SPIRAL_STEPS = 2200;

    private static final double LIS_AX = 38.0, LIS_AZ = 40.0;
    private static final int LIS_STEPS = 1800;

    private static final double ROSE_SCALE = 40.0;
    private static final int ROSE_K = 9;
    private static final int ROSE_STEPS = 2000;

    private static final int STAR_COUNT = 3200;
    private static final double STAR_SPEED = 0.25;

    private static final double MULT = 1.0;

    /**
     * Holds, per player UUID, the game time before which neither path may fire again; a concurrent
     * map allows access from any thread.
     */
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * Resolved once when the class loads, so the reflective lookup runs at most once.
     */
    private static final ParticleOptions DRAGON_BREATH_EFFECT = resolveDragonBreathEffect();

    public ShadowShardItem(Properties settings) {
        super(settings);
    }

    /**
     * When the stack holds several shards, one is removed and a fresh amethyst shard goes into the
     * inventory, dropping at the player's feet if the inventory is full. A single shard is
     * replaced in the hand directly, which needs no free slot.
     */
    private static void convertOneToAmethyst(Player user, InteractionHand hand, ItemStack inHand) {
        if (inHand.getCount() > 1) {
            inHand.shrink(1);
            ItemStack amethyst = new ItemStack(Items.AMETHYST_SHARD);
            if (!user.getInventory().add(amethyst)) user.drop(amethyst, false);
        } else {
            user.setItemInHand(hand, new ItemStack(Items.AMETHYST_SHARD));
        }
    }

    // Tries a static field, a factory method and a no-arg constructor before falling back to END_ROD.
    private static ParticleOptions resolveDragonBreathEffect() {
        // If the vanilla field already is usable options, no reflection is needed.
        Object maybeType = ParticleTypes.DRAGON_BREATH;
        if (maybeType instanceof ParticleOptions effect) return effect;
        try {
            Class<?> cls = Class.forName("net.minecraft.particle.DragonBreathParticleEffect");

            for (String fieldName : new String[]{"DEFAULT", "INSTANCE"}) {
                try {
                    Field f = cls.getDeclaredField(fieldName);
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (v instanceof ParticleOptions effect) return effect;
                } catch (NoSuchFieldException ignored) {}
            }

            for (String methodName : new String[]{"of", "create"}) {
                try {
                    Method m = cls.getDeclaredMethod(methodName);
                    m.setAccessible(true);
                    Object v = m.invoke(null);
                    if (v instanceof ParticleOptions effect) return effect;
                } catch (NoSuchMethodException ignored) {}
            }

            try {
                Constructor<?> ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object v = ctor.newInstance();
                if (v instanceof ParticleOptions effect) return effect;
            } catch (NoSuchMethodException ignored) {}
        } catch (Throwable ignored) {}
        return ParticleTypes.END_ROD;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.shadow_shard_desc").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        // All effects and state changes run on the server only; the client simply reports success.
        if (!world.isClientSide() && user instanceof ServerPlayer serverPlayer) {
            ServerLevel serverLevel = (ServerLevel) world;
            long now = serverLevel.getGameTime();
            long next = COOLDOWNS.getOrDefault(user.getUUID(), 0L);

            // While cooling down, a flame swirl and a depleted-anchor sound replace the effect,
            // and the cooldown is not extended.
            if (now < next) {
                Vec3 cp = user.position().add(0, 1, 0);
                swirlHint(serverLevel, serverPlayer, cp, 3.0, 80, ParticleTypes.SMALL_FLAME);
                world.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.RESPAWN_ANCHOR_DEPLETE, SoundSource.PLAYERS, 0.4F, 0.95F);
                return InteractionResult.FAIL;
            }

            // The cooldown is recorded before any effects, so it still applies if a later step
            // throws.
            COOLDOWNS.put(user.getUUID(), now + COOLDOWN_TICKS);

            int bottom = world.getMinY();
            int topBound = bottom + world.getHeight() - 1;

            Vec3 p = user.position();
            // Keeps the effect origin at least 4 blocks above the world bottom, e.g. with a bottom
            // of -64 and a player at -70, `yBase` becomes -60.
            double yBase = Math.max(p.y, bottom + 4);
            double topCap = Math.min(yBase + 40.0, topBound - 4);
            Vec3 c = new Vec3(p.x, yBase, p.z);

            miniShow(serverLevel, serverPlayer, c);
            world.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.9F, 0.7F);

            ItemStack inHand = user.getItemInHand(hand);
            convertOneToAmethyst(user, hand, inHand);

            // Runs after the item swap, so the shard has already become amethyst when its holder
            // is killed.
            killAllWithShadowShard(serverLevel, user, 8.0);

            return InteractionResult.SUCCESS;
        }

        return InteractionResult.SUCCESS;
    }

    public static void registerUseCallback() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            // Each guard returns PASS so that unrelated items, dimensions and heights fall through
            // to normal handling; only an amethyst shard used in the End at block Y -90 or lower
            // continues.
            if (!stack.is(Items.AMETHYST_SHARD)) return InteractionResult.PASS;
            if (world.dimension() != Level.END) return InteractionResult.PASS;
            if (player.getBlockY() > -90) return InteractionResult.PASS;
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ServerLevel serverLevel = (ServerLevel) world;
                long now = serverLevel.getGameTime();
                UUID id = player.getUUID();
                long nextAllowed = COOLDOWNS.getOrDefault(id, 0L);

                if (now < nextAllowed) {
                    Vec3 cp = player.position().add(0, 1, 0);
                    swirlHint(serverLevel, serverPlayer, cp, 6.0, 160, ParticleTypes.SMALL_FLAME);
                    serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.RESPAWN_ANCHOR_DEPLETE, SoundSource.PLAYERS, 0.4F, 0.9F);
                    return InteractionResult.FAIL;
                }

                COOLDOWNS.put(id, now + COOLDOWN_TICKS);

                int bottom = world.getMinY();
                int topBound = bottom + world.getHeight() - 1;

                Vec3 p = player.position();
                double yBase = Math.max(p.y, bottom + 4);
                // Caps the show 4 blocks below the world top, e.g. with a bottom of 0 and a height
                // of 256, `topBound` is 255, and a `yBase` of 4 gives `topCap` = min(204, 251) =
                // 204.
                double topCap = Math.min(yBase + SPIRAL_HEIGHT, topBound - 4);
                Vec3 c = new Vec3(p.x, yBase, p.z);

                double allowedHeight = Math.min(SPIRAL_HEIGHT, topCap - yBase);
                spiral(serverLevel, serverPlayer, c, SPIRAL_BASE_R, allowedHeight, SPIRAL_STEPS, +7, ParticleTypes.REVERSE_PORTAL);
                spiral(serverLevel, serverPlayer, c, SPIRAL_BASE_R, allowedHeight, SPIRAL_STEPS, -7, ParticleTypes.SOUL_FIRE_FLAME);

                // Each layer's height is clamped to the room below `topCap`, so in a low world the
                // layers collapse onto the same ceiling rather than leaving the world.
                double dh1 = Math.min(10 * MULT, topCap - yBase);
                double dh2 = Math.min(60 * MULT, topCap - yBase);
                double dh3 = Math.min(140 * MULT, topCap - yBase);

                expandingRing(serverLevel, serverPlayer, c.add(0, dh1, 0), RING_OUTER_START, RING_OUTER_END, RING_POINTS, DRAGON_BREATH_EFFECT);
                expandingRing(serverLevel, serverPlayer, c.add(0, dh2, 0), RING_OUTER_START * 0.9, RING_OUTER_END * 0.95, (int) (RING_POINTS * 0.9), ParticleTypes.END_ROD);
                expandingRing(serverLevel, serverPlayer, c.add(0, dh3, 0), RING_OUTER_START * 0.8, RING_OUTER_END, (int) (RING_POINTS * 0.85), ParticleTypes.GLOW);

                double lissajousHeight = Math.min(100 * MULT, topCap - yBase);
                lissajous(serverLevel, serverPlayer, c.add(0, lissajousHeight, 0), LIS_AX, LIS_AZ, 5, 4, LIS_STEPS, ParticleTypes.ELECTRIC_SPARK);
                lissajous(serverLevel, serverPlayer, c.add(0, lissajousHeight, 0), LIS_AX, LIS_AZ, 4, 5, LIS_STEPS, ParticleTypes.GLOW);

                double roseHeight = Math.min(190 * MULT, topCap - yBase);
                rose(serverLevel, serverPlayer, c.add(0, roseHeight, 0), ROSE_SCALE, ROSE_K, ROSE_STEPS, ParticleTypes.ENCHANT);

                double starBurstHeight = Math.min(40 * MULT, topCap - yBase);
                starBurst(serverLevel, serverPlayer, c.add(0, starBurstHeight, 0), STAR_COUNT, STAR_SPEED);

                denseBloom(serverLevel, serverPlayer, c.add(0, 1, 0));

                serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.22F);
                serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9F, 0.92F);

                // Creative-mode players keep their amethyst shard but still receive the new shard.
                if (!player.getAbilities().instabuild) stack.shrink(1);

                // The granted item is looked up by its registry id at use time.
                Item shadowItem = BuiltInRegistries.ITEM.getValue(SHADOW_ID);
                ItemStack out = new ItemStack(shadowItem);
                if (!player.getInventory().add(out)) player.drop(out, false);
            }

            return InteractionResult.SUCCESS;
        });
    }

    /**
     * Reuses the out-of-world damage type with the user credited as attacker, and replaces only
     * the death message.
     */
    private static DamageSource shadowShardDamage(ServerLevel world, LivingEntity attacker) {
        DamageSource base = world.damageSources().fellOutOfWorld();
        return new DamageSource(base.typeHolder(), attacker) {
            @Override
            public Component getLocalizedDeathMessage(LivingEntity victim) {
                return Component.literal(victim.getName().getString() +
                        " was savagely ripped apart by the manifested void.");
            }
        };
    }

    private static void killAllWithShadowShard(ServerLevel level, Player center, double radius) {
        DamageSource src = shadowShardDamage(level, center);

        // Applies the user's own lethal hit before the area query; `Float.MAX_VALUE` is meant to
        // exceed any health.
        center.hurtServer(level, src, Float.MAX_VALUE);

        // The area is a cube 16 blocks on a side centered on the user, not a sphere, so corners
        // reach about 13.9 blocks away.
        AABB box = AABB.ofSize(center.position(), radius * 2.0, radius * 2.0, radius * 2.0);
        // The user is passed as the excluded entity, so they are not hit a second time.
        List<Entity> list = level.getEntities(center, box, e -> e instanceof LivingEntity);

        for (Entity e : list) {
            LivingEntity le = (LivingEntity) e;
            le.hurtServer(level, src, Float.MAX_VALUE);
        }
    }

    /**
     * Sends only to `sp`, with both boolean flags set, so other players see none of these
     * particles.
     */
    private static void emit(ServerLevel level, ServerPlayer sp, ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        level.sendParticles(sp, type, true, true, x, y, z, count, dx, dy, dz, speed);
    }


    private static void miniShow(ServerLevel level, ServerPlayer sp, Vec3 c) {
        expandingRing(level, sp, c, 2.0, RING_OUTER_START, 240, ParticleTypes.END_ROD);
        starBurst(level, sp, c, 320, 0.14);
        swirlHint(level, sp, c.add(0, 1, 0), 6.0, 140, ParticleTypes.ENCHANT);
    }

    private static void spiral(ServerLevel level, ServerPlayer sp, Vec3 c, double baseR, double height, int steps, double angleSpeed, ParticleOptions type) {
        for (int i = 0; i < steps; i++) {
            double t = i / (double) steps;
            // Since `t` runs from 0 to just under 1, `angleSpeed` counts full turns: 7 gives seven
            // turns, and -7 gives seven turns in the opposite direction.
            double ang = t * Math.PI * angleSpeed * 2.0;
            // The radius shrinks linearly from `baseR` to 2 as the spiral climbs, e.g. halfway up
            // with `baseR` 40 it is 21, at `c.y` + 100 for a height of 200.
            double r = Mth.lerp(t, baseR, 2.0);
            double x = c.x + Math.cos(ang) * r;
            double z = c.z + Math.sin(ang) * r;
            double y = c.y + t * height;
            emit(level, sp, type, x, y, z, 1, 0.02, 0.02, 0.02, 0.02);
        }
    }

    private static void expandingRing(ServerLevel level, ServerPlayer sp, Vec3 c, double rStart, double rEnd, int points, ParticleOptions type) {
        // `rEnd` only sets the spread, e.g. 12 to 40 gives a `grow` of 1.4, so each point's
        // horizontal offset is at most 0.28; the points themselves all sit at radius `rStart`.
        double grow = (rEnd - rStart) * 0.05;
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            double ang = t * Math.PI * 2.0;

            double x = c.x + Math.cos(ang) * rStart;
            double z = c.z + Math.sin(ang) * rStart;
            double y = c.y;

            emit(level, sp, type, x, y, z, 1, Math.cos(ang) * grow * 0.2, 0.01, Math.sin(ang) * grow * 0.2, 0.03);
        }
    }

    private static void lissajous(ServerLevel level, ServerPlayer sp, Vec3 c, double ax, double az, int freqX, int freqZ, int steps, ParticleOptions type) {
        double drift = 0.012;
        for (int i = 0; i < steps; i++) {
            // One full period: the integer frequencies close the curve exactly, and the two 5:4
            // and 4:5 calls draw mirrored figures.
            double t = (i / (double) steps) * Math.PI * 2.0;
            double x = c.x + ax * Math.sin(freqX * t + Math.PI / 3.0);
            double z = c.z + az * Math.sin(freqZ * t);
            // The figure floats 20 blocks above its center and bobs 6 blocks up and down once per
            // cycle.
            double y = c.y + 20.0 + 6.0 * Math.sin(t);

            emit(level, sp, type, x, y, z, 1, (x - c.x) * drift * 0.15, 0.009, (z - c.z) * drift * 0.15, 0.0);
        }
    }

    private static void rose(ServerLevel level, ServerPlayer sp, Vec3 c, double scale, int k, int steps, ParticleOptions type) {
        for (int i = 0; i < steps; i++) {
            double theta = (i / (double) steps) * Math.PI * 2.0;
            // This is a rose curve; with an odd `k` of 9 it has 9 petals, traced twice over the
            // full circle because negative radii land on the opposite side.
            double r = Math.cos(k * theta) * scale;
            double x = c.x + r * Math.cos(theta);
            double z = c.z + r * Math.sin(theta);
            double y = c.y + 8.0 * Math.sin(theta * 2.0);

            emit(level, sp, type, x, y, z, 1, (x - c.x) * 0.02, 0.008, (z - c.z) * 0.02, 0.0);
        }
    }

    private static void starBurst(ServerLevel level, ServerPlayer sp, Vec3 c, int count, double speed) {
        RandomSource rand = level.getRandom();
        for (int i = 0; i < count; i++) {
            double theta = rand.nextDouble() * Math.PI * 2.0;
            // Taking the arccosine of a uniform value in [-1, 1] spreads directions evenly over
            // the sphere instead of bunching them at the poles.
            double phi = Math.acos(2.0 * rand.nextDouble() - 1.0);
            double sx = Math.sin(phi) * Math.cos(theta) * speed;
            // The vertical component is scaled to 0.9 and given a 0.02 upward bias.
            double sy = Math.cos(phi) * speed * 0.9 + 0.02;
            double sz = Math.sin(phi) * Math.sin(theta) * speed;

            // Each iteration emits two particles, so a count of 3200 sends 6400.
            emit(level, sp, ParticleTypes.PORTAL, c.x, c.y, c.z, 1, sx, sy, sz, 0.0);
            emit(level, sp, ParticleTypes.GLOW, c.x, c.y, c.z, 1, sx * 0.7, sy * 0.7, sz * 0.7, 0.0);
        }
    }

    private static void swirlHint(ServerLevel level, ServerPlayer sp, Vec3 c, double r, int points, ParticleOptions type) {
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            double ang = t * Math.PI * 2.0;
            // The radius widens from 70% of `r` to just under the full `r` over one turn, and the
            // height rises and falls 2 blocks.
            double x = c.x + Math.cos(ang) * r * (0.7 + 0.3 * t);
            double z = c.z + Math.sin(ang) * r * (0.7 + 0.3 * t);
            double y = c.y + 1.0 * Math.sin(ang) * 2.0;

            emit(level, sp, type, x, y, z, 1, 0.0, 0.01, 0.0, 0.0);
        }
    }

    private static void denseBloom(ServerLevel level, ServerPlayer sp, Vec3 c) {
        int shells = 5;
        for (int s = 0; s < shells; s++) {
            // The five shells have radii 4, 7.5, 11, 14.5 and 18 with 180 to 420 points, 1500
            // `END_ROD` particles in total.
            double r = 4.0 + s * 3.5;
            int pts = 180 + s * 60;
            for (int i = 0; i < pts; i++) {
                double t = i / (double) pts;
                double ang = t * Math.PI * 2.0;
                double x = c.x + Math.cos(ang) * r;
                double z = c.z + Math.sin(ang) * r;
                double y = c.y + Math.sin(ang * 2.0) * 1.2 + s * 0.3;

                emit(level, sp, ParticleTypes.END_ROD, x, y, z, 1, 0.01, 0.01, 0.01, 0.01);
                // Adding the shell index staggers which points get an extra `ENCHANT`, so the
                // accents do not line up from shell to shell.
                if ((i + s) % 3 == 0) emit(level, sp, ParticleTypes.ENCHANT, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

}
