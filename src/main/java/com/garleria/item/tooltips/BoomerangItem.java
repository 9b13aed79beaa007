/*
 * Implements a throwable, returning item whose flights are tracked in a static map keyed by the
 * player's UUID. Using it on the server spawns a boomerang entity, removes one item from the held
 * stack and records the entity id and hand. While a flight is recorded, another right-click tries
 * to catch it, through use itself or the item and block callbacks that exist only after
 * registerUseCallback runs; catchReturningBoomerang and clearActiveFlight let other classes catch
 * or forget a flight by entity id. A catch needs the entity to report it can be caught and to be
 * within CATCH_RADIUS. It then hands back the stack with extra damage, discards the entity and
 * starts a cooldown.
 */
package com.garleria.item.tooltips;

import com.garleria.entities.BoomerangEntity;
import com.garleria.entities.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BoomerangItem extends net.minecraft.world.item.Item {
    /**
     * These tuning values are public and not final, so other code can change them, and every read
     * happens at use time; THROW_SPEED scales the normalized look vector, giving 0.9 blocks per
     * tick whatever the aim.
     */
    public static double THROW_SPEED = 0.9;
    public static double SPAWN_DISTANCE = 1.1;
    public static double SPAWN_EYE_OFFSET = -0.12;
    /**
     * Maximum distance in blocks between boomerang and player, compared against distanceTo in
     * tryCatch.
     */
    public static double CATCH_RADIUS = 4.25;
    /**
     * Applied after each catch; at 20 ticks per second, 12 ticks is 0.6 seconds.
     */
    public static int COOLDOWN_TICKS = 12;
    public static int DURABILITY_DAMAGE_ON_CATCH = 1;
    public static float THROW_SOUND_VOLUME = 0.8F;
    public static float THROW_SOUND_PITCH = 1.45F;
    public static float CATCH_SOUND_VOLUME = 0.9F;
    public static float CATCH_SOUND_PITCH = 1.7F;

    /**
     * Holds at most one entry per player, from a throw until a catch, a stale lookup or
     * clearActiveFlight removes it; being static, it is shared by every level.
     */
    private static final Map<UUID, Flight> ACTIVE_FLIGHTS = new HashMap<>();

    /**
     * Keeps the entity's numeric id, so the entity is looked up again on each check, and the hand
     * it was thrown from, which receives the caught boomerang if that hand is empty.
     */
    private record Flight(int entityId, InteractionHand hand) {
    }

    public BoomerangItem(Properties properties) {
        super(properties);
    }

    /**
     * Both callbacks fire for any item or block use by any player, not only with this item in
     * hand, so holding something else still lets a player catch their boomerang. PASS lets normal
     * handling go on; SUCCESS after a catch ends it.
     */
    public static void registerUseCallback() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (world.isClientSide() || !(world instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }

            Flight active = ACTIVE_FLIGHTS.get(player.getUUID());
            if (active == null) {
                return InteractionResult.PASS;
            }

            BoomerangEntity boomerang = getActiveBoomerang(serverLevel, active);
            // The recorded entity is gone or dead, so the stale entry is dropped and the use
            // proceeds normally.
            if (boomerang == null) {
                ACTIVE_FLIGHTS.remove(player.getUUID());
                return InteractionResult.PASS;
            }

            return tryCatch(serverLevel, serverPlayer, active, boomerang) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        // Same steps as the item callback, so right-clicking a block also counts as a catch
        // attempt.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.isClientSide() || !(world instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }

            Flight active = ACTIVE_FLIGHTS.get(player.getUUID());
            if (active == null) {
                return InteractionResult.PASS;
            }

            BoomerangEntity boomerang = getActiveBoomerang(serverLevel, active);
            if (boomerang == null) {
                ACTIVE_FLIGHTS.remove(player.getUUID());
                return InteractionResult.PASS;
            }

            return tryCatch(serverLevel, serverPlayer, active, boomerang) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Checked before the side test, so client and server both refuse during the cooldown set
        // after a catch.
        if (user.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        // The client only reports success; throwing and catching happen on the server.
        if (world.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(world instanceof ServerLevel serverLevel) || !(user instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        Flight active = ACTIVE_FLIGHTS.get(user.getUUID());
        if (active != null) {
            BoomerangEntity boomerang = getActiveBoomerang(serverLevel, active);
            // A stale record is cleared, but nothing is thrown on this click; the next use throws
            // anew.
            if (boomerang == null) {
                ACTIVE_FLIGHTS.remove(user.getUUID());
                return InteractionResult.CONSUME;
            }
            if (tryCatch(serverLevel, serverPlayer, active, boomerang)) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.CONSUME; // swallow second right-click mid-flight
        }

        throwBoomerang(serverLevel, serverPlayer, hand, stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.boomerang_desc").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Removes the record only if it still names this entity id, so a call about an older boomerang
     * cannot erase a newer flight.
     */
    public static void clearActiveFlight(UUID playerId, int entityId) {
        Flight flight = ACTIVE_FLIGHTS.get(playerId);
        if (flight != null && flight.entityId() == entityId) {
            ACTIVE_FLIGHTS.remove(playerId);
        }
    }

    /**
     * Returns false unless the player's recorded flight is for this exact entity; otherwise the
     * same readiness and range checks as a right-click catch apply.
     */
    public static boolean catchReturningBoomerang(ServerLevel level, ServerPlayer player, BoomerangEntity boomerang) {
        Flight active = ACTIVE_FLIGHTS.get(player.getUUID());
        if (active == null || active.entityId() != boomerang.getId()) {
            return false;
        }
        return tryCatch(level, player, active, boomerang);
    }

    private static void throwBoomerang(ServerLevel level, ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Worked example: looking straight along +Z with eyes at y 65.62 and feet at x 10, z 5
        // gives start (10, 65.5, 6.1), 1.1 blocks ahead and 0.12 below eye level.
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 start = new Vec3(
                player.getX() + look.x * SPAWN_DISTANCE,
                player.getEyeY() + SPAWN_EYE_OFFSET + look.y * SPAWN_DISTANCE,
                player.getZ() + look.z * SPAWN_DISTANCE
        );

        BoomerangEntity boomerang = new BoomerangEntity(ModEntities.BOOMERANG, level);
        boomerang.configure(player, start, look, stack);
        boomerang.setDeltaMovement(look.scale(THROW_SPEED));
        level.addFreshEntity(boomerang);

        // The entity id is recorded after the entity is added, and only this id links later clicks
        // and calls to the flight.
        ACTIVE_FLIGHTS.put(player.getUUID(), new Flight(boomerang.getId(), hand));
        // The held stack loses one item only after the entity has been configured with it.
        stack.shrink(1);
        // A null player argument makes the sound play for everyone nearby, the thrower included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, THROW_SOUND_VOLUME, THROW_SOUND_PITCH);
    }

    private static BoomerangEntity getActiveBoomerang(ServerLevel level, Flight flight) {
        // Looks only in the given level, so an entity that is in another level, not loaded, or no
        // longer alive counts as absent.
        if (level.getEntity(flight.entityId()) instanceof BoomerangEntity boomerang && boomerang.isAlive()) {
            return boomerang;
        }
        return null;
    }

    private static boolean tryCatch(ServerLevel level, ServerPlayer player, Flight flight, BoomerangEntity boomerang) {
        // Fails with no side effects when the entity cannot yet be caught or is farther than
        // CATCH_RADIUS; at 5 blocks away a click does nothing.
        if (!boomerang.canBeCaught() || boomerang.distanceTo(player) > CATCH_RADIUS) {
            return false;
        }

        // The stack is damaged and handed back before the entity is discarded, and the cooldown is
        // set on the returned stack, so the next throw waits COOLDOWN_TICKS.
        ItemStack returnedStack = boomerang.getReturnStack();
        damageReturnedStack(returnedStack, DURABILITY_DAMAGE_ON_CATCH);
        giveReturnedBoomerang(player, flight.hand(), returnedStack);

        boomerang.discard();
        ACTIVE_FLIGHTS.remove(player.getUUID());
        player.getCooldowns().addCooldown(returnedStack, COOLDOWN_TICKS);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, CATCH_SOUND_VOLUME, CATCH_SOUND_PITCH);
        return true;
    }

    private static void damageReturnedStack(ItemStack stack, int damage) {
        if (!stack.isDamageableItem()) {
            return;
        }
        // Clamped so a catch never pushes damage past the maximum: with a maximum of 250 and
        // damage already 250, the value stays 250.
        stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + damage));
    }

    private static void giveReturnedBoomerang(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // An empty stack gives nothing back.
        if (stack.isEmpty()) {
            return;
        }

        // The throwing hand is refilled only if empty; otherwise the inventory is tried, and if
        // that fails the stack drops 0.35 above the player's feet with no pickup delay and a fifth
        // of the player's motion.
        if (player.getItemInHand(hand).isEmpty()) {
            player.setItemInHand(hand, stack);
            return;
        }

        if (!player.getInventory().add(stack)) {
            ItemEntity dropped = new ItemEntity(player.level(), player.getX(), player.getY() + 0.35, player.getZ(), stack);
            dropped.setPickUpDelay(0);
            dropped.setDeltaMovement(player.getDeltaMovement().scale(0.2));
            player.level().addFreshEntity(dropped);
        }
    }
}
