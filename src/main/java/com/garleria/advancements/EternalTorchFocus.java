/*
 * Grants the eternal torch advancement once a player keeps using the eternal torch for 249
 * consecutive server ticks while some living entity nearby is in unobstructed view. At the end of
 * each tick the handler walks all online players. Any tick that fails a condition resets that
 * player's counter, and a tick that passes them all advances it. The visibility test collects
 * living entities in a box around the player and ray-casts against blocks from the player's eyes.
 * The counter map is the only state, and only the tick handler touches it.
 */
package com.garleria.advancements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class EternalTorchFocus implements ModInitializer {

    private static final Identifier ADVANCEMENT_ID =
        Identifier.fromNamespaceAndPath("chroma", "relicts/eternal_torch_max_dps");
    private static final Identifier TORCH_ID =
        Identifier.fromNamespaceAndPath("chroma", "eternal_torch");

    // Consecutive ticks of torch use with a visible target needed for the advancement
    private static final int TICKS_TO_MAX = 249;
    /**
     * Used with inflate, which grows the player's bounding box by 12 blocks on every side. The
     * search area is therefore a box rather than a sphere, and its corners reach farther than 12
     * blocks.
     */
    private static final double SEARCH_RADIUS = 12.0;

    /**
     * Counts consecutive qualifying ticks per player UUID; a missing entry means zero.
     */
    private final Map<UUID, Integer> useTicks = new HashMap<>();

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        final Item torch = BuiltInRegistries.ITEM.getValue(TORCH_ID);
        final AdvancementHolder entry = server.getAdvancements().get(ADVANCEMENT_ID);
        // When the advancement is not loaded, the method returns before the loop, so counters are
        // neither advanced nor reset that tick.
        if (entry == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isUsingItem()) {
                useTicks.remove(player.getUUID());
                continue;
            }

            ItemStack active = player.getUseItem();
            // The item in use is compared by identity with the registry's torch. Any other item in
            // use resets the counter.
            if (active == null || active.isEmpty() || active.getItem() != torch) {
                useTicks.remove(player.getUUID());
                continue;
            }

            if (!hasVisibleTarget(player)) {
                useTicks.remove(player.getUUID());
                continue;
            }

            // The first qualifying tick gives t = 1, so the grant fires on the 249th consecutive
            // qualifying tick. Removing the entry afterwards starts a fresh count, and any later
            // grant stops at the isDone check.
            int t = useTicks.getOrDefault(player.getUUID(), 0) + 1;
            if (t >= TICKS_TO_MAX) {
                grant(player, entry);
                useTicks.remove(player.getUUID());
            } else {
                useTicks.put(player.getUUID(), t);
            }
        }
    }

    private static boolean hasVisibleTarget(ServerPlayer player) {
        return findNearestVisibleTarget(player) != null;
    }

    /**
     * Returns the living entity, other than the player, that has the smallest squared distance to
     * the player and whose target point can be seen from the player's eyes. Returns null when no
     * entity qualifies.
     */
    private static LivingEntity findNearestVisibleTarget(ServerPlayer player) {
        ServerLevel world = player.level();
        AABB box = player.getBoundingBox().inflate(SEARCH_RADIUS);
        double best = Double.MAX_VALUE;
        LivingEntity bestTarget = null;

        Vec3 start = player.getEyePosition(1.0F);
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, box,
                ent -> ent != player && ent.isAlive())) {

            // Center-ish point slightly below the target's eye height
            Vec3 end = e.position().add(0, e.getEyeHeight() * 0.9, 0);
            // The clip tests block collision shapes only and ignores fluids, so water or lava in
            // the way does not block the view, and entities in the path are not tested.
            BlockHitResult hit = world.clip(
                new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
            );
            // MISS means no block was hit between the eye and the target point. Squared distances
            // skip the square root and keep the same ordering.
            if (hit.getType() == HitResult.Type.MISS) {
                double d2 = player.distanceToSqr(e);
                if (d2 < best) {
                    best = d2;
                    bestTarget = e;
                }
            }
        }
        return bestTarget;
    }

    /**
     * Does nothing if the advancement is already done; otherwise it awards every remaining
     * criterion, which completes the advancement.
     */
    private static void grant(ServerPlayer player, AdvancementHolder entry) {
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
        if (progress.isDone()) return;
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(entry, criterion);
        }
    }
}
